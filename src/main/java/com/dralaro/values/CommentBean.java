/*
 * Serializable comment whose replies sit in comments, each itself a CommentBean, so a thread nests
 * to any depth. type and rid name the object commented on, and appKey, appId, appTitle and
 * appBrief describe the app it belongs to. Only the like count, the like state and tag can change
 * after loading.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 评论；tag 行是列表底部的加载行
 */
public class CommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int saygood;
	/** 1 = 已赞 **/
	private int myfavor;
	/**
	 * Reply count kept as an int, separate from the size of the comments list.
	 */
	private int commentNum;
	private String author;
	private String replyAuthor;
	private String content;
	private String createdAt;
	private String authorAvatar;
	/** 回复 **/
	private List<CommentBean> comments;
	/** 评论对象的类型："app"、"unit"、"post"、"point" **/
	private String type;
	/** 评论对象的id **/
	private int rid;
	/**
	 * appId is a String here, while id and rid are ints.
	 */
	private String appKey;
	private String appId;
	private String appTitle;
	private String appBrief;
	/**
	 * A new instance has tag false. A footer row needs setTag(true), and its content fields stay
	 * null or 0.
	 */
	private boolean tag;

	public CommentBean() {
	}

	public int getId() {
		return id;
	}

	public int getSaygood() {
		return saygood;
	}

	/**
	 * saygood and myfavor are the only content fields with setters, so a like can be reflected
	 * locally without reloading.
	 */
	public void setSaygood(int saygood) {
		this.saygood = saygood;
	}

	public int getMyfavor() {
		return myfavor;
	}

	public void setMyfavor(int myfavor) {
		this.myfavor = myfavor;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public String getAuthor() {
		return author;
	}

	public String getReplyAuthor() {
		return replyAuthor;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public List<CommentBean> getComments() {
		return comments;
	}

	public String getType() {
		return type;
	}

	public int getRid() {
		return rid;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public String getAppBrief() {
		return appBrief;
	}

	public boolean isTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}
}
