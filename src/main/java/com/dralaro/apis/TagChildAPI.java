package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.TagInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 一个标签的子标签 (全部，不分页)。失败回调 (0, null)。
 */
public class TagChildAPI extends AsyncTask<Void, Void, List<TagInfo>> {

	private int tagId;
	private TagChildIF tagChildIF;
	private int total;

	public TagChildAPI(int tagId, TagChildIF tagChildIF) {
		this.tagId = tagId;
		this.tagChildIF = tagChildIF;
	}

	@Override
	protected List<TagInfo> doInBackground(Void... params) {
		try {
			JSONObject object = ContentGet.get("子标签", ContentGet.url("tour/tag/" + tagId + "/child"));
			if (object != null) {
				List<TagInfo> list = ContentGet.fromJson(object.getString("tags"), new TypeToken<List<TagInfo>>() { }.getType());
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
	protected void onPostExecute(List<TagInfo> result) {
		super.onPostExecute(result);
		tagChildIF.onPostExecute(total, result);
	}

	public interface TagChildIF {
		void onPostExecute(int total, List<TagInfo> result);
	}
}
