package com.dralaro.cai_lib.bitmap;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存类
 */

public class BitmapManager {
	private static Map<String,Bitmap> bitMap;
	private static BitmapManager instance = null;
	
	public static synchronized BitmapManager getInstance()
	{
		if(instance == null)
		{
			instance = new BitmapManager();
			bitMap = new LinkedHashMap<String,Bitmap>();
		}
		return instance;
	}
	// 防止在外部实例化
	private BitmapManager()
	{
		
	}
	
	/**
	 * 判断 bitMap 中是否存在 path
	 * @param path 图片的路径
	 * @return 是或者否
	 */
	public  boolean containt(String path)
	{
		if(bitMap == null)
			return false;
		return bitMap.containsKey(path);
	}
	
	/**
	 * 根据路径从map中取得图片
	 * @param path 图片的路径
	 * @return Bitmap
	 */
	public Bitmap getBitmap(String path)
	{
		if(bitMap == null)
			return null;
		return bitMap.get(path);
	}
	
	/**
	 * 向map中添加图片，若map中超过30张图片，则从map中删除第一张图片， 
	 * @param path 	图片的路径
	 * @param b	图片 Bitmap
	 */
	public  void add(String path,Bitmap b)
	{
		if(bitMap == null)
			bitMap = new LinkedHashMap<String,Bitmap>();
		
		// 超过30张图片，清除首张图片
		if(bitMap.size() > 30)
		{
			Iterator<String> it = bitMap.keySet().iterator();
			bitMap.remove(it.next());
		}
		bitMap.put(path, b);
	}
	
	/**
	 * 判断map中存在bitmap的数量
	 * @return Integer 存在bitmap的数量
	 */
	public Integer count()
	{
		if(bitMap == null)
			return 0;
		return bitMap.size();
	}

	/**
	 * 清除所有图片
	 */
	public void clear()
	{
		if(bitMap != null)
			bitMap.clear();
	}
	
}
