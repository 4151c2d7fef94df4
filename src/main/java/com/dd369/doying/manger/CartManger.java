/*
 * Stores shopping-cart lines in the SQLite table "gwc1" and reads them back, using the database
 * handle passed to the constructor. insert writes a CartGInfo row, the query methods turn rows
 * back into CartGInfo objects by column position, and the remaining methods change, delete or
 * total rows by _id, flag, shopid, ctl or the isChoosed mark. The methods that return a Cursor
 * leave it open, so the caller must close it.
 */
package com.dd369.doying.manger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dd369.doying.domain.CartALL;
import com.dd369.doying.domain.CartGInfo;

import java.util.ArrayList;
import java.util.Observable;

public class CartManger extends Observable {
	/**
	 * Name of the cart table for the query() and insert() helpers; the raw SQL strings below also
	 * spell out "gwc1" directly.
	 */
	private final String formName = "gwc1";
	private SQLiteDatabase db;

	public CartManger(SQLiteDatabase db) {
		this.db = db;
	}

	// 获取所有的
	public ArrayList<CartGInfo> query() {
		Cursor cursor = db.query(formName, null, null, null, null, null, null);

		ArrayList<CartGInfo> queryData = new ArrayList<CartGInfo>();
		CartGInfo info;
		// Returns an empty list when the table has no rows.
		while (cursor.moveToNext()) {
			info = new CartGInfo();
			info._id = cursor.getInt(0);
			info.pro_id = "" + cursor.getString(1);
			info.pro_name = "" + cursor.getString(2);
			info.pro_price = "" + cursor.getString(3);
			info.pro_types = "" + cursor.getString(4);
			info.attr = "" + cursor.getString(5);
			info.num = "" + cursor.getString(6);
			info.total_ebi = "" + cursor.getString(7);
			info.payway = "" + cursor.getString(8);
			info.flag = "" + cursor.getString(9);
			info.picurl = "" + cursor.getString(10);
			info.ctl = "" + cursor.getString(11);
			queryData.add(info);
		}
		cursor.close();
		return queryData;
	}

	// 根据选中获取数据
	public ArrayList<CartGInfo> query(String flag) {
		Cursor cursor = db.query(formName, null, " flag=?", new String[] { flag },
				null, null, null);
		ArrayList<CartGInfo> queryData = new ArrayList<CartGInfo>();
		CartGInfo info;
		while (cursor.moveToNext()) {
			info = new CartGInfo();
			info._id = cursor.getInt(0);
			info.pro_id = "" + cursor.getString(1);
			info.pro_name = "" + cursor.getString(2);
			info.pro_price = "" + cursor.getString(3);
			info.pro_types = "" + cursor.getString(4);
			info.attr = "" + cursor.getString(5);
			info.num = "" + cursor.getString(6);
			info.total_ebi = "" + cursor.getString(7);
			info.payway = "" + cursor.getString(8);
			info.flag = "" + cursor.getString(9);
			info.picurl = "" + cursor.getString(10);
			info.ctl = "" + cursor.getString(11);
			queryData.add(info);
		}
		cursor.close();
		return queryData;
	}

	// 删除所有的
	public void delete1() {
		// Removes every cart row, with no condition.
		String sql = "delete from " + formName + "";
		db.execSQL(sql);
	}

	public void delete(int id) {
		// The id is an int, so it can go straight into the SQL text without quoting.
		String sql = "delete from " + formName + " where _id=" + id;
		db.execSQL(sql);
	}

	public void delete(String flag) {
		String sql = "delete from " + formName + " where flag=?";
		db.execSQL(sql, new Object[] { flag });
	}

	/**
	 * 删除选中的
	 */
	public void delete1Choosed() {
		// Removes only rows whose isChoosed value is above 0, which insert and updataIschoosed
		// store as "1".
		String sql = "delete  from " + formName + " where isChoosed > "
				+ 0;
		db.execSQL(sql);
	}

	public int insert(CartGInfo info) {
		ContentValues values = new ContentValues();
		values.put("pro_id", info.pro_id);
		values.put("pro_name", info.pro_name);
		values.put("pro_price", info.pro_price);
		values.put("pro_types", info.pro_types);
		values.put("attr", info.attr);
		values.put("num", info.num);
		values.put("total_ebi", info.total_ebi);
		values.put("payway", info.payway);
		// Every new row starts with flag "0", whatever info.flag holds.
		values.put("flag", 0 + "");
		values.put("picurl", info.picurl);
		values.put("ctl", info.ctl);
		values.put("shopid", info.shopid);
		values.put("shopname", info.shopname);
		// Numbers are turned into text here; a null String field such as province becomes the text
		// "null".
		values.put("price", info.price+"");
		values.put("dyb", info.dyb+"");
		values.put("dybe", info.dybe+"");
		if(info.isChoosed)
		{
			values.put("isChoosed", 1+"");	
		}else{
			values.put("isChoosed", 0+"");
		}
		
		values.put("shop_ddid", info.shop_ddid+"");
		values.put("isshopdyb", info.isshopdyb+"");
		values.put("province", info.province+"");
		values.put("city", info.city+"");
		values.put("address", info.address+"");
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and it is cast to int
		// here.
		int flag = (int) db.insert(formName, null, values);
		return flag;
	}

	// 查询属性是不是一样
	public int[] queryOne(String pid, String attr, String type) {
		// These are the values returned when no row matches: {-3, -5}.
		int id = -3;
		int num = -5;
		int[] info = { id, num };
		String sql = "select _id,num from gwc1 where pro_id=? and attr=? and pro_types=?";
		Cursor cursor = db.rawQuery(sql, new String[] { pid, attr, type });
		// Only the first matching row is used; if its num text is not an integer, Integer.valueOf
		// throws NumberFormatException.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
			String num1 = cursor.getString(1);
			num = Integer.valueOf(num1);
			info[0] = id;
			info[1] = num;
		}
		cursor.close();
		return info;
	}

	// 根据flag查询数量
	public int querycount(String flag) {
		String sql = "select count(_id) from gwc1 where flag=?";
		Cursor cursor = db.rawQuery(sql, new String[] { flag });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	// 根据ctl和flag查询数量
	public int queryaddcount(String ctl, String flag) {
		// Counts rows that match both ctl and flag; returns 0 when none do.
		String sql = "select count(_id) from gwc1 where ctl=? and flag=?";
		Cursor cursor = db.rawQuery(sql, new String[] { ctl, flag });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	// 更改数量
	public void updata(int id, String count) {
		// Sets num on the row with the given _id; updatasum runs the same statement.
		String sql = "update gwc1 set num=? where _id=" + id;
		db.execSQL(sql, new Object[] { count });
	}

	// 更改选中状态
	public int updataIschoosed(int id, int ischoosed) {
		ContentValues values = new ContentValues();
		values.put("isChoosed", ischoosed+"");
		// Returns the number of rows changed, so 0 means no row has that _id.
		return db.update(formName, values, " _id=?", new String[] { id+"" }); 
	}
	

	public int updataIschoosed(String shopid, int ischoosed) {
		ContentValues values = new ContentValues();
		values.put("isChoosed", ischoosed+"");
		// Marks or unmarks every row of one shop at once.
		return db.update(formName, values, " shopid=?", new String[] { shopid }); 
	}
	public int updataIschoosed(int ischoosed) {
		ContentValues values = new ContentValues();
		values.put("isChoosed", ischoosed+"");
		// With a null where clause, every row in the table gets the new isChoosed value.
		return db.update(formName, values, null, null); 
	}

	public void updataflag(int id, String flag) {
		String sql = "update gwc1 set flag=? where _id=" + id;
		db.execSQL(sql, new Object[] { flag });
	}

	public void updataflag20(String flag) {
		// Resets every row whose flag equals the argument back to flag 0.
		String sql = "update gwc1 set flag=" + 0 + " where flag=?";
		db.execSQL(sql, new Object[] { flag });
	}

	public void updatasum(int id, String num) {
		String sql = "update gwc1 set num=? where _id=" + id;
		db.execSQL(sql, new Object[] { num });
	}

	// 根据id查询价格和数量
	public String[] queryOnebean(int id) {
		String price, num;
		// If no row matches, both slots stay null: {price, num}.
		String[] str = new String[2];
		String sql = "select pro_price,num from gwc1 where _id=?";

		Cursor cursor = db.rawQuery(sql, new String[] { id + "" });

		if (cursor.moveToFirst()) {

			price = cursor
					.getString(cursor.getColumnIndex("pro_price"));
			num = cursor.getString(cursor.getColumnIndex("num"));
			str[0] = price;
			str[1] = num;
		}
		cursor.close();

		return str;
	}

	// 查询flag值
	public String queryFlag(int id) {
		Cursor cursor = db.query(formName, null, " _id=?",
				new String[] { id + "" }, null, null, null);
		// Returns "" when no row has that _id.
		String str = "";
		if (cursor.moveToFirst()) {
			str = cursor.getString(cursor.getColumnIndex("flag"));
		}
		cursor.close();
		return str;
	}

	// 根据id查询单个对象
	public CartGInfo queryOnemain(int id) {
		CartGInfo info;
		String sql = "select * from gwc1 where _id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { id + "" });
		// The object is created before the lookup, so a missing row gives a CartGInfo with default
		// fields instead of null.
		info = new CartGInfo();
		if (cursor.moveToFirst()) {

			info._id = cursor.getInt(0);
			info.pro_id = "" + cursor.getString(1);
			info.pro_name = "" + cursor.getString(2);
			info.pro_price = "" + cursor.getString(3);
			info.pro_types = "" + cursor.getString(4);
			info.attr = "" + cursor.getString(5);
			info.num = "" + cursor.getString(6);
			info.total_ebi = "" + cursor.getString(7);
			info.payway = "" + cursor.getString(8);
			info.flag = "" + cursor.getString(9);
			info.picurl = "" + cursor.getString(10);
			info.ctl = "" + cursor.getString(11);
		}
		cursor.close();
		return info;

	}

	/**
	 * currsor装换成bean
	 * 
	 * @param cursor
	 * @return bean对象
	 */
	public static CartGInfo cursorToObj(Cursor cursor) {
		CartGInfo info = new CartGInfo();
		info._id = cursor.getInt(0);
		info.pro_id = "" + cursor.getString(1);
		info.pro_name = "" + cursor.getString(2);
		info.pro_price = "" + cursor.getString(3);
		info.pro_types = "" + cursor.getString(4);
		info.attr = "" + cursor.getString(5);
		info.num = "" + cursor.getString(6);
		info.total_ebi = "" + cursor.getString(7);
		info.payway = "" + cursor.getString(8);
		info.flag = "" + cursor.getString(9);
		info.picurl = "" + cursor.getString(10);
		info.ctl = "" + cursor.getString(11);
		info.shopid=""+cursor.getString(12);
		info.shopname=""+cursor.getString(13);
		info.price=cursor.getDouble(14);
		info.dyb=cursor.getDouble(15);
		info.dybe=cursor.getDouble(16);
		int ischoosed =cursor.getInt(17);
		info.isChoosed = ischoosed > 0;
		return info;

	}

	public Cursor getall() {
		// Sorting by shopid keeps each shop's rows next to each other; the caller closes the
		// cursor.
		Cursor cursor = db.query(formName, null, null, null, null, null,
				"shopid");
		return cursor;
	}

	public Cursor getCooseListbyshopId() {
		// Returns only the chosen rows, grouped by shopid.
		Cursor cursor = db.query(formName, null, " isChoosed > ?",
				new String[] { 0 + "" }, null, null, "shopid");
		return cursor;
	}
	public Cursor getChooseList() {
		// Returns the same chosen rows as the method above, in no set order.
		Cursor cursor = db.query(formName, null, " isChoosed > ?",
				new String[] { 0 + "" }, null, null, null);
		return cursor;
	}

	/**
	 * 购物车选中商品的总数和总价钱
	 * 
	 * @return 总数和总价
	 */
	public CartALL getCartALL() {
		CartALL cartALL = null;
		// Example: chosen rows (price 2.5, num 3) and (price 1, num 2) give num 5 and price 2.5*3
		// + 1*2 = 9.5.
		String sql = "select sum(num),sum(price*num) from " + formName
				+ " where isChoosed > " + 0;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			cartALL = new CartALL();
			if (cursor.moveToFirst()) {
				cartALL.num = cursor.getInt(0);
				String priceStr = cursor.getString(1);
				// When no row is chosen, sum() yields NULL, Double.valueOf(null) throws, and price
				// keeps its default value.
				try {
					cartALL.price = Double.valueOf(priceStr);
				} catch (Exception e) {
				}
			}
			cursor.close();
		}
		return cartALL;
	}
	/**
	 * 全部数量
	 */
	public int getNumALL() {
		// Adds up the num of every row, chosen or not.
		String sql = "select sum(num) from " + formName;
		Cursor cursor = db.rawQuery(sql, null);
		int sum = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sum = cursor.getInt(0);
			}
		}
		cursor.close();
		return sum;
	}

	/**
	 * 选中且ctl不为2的商品数量
	 */
	public int getCtlCount() {
		// Counts chosen rows whose ctl is not 2.
		String sql = "select count(*) from " + formName +" "+ " where isChoosed > "
		+ 0 + " and ctl!=2";
		Cursor cursor = db.rawQuery(sql, null);
		int sum = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sum = cursor.getInt(0);
			}
		}
		cursor.close();
		return sum;
	}
	/**
	 * 选中商品的数量
	 */
	public int getChooseCount() {
		String sql = "select count(*) from " + formName +" "+ " where isChoosed > "
		+ 0 ;
		Cursor cursor = db.rawQuery(sql, null);
		int sum = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sum = cursor.getInt(0);
			}
		}
		cursor.close();
		return sum;
	}
	public int getCount() {
		String sql = "select count(*) from " + formName;
		Cursor cursor = db.rawQuery(sql, null);
		int sum = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sum = cursor.getInt(0);
			}
		}
		cursor.close();
		return sum;
	}
}
