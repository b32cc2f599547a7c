package com.dralaro.daolantianxia.maps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each helper closes the database it is given before returning. Callers must open it again for the
 * next call.
 */
public class New_DataBaseOperate {

	/**
	 * 数据库查询
	 * 
	 * @param db
	 * @param DBTableName
	 * @param columnNames
	 * @param selection
	 * @param selectionArgs
	 * @param orderBy
	 */
	public static List<HashMap<String, String>> SelectList(
			SQLiteDatabase db, String DBTableName, String[] columnNames,
			String selection, String[] selectionArgs, String orderBy) {

		// On any exception the stack trace is printed and the rows read so far are returned,
		// possibly an empty list.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			Cursor cursor = db.query(DBTableName, columnNames, selection,
					selectionArgs, null, null, orderBy);
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				String[] cns = cursor.getColumnNames();
				for (int i = 0; i < cursor.getColumnNames().length; i++) {
					// latitude and longitude are read as doubles and turned into Double.toString
					// text. A stored 116 comes back as "116.0", which initMapMain parses directly.
					if (cns[i].equals("latitude") || cns[i].equals("longitude")) {
						map.put(cns[i], cursor.getDouble(cursor
								.getColumnIndex(cns[i]))
								+ "");
					} else {
						map.put(cns[i], cursor.getString(cursor
								.getColumnIndex(cns[i])));
					}
				}
				list.add(map);
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据条件查询一条字段
	 * @param db
	 * @param DBTableName 表名
	 * @param columnName 查询字段名
	 * @param selection 查询条件 id=?
	 * @param selectionArgs 查询条件参数 new String[]{2}
	 */
	public static String SelectOne(SQLiteDatabase db,String DBTableName,String columnName,String selection,String[] selectionArgs){
		// Empty string when no row matches.
		String value="";
		
		Cursor cursor=db.query(DBTableName, new String[]{columnName}, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			// With several matching rows, the last one wins.
			value=cursor.getString(cursor.getColumnIndex(columnName));
		}
		cursor.close();
		db.close();
		
		return value;
	}
	/**
	 * 根据条件查询一column，返回column list
	 * @param db
	 * @param DBTableName 表名
	 * @param columnName 查询字段名
	 * @param selection 查询条件 id=?
	 * @param selectionArgs 查询条件参数 new String[]{2}
	 */
	public static List<String> Select_onecoumn_List(SQLiteDatabase db,String DBTableName,String columnName,String selection,String[] selectionArgs){
		List<String> values=new ArrayList<String>();
		
		Cursor cursor=db.query(DBTableName, new String[]{columnName}, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			String value=cursor.getString(cursor.getColumnIndex(columnName));
			values.add(value);
		}
		cursor.close();
		db.close();
		
		return values;
	}
	/**
	 * 根据条件查询多column，返回value map
	 * @param db
	 * @param DBTableName 表名
	 * @param columnName 查询字段名
	 * @param selection 查询条件 id=?
	 * @param selectionArgs 查询条件参数 new String[]{2}
	 */
	public static HashMap<String, String> Select_morecoumn(SQLiteDatabase db,String DBTableName,String[] columnName,String selection,String[] selectionArgs){
		// With several matching rows the map holds the last row's values. It stays empty when
		// nothing matches.
		HashMap<String, String> valuesMap=new HashMap<String, String>();
		
		Cursor cursor=db.query(DBTableName, columnName, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			for (int i = 0; i < columnName.length; i++) {
				valuesMap.put(columnName[i], cursor.getString(cursor.getColumnIndex(columnName[i])));				
			}			
		}
		cursor.close();
		db.close();
		
		return valuesMap;
	}

	/**
	 * 插入数据
	 * @param context
	 * @param db
	 * @param DBTableName 表名
	 * @param values ContentValues values=new ContentValues();values.put("columnName", "value");
	 * @return pk_id
	 */
	public static long Insert(Context context, SQLiteDatabase db,
			String DBTableName, ContentValues values) {
		
		// SQLiteDatabase.insert returns -1 when the row could not be inserted.
		long pk_id= db.insert(DBTableName, null, values);
		db.close();
		return pk_id;
	}
}
