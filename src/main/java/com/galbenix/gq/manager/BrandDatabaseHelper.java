/*
 * Opens GQ_Brand.db at version 1 and defines the BRAND table that BrandDBManager writes and reads.
 * onCreate builds the table with an autoincrement _id followed by eight text columns. onUpgrade
 * drops and recreates the table, so raising the version discards every stored brand.
 */
package com.galbenix.gq.manager;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BrandDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "GQ_Brand.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "BRAND";

	public BrandDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	public BrandDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * The constructor BrandDBManager uses, with the fixed database name and version.
	 */
	public BrandDatabaseHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order must match the positional INSERT in BrandDBManager.add: _id first, then
		// the eight text columns in this order.
		db.execSQL(new StringBuffer()
				.append("CREATE TABLE [" + TABLE_NAME + "] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[brandName] TEXT,").append("[gender] TEXT,")
				.append("[mapIcon] TEXT,").append("[brandTypeName] TEXT,")
				.append("[brandTypeCode] TEXT,").append("[searchIcon] TEXT,")
				.append("[brandID] TEXT,").append("[brandCode] TEXT)")
				.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " +TABLE_NAME);
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
