// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), written from the app's callers.
// No tiles are drawn: it keeps the status, the overlays, the user's position and the listeners that
// the app hands it, and gives them back.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView. Each change of status is told to the OnMapStatusChangeListener on the main
 * thread after the call, as when an animation ends (a change made before the view has a size is made
 * again then). A tap on the map is made with
 * performMarkerClick / performMapClick.
 */
public class BaiduMap {

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** Changes made before the view had a size, made again and told once it has one. */
	private final List<MapStatusUpdate> unsized = new ArrayList<MapStatusUpdate>();
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private OnMapStatusChangeListener onMapStatusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom, mapView.getWidth(), mapView.getHeight());
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	private void changeStatus(MapStatusUpdate update) {
		boolean sized = mapView.getWidth() > 0 && mapView.getHeight() > 0;
		if (!sized)
			unsized.add(update);
		final MapStatus status = update.apply(getMapStatus(), mapView.getWidth(), mapView.getHeight(),
				MIN_ZOOM, MAX_ZOOM);
		target = status.target;
		zoom = status.zoom;
		if (!sized)
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				OnMapStatusChangeListener listener = onMapStatusChangeListener;
				if (listener != null) {
					listener.onMapStatusChangeStart(status);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	void sizeChanged() {
		List<MapStatusUpdate> updates = new ArrayList<MapStatusUpdate>(unsized);
		unsized.clear();
		for (MapStatusUpdate update : updates)
			changeStatus(update);
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return myLocationConfiguration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public void clear() {
		overlays.clear();
	}

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays)
			if (overlay instanceof Marker)
				markers.add((Marker) overlay);
		return markers;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	/** A tap on a marker of this map: true when the listener handled it. */
	public boolean performMarkerClick(Marker marker) {
		return overlays.contains(marker) && onMarkerClickListener != null
				&& onMarkerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map away from any marker. */
	public void performMapClick(LatLng point) {
		if (onMapClickListener != null)
			onMapClickListener.onMapClick(point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}
}
