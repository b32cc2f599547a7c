package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.AssetsPicInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 单位 (attachType "2") 或应用 (attachType "4") 的实景图片，新的在前，按页读取。失败回调 (0, null)。
 */
public class PicDownloadAPI extends AsyncTask<Void, Void, List<AssetsPicInfo>> {

	private String name;
	private String Url;
	private PicDownLoadIF picDownLoadIF;
	private int total;

	public PicDownloadAPI(String unitId, String attachType, int count, int page, PicDownLoadIF picDownLoadIF) {
		this("实景图片", ContentGet.url("pic") + "&type=" + attachType + "&rid=" + unitId + "&count=" + count + "&page=" + page,
				picDownLoadIF);
	}

	/** 同样回调的其他图片列表 (PicMeiJingAPI) **/
	PicDownloadAPI(String name, String Url, PicDownLoadIF picDownLoadIF) {
		this.name = name;
		this.Url = Url;
		this.picDownLoadIF = picDownLoadIF;
	}

	@Override
	protected List<AssetsPicInfo> doInBackground(Void... params) {
		try {
			JSONObject object = ContentGet.get(name, Url);
			if (object != null) {
				List<AssetsPicInfo> list = ContentGet.fromJson(object.getString("pics"),
						new TypeToken<List<AssetsPicInfo>>() { }.getType());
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
	protected void onPostExecute(List<AssetsPicInfo> result) {
		super.onPostExecute(result);
		picDownLoadIF.getInfo(total, result);
	}

	public interface PicDownLoadIF {
		void getInfo(int total, List<AssetsPicInfo> infos);
	}
}
