package com.dralaro.daolantianxia.maps;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One layer of the tiled map (tiles, markers or location), sized to the map image of the current
 * zoom level.
 */
public class ZoomingFrameLayout extends FrameLayout {

	public ZoomingFrameLayout(Context context) {
		super(context);
	}
}
