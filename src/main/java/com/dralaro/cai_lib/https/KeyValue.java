/*
 * Holds one name and value pair set at construction; with no setters, neither part changes
 * afterward and neither is checked for null.
 */
package com.dralaro.cai_lib.https;

/**
 * 一个请求参数或请求头：名称和值
 */
public class KeyValue {
	private String key;
	private String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
