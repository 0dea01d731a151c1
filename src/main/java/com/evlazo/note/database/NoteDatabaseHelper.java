/*
 * Opens the inknote.db SQLite database through one shared helper that is created on first use, and
 * creates or migrates its two tables. On a fresh install onCreate calls createTable. On upgrade, a
 * database last at version 19 first loses note_table. Every upgrade then calls createTable, whose
 * IF NOT EXISTS statements leave existing tables and their rows alone.
 */
package com.evlazo.note.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlazo.note.ink.util.GlobalContext;

class NoteDatabaseHelper extends SQLiteOpenHelper {

	private final static String DATABASE_NAME = "inknote.db";
	/**
	 * Raising this above the installed version makes SQLiteOpenHelper call onUpgrade with the old
	 * number on the next open.
	 */
	private final static int DATABASE_VERSION = 22;
	private static NoteDatabaseHelper singleton = null;

	/**
	 * synchronized keeps two threads that call this at the same time from building two helpers for
	 * the same file.
	 */
	public static synchronized NoteDatabaseHelper getInstance() {

		if (singleton == null) {
			singleton = new NoteDatabaseHelper(GlobalContext.getInstance());
		}
		return singleton;
	}
	
	NoteDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {

		// After this case, createTable runs a second time below; IF NOT EXISTS makes that second
		// run do nothing.
		case 19:

			db.execSQL("DROP TABLE IF EXISTS note_table");
			onCreate(db);
			break;

		default:
			break;

		}

		// Runs for every old version: note_table and bg_table keep their rows, and only a missing
		// table is created.
		createTable(db);
	}
	
	/**
	 * Drops note_table only, so bg_table and its rows stay.
	 */
	private void deleteAllTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + NoteTable.NOTE_TABLE);
	}

	private void createTable(SQLiteDatabase db) {

		db.execSQL(NoteTable.CREATE_NOTE_TABLE_SQL);
		// bg_table is not dropped on upgrade, so it may already exist here
		db.execSQL("CREATE TABLE IF NOT EXISTS bg_table(_id integer primary key autoincrement,path TEXT NOT NULL DEFAULT '',thumb_path TEXT NOT NULL DEFAULT '',key TEXT NOT NULL DEFAULT '',bg_id INTEGER NOT NULL DEFAULT 0,last_time INTEGER NOT NULL DEFAULT 0,times INTEGER NOT NULL DEFAULT 0,json TEXT NOT NULL DEFAULT '')");

	}

}
