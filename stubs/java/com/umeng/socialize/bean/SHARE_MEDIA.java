// Stand-in for Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean), written from the app's callers.
package com.umeng.socialize.bean;

/**
 * The platforms that the app signs in with or shares to.
 */
public enum SHARE_MEDIA {
	WEIXIN, QQ, SINA
}
