/*
 * Holds the stored names of note_table's columns as constants and builds from them the CREATE
 * TABLE statement that the helper runs on create and on every upgrade. All columns except the id
 * and the two FLOAT coordinates are NOT NULL with a default, so an insert may name only the
 * columns it sets.
 */
package com.evlazo.note.database;

import android.provider.BaseColumns;

/**
 * Schema of note_table. The string values are the stored column names, so changing one, or the SQL
 * below, also needs a DATABASE_VERSION bump and a step in onUpgrade that changes the kept table.
 */
public class NoteTable {

	public static final String NOTE_TABLE = "note_table";
	/**
	 * BaseColumns._ID is "_id", the row-id column name that Android cursor adapters look for.
	 */
	public static final String ID = BaseColumns._ID;
	public static final String NOTE_ID = "note_id";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String CREATED_DATE = "created_date";
	public static final String MODIFIED_DATE = "modified_date";
	public static final String FLITER = "note_fliter";
	public static final String FRAME = "note_frame";
	public static final String COUNT = "count";
	public static final String TOTAL_LENGTH = "total_length";
	public static final String TOTAL_TIME = "total_time";
	public static final String STAR = "star";
	public static final String STATUS = "status";
	public static final String LVOE = "love";
	public static final String TYPE = "type";
	/**
	 * Here and in several neighbours the constant name differs from the stored name, so queries
	 * should go through the constant, never a typed literal.
	 */
	public static final String SYNC_STATUES = "is_sync";
	public static final String OPER_STATUES = "oper_statues";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String ATITDE = "atitude";
	public static final String LONG_TITUDE = "long_titude";
	public static final String JSON = "json";

	/**
	 * IF NOT EXISTS lets this run again on a database that already has the table, which onUpgrade
	 * relies on; it also means an edited column list never reaches an installed table by itself.
	 * The date defaults are strftime's whole seconds times 1000, so a row inserted at second
	 * 1,700,000,000 gets 1,700,000,000,000, and defaulted dates always end in 000. The two FLOAT
	 * columns have no default and may hold NULL.
	 */
	public static final String CREATE_NOTE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ NOTE_TABLE + "(" + ID + " integer primary key autoincrement,"
			+ NOTE_ID + " TEXT NOT NULL DEFAULT \'\'," + USER_ID
			+ " TEXT NOT NULL DEFAULT \'\'," + USER_NAME
			+ " TEXT NOT NULL DEFAULT \'\'," + TITLE
			+ " TEXT NOT NULL DEFAULT \'\'," + CONTENT
			+ " TEXT NOT NULL DEFAULT \'\'," + CREATED_DATE
			+ " INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
			+ MODIFIED_DATE
			+ " INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
			+ FLITER + " INTEGER NOT NULL DEFAULT 0," 
			+ FRAME + " INTEGER NOT NULL DEFAULT 0," 
			+ COUNT + " INTEGER NOT NULL DEFAULT 0," 
			+ TOTAL_LENGTH + " INTEGER NOT NULL DEFAULT 0,"
			+ TOTAL_TIME + " INTEGER NOT NULL DEFAULT 0," 
			+ STAR + " INTEGER NOT NULL DEFAULT 0," 
			+ STATUS	+ " INTEGER NOT NULL DEFAULT 0," 
			+ LVOE + " INTEGER NOT NULL DEFAULT 0," 
			+ TYPE + " INTEGER NOT NULL DEFAULT 0," 
			+ SYNC_STATUES + " INTEGER NOT NULL DEFAULT 0," 
			+ OPER_STATUES + " INTEGER NOT NULL DEFAULT 0," 
			+ WIDTH + " INTEGER NOT NULL DEFAULT 0," 
			+ HEIGHT + " INTEGER NOT NULL DEFAULT 0," 
			+ ATITDE + " FLOAT," 
			+ LONG_TITUDE	+ " FLOAT,"
			+ JSON + " TEXT NOT NULL DEFAULT \'\')";

}
