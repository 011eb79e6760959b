/*
 * Creates and opens the app's SQLite database through DatabaseHelper, using the Android Context
 * given at construction. createDatabase and open each build a fresh helper. close acts on
 * whichever helper was made last, so one of them must run before close.
 */
package com.dorlavan.avatarstudio.heroes.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlavan.avatarstudio.heroes.repository.DatabaseHelper;

public class DatabaseManager {
	
	private static final String TAG = "DatabaseManager";
	
	private DatabaseHelper databaseHelper;
	private Context context;
	private SQLiteDatabase db;
	
	public DatabaseManager(Context context)
	{
		this.context = context;
	}
	
	public void createDatabase()
	{
		Log.i(TAG, "Method createDatabase() called. Attempting to create database.");
		databaseHelper = new DatabaseHelper(context);
		databaseHelper.createDatabase();
	}
	
	public SQLiteDatabase open()
	{
		Log.i(TAG, "Method open() called. Attempting to open database.");
		databaseHelper = new DatabaseHelper(context);
		db = databaseHelper.getWritableDatabase();
		return db;
	}
	
	public void close() {
		databaseHelper.close();
	}
}
