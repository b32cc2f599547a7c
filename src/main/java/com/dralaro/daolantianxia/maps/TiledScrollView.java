package com.dralaro.daolantianxia.maps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分块加载的离线地图。缩放、标记和定位由 TiledScrollViewWorker 完成，这里给出缩放层级和页面调用的入口。
 */
public class TiledScrollView extends TiledScrollViewWorker {

	/**
	 * DEFAULT 为地图的四分之一，LEVEL_1 为一半，LEVEL_2 为原尺寸。
	 */
	public enum ZoomLevel {
		DEFAULT, LEVEL_1, LEVEL_2;

		/** 放大一级；已是最大时返回自身 */
		public ZoomLevel upLevel() {
			return this == LEVEL_2 ? this : values()[ordinal() + 1];
		}

		/** 缩小一级；已是最小时返回自身 */
		public ZoomLevel downLevel() {
			return this == DEFAULT ? this : values()[ordinal() - 1];
		}
	}

	public TiledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TiledScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 切换到指定层级并重绘tile和标记，层级不变时也重绘。
	 */
	public void UpdateZoom(ZoomLevel level) {
		zoomRefresh(level);
	}

	/**
	 * 显示当前位置；isScroll 为 true 时放大到 LEVEL_2 并把位置移到窗口中央。
	 */
	public void LoctionUpdate(MyLnglat lnglat, boolean isScroll) {
		fillLocation(lnglat, isScroll);
	}

	/**
	 * 按景点编号更换标记图标，需再调用 refreshMarker 才显示。
	 */
	public void updateMarker(String viewPointId, int type) {
		updateMarker(Integer.valueOf(viewPointId), type);
	}
}
