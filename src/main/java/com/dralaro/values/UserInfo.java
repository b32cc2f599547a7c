/*
 * Serializable logged-in user with two tokens, an account type, gender, profile fields and a
 * registration result code. Only gender, nickname and avatar have setters, so a profile edit can
 * change them while tokens and email stay as loaded.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 登录用户，缓存在 ACache("user") 的 "userInfo" 中
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	/**
	 * Two separate tokens with getters only; nothing here says which request uses which.
	 */
	private String token2;
	/** 1 = 本站账号，其他 = 第三方登录 **/
	private int userType;
	/** 0 未知，1 男，2 女 **/
	private int gender;
	private String nickname;
	private String avatar;
	private String email;
	/** 注册结果：0 成功，3 验证码错误 **/
	private int code;

	public String getToken() {
		return token;
	}

	public String getToken2() {
		return token2;
	}

	public int getUserType() {
		return userType;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public int getCode() {
		return code;
	}
}
