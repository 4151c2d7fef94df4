/*
 * Stores a shopping cart in the bsjorder table, one row per product line with its COUNT,
 * PRODUCT_PRICE, MARK, CHECKBOX and attribute columns, and every query is scoped by an ORDERID and
 * SHOPID pair. Methods returning a Cursor leave closing it to the caller, while the counting and
 * summing methods read one value and close their cursor before returning. Updates and deletes
 * return the number of rows affected so callers can tell whether anything matched.
 */
package com.dd369.doying.manger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Observable;

/**
 * Handles all updates to the shopping cart table of the database.
 *
 *
 */
public class BsjOrderManger extends Observable {

    /**
     * The 'bsjorder' table name.
     */
    private static final String TABLENAME = "bsjorder";

     /**
     * The application's database.
     *
     */
    private SQLiteDatabase db;

    /**
     * Initializes the shopping cart database references.
     *
     * @param db
     *            The application's database.
     */
    public BsjOrderManger(final SQLiteDatabase db) {

        this.db = db;
    }


    /**
     * 查询所有
     *
     * @return Cursor 游标对象.
     *
     */
    public Cursor queryAll2(String orderid,String shopId) {

        // Selects only PRODUCT_ID and COUNT; the caller closes the cursor.
        String sql = "select PRODUCT_ID ,COUNT from " + TABLENAME + " where ORDERID=? and SHOPID=?";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId});

        return c;
    }
    public int queryCount(String orderid,String shopId) {
        int count=0;
        // Total quantity, not number of rows: lines with COUNT 2 and 3 give 5; with no matching
        // rows the sum is NULL, which getInt reads as 0.
        String sql = "select sum(COUNT) from " + TABLENAME + " where ORDERID=? and SHOPID= ?";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId});
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public int queryCount(String orderid,String shopId,String checkboxflag) {
        int count=0;
        // Counts rows, not quantities, whose CHECKBOX equals the given flag; the flag is compared
        // as text.
        String sql = "select count(*) from " + TABLENAME + " where ORDERID=? and SHOPID= ? and CHECKBOX=?" + " ";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId,checkboxflag});
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }
    public float querySumPrice(String orderid,String shopId) {
        float count=0;
        // Adds price times quantity per row, so 2 at 12.5 plus 1 at 8 gives 33.0; the result is a
        // float, so large totals can lose cents.
        String sql = "select sum(PRODUCT_PRICE*COUNT) from " +
                TABLENAME +  " where ORDERID=? and SHOPID=?";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId});
        if (c.moveToFirst()) {
            count = c.getFloat(0);
        }
        c.close();
        return count;
    }
    public Cursor queryAll(String orderid,String shopId) {

        String sql = "select * from " + TABLENAME + " where ORDERID=? and SHOPID=?";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId});

        return c;
    }

    /**
     * Narrows the full-row query to one product; a product can have several rows, for example with
     * different attributes.
     */
    public Cursor queryAll(String orderid,String shopId,String pid) {

        String sql = "select * from " + TABLENAME + " where ORDERID=? and SHOPID=? and PRODUCT_ID=? ";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId,pid});

        return c;
    }
    public int queryNum(String orderid,String shopId,String pid) {
        int count=0;
        // Quantity of one product summed over all its rows, or 0 when the product is not in the
        // cart.
        String sql = "select sum(COUNT) from " + TABLENAME + " where ORDERID=? and SHOPID= ? and PRODUCT_ID=? ";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId,pid});
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }
    /**
     * 查询所有
     *
     * @return Cursor 游标对象.
     *
     */
    public Cursor queryAll3(String orderid,String shopId) {

        // Like queryAll2 with MARK added; the caller closes the cursor.
        String sql = "select PRODUCT_ID ,COUNT,MARK from " + TABLENAME + " where ORDERID=? and SHOPID=?";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId});

        return c;
    }

    /**
     * 查询所有
     *
     * @return Cursor 游标对象.
     *
     */
    public Cursor queryCartList(String orderid,String shopId) {

        // Selects only the columns a cart list needs, including attribute and checkbox state; the
        // caller closes the cursor.
        String sql = "select "
                + "PRODUCT_ID ," +
                "COUNT,"+
                "MARK,"+
                "PRODUCT_TYPE1,"+
                "TC_CHECK,"+
                "IS_MULTIATTR,"+
                "MULATTR_ID,"+
                "PROATTRID,"+
                "PROATTRISHAVE,"+
                "PROATTRIDS,"+
                "CHECKBOX  from " + TABLENAME + " where ORDERID=? and SHOPID=?";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopId});

        return c;
    }


    public int delectAll(String orderid,String shopId) {

        String where = " ORDERID=? and SHOPID=? ";
        // Empties the whole cart for this order and shop and returns how many rows were removed.
        int raw = db.delete(TABLENAME, where, new String[] { orderid,shopId });

        return raw;
    }



    public int updateMark(String orderid,String shopId,String productid,String mark) {

        ContentValues values = new ContentValues();
        values.put("MARK", mark);
        // Sets MARK on every row of this product, not on a single line, and returns how many rows
        // changed, 0 if the product is not in the cart.
        int flag = db.update(TABLENAME, values, " ORDERID=? and SHOPID=? and  PRODUCT_ID=? ", new String[] {orderid,shopId,productid });

        return flag;
    }

    public Cursor queryList(String orderid,String shopid,String productid,String type1) {


        // Same scope as the product query, further limited to rows whose PRODUCT_TYPE1 matches;
        // the caller closes the cursor.
        String sql = "select * from " + TABLENAME + " where ORDERID=? and SHOPID=?" +
                " and  PRODUCT_ID=? " +
                " and  PRODUCT_TYPE1=? ";
        Cursor c = db.rawQuery(sql, new String[] {orderid,shopid,productid,type1});

        return c;
    }

}
