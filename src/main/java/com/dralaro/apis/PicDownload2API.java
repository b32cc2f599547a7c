/*
 * Builds the contest-picture address for one type and page within the current app. PageTask
 * fetches and parses "pics", and the listener gets total first, then the list.
 */
package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.Values;
import com.google.gson.reflect.TypeToken;

/**
 * 当前应用的评选图片 (typeId 10001 最美花灯、4 最美照片)，新的在前，按页读取；带上登录用户的 token2 时
 * 每张图的 liked 表示他是否赞过。用 request() 发起。失败回调 (0, null)。
 */
public class PicDownload2API extends PageTask<AssetsPicInfo> {

	private int typeId;
	private int count;
	private int page;
	private String token2;
	private PicDownLoadIF picDownLoadIF;

	public PicDownload2API(int typeId, int count, int page, String token2, PicDownLoadIF picDownLoadIF) {
		super("评选图片", "pics", new TypeToken<List<AssetsPicInfo>>() { }.getType());
		this.typeId = typeId;
		this.count = count;
		this.page = page;
		this.token2 = token2;
		this.picDownLoadIF = picDownLoadIF;
	}

	public void request() {
		// request is a plain wrapper over execute, so, as with any AsyncTask, it can be called
		// once per instance.
		execute();
	}

	@Override
	String url() throws Exception {
		String Url = ContentGet.url("pic/contest/" + typeId);
		// rid is always Values.DS_ID, which limits the results to the current app.
		Url += "&rid=" + Values.DS_ID;
		Url += "&count=" + count;
		Url += "&page=" + page;
		if (token2 != null) {
			// token2 is encoded and sent only when it is non-null.
			Url += "&token2=" + URLEncoder.encode(token2, "UTF-8");
		}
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
