/*
 * Plain holder filled through setters; both fields stay null until set, and the header array
 * reference is stored as passed.
 */
package com.dralaro.cai_lib.https;

import org.apache.http.Header;

/**
 * 请求结果：返回的全部Header和正文
 */
public class ResultInfo {
	private Header[] headers;
	private String strJson;

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public String getStrJson() {
		return strJson;
	}

	public void setStrJson(String strJson) {
		this.strJson = strJson;
	}
}
