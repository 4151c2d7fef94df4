/*
 * Keeps the "city" table of the SQLite database given to the constructor. insert stores one City
 * per row, with IS_OPEN saved as 1 or 0. queryCount, queryAll and queryHot read the rows back; the
 * two cursor methods return open cursors that the caller must close.
 */
package com.dd369.doying.manger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dd369.doying.domain.City;

import java.util.Observable;

/**
 * 城市和地区管理者
 */
public class CityAreaManger extends Observable {
	private SQLiteDatabase db;
	private static final String TABLENAME = "city";

	public CityAreaManger(SQLiteDatabase db) {
		this.db = db;
	}

	// 获取城市总数
	public int queryCount() {
		int count = 0;
		String sql = "select count(*) from " + TABLENAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	// 查询所有的城市
	public Cursor queryAll() {
		String sql = "select * from " + TABLENAME;
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	// 查询热门的城市
	public Cursor queryHot() {
		// Hot cities are those whose RANK is "S" or "A", passed as bound arguments.
		String sql = "select * from " + TABLENAME + " where RANK=? or RANK=?";
		Cursor cursor = db.rawQuery(sql, new String[] { "S", "A" });
		return cursor;
	}

	// 插入
	public void insert(City city) {
		ContentValues values = new ContentValues();
		// The city's own id becomes the row key, so inserting an id that already exists fails and
		// the insert result is ignored.
		values.put("_id", city.id);
		values.put("RANK", city.rank);
		values.put("NAME", city.name);
		values.put("LAT", city.lat);
		values.put("LNG", city.lng);
		values.put("PINYIN", city.pinyin);
		if(city.isOpen){
			values.put("IS_OPEN", 1);
		}else{
			values.put("IS_OPEN", 0);
		}
		values.put("DIVISION_STR", city.divisionStr);
		db.insert(TABLENAME, null, values);
	}

}
