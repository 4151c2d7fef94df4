package com.dd369.doying.manger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the area database (table area: _id, city (the city's _id), area, district (the
 * division code), type, name, slug). On first use it is built from assets/area.txt.
 */
public class AreaManger1 {
    private static final String DB_NAME = "area.db";
    private Context context;

    public AreaManger1(Context context) {
        this.context = context;
    }

    /**
     * A new connection to the database in this app's (packageName's) database folder; the
     * caller closes it.
     */
    public SQLiteDatabase initDBManager(String packageName) {
        return CityManger1.openAssetTable(context, DB_NAME, "area.txt", "area",
                "create table area (_id integer primary key, city integer, area integer, district integer,"
                        + " type integer, name text, slug text)");
    }
}
