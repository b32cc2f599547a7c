/*
 * Supplies fixed request defaults as static getters: 20000 ms to connect and 30000 ms to read. The
 * one-argument variants return their argument unchanged, except getRetryIntervalSecs, which
 * multiplies seconds by 1000, so the default 5 gives 5000 and 30 gives 30000.
 */
package com.dralaro.cai_lib.https;

/**
 * Cai_HttpClient的默认设置。超时单位为毫秒；重试间隔按秒给出，存为毫秒。
 */
public class Configuration {
	private static final boolean DEBUG = false;
	private static final int RETRY_COUNT = 3;
	private static final int RETRY_INTERVAL_SECS = 5;
	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public static boolean getDebug() {
		return DEBUG;
	}

	public static int getRetryCount() {
		return RETRY_COUNT;
	}

	public static int getRetryCount(int retryCount) {
		return retryCount;
	}

	/**
	 * 默认重试间隔（毫秒）
	 */
	public static int getRetryIntervalSecs() {
		return getRetryIntervalSecs(RETRY_INTERVAL_SECS);
	}

	/**
	 * 秒转成要保存的毫秒值
	 */
	public static int getRetryIntervalSecs(int retryIntervalSecs) {
		return retryIntervalSecs * 1000;
	}

	public static int getConnectionTimeout() {
		return CONNECTION_TIMEOUT;
	}

	public static int getConnectionTimeout(int connectionTimeout) {
		return connectionTimeout;
	}

	public static int getReadTimeout() {
		return READ_TIMEOUT;
	}

	public static int getReadTimeout(int readTimeout) {
		return readTimeout;
	}
}
