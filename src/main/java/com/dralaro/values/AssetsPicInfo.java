/*
 * Serializable picture record with a title, creation time, image url, like count, like state and
 * the uploading user. Only the like count and like state can be changed after loading.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 图片 (实景、美景、花灯图片)
 */
public class AssetsPicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/** "yyyy-MM-dd HH:mm..." **/
	private String createdAt;
	private String url;
	/**
	 * An int count, so it can go straight to Utils.dianZan for display.
	 */
	private int saygood;
	/** 1 = 已赞 **/
	private int liked;
	/** 上传的用户 **/
	private UserInfo user;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUrl() {
		return url;
	}

	public int getSaygood() {
		return saygood;
	}

	public void setSaygood(int saygood) {
		this.saygood = saygood;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	/**
	 * Returns the nested UserInfo itself, which is null when none was set.
	 */
	public UserInfo getUser() {
		return user;
	}
}
