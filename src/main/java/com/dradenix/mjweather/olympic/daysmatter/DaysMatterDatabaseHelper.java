/*
 * Creates the SQLite table that stores anniversary entries, one row each with an autoincrement id.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 纪念日数据库：表 DAYSMATTER，date 为 yyyy-MM-dd，time 为 HH:mm，calendar 0 公历 / 1 农历。
 */
public class DaysMatterDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "daysmatter.db";
    private static final int DATABASE_VERSION = 1;

    public DaysMatterDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Fields are stored only as text or integer; nothing here enforces the date, time or
        // calendar formats named above.
        db.execSQL("create table DAYSMATTER (id integer primary key autoincrement, title text, date text, time text,"
                + " repeat_type text, category text, notice_enable integer, voice_enable integer,"
                + " calendar integer, millisecond integer)");
    }

    /**
     * Left empty, so raising DATABASE_VERSION changes no existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
