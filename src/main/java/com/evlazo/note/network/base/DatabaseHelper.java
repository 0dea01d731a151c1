/*
 * Opens the local SQLite database that holds notes in one table and creates the table on first
 * use. Raising DATABASE_VERSION makes existing installs run onUpgrade, which only re-runs the
 * create statement.
 */
package com.evlazo.note.network.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 * 构造SQLiteOpenHelper中的onCreate方法，表不存在时数据自动创建数据库和表 
 */  
public class DatabaseHelper extends SQLiteOpenHelper  
{
    // 数据库名称  
    private static final String DATABASE_NAME = "note_db";  
    // 第一次创建数据库时，版本号−要大于零  
    // 数据库版本变化时，会自动回调onUpgrade方法  
    private static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAME = "note_info";

    // 数据库初始化  
    DatabaseHelper(Context context)  
    {  
        // The constructor is package-private, so only classes in this package can open the
        // database.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
  
    // 创建数据库  
    @Override  
    public void onCreate(SQLiteDatabase db)  
    {
        // IF NOT EXISTS lets onUpgrade call this on an existing table without error. _id is
        // assigned by SQLite, uid, nid and content are text, and modifytime and type are integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY "  
                + " AUTOINCREMENT, uid TEXT, nid TEXT, content TEXT, modifytime INTEGER, type INTEGER);");
    }
    
    // 打开数据库的回调  
    @Override  
    public void onOpen(SQLiteDatabase db)  
    {
        super.onOpen(db);  
    }
  
    // 数据库更新时，回调方法  
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
    {  
        // The table keeps its rows; onCreate only adds it where it is missing.
        this.onCreate(db);
    }  
}
