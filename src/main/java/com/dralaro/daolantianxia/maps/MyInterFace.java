/*
 * Declares a callback that receives a new TiledScrollView zoom level.
 */
package com.dralaro.daolantianxia.maps;

public class MyInterFace {
	public interface OnZoomLevelChangedListener{
		public void onZoomLevelChanged(TiledScrollView.ZoomLevel level);
	}
}
