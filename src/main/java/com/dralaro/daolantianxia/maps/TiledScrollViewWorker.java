/*
 * Shows a large map image as tiles inside a two-way scroll view and draws markers over it. Four
 * frame layers are stacked in the order they are added: tiles on a white background, the "other"
 * markers, the numbered markers plus the popup, and the blinking location icon on top. Scrolling
 * and dragging start fillTiles, which loads missing tiles on an AsyncTask and adds them on the UI
 * thread. When that fill is not scroll-triggered, it then rebuilds both marker layers. A pinch
 * switches to another ZoomLevel: every layer is torn down, rebuilt at that level's
 * ConfigurationSet size and refilled, and shared mapMain sizes and scroll position are kept in
 * step.
 */
package com.dralaro.daolantianxia.maps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.CCM_Delay;
import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib_tolls.R;
import com.dralaro.daolantianxia.maps.MyInterFace.OnZoomLevelChangedListener;
import com.dralaro.daolantianxia.maps.TiledScrollView.ZoomLevel;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class TiledScrollViewWorker extends TwoDScrollView {
	private OnZoomLevelChangedListener onZoomLevelChangedListener = null;
	/**
	 * Keyed by the parsed view_point_id, so adding a marker with an id already present replaces
	 * the earlier one.
	 */
	private HashMap<Integer, Marker> mMarkers = new HashMap<Integer, Marker>();
	/**
	 * fillMarkers rebuilds this list on every call, so it only holds the views built for the
	 * current level.
	 */
	private Map<ZoomLevel, List<View>> mMarkerViews = new ConcurrentHashMap<ZoomLevel, List<View>>();
	private HashMap<Integer, Marker> otherMarkers = new HashMap<Integer, Marker>();
	/**
	 * Unlike mMarkerViews, fillOtherMarkers only builds a level's list when none is cached;
	 * changeZoomLevel clears the cache.
	 */
	private Map<ZoomLevel, List<View>> otherMarkerViews = new ConcurrentHashMap<ZoomLevel, List<View>>();
	public MapDataTools mapTools;
	/**
	 * Selects the ConfigurationSet used for sizes and tile files; getCurrentConfigurationSet falls
	 * back to DEFAULT for a level with no set.
	 */
	ZoomLevel mCurrentZoomLevel = ZoomLevel.DEFAULT;
	Map<ZoomLevel, ConfigurationSet> mConfigurationSets = new HashMap<ZoomLevel, ConfigurationSet>();
    private MapMain mapMain;
	private float mOrigSeparation;
	/**
	 * Change in finger separation, in pixels, that a pinch must exceed before one zoom step is
	 * taken.
	 */
	private static final float ZOOMJUMP = 100f;

	/**
	 * Tiles currently added to mContainer1, keyed by tile index; an entry whose view the garbage
	 * collector has cleared counts as not shown and is dropped by cleanupOldTiles.
	 */
	private Map<Tile, SoftReference<ImageView>> tiles = new ConcurrentHashMap<Tile, SoftReference<ImageView>>();

	private LinearLayout popLayout;
	private PoPoClickListener PCL;
	private MarkerOnclickListener markerOnclickListener;
	/**
	 * Gate for pinch zooming: changeZoomLevel sets it false, and it is only set true again 200 ms
	 * after a non-move fill has refilled the markers.
	 */
	private boolean zoomTag = true;
	/**
	 * Set by onScrollChanged so that the ACTION_UP ending a scroll is not handled as a tap on the
	 * empty map.
	 */
	private boolean moveTag = false;

	private FrameLayout mContainer1;
	private FrameLayout mContainer3;
	private FrameLayout mContainer2;
	private FrameLayout mContainer4;

	/**
	 * Marker whose label currently has the selected background; restored to its type's background
	 * on the next selection or on a tap on the map.
	 */
	private Marker oldMarker;

	static final int UPDATE_TILES = 123;
	/**
	 * Delay in ms used to debounce scroll-triggered tile fills.
	 */
	static final int FILL_TILES_DELAY = 200;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TILES:
				try {
					fillTiles(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	private boolean inZoomMode = false;
	private boolean ignoreLastFinger = false;
	/**
	 * True while no two-finger gesture is in progress, so the pinch centre is taken only from the
	 * first two-finger event of a gesture.
	 */
	private boolean centreTag = false;
	double centreW = 0;
	double centreH = 0;

	/**
	 * Needs the DEFAULT ConfigurationSet that readAttributes registers, because every layer is
	 * sized from getCurrentConfigurationSet. changeZoomLevel calls it again after removing all
	 * children.
	 */
	private void init(final Context context) {
        mapTools = MapDataTools.getMapDataTools(context);
        mapMain = MapMain.getMapMain(context);
		mContainer1 = new ZoomingFrameLayout(getContext());
		mContainer3 = new ZoomingFrameLayout(getContext());
		mContainer2 = new ZoomingFrameLayout(getContext());
		mContainer4 = new ZoomingFrameLayout(getContext());
		// 获取到当前的放大层级
		final ConfigurationSet set = getCurrentConfigurationSet();
		// 设置新的底图容器
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(set.getImageWidth(),
				set.getImageHeight());
		mContainer1.setMinimumWidth(set.getImageWidth());
		mContainer1.setMinimumHeight(set.getImageHeight());
		mContainer1.setLayoutParams(lp);
		// The order of the addView calls fixes the drawing order: mContainer1 is at the bottom and
		// mContainer3 is at the top.
		addView(mContainer1, lp);
		mContainer1.setBackgroundColor(getResources().getColor(
				android.R.color.white));

		mContainer4.setMinimumWidth(set.getImageWidth());
		mContainer4.setMinimumHeight(set.getImageHeight());
		mContainer4.setLayoutParams(lp);
		addView(mContainer4, lp);
		mContainer4.setBackgroundColor(getResources().getColor(
				R.color.touming));

		mContainer2.setMinimumWidth(set.getImageWidth());
		mContainer2.setMinimumHeight(set.getImageHeight());
		mContainer2.setLayoutParams(lp);
		addView(mContainer2, lp);
		mContainer2.setBackgroundColor(getResources().getColor(
				R.color.touming));

		mContainer3.setMinimumWidth(set.getImageWidth());
		mContainer3.setMinimumHeight(set.getImageHeight());
		mContainer3.setLayoutParams(lp);
		addView(mContainer3, lp);
		mContainer3.setBackgroundColor(getResources().getColor(
				R.color.touming));
	}

	@SuppressLint("Recycle")
	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.com_dralaro_daolantianxia_maps_TiledScrollView);
		final int imageWidth = a.getInt(
				R.styleable.com_dralaro_daolantianxia_maps_TiledScrollView_image_width,
				-1);
		final int imageHeight = a.getInt(
				R.styleable.com_dralaro_daolantianxia_maps_TiledScrollView_image_height,
				-1);
		final int tileWidth = a.getInt(
				R.styleable.com_dralaro_daolantianxia_maps_TiledScrollView_tile_width,
				-1);
		final int tileHeight = a.getInt(
				R.styleable.com_dralaro_daolantianxia_maps_TiledScrollView_tile_height,
				-1);
		final String filePattern = a.getString(R.styleable.com_dralaro_daolantianxia_maps_TiledScrollView_file_pattern);

		if ((imageWidth == -1) || (imageHeight == -1) || (tileWidth == -1)
				|| (tileHeight == -1) || (filePattern == null)) {
			throw new IllegalArgumentException(
					"Please set all attributes correctly!");
		}

		mConfigurationSets.put(ZoomLevel.DEFAULT, new ConfigurationSet(
				filePattern, tileWidth, tileHeight, imageWidth, imageHeight));
	}

	public void setMarkerOnClickListener(MarkerOnclickListener listener) {
		markerOnclickListener = listener;
	}

	/**
	 * This overload takes no MarkerOnclickListener; it installs the popup handler PCL that the
	 * marker click listeners call.
	 */
	public void setMarkerOnClickListener(
			final PlayerAndEnterPoPoClickListener PECL) {
		Pop(PECL);
	}

	/**
	 * The popup is sized at 1.5 times the width of the an_open_back bitmap and placed so it sits
	 * above the marker's top edge. For example, with a 100 px wide bitmap, a 40 px wide marker
	 * view and left 500, the width is 150 and leftMargin is 500 + 20 + 10 - 75 = 455.
	 */
	private void Pop(final PlayerAndEnterPoPoClickListener PECL) {
		PCL = new PoPoClickListener() {
			public void onclick(View v, final String view_point_id, final int left, final int top, final int type) {
				Bitmap b = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.an_open_back);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (b.getWidth() * 1.5),
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = (left) + v.getWidth() / 2 + 10
						- (int) (b.getWidth() * 1.5) / 2;
				lp.topMargin = (top) - b.getHeight();
				lp.gravity = Gravity.LEFT | Gravity.TOP;

				// Removing the previous popup first keeps at most one popup in mContainer2.
				if (popLayout != null) {
					mContainer2.removeView(popLayout);
				}
				popLayout = (LinearLayout) LayoutInflater.from(
						getContext()).inflate(R.layout.view_pop, null);
				final ImageView iv_pop_player = (ImageView) popLayout
						.findViewById(R.id.iv_pop_player);
				final ImageView iv_pop_enter = (ImageView) popLayout
						.findViewById(R.id.iv_pop_enter);
				iv_pop_player.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PECL.player(view_point_id, type);
					}
				});

				iv_pop_enter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PECL.enter(view_point_id, type);
					}
				});
				TextView tv_pop_name = (TextView) popLayout
						.findViewById(R.id.tv_pop_name);
				// The name is looked up at v.getId() - 1, and the fill methods set each marker
				// view's id to its number, so number 1 reads index 0. Type 1 reads the getJinDians
				// list and type 2 reads getOthers.
				if (type == 1) {
					tv_pop_name.setText(mapTools.getJinDians()
							.get(v.getId() - 1).getName());
				} else if (type == 2) {
					tv_pop_name.setText(mapTools.getOthers().get(v.getId() - 1)
							.getName());
				}
				popLayout.setLayoutParams(lp);
				mContainer2.addView(popLayout,
						popLayout.getLayoutParams());

				// 将被点击的标记滚动到窗口中央
				scrollTo(
						(left) - mapMain.getWidth_window() / 2,
						(top) - mapMain.getHeight_window() / 2);

			}
		};
	}

	public TiledScrollViewWorker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// readAttributes must run before init, because init reads the DEFAULT configuration that
		// readAttributes registers.
		readAttributes(attrs);
		init(context);
	}

	public TiledScrollViewWorker(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		init(context);
	}


	public void setOnZoomLevelChangedListener(OnZoomLevelChangedListener listener) {
		onZoomLevelChangedListener = listener;
	}

	/**
	 * 添加标记
	 * 
	 * @param lat
	 * @param lng
	 * @param view_point_id
	 * @param number
	 * @param description
	 * @param type
	 */
	public void addMarker(String lat, String lng, String view_point_id,
			int number, String description, int type) {
		// Integer.parseInt throws NumberFormatException for an id that is not a decimal integer.
		// The marker has no view until the next fillMarkers.
		mMarkers.put(Integer.parseInt(view_point_id), new Marker(lat, lng,
				view_point_id, number, description, type));
	}

	/**
	 * 点击后标签背景改变为选中样式
	 * 
	 * @param view_point_id
	 */
	public void MarkerBgChange(String view_point_id) {
		if (oldMarker != null) {
			TextView tv = oldMarker.getTextView();
			// Restores the previous selection to the background that fillMarkers gives its type;
			// other types keep the selected background.
			switch (oldMarker.getType()) {
			case 8:
			case 9:
				tv.setBackgroundResource(R.drawable.biao_c);
				break;
			case 1:
			case 10:
				tv.setBackgroundResource(R.drawable.biao_a);
				break;
			case 11:
			case 12:
				tv.setBackgroundResource(R.drawable.biao_a2);
				break;
			}
		}
		Marker m = mMarkers.get(Integer.parseInt(view_point_id));
		final TextView textView = m.getTextView();
		textView.setBackgroundResource(R.drawable.biao_b);
		oldMarker = m;

		// A level change rebuilds all layers. The centring scroll is then scheduled 300 ms later
		// through CCM_Delay.
		if (mCurrentZoomLevel != ZoomLevel.LEVEL_2) {
			zoomChange(ZoomLevel.LEVEL_2);
		}
		final int x, y;
		// The position is computed against mapMain's map size, which changeZoomLevel sets to the
		// current level's image size.
		x = mapMain.getX(m.getLat()+"", m.getLng()+"", mapMain.getWidth_map());
		y = mapMain.getY(m.getLat()+"", m.getLng()+"", mapMain.getHeight_map());
		new CCM_Delay(300, new CCM_Delay.DelayIF() {
			@Override
			public void operate() {
				scrollTo(x - mapMain.getWidth_window() / 2, y
						- mapMain.getHeight_window() / 2);
			}
		});

	}

	/**
	 * 其他
	 * 
	 * @param lat
	 * @param lng
	 * @param view_point_id
	 * @param number
	 * @param description
	 * @param type
	 */
	public void addOtherMarker(String lat, String lng, String view_point_id,
			int number, String description, int type) {
		otherMarkers.put(Integer.parseInt(view_point_id), new Marker(lat, lng,
				view_point_id, number, description, type));
	}

	/**
	 * Only the stored type changes; the label keeps its old background until the markers are
	 * rebuilt, for example by refreshMarker. The id must exist in mMarkers.
	 */
	public void updateMarker(Integer loc, int type) {
		mMarkers.get(loc).setType(type);
	}

	/**
	 * Goes through fillTiles(false), so the markers are rebuilt only after that fill's tile
	 * loading has finished.
	 */
	public void refreshMarker() {
		try {
			fillTiles(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears only the numbered markers; other markers and their cached views stay.
	 */
	public void delMarker() {
		mMarkers.clear();
		mMarkerViews.clear();
		mContainer2.removeAllViews();

	}

	private ConfigurationSet getCurrentConfigurationSet() {
		ConfigurationSet ret = (mConfigurationSets
				.containsKey(mCurrentZoomLevel)) ? mConfigurationSets
				.get(mCurrentZoomLevel) : mConfigurationSets
				.get(ZoomLevel.DEFAULT);
		return ret;
	}

	public void addConfigurationSet(ZoomLevel level, ConfigurationSet set) {
		mConfigurationSets.put(level, set);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		try {
			fillTiles(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		Message msg = Message.obtain();
		msg.what = UPDATE_TILES;
		if (mHandler.hasMessages(UPDATE_TILES)) {
			mHandler.removeMessages(UPDATE_TILES);
		}
		moveTag = true;
		mHandler.sendMessageDelayed(msg, FILL_TILES_DELAY);
	}

	/**
	 * Replaces the location icon in mContainer3. When isScroll is true, the view also switches to
	 * LEVEL_2 and centres the icon after a 300 ms delay.
	 */
	public void fillLocation(final MyLnglat lnglat, boolean isScroll) {
		if (isScroll) {
			if (mCurrentZoomLevel != ZoomLevel.LEVEL_2) {
				zoomChange(ZoomLevel.LEVEL_2);
			}
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.me01);
		mContainer3.removeAllViews();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(CCM_Dip_Px.dip2px(getContext(), 30),
				CCM_Dip_Px.dip2px(getContext(), 30));
		final ConfigurationSet set = getCurrentConfigurationSet();
		final int x, y;
		x = mapMain.getX(lnglat.getLat()+"", lnglat.getLng()+"", set.getImageWidth());
		y = mapMain.getY(lnglat.getLat()+"", lnglat.getLng()+"", set.getImageHeight());

		final int left, top;
		// The icon is centred on the point using the bitmap's pixel size. For example, x 400 and a
		// 40 px wide bitmap give leftMargin 380. The view itself is 30 dp square.
		lp.leftMargin = left = x - bitmap.getWidth() / 2;
		lp.topMargin = top= y - bitmap.getHeight() / 2;
		lp.gravity = Gravity.LEFT | Gravity.TOP;

		final ImageView iv = new ImageView(getContext());

		// This handler is bound to the calling thread, so the blink thread only posts messages and
		// the image swaps happen on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					iv.setImageResource(R.drawable.me02);
					break;
				case 2:
					iv.setImageResource(R.drawable.me01);
					break;
				}
			}
		};
		// 定位图标在两张图片之间交替闪烁
		new Thread() {
			public void run() {
				boolean tag = true;
				// The loop alternates the two images every 500 ms and stops once the icon is no
				// longer shown, for example after a later call removes it from mContainer3.
				// Interruptions and other exceptions are swallowed.
				while (iv != null && iv.isShown()) {
					try {
						sleep(500);
						if (tag) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
						if (tag) {
							tag = false;
						} else {
							tag = true;
						}
					} catch (Exception e) {

					}
				}

			};
		}.start();

		iv.setImageResource(R.drawable.me01);
		iv.setLayoutParams(lp);
		mContainer3.addView(iv, lp);
		if (isScroll) {
			new CCM_Delay(300, new CCM_Delay.DelayIF() {
				@Override
				public void operate() {
					scrollTo(left - mapMain.getWidth_window() / 2, top-mapMain.getHeight_window() / 2);
				}
			});
		}

	}

	/**
	 * Rebuilds every numbered marker view from mMarkers at the current level, stores each label in
	 * its Marker for later highlighting, and replaces mContainer2's children, which also drops any
	 * popup.
	 */
	private void fillMarkers() {
		final ConfigurationSet set = getCurrentConfigurationSet();
		Bitmap bitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.biao_a);
		List<View> list = new ArrayList<View>();
		for (final Integer id : mMarkers.keySet()) {
			final Marker m = mMarkers.get(id);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			final int left,top;
			// The view is placed a third of the biao_a width to the left of the point and one
			// bitmap height above it. For example, point (300, 500) and a 60x90 bitmap give
			// margins 280 and 410.
			left = mapMain.getX(m.getLat(), m.getLng(), set.getImageWidth()) - bitmap.getWidth() / 3;
			lp.leftMargin = left;
			lp.topMargin = top = mapMain.getY(m.getLat(), m.getLng(), set.getImageHeight()) - bitmap.getHeight();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			LinearLayout markerView = (LinearLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.item_marker, null);
			TextView tv = (TextView) markerView.findViewById(R.id.tv_marker_id);

			switch (m.getType()) {
			case 1:
				tv.setBackgroundResource(R.drawable.biao_a);
				tv.setText(m.getNumber() + "");
				break;
			case 8:
				tv.setBackgroundResource(R.drawable.biao_c);
				tv.setText("起");
				break;
			case 9:
				tv.setBackgroundResource(R.drawable.biao_c);
				tv.setText("终");
				break;
			case 10:
				tv.setBackgroundResource(R.drawable.biao_a);
				tv.setText(m.getNumber() + "");
				break;
			case 11:
				tv.setBackgroundResource(R.drawable.biao_a2);
				tv.setText(m.getNumber() + "");
				break;
			case 12:
				tv.setBackgroundResource(R.drawable.biao_a2);
				tv.setText(m.getNumber() + "");
				break;
			}
			// The view id is the marker number, which Pop uses to find the name and which is
			// passed on as num to the click listener.
			markerView.setId(m.getNumber());
			markerView.setTag(m);
			markerView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// While isDTag is true, a click only shows a dialog, and neither listener is
					// called.
					if (mapTools.isDTag()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
								.setTitle(R.string.str_tishi)
								.setMessage(R.string.str_clickgo)
								.setPositiveButton(R.string.str_ok, null);
						builder.create().show();
					} else {
						if (PCL != null) {
							PCL.onclick(v, m.getView_point_id(), left, top, 1);
						}
						if (markerOnclickListener != null) {
							markerOnclickListener.onclickListener(
									m.getView_point_id(), v.getId(), 1);
						}
					}
				}
			});
			mMarkers.get(id).setTextView(tv);

			markerView.setLayoutParams(lp);
			// Identity comparison: a selection survives the rebuild only while oldMarker is still
			// the object stored under that id.
			if (oldMarker != null && oldMarker == mMarkers.get(id)) {
				oldMarker.getTextView().setBackgroundResource(R.drawable.biao_b);
			}
			list.add(markerView);

		}
		mMarkerViews.put(mCurrentZoomLevel, list);
		try {
			mContainer2.removeAllViews();

			// The list was built from the same key set, so indexes 0 to size - 1 all exist; an
			// exception is printed and leaves the layer partly filled.
			for (int i = 0; i < mMarkers.size(); i++) {
				View markerView = mMarkerViews.get(mCurrentZoomLevel).get(i);

				mContainer2.addView(markerView, markerView.getLayoutParams());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Views are built once per level and reused from otherMarkerViews on later calls; the markers
	 * are anchored bottom-centre on the point using the indicator bitmap's size.
	 */
	private void fillOtherMarkers() {
		final ConfigurationSet set = getCurrentConfigurationSet();

		if (!otherMarkerViews.containsKey(mCurrentZoomLevel)) {
			Bitmap bitmap = BitmapFactory.decodeResource(getContext()
					.getResources(),
					R.drawable.ic_maps_indicator_current_position);
			List<View> list = new ArrayList<View>();
			for (final Integer id : otherMarkers.keySet()) {
				final Marker m = otherMarkers.get(id);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				final int left_aa, left;
				left_aa = mapMain.getX(m.getLat(), m.getLng(), set.getImageWidth());
				lp.leftMargin = left = left_aa - bitmap.getWidth() / 2;
				final int top_aa, top;
				top_aa = mapMain.getY(m.getLat(), m.getLng(), set.getImageHeight());
				lp.topMargin = top = top_aa - bitmap.getHeight();
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				LinearLayout markerView = (LinearLayout) LayoutInflater.from(
						getContext()).inflate(R.layout.item_marker, null);
				final TextView tv = (TextView) markerView.findViewById(R.id.tv_marker_id);
				markerView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mapTools.isDTag()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext()).setTitle(R.string.str_tishi)
									.setMessage(R.string.str_clickgo)
									.setPositiveButton(R.string.str_ok, null);
							builder.create().show();
						} else {
							if (PCL != null) {
								PCL.onclick(v, m.getView_point_id(),
										left, top, 2);
							}
							if (markerOnclickListener != null) {
								markerOnclickListener.onclickListener(
										m.getView_point_id(), v.getId(), 2);
							}
						}
					}
				});
				// The icon set depends on getDataVer. Type 0 with version 1, or type 7 otherwise,
				// is drawn transparent and loses the click listener set above; unlisted types keep
				// the layout's default background.
				if (mapMain.getDataVer() == 1) {
					switch (m.getType()) {
					case 0:
						tv.setBackgroundResource(R.color.touming);
						markerView.setOnClickListener(null);
						break;
					case 2:
						tv.setBackgroundResource(R.drawable.fuwu);
						break;
					case 3:
						tv.setBackgroundResource(R.drawable.canyin);
						break;
					case 4:
						tv.setBackgroundResource(R.drawable.matou);
						break;
					}
				} else {
					switch (m.getType()) {
					case 2:
						tv.setBackgroundResource(R.drawable.fuwu);
						break;
					case 3:
						tv.setBackgroundResource(R.drawable.canyin);
						break;
					case 4:
						tv.setBackgroundResource(R.drawable.cesuo);
						break;
					case 5:
						tv.setBackgroundResource(R.drawable.jiuzhu);
						break;
					case 6:
						tv.setBackgroundResource(R.drawable.shop);
						break;
					case 7:
						tv.setBackgroundResource(R.color.touming);
						markerView.setOnClickListener(null);
						break;
					}
				}

				markerView.setId(m.getNumber());
				markerView.setTag(m);
				markerView.setLayoutParams(lp);
				list.add(markerView);
			}

			otherMarkerViews.put(mCurrentZoomLevel, list);
		}

		try {
			mContainer4.removeAllViews();
			for (int i = 0; i < otherMarkers.size(); i++) {
				View markerView = otherMarkerViews.get(mCurrentZoomLevel).get(i);
				mContainer4.addView(markerView, markerView.getLayoutParams());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据当前视口和当前层级的配置，在后台线程中加载还没有显示的tile；
	 * 不是滚动触发时，加载完成后再重新填充标记。
	 * 
	 * @throws Exception
	 */
	private void fillTiles(final boolean move) throws Exception {
		Rect visible = new Rect();
		mContainer1.getDrawingRect(visible);
		mContainer4.getDrawingRect(visible);
		mContainer3.getDrawingRect(visible);
		mContainer2.getDrawingRect(visible);
		final int left = visible.left + getScrollX(), top = visible.top
				+ getScrollY();
		final ConfigurationSet set = getCurrentConfigurationSet();
		final int width = getMeasuredWidth() + getScrollX() + set.getTileWidth(), height = getMeasuredHeight()
				+ getScrollY() + set.getTileHeight();
		new AsyncTask<Void, ImageView, Void>() {
			protected Void doInBackground(Void... v) {
				// This runs off the UI thread. Tiles already shown are skipped, and a tile whose
				// file cannot be loaded is silently left out.
				for (int y = top; y < height; y += set.getTileHeight()) {
					int tileY = (new Double(Math.ceil(y
							/ set.getTileHeight()))).intValue();
					for (int x = left; x < width; x += set.getTileWidth()) {
						int tileX = (new Double(Math.ceil(x
								/ set.getTileWidth()))).intValue();
						Tile tile = new Tile(tileX, tileY);
						if (!isShown(tile)) {
							try {
								publishProgress(getNewTile(tile));
							} catch (Exception e) {
							}
						}

					}
				}
				return null;
			}

			// This runs on the UI thread, so only here are tile views added to mContainer1 and
			// recorded. The tile is read back from the view's tag, which getNewTile sets. A tile
			// that another fill (one per drag move) has shown meanwhile is not added again.
			protected void onProgressUpdate(ImageView... new_tiles) {
				for (ImageView tileView : new_tiles) {
					if (tileView != null) {
						Tile t = (Tile) tileView.getTag();
						if (isShown(t))
							continue;
						tileView.setId(new Random().nextInt());

						mContainer1.addView(tileView, tileView.getLayoutParams());
						tiles.put(t, new SoftReference<ImageView>(tileView));
					}
				}
			}

			// Only non-move fills rebuild the marker layers and reopen pinch zooming, so scroll
			// fills never disturb markers or a popup.
			protected void onPostExecute(Void v) {
				if (!move) {
					fillOtherMarkers();
					fillMarkers();
					new CCM_Delay(200, new CCM_Delay.DelayIF() {
						@Override
						public void operate() {
							zoomTag = true;
						}
					});
				}
			}
		}.execute((Void[]) null);
	}

	/**
	 * Whether the tile's view is on the map and not collected. The entry is read once, as the UI
	 * thread may remove it while a fill checks it.
	 */
	private boolean isShown(Tile tile) {
		SoftReference<ImageView> shown = tiles.get(tile);
		return shown != null && shown.get() != null;
	}

	/**
	 * 按tile坐标从地图目录读取图片，并通过边距把它放到对应的位置。
	 * 
	 * @param aTile
	 * @return
	 * @throws Exception
	 */
	private ImageView getNewTile(Tile aTile) throws Exception {
		ImageView tileView = new ImageView(getContext());
		ConfigurationSet c = getCurrentConfigurationSet();

		String path = mapMain.getMapPath()
				+ c.getFilePattern().replace("%col%",
						new Integer(aTile.y).toString()).replace("%row%",
						new Integer(aTile.x).toString());
		try {
			Bitmap bm;
			bm = BitmapFactory.decodeFile(path);
			tileView.setImageBitmap(bm);
			// The view size is the bitmap size scaled by getRate. The position is the tile index
			// times the configured tile size, so tile (2, 3) with 256 px tiles sits at margins 512
			// and 768.
			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams((int) (bm.getWidth() * mapMain.getRate()),
					(int) (bm.getHeight() * mapMain.getRate()));
			lp2.leftMargin = aTile.x * c.getTileWidth();
			lp2.topMargin = aTile.y * c.getTileHeight();
			lp2.gravity = Gravity.LEFT | Gravity.TOP;
			tileView.setLayoutParams(lp2);
		} catch (Exception e) {
			throw new IOException("Cannot open asset at:" + path);
		}
		// The tag is how onProgressUpdate recovers the Tile for each published view.
		tileView.setTag(aTile);
		return tileView;
	}

	/**
	 * 当scrollview走动的时候，这个函数将被调用。这个函数通过我们之前建立的Tile所代表的散列地属性
	 * 删除了所有不在当前视口边框盒儿和拉伸边框盒子里面的tile。引入拉伸边框盒儿的目的是为了避免边框盒儿里面有空tiles的情况。
	 */
	public void cleanupOldTiles(ConfigurationSet c) {
		int left = getScrollX(), top = getScrollY();

		int rx = c.getTileWidth() * 5, ry = c.getTileHeight() * 6;

		if (left <= rx)
			left = 0;
		else
			left -= rx;

		if (top <= ry)
			top = 0;
		else
			top -= ry;

		int right = left + getWidth() + rx;
		int bottom = top + getHeight() + ry;

		Rect actualRect = new Rect(left, top, right, bottom);

		// The map is a ConcurrentHashMap, so entries can be removed while its key set is being
		// iterated.
		for (Tile key : tiles.keySet()) {
			ImageView v = tiles.get(key).get();

			// 已被回收的tile只需从表中移除
			if (v == null) {
				tiles.remove(key);
				continue;
			}

			Rect r = new Rect();

			v.getHitRect(r);

			if (!Rect.intersects(actualRect, r)) {
				mContainer1.removeView(v);
				tiles.remove(key);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = (e.getAction() & MotionEvent.ACTION_MASK);
		boolean ret = true;
		if (e.getPointerCount() == 2) {
			inZoomMode = true;
			if (centreTag) {
				centreW = (e.getX(0) + e.getX(1)) / 2;
				centreH = (e.getY(0) + e.getY(1)) / 2;
			}
			centreTag = false;
		} else {
			inZoomMode = false;
			centreTag = true;
			centreH = centreW = 0;
		}
		if (inZoomMode) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				float newSeparation = calculateSeparation(e);
				ZoomLevel next = mCurrentZoomLevel;
				if (zoomTag) {
					// A step is taken only once the separation has changed by more than 100 px
					// from the baseline, which then moves to the new separation. For example,
					// baseline 300 and separation 420 give one upLevel step and a baseline of 420.
					if ((newSeparation - mOrigSeparation) > ZOOMJUMP) {
						next = mCurrentZoomLevel.upLevel();
						mOrigSeparation = newSeparation;
					} else if ((mOrigSeparation - newSeparation) > ZOOMJUMP) {
						next = mCurrentZoomLevel.downLevel();
						mOrigSeparation = newSeparation;
					}
					// Called even when next is unchanged; changeZoomLevel then does nothing.
					changeZoomLevel(next, centreW, centreH);
				}

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mOrigSeparation = calculateSeparation(e);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// After a pinch, the remaining finger's events up to its ACTION_UP are kept from
				// the scroll view, so lifting one finger does not turn into a scroll.
				ignoreLastFinger = true;
				break;
			}
		} else {
			// An ACTION_UP with no scroll since the last one counts as a tap on the map: the popup
			// is removed, the listener is told, and the selected marker loses its highlight.
			if (action == MotionEvent.ACTION_UP) {
				if (moveTag) {
					moveTag = false;
				} else {
					if (popLayout != null) {
						mContainer2.removeView(popLayout);
					}
					if (markerOnclickListener != null) {
						markerOnclickListener.isMarkerOnclick(true);
					}
					if (oldMarker != null) {
						TextView textView = oldMarker.getTextView();
						switch (oldMarker.getType()) {
						case 1:
						case 10:
							textView.setBackgroundResource(R.drawable.biao_a);
							break;
						case 8:
						case 9:
							textView.setBackgroundResource(R.drawable.biao_c);
							break;
						case 11:
						case 12:
							textView.setBackgroundResource(R.drawable.biao_a2);
							break;
						}
						oldMarker = null;
					}
				}
			}
			// Dragging fills tiles at once as well as through the debounced scroll fill; each fill
			// skips tiles already shown.
			if (action == MotionEvent.ACTION_MOVE) {
				cleanupOldTiles(getCurrentConfigurationSet());
				try {
					fillTiles(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			if (ignoreLastFinger) {
				if (action != MotionEvent.ACTION_UP) {
					ret = true;
				} else {
					ignoreLastFinger = false;
					ret = true;
				}
			} else {
				ret = super.onTouchEvent(e);
			}
		}

		return ret;
	}

	/**
	 * Does nothing unless the level differs and has a ConfigurationSet. Otherwise it blocks
	 * further pinch steps until the refill, rebuilds all layers at the new size, and scrolls so
	 * the focus keeps its relative position. For example, with a zero centre, scrollX 500, old
	 * width 2000 and new width 4000, it scrolls to x 1000.
	 */
	private void changeZoomLevel(ZoomLevel next, double centreW, double centreH) {
		if ((next != mCurrentZoomLevel)
				&& (mConfigurationSets.containsKey(next))) {
			zoomTag = false;
			mCurrentZoomLevel = next;
			if (centreW != 0) {
				centreW = getWidth() / 2;
			}
			if (centreH != 0) {
				centreH = getHeight() / 2;
			}
			double x = centreW + getScrollX(), y = centreH + getScrollY();
			double cw = centreW, ch = centreH;
			double w = mContainer1.getWidth(), h = mContainer1.getHeight();
			mContainer1.removeAllViews();
			mContainer2.removeAllViews();
			mContainer3.removeAllViews();
			mContainer4.removeAllViews();
			// Tiles and cached marker views belong to the old level's sizes, so the registry and
			// both caches are emptied before refilling.
			tiles.clear();
			mMarkerViews.clear();
			otherMarkerViews.clear();
			// The old containers are detached here because init adds four new ones to the scroll
			// view.
			removeAllViews();
			init(getContext());


			// mapMain's map size is updated so that later position lookups, such as in
			// MarkerBgChange, use the new level's image size.
			mapMain.setWidth_map(getCurrentConfigurationSet().getImageWidth());
			mapMain.setHeight_map( getCurrentConfigurationSet().getImageHeight());
			final double newW = getCurrentConfigurationSet().getImageWidth();
			final double newH = getCurrentConfigurationSet().getImageHeight();
			Mlog.d("zoomTag = " + zoomTag);
			smoothScrollTo((int) ((x / w * newW) - cw),
					(int) ((y / h * newH) - ch));
			Mlog.d("zoomTag" + (int) ((x / w * newW) - centreW));
			Mlog.d("zoomTag" + (int) ((y / h * newH) - centreH));

			if (onZoomLevelChangedListener != null) {
				onZoomLevelChangedListener
						.onZoomLevelChanged(mCurrentZoomLevel);
			}
			try {
				fillTiles(false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Determine the space between the first two fingers
	 * 
	 * @param e
	 * @return
	 */
	private float calculateSeparation(MotionEvent e) {
		float x = e.getX(0) - e.getX(1);
		float y = e.getY(0) - e.getY(1);
		return FloatMath.sqrt((x * x) + (y * y));
	}

	/**
	 * 检查是否能够切换到下一级
	 */
	public boolean canZoomFurtherDown() {
		// False when downLevel returns the current level or no ConfigurationSet is registered for
		// the lower level.
		return ((mCurrentZoomLevel.downLevel() != mCurrentZoomLevel) && (mConfigurationSets
				.containsKey(mCurrentZoomLevel.downLevel())));
	}

	/**
	 * 切换到下一级
	 */
	public void zoomDown(double w, double h) {
		changeZoomLevel(mCurrentZoomLevel.downLevel(), w, h);
	}

	/**
	 * 检查是否能够切换到上一级
	 * 
	 * @return
	 */
	public boolean canZoomFurtherUp() {
		// False when upLevel returns the current level or no ConfigurationSet is registered for
		// the higher level.
		return ((mCurrentZoomLevel.upLevel() != mCurrentZoomLevel) && (mConfigurationSets
				.containsKey(mCurrentZoomLevel.upLevel())));
	}

	/**
	 * 切换到上一级
	 */
	public void zoomUp(double w, double h) {
		changeZoomLevel(mCurrentZoomLevel.upLevel(), w, h);
	}

	public void zoomChange(ZoomLevel zoomLv) {
		changeZoomLevel(zoomLv, 0, 0);
	}

	/**
	 * Clearing the current level makes changeZoomLevel's inequality test pass, so layers are
	 * rebuilt even when zoomLv is the level already shown, provided it has a ConfigurationSet.
	 */
	public void zoomRefresh(ZoomLevel zoomLv) {
		mCurrentZoomLevel = null;
		changeZoomLevel(zoomLv, 0, 0);
	}

	/**
	 * One map marker: coordinates kept as strings for mapMain's lookups, the number used as view
	 * id and label text, the type choosing the icon, and the label view that the fill methods
	 * attach.
	 */
	public class Marker {
		private TextView textView;
		private String lat;
		private String lng;
		private int number;
		private String view_point_id;
		private String description;
		private int type;

		public Marker(String lat, String lng, String view_point_id, int number,
				String description, int type) {
			super();
			this.lat = lat;
			this.lng = lng;
			this.number = number;
			this.view_point_id = view_point_id;
			this.description = description;
			this.type = type;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLng() {
			return lng;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}

		public String getDescription() {
			return description;
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public String getView_point_id() {
			return view_point_id;
		}

		public void setView_point_id(String view_point_id) {
			this.view_point_id = view_point_id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;

		}

	}

	/**
	 * Receives the two popup buttons' clicks with the marker's id and type (1 for numbered
	 * markers, 2 for other markers).
	 */
	public interface PlayerAndEnterPoPoClickListener {
		public void player(String view_point_id, int type);

		public void enter(String view_point_id, int type);
	}

	public interface PoPoClickListener {
		public void onclick(View v, String view_point_id, int left, int top,
				int type);
	}

	/**
	 * isMarkerOnclick(true) is sent on a tap on the empty map; onclickListener receives the marker
	 * id, the view id (the marker number) and type 1 or 2.
	 */
	public interface MarkerOnclickListener {
		public void isMarkerOnclick(boolean b);

		public void onclickListener(String view_point_id, int num, int type);
	}
}
