/*
 * Keeps a search history in the bsjfoodsearch table, one row per entered name with an optional
 * type, and reads it back as lists of SearchNewInfo holding _id, name and pinyin. Every list query
 * closes its cursor in finally and swallows exceptions, so a failure yields whatever rows were
 * read before it, possibly none. updatasimple deletes a name and inserts it again to record it as
 * one fresh row, and delectAll trims the table down to the 20 rows that sort first by recordtime,
 * newest first. Overloads taking a type limit both reads and writes to rows of that type.
 */
package com.dd369.doying.manger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dd369.doying.domain.SearchNewInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class BsjFoodSearchManger extends Observable {

    private static final String TABLENAME = "bsjfoodsearch";

    private SQLiteDatabase db;

    public BsjFoodSearchManger(final SQLiteDatabase db) {

        this.db = db;
    }
    public List<SearchNewInfo> queryInfo(String filter) {
        Cursor cursor =null;
        List<SearchNewInfo> resultArray = new ArrayList<SearchNewInfo>();
        try {
            // The filter is wrapped in % signs for a substring match, so an empty filter matches
            // every non-null name, % or _ typed by the user act as wildcards, and a null filter
            // becomes the text "%null%".
            cursor = db.rawQuery("select * from " + TABLENAME+" where name like ?",new String[]{"%"+filter+"%"});
            while (cursor.moveToNext()) {
                SearchNewInfo searchBean = new SearchNewInfo();
                searchBean._id = cursor.getInt(cursor.getColumnIndex("_id"));
                searchBean.name = cursor.getString(cursor.getColumnIndex("name"));
                searchBean.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                resultArray.add(searchBean);
            }

        } catch (Exception e) {
            // The exception is dropped, so the caller gets a partial or empty list and no error.
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultArray;
    }

    public List<SearchNewInfo> queryInfo(String filter,String type) {
        Cursor cursor =null;
        List<SearchNewInfo> resultArray = new ArrayList<SearchNewInfo>();
        try {
            // Same as the single-argument search, but only rows whose type equals the given one
            // are matched.
            cursor = db.rawQuery("select * from " + TABLENAME+" where type=? and name like ?",new String[]{type,"%"+filter+"%"});
            while (cursor.moveToNext()) {
                SearchNewInfo searchBean = new SearchNewInfo();
                searchBean._id = cursor.getInt(cursor.getColumnIndex("_id"));
                searchBean.name = cursor.getString(cursor.getColumnIndex("name"));
                searchBean.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                resultArray.add(searchBean);
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultArray;
    }


    public List<SearchNewInfo> queryAll() {
        Cursor cursor =null;
        List<SearchNewInfo> resultArray = new ArrayList<SearchNewInfo>();
        try {
            // Returns at most 20 rows, newest recordtime first, for showing recent searches.
            String sql = "select * from " + TABLENAME+" order by recordtime desc limit " + 20  + " ";
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext()) {
                SearchNewInfo searchBean = new SearchNewInfo();
                searchBean._id = cursor.getInt(cursor.getColumnIndex("_id"));
                searchBean.name = cursor.getString(cursor.getColumnIndex("name"));
                searchBean.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                resultArray.add(searchBean);
            }

        } catch (Exception e) {
           e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultArray;
    }
    public List<SearchNewInfo> queryAll(String type) {
        Cursor cursor =null;
        List<SearchNewInfo> resultArray = new ArrayList<SearchNewInfo>();
        try {
            // The type is bound as a parameter while the limit of 20 is fixed in the SQL text.
            String sql = "select * from " + TABLENAME+" where type=? order by recordtime desc limit " + 20 + " ";
            cursor = db.rawQuery(sql,new String[]{type});

            while (cursor.moveToNext()) {
                SearchNewInfo searchBean = new SearchNewInfo();
                searchBean._id = cursor.getInt(cursor.getColumnIndex("_id"));
                searchBean.name = cursor.getString(cursor.getColumnIndex("name"));
                searchBean.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                resultArray.add(searchBean);
            }

        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultArray;
    }
    public boolean queryOne(String name) {
        boolean temp=false;
        // A null or blank name returns false without touching the database.
        if(name == null || "".equals(name.trim())){


        } else {
            Cursor cursor =null;
            try {
                String sql = "select * from " + TABLENAME + " where name=?  ";
                cursor = db.rawQuery(sql, new String[]{name});
                // True when at least one row with exactly this name exists, whatever its type.
                temp = cursor.moveToFirst();
            } catch (Exception e) {

            }  finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return temp;
    }
    public int insertone(String name) {


        ContentValues values = new ContentValues();

        values.put("name", name);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, cast here to
        // int.
        int flag = (int) db.insert(TABLENAME, null, values);

        return flag;
    }
    public int insertone(String name,String type) {


        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("type", type);

        // Same as the single-argument insert, with the type stored alongside the name.
        int flag = (int) db.insert(TABLENAME, null, values);

        return flag;
    }

    /**
     * Changes recordtime on every row with this name, across all types.
     */
    public void updata(String name) {

        // datetime('now') has to be evaluated by SQLite, so it cannot go through ContentValues
        db.execSQL("update " + TABLENAME + " set recordtime=datetime('now') where name=? ", new Object[]{name});

    }
    public int delectOne(String name) {

        // Removes every row with this name regardless of type and returns how many were deleted.
        int flag = db.delete(TABLENAME, " name=?  ", new String[]{name});

        return flag;
    }
    public int delectOne(String name,String type) {

        // Only rows matching both name and type are removed; rows with the same name under other
        // types remain.
        int flag = db.delete(TABLENAME, " name=? and type=? ", new String[]{name,type});

        return flag;
    }

    /**
     * Deleting first keeps a name from being stored twice: after a search for "noodles" that is
     * already stored, the old row goes and one new row with a new _id takes its place.
     */
    public void updatasimple(String name) {
       delectOne(name);
       insertone(name);
    }
    /**
     * Only rows of the same type are replaced, so the name may still exist under other types.
     */
    public void updatasimple(String name,String type) {
       delectOne(name,type);
        insertone(name,type);
    }
    /**
     * Does nothing while the table holds 20 names or fewer; with 25, the inner select skips the 20
     * newest by recordtime and its limit covers the remaining 5, whose names are deleted.
     */
    public void delectAll() {
        try {
            String sql="delete from " + TABLENAME + " where ("+
                    "select count(name) from "
                    + TABLENAME+" )> " +
                    20+ " " +
                    " and name "+
                    "in (select name from " + TABLENAME+" " +
                    "order by recordtime desc limit "+
                    "(select count(name) from " +
                    TABLENAME+" ) offset " + 20 + ")";
            db.execSQL(sql);
        } catch (Exception e) {

        }
    }
    /**
     * The row count and the list of names to delete are both limited to the given type, with both
     * ? bound to it; with 23 rows of that type, the 3 oldest names are deleted.
     */
    public void delectAll(String type) {
        try {
            String sql="delete from " + TABLENAME + " where ("+
                    "select count(name) from "
                    + TABLENAME+" where type=? )> " +
                    20+ " " +
                    " and name "+
                    "in (select name from " + TABLENAME+" " +
                    "where type=? " +
                    "order by recordtime desc limit "+
                    "(select count(name) from " +
                    TABLENAME+" ) offset " + 20 + ")";
            db.execSQL(sql, new Object[]{type, type});
        } catch (Exception e) {
        }
    }
}
