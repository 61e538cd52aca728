/*
 * Opens the local SQLite file eic.db at version 1 and creates history_table the first time.
 * SelectCursor runs raw SQL, and cursorToList turns the rows into maps.
 */
package com.jallalor.eic.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：history_table 存搜索过的地点（名称、纬度、经度）
 */
public class MyLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "eic.db";
	private static final int DB_VERSION = 1;

	public MyLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// lat and lon are stored as text, so callers have to parse them.
		db.execSQL("create table history_table(_id integer primary key autoincrement, place text, lat text, lon text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 执行查询，参数放在 selectionArgs 里 */
	public Cursor SelectCursor(String sql, String[] selectionArgs) {
		// selectionArgs fill the ? placeholders in sql. The caller owns the returned cursor and
		// has to close it.
		return getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	/** 把游标的每一行转成一个 Map（列名 → 值），不关闭游标 */
	public List<Map<String, Object>> cursorToList(Cursor cursor) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Rewinds to before the first row so every row is read, even if the cursor was already
		// moved.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read as text, so _id comes back as a string such as "3".
				map.put(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(map);
		}
		return list;
	}
}
