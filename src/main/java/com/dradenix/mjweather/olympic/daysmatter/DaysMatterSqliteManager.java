package com.dradenix.mjweather.olympic.daysmatter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理类
 * 
 * @file DaysMatterSqliteManager.java
 */
public class DaysMatterSqliteManager {

	private final static String TAG = "DaysMatterSqliteManager";

	public DaysMatterDatabaseHelper mDaysMatterDatabaseHelper;

	public DaysMatterSqliteManager(Context context) {
		mDaysMatterDatabaseHelper = new DaysMatterDatabaseHelper(context);
	}

	/**
	 * get all DaysMatter order by asc
	 * 
	 * @return
	 */
	public Cursor getAllDaysMatter() {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getReadableDatabase();
		// The caller owns every returned Cursor and must close it.
		return db.rawQuery("select * from DAYSMATTER ORDER BY date ASC", null);
	}

	/**
	 * get DayMatter by category order by asc
	 * 
	 * @param category
	 * @return
	 */
	public Cursor getDaysMatterByCategory(String category) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getReadableDatabase();
		return db.rawQuery("select * from DAYSMATTER where category=? ORDER BY date ASC", new String[] { category });
	}

	/**
	 * get DayMatter by id
	 * 
	 * @param id
	 * @return
	 */
	public Cursor getDaysMatterById(Integer id) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getReadableDatabase();
		// A null id throws NullPointerException here.
		return db.rawQuery("select * from DAYSMATTER where id=?", new String[] { id.toString() });
	}

	/**
	 * get DayMatter by date order by millisecond asc
	 * 
	 * @param date
	 * @return
	 */
	public Cursor getDaysMatterByDate(String date) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getReadableDatabase();
		// Items sharing one date come back ordered by their alarm time.
		return db.rawQuery("select * from DAYSMATTER where date=? ORDER BY millisecond ASC", new String[] { date });
	}

	/**
	 * insert DaysMatter
	 * 
	 * @param title
	 * @param repeatType
	 * @param category
	 * @param date
	 * @param notice_enable
	 * @param time
	 * @param voiceEnable
	 * @param calendar
	 * @param millisecond
	 */
	public void insertDaysMatter(String title, String repeatType, String category, String date, boolean notice_enable, String time,
			boolean voiceEnable, int calendar, long millisecond) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getWritableDatabase();
		// The bindArgs order must match this column list. Booleans are stored as 1 or 0, which the
		// service compares against its value 1.
		String sql = "insert into DAYSMATTER (title,repeat_type,category,date,notice_enable,time,voice_enable,calendar,millisecond) values(?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = new Object[] { title, repeatType, category, date, notice_enable, time, voiceEnable, calendar, millisecond };

		// execSQL returns nothing, so the new row id is not available to the caller.
		db.execSQL(sql, bindArgs);
	}

	/**
	 * update DaysMatter by id
	 * 
	 * @param id
	 * @param title
	 * @param repeatType
	 * @param category
	 * @param date
	 * @param notice_enable
	 * @param time
	 * @param voiceEnable
	 * @param calendar
	 * @param milliSecond
	 */
	public void updateDaysMatterById(Integer id, String title, String repeatType, String category, String date, boolean notice_enable, String time,
			boolean voiceEnable, int calendar, long milliSecond) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getWritableDatabase();
		// id comes last because it fills the placeholder in the where clause.
		String sql = "update DAYSMATTER set title=?, repeat_type=?, category=?, date=?, notice_enable=?, time=?, voice_enable=?, calendar=?, millisecond=? where id=?";
		Object[] bindArgs = new Object[] { title, repeatType, category, date, notice_enable, time, voiceEnable, calendar, milliSecond, id };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * delete DaysMatter by id
	 * 
	 * @param id
	 */
	public void deleteDaysMatterById(Integer id) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getWritableDatabase();
		String sql = "delete from DAYSMATTER where id=?";
		db.execSQL(sql, new String[] { id.toString() });
	}

	/**
	 * delete All DaysMatter
	 */
	public void deleteAllDaysMatter() {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getWritableDatabase();

		// A null where clause deletes every row.
		db.delete("DAYSMATTER", null, null);
	}

	/**
	 * get DaysMatter order by millisecond asc
	 * 
	 * @return
	 */
	public Cursor getDaysMatterByMillisecond() {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getReadableDatabase();
		// Sorted across all dates by alarm time, earliest first.
		return db.rawQuery("select * from DAYSMATTER ORDER BY millisecond ASC", null);
	}

	public void updateDatebyRepeate(Integer id, String date) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getWritableDatabase();
		// Only the date changes. The alarm millisecond is updated separately through
		// updateAlarmMillisecondbyRepeate.
		String sql = "update DAYSMATTER set  date=? where id=?";
		Object[] bindArgs = new Object[] { date, id };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * update the alarm millisecond of a repeated DaysMatter.
	 * 
	 * @param id
	 * @param millisecond
	 */
	public void updateAlarmMillisecondbyRepeate(Integer id, long millisecond) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getWritableDatabase();
		String sql = "update DAYSMATTER set  millisecond=? where id=?";
		Object[] bindArgs = new Object[] { millisecond, id };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * update the notice enable.
	 * 
	 * @param id
	 * @param notice_enable
	 */
	public void updateNoticeEnableById(Integer id, boolean notice_enable) {
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getWritableDatabase();
		String sql = "update DAYSMATTER set  notice_enable=? where id=?";
		Object[] bindArgs = new Object[] { notice_enable, id };
		db.execSQL(sql, bindArgs);
	}
	/**
	 * close DB
	 */
	public void close() {
		// Closes the database and then the helper. A later call through the helper opens the
		// database again.
		SQLiteDatabase db = mDaysMatterDatabaseHelper.getReadableDatabase();
		db.close();

		mDaysMatterDatabaseHelper.close();
	}
}
