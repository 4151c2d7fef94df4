package com.dd369.doying.manger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the city database (table city: _id, RANK, NAME, LAT, LNG, PINYIN, IS_OPEN,
 * DIVISION_STR). On first use it is built from the city list shipped in assets/city.txt.
 */
public class CityManger1 {
    private static final String DB_NAME = "city.db";
    private Context context;

    public CityManger1(Context context) {
        this.context = context;
    }

    /**
     * A new connection to the database in this app's (packageName's) database folder; the
     * caller closes it.
     */
    public SQLiteDatabase initDBManager(String packageName) {
        return openAssetTable(context, DB_NAME, "city.txt", "city",
                "create table city (_id integer primary key, RANK text, NAME text, LAT real, LNG real,"
                        + " PINYIN text, IS_OPEN integer, DIVISION_STR text)");
    }

    /**
     * Opens dbName. The first time, the table is created and filled from a tab-separated
     * asset whose first line names the columns; it is built aside and then moved in place.
     */
    static SQLiteDatabase openAssetTable(Context context, String dbName, String asset, String table, String createSql) {
        File file = context.getDatabasePath(dbName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".new");
            tmp.delete();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
            db.beginTransaction();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"));
                String[] columns = reader.readLine().split("\t");
                StringBuilder marks = new StringBuilder("?");
                for (int i = 1; i < columns.length; i++) {
                    marks.append(",?");
                }
                String insertSql = "insert into " + table + " (" + TextUtils.join(",", columns) + ") values (" + marks + ")";
                db.execSQL(createSql);
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        db.execSQL(insertSql, line.split("\t"));
                    }
                }
                db.setTransactionSuccessful();
                reader.close();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read asset " + asset, e);
            } finally {
                db.endTransaction();
                db.close();
            }
            tmp.renameTo(file);
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
