package com.dralaro.smart_baotuquanhuadenghui;

import com.dralaro.values.UnitDetailInfo;

import java.util.ArrayList;

/**
 * 单个地点的地图: MapXCActivity with a one-place list built from the passed "info", titled with its
 * name.
 */
public class MapDActivity extends MapXCActivity {

	@Override
	public void init() {
		UnitDetailInfo info = (UnitDetailInfo) getIntent().getSerializableExtra(INFO);
		ArrayList<UnitDetailInfo> infos = new ArrayList<UnitDetailInfo>();
		infos.add(info);
		getIntent().putExtra(INFO, infos);
		getIntent().putExtra(TITLE, info.getUnit_name());
		super.init();
	}
}
