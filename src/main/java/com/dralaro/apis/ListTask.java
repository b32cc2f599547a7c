/*
 * Builds the unit-list address from the filter, sort, paging and location arguments. PageTask
 * performs the request, parses "units" and sets total, and onPostExecute hands both to the
 * listener. Overriding failed keeps the list passed to the callback non-null.
 */
package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.dralaro.values.UnitDetailInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 单位列表：按菜单 (isTag=false，typeId 为菜单id，0 为全部) 或标签 (isTag=true) 取当前地市/景区的单位，
 * 按距离 ("distance") 或人气 ("favor") 排序，可限定离 lat/lng 的距离 (nearby 米，0 为不限)、关键字 sq
 * 和筛选条件 qp (已 URL 编码的 {"params":{...}})，按页读取。
 * 地图界面直接遍历结果，所以失败时回调空列表和 0，从不为 null。
 */
public class ListTask extends PageTask<UnitDetailInfo> {

	private boolean isTag;
	private int typeId;
	private String sortby;
	private int count;
	private int page;
	private int nearby;
	private double lat;
	private double lng;
	private String sq;
	private String qp;
	private listIF listIF;

	public ListTask(boolean isTag, int typeId, String sortby, int count, int page, int nearby, double lat, double lng,
			String sq, listIF listIF) {
		// The shorter constructor sends no qp.
		this(isTag, typeId, sortby, count, page, nearby, lat, lng, sq, null, listIF);
	}

	public ListTask(boolean isTag, int typeId, String sortby, int count, int page, int nearby, double lat, double lng,
			String sq, String qp, listIF listIF) {
		super("列表", "units", new TypeToken<List<UnitDetailInfo>>() { }.getType());
		this.isTag = isTag;
		this.typeId = typeId;
		this.sortby = sortby;
		this.count = count;
		this.page = page;
		this.nearby = nearby;
		this.lat = lat;
		this.lng = lng;
		this.sq = sq;
		this.qp = qp;
		this.listIF = listIF;
	}

	@Override
	String url() throws Exception {
		String Url = ContentGet.url("tour/unit");
		// The same id goes out as tag or as type depending on isTag; for example, isTag false with
		// 0 gives "&type=0".
		Url += (isTag ? "&tag=" : "&type=") + typeId;
		if (sortby != null) {
			Url += "&sortby=" + sortby;
		}
		Url += "&count=" + count;
		Url += "&page=" + page;
		// nearby, lat and lng are always sent. The doubles print in Java form, so 36.65 gives
		// "&lat=36.65".
		Url += "&nearby=" + nearby;
		Url += "&lat=" + lat;
		Url += "&lng=" + lng;
		if (sq != null) {
			Url += "&sq=" + URLEncoder.encode(sq, "UTF-8");
		}
		if (qp != null) {
			// qp is appended as it is, so it must already be encoded, whereas sq is encoded here.
			Url += "&qp=" + qp;
		}
		return Url;
	}

	@Override
	List<UnitDetailInfo> failed() {
		// A fresh ArrayList is returned each time, so callers can iterate over it or add to it.
		return new ArrayList<UnitDetailInfo>();
	}

	@Override
	protected void onPostExecute(List<UnitDetailInfo> result) {
		super.onPostExecute(result);
		listIF.onPostExecute(result, total);
	}

	public interface listIF {
		void onPostExecute(List<UnitDetailInfo> result, int total);
	}
}
