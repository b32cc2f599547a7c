package com.dralaro.daolantianxia.maps;

import java.io.Serializable;
import java.util.List;

/**
 * 景点：编号、名称、标记位置和范围（多边形）。
 */
public class JingDianInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private MyLnglat lngLat;
	private List<MyLnglat> fanWei;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MyLnglat getLngLat() {
		return lngLat;
	}

	public void setLngLat(MyLnglat lngLat) {
		this.lngLat = lngLat;
	}

	public List<MyLnglat> getFanWei() {
		return fanWei;
	}

	public void setFanWei(List<MyLnglat> fanWei) {
		this.fanWei = fanWei;
	}
}
