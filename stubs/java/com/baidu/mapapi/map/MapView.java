// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), written from the app's callers.
// A plain view: no map tiles are drawn; its BaiduMap keeps what the app puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private boolean zoomControlsShown = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.sizeChanged();
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	public boolean isZoomControlsShown() {
		return zoomControlsShown;
	}

	/** The screen that shows the map is destroyed: the map lets go of its overlays. */
	public void onDestroy() {
		map.clear();
	}
}
