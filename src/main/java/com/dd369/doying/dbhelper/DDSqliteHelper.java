/*
 * Creates and versions the local SQLite file ddsc.db through SQLiteOpenHelper and hands out one
 * shared helper. On first open, onCreate builds seven tables, including the cart table gwc1 whose
 * columns CartGInfo mirrors. When the stored version is below VERSION, onUpgrade drops all seven
 * tables and calls onCreate again, so no stored rows survive an upgrade. A schema change needs an
 * edit to the create list, an edit to the drop list and a higher VERSION.
 */
package com.dd369.doying.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库管理类
 */
public class DDSqliteHelper extends SQLiteOpenHelper {

    // 数据库名称
    private static final String DATABASE_NAME = "ddsc.db";
    // 版本号 升级一次 就拿数据库版本号加一
    private static final int VERSION = 33;

    // 构造函数
    public DDSqliteHelper(Context context, int version) {
        // Always passes the constant VERSION and a null cursor factory, so the default cursor is
        // used; the file is opened only on the first getReadableDatabase or getWritableDatabase
        // call.
        super(context, DATABASE_NAME, null, VERSION);

    }

    // 单例实例
    private static DDSqliteHelper instance;

    // 单例模式 获取本类实例
    public static DDSqliteHelper getDBManagerInstance(Context context) {
        // Builds the helper on the first call and returns that same object afterwards, so only the
        // context given on the first call is kept.
        if (instance == null) {
            instance = new DDSqliteHelper(context, VERSION);
        }
        return instance;
    }

    // 第一次使用时创建数据库表
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DBManager", "DBManager onCreate---");

        // price, dyb and dybe default to 0 and isChoosed to 1, so a cart row inserted without them
        // starts with isChoosed 1.
        String cartsql1 = "create table gwc1 (_id integer primary key autoincrement,pro_id text,pro_name text,pro_price text,pro_types text,attr text,num text,total_ebi text,payway text,flag text,picurl text,ctl text,shopid text"
                + ",shopname text,price double default 0,dyb double default 0,dybe double default 0,isChoosed int default 1,shop_ddid text,isshopdyb text,province text ,city text ,address text )";
        String ebisum = "create table ebisum (_id integer primary key autoincrement,abi text,bbi text,ebi text)";
        String bsjOneLevel = "create table bsjlevelone (_id integer primary key autoincrement,BSJDDID text,KIND_ID text,KIND_NAME text,WEIGHT text)";
        String bsjTwoLevel = "create table bsjleveltwo (_id integer primary key autoincrement,RN text,SHOP_TITLE text,TYPES text,IS_ATTR text,PRODUCT_PIC text,PV text,PRODUCT_MARKET_PRICE text,HTMLPATH text,A_PRICE text,PRODUCT_NAME text,PRODUCT_ID text,PRODUCT_PRICE text,REALPAY text,NAME text,CTL text,KIND_ID text,BSJDDID text)";
        // MARK defaults to an empty string, and COUNT is the only integer column besides _id.
        String bsjOrderlist = "create table bsjorder (_id integer primary key autoincrement,RN text,SHOP_TITLE text,TYPES text,IS_ATTR text,PRODUCT_PIC text,PV text," +
                    "PRODUCT_MARKET_PRICE text,HTMLPATH text,A_PRICE text,PRODUCT_NAME text,PRODUCT_ID text,PRODUCT_PRICE text,REALPAY text,NAME text,CTL text," +
                    "ORDERID text,COUNT integer,SHOPID text,MARK text  default '',TC_N text,TC_K text,PRODUCT_TYPE1 text,TC_PIDS text,TC_CHECK text,TC_CHECK_MSG text,IS_MULTIATTR text,MULNAME text ,MULATTR_ID text,MULPRICE text," +
                    "PROATTRID text,PROATTRIDS text,PROATTRDIR text,PROATTRPRICE text,PROATTRISHAVE text,CHECKBOX text)";
       String bsjManage="create table bsjmanage (_id integer primary key autoincrement,DUODUOID text,ROOM_CODE text,ROOM_NAME text,SHOP_ID text)";
        // name is unique, so a plain insert of an existing name fails with a constraint error;
        // recordtime defaults to the current local time from datetime('now','localtime').
        String bsjFoodRecord="create table bsjfoodsearch (_id integer primary key autoincrement,name text unique  ,pinyin text ,type text ,recordtime  TimeStamp  NOT NULL DEFAULT (datetime('now','localtime')))";
        // SQLiteOpenHelper runs onCreate inside its transaction, so if any statement throws, none
        // of these tables is kept.
        db.execSQL(cartsql1);
        db.execSQL(ebisum);
        db.execSQL(bsjOneLevel);
        db.execSQL(bsjTwoLevel);
        db.execSQL(bsjOrderlist);
        db.execSQL(bsjManage);
        db.execSQL(bsjFoodRecord);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this only when the file's version is below VERSION; a device at
        // 32 gets oldVersion 32 and newVersion 33 and takes this branch.
        if (newVersion > oldVersion) {
            Log.i("DBManager", "DBManager onUpgrade---");
            // IF EXISTS lets a device whose older schema lacked some of these tables upgrade
            // without error; onCreate then rebuilds all seven tables empty.
            db.execSQL("DROP TABLE IF EXISTS gwc1");
            db.execSQL("DROP TABLE IF EXISTS ebisum");
            db.execSQL("DROP TABLE IF EXISTS bsjlevelone");
            db.execSQL("DROP TABLE IF EXISTS bsjleveltwo");
            db.execSQL("DROP TABLE IF EXISTS bsjorder");
            db.execSQL("DROP TABLE IF EXISTS bsjmanage");
            db.execSQL("DROP TABLE IF EXISTS bsjfoodsearch");
            onCreate(db);
        }

    }

}
