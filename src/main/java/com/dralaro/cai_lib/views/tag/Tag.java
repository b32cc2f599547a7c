package com.dralaro.cai_lib.views.tag;

import java.io.Serializable;

/**
 * TagListView中的一个标签
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private boolean b;// 是否选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isB() {
		return b;
	}

	public void setB(boolean b) {
		this.b = b;
	}
}
