package com.dralaro.values;

/**
 * 评论列表的行
 */
public class PingLunInfo {
}
