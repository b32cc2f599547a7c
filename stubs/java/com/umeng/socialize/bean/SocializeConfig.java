// Stand-in for Umeng social SDK's SocializeConfig (old controller API), written from the app's callers.
package com.umeng.socialize.bean;

/**
 * The platforms that UMSocialService.openShare offers.
 */
public class SocializeConfig {

	private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public SHARE_MEDIA[] getPlatforms() {
		return platforms;
	}
}
