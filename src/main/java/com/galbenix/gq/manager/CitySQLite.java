/*
 * Defines a citylist table of numeric ids and names, created when the database file is first
 * opened. The file name and version come from the constructor arguments, not from DB_NAME and
 * DB_VERSION. onUpgrade does nothing, so a higher version keeps the existing table as it is.
 */
package com.galbenix.gq.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 管理SQLite的创建和版本的更新
 */
public class CitySQLite extends SQLiteOpenHelper {
	/** SQLite的名称 */
	public static final String DB_NAME = "GQ.db";
	/** 数据库版本号 */
	public static final int DB_VERSION = 1;

	public CitySQLite(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/** 创建表 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE = "create table citylist"
				+ "(id Integer(20) not null , name varchar(60) not null );";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
