package com.dralaro.values;

import java.io.File;

import android.os.Environment;

/**
 * 全局值：ScreenActivity 从资源赋值 (appType/appKey/appName/appId)，其余由各界面运行时赋值
 */
public class Values {

	/** 1 = 城市版 (MainActivity)，其他 = 景区版 (MainJQActivity)；2 时隐藏返回键 **/
	public static int APPTYPE;
	/** 应用的key，请求参数 source **/
	public static String APPKEY;
	public static String APPNAME;
	public static String APPID;

	/** 当前地市/景区的key 和 id **/
	public static String DS;
	public static String DS_ID;
	/** 地市中心坐标，0 = 未设 **/
	public static double DS_LAT;
	public static double DS_LNG;

	/** 景区地图的宽高 (MapJQActivity) **/
	public static int W;
	public static int H;

	/** 当前景区离线数据目录名 (.JqData 下) **/
	public static String JD_PATH;
	/** 离线数据库 data.db 所在的目录 **/
	public static String dbPath;

	/** 广播 **/
	public static final String IF_LOC_UPDATE = "com.dralaro.action.LOC_UPDATE";
	public static final String IF_LOC_UPDATE_MAP = "com.dralaro.action.LOC_UPDATE_MAP";
	public static final String MY_IF_LOC_UPDATE = "com.dralaro.action.MY_LOC_UPDATE";
	public static final String MY_IF_ICON_UPDATE = "com.dralaro.action.MY_ICON_UPDATE";

	/** 缓存中二维码地址的key **/
	public static final String QRCODEURL = "qrcodeUrl";

	/** SD卡上本应用的根目录 **/
	public static String SDCARD_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/dralaro/";

	/**
	 * SD卡根目录下的子目录，没有则创建；返回的路径以 "/" 结尾，可直接接文件名
	 */
	public static String SDCARD_FILE(String name) {
		String path = SDCARD_DIR + name + "/";
		new File(path).mkdirs();
		return path;
	}
}
