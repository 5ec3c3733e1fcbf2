/*
 * Manages a single SQLite table of name and number pairs through SQLiteOpenHelper, which creates
 * the table on first open. The insert, delete-all and read-all methods each open the database, run
 * one statement and close it again, so no handle is kept between calls.
 */
package com.ixvonia.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvonia.dto.SosData;

import java.util.ArrayList;

public class DataBaseManager extends SQLiteOpenHelper{

	public static final String	DATABASE_NAME		= "DataBase.db";
	public static final String	DATABASE_TABLE	= "Stable";
	public static final String	ID					= "_id";
	public static final String	NAME					= "name";
	public static final String	NUMBER				= "number";
	private static final String	DB_CREATE			= "create table " + DATABASE_TABLE + " (" + ID + " integer primary key autoincrement, " + NAME + " text not null, " + NUMBER + " text not null);";

	private static final int		DATABASE_VERSION	= 1;

	public DataBaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	/**
	 * The version is 1 and upgrades do nothing, so raising DATABASE_VERSION without filling this
	 * in keeps the old schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void sosInsert(String name, String number){
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);
		initialValues.put(NUMBER, number);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(DATABASE_TABLE,null,initialValues);
		db.close();
	}
	/**
	 * Deletes every row, since the where clause is null, and returns the number removed, which is
	 * zero on an empty table.
	 */
	public int sosDelete(){
		SQLiteDatabase db = getWritableDatabase();
		int result = db.delete(DATABASE_TABLE, null, null);
		db.close();
		return result;
	}
	public ArrayList<SosData> getSosAllRow(){
		ArrayList<SosData> list = new ArrayList<SosData>();
		SQLiteDatabase db = getReadableDatabase();
		final String	query = "select "+NAME+", "+NUMBER+" from "+DATABASE_TABLE+";";
		Cursor	cursor = db.rawQuery(query, null);
		// Relies on column positions from the select: index 0 is name and index 1 is number.
		while(cursor.moveToNext()){
			SosData sos = new SosData();
			sos.name = cursor.getString(0);
			sos.number = cursor.getString(1);
			list.add(sos);
		}
		cursor.close();
		db.close();
		return list;
	}
}
