package com.dd369.doying.manger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Observable;

/**
 * Handles all updates to the room collection table of the database.
 *
 *
 */
public class BsjCollectionManger extends Observable {

    /**
     * The 'bsjmanage' table name.
     */
    private static final String TABLENAME = "bsjmanage";

    /**
     * The application's database.
     *
     */
    private SQLiteDatabase db;

    /**
     * Initializes the collection database references.
     *
     * @param db
     *            The application's database.
     */
    public BsjCollectionManger(final SQLiteDatabase db) {

        this.db = db;
    }

    /**
     * 查询所有
     *
     * @return Cursor 游标对象.
     *
     */
    public Cursor queryAll(String ddid,String shopId) {

        // Both ids must match. The caller owns the returned cursor and must close it.
        String sql = "select * from " + TABLENAME + " where DUODUOID=? and SHOP_ID=?";
        Cursor c = db.rawQuery(sql, new String[] {ddid,shopId});

        return c;
    }

    public boolean queryOne(String num,String ddid,String shopId) {

        String sql = "select * from " + TABLENAME + " where ROOM_CODE=? and DUODUOID=? and SHOP_ID=?";
        // Existence check: true when at least one row matches. The cursor is closed here.
        Cursor cursor = db.rawQuery(sql, new String[] {num,ddid,shopId});

        boolean b=cursor.moveToFirst();
        cursor.close();

        return b;
    }


    /**
     * Adds a new room to the collection.
     *
     * @return An int that represents the id of the new table row inserted.
     */
    public int insertOne(String duoid,String SHOP_ID,String room_code, String room_name) {

        ContentValues values = new ContentValues();

        values.put("DUODUOID",duoid );
        values.put("SHOP_ID",SHOP_ID );

        values.put("ROOM_CODE", room_code);
        values.put("ROOM_NAME",room_name);



        // The row id from insert is cast to int. It is -1 when the insert fails.
        int flag = (int)db.insert(TABLENAME, null, values);

        return flag;
    }

    /**
     * Removes a room from the collection by the room's code.
     *
     * @return An int that represents the number of rows deleted.
     */
    public int delectOne(String duoid,String SHOP_ID,String room_code) {

        String where = " SHOP_ID=? and ROOM_CODE=? and DUODUOID=? ";
        // The argument order follows the placeholders (SHOP_ID, ROOM_CODE, DUODUOID), not the
        // method's parameter order.
        int raw = db.delete(TABLENAME, where, new String[] { SHOP_ID,room_code, duoid });

        return raw;
    }
    public int delectAll(String duoid,String SHOP_ID) {

        String where = " SHOP_ID=? and DUODUOID=? ";
        // Removes every stored room for this account and shop and returns the number removed.
        int raw = db.delete(TABLENAME, where, new String[] { SHOP_ID,duoid });

        return raw;
    }



}
