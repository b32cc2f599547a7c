/*
 * Fetches one page of real-scene pictures for a unit or app. It builds the request URL from the
 * id, type, page size and page number. It then hands the array key "pics" and the AssetsPicInfo
 * list type to PageTask. On the UI thread it passes the inherited total and the list to
 * PicDownLoadIF.
 */
package com.dralaro.apis;

import java.util.List;

import com.dralaro.values.AssetsPicInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 单位 (attachType "2") 或应用 (attachType "4") 的实景图片，新的在前，按页读取。失败回调 (0, null)。
 */
public class PicDownloadAPI extends PageTask<AssetsPicInfo> {

	private String Url;
	private PicDownLoadIF picDownLoadIF;

	public PicDownloadAPI(String unitId, String attachType, int count, int page, PicDownLoadIF picDownLoadIF) {
		// Parameters are joined with '&', so the URL from ContentGet.url already carries a query
		// string. For example, type "2", unitId "u1", count 10 and page 1 append
		// &type=2&rid=u1&count=10&page=1.
		this("实景图片", ContentGet.url("pic") + "&type=" + attachType + "&rid=" + unitId + "&count=" + count + "&page=" + page,
				picDownLoadIF);
	}

	/** 同样回调的其他图片列表 (PicMeiJingAPI) **/
	PicDownloadAPI(String name, String Url, PicDownLoadIF picDownLoadIF) {
		super(name, "pics", new TypeToken<List<AssetsPicInfo>>() { }.getType());
		this.Url = Url;
		this.picDownLoadIF = picDownLoadIF;
	}

	@Override
	String url() {
		return Url;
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
