package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.UnitDetailInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 一个标签下的单位，按页读取，人气高的在前。失败回调 (null, 0)。
 */
public class TagUnitListAPI extends AsyncTask<Void, Void, List<UnitDetailInfo>> {

	private String tagId;
	private int count;
	private int page;
	private TagUintListIF tagUintListIF;
	private int total;

	public TagUnitListAPI(String tagId, int count, int page, TagUintListIF tagUintListIF) {
		this.tagId = tagId;
		this.count = count;
		this.page = page;
		this.tagUintListIF = tagUintListIF;
	}

	@Override
	protected List<UnitDetailInfo> doInBackground(Void... params) {
		String Url = ContentGet.url("tour/tag/" + tagId + "/unit");
		Url += "&count=" + count;
		Url += "&page=" + page;
		try {
			JSONObject object = ContentGet.get("标签单位", Url);
			if (object != null) {
				List<UnitDetailInfo> list = ContentGet.fromJson(object.getString("units"),
						new TypeToken<List<UnitDetailInfo>>() { }.getType());
				total = object.getInt("total");
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		total = 0;
		return null;
	}

	@Override
	protected void onPostExecute(List<UnitDetailInfo> result) {
		super.onPostExecute(result);
		tagUintListIF.onPostExecute(result, total);
	}

	public interface TagUintListIF {
		void onPostExecute(List<UnitDetailInfo> mList, int total);
	}
}
