/*
 * Reuses PicDownloadAPI's parsing and callback, and only swaps in the meijing path with the id
 * embedded and the paging parameters appended.
 */
package com.dralaro.apis;

/**
 * 单位或应用 id 的"最美风景"图片，新的在前，按页读取。回调同 PicDownloadAPI。
 */
public class PicMeiJingAPI extends PicDownloadAPI {

	public PicMeiJingAPI(String id, int count, int page, PicDownloadAPI.PicDownLoadIF picDownLoadIF) {
		super("最美风景", ContentGet.url("pic/meijing/" + id) + "&count=" + count + "&page=" + page, picDownLoadIF);
	}
}
