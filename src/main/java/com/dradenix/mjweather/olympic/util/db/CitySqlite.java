/*
 * Gives read access to a bundled city database. On construction it copies the raw resource into
 * the app's database path if no file is there yet, then opens that file read-write and keeps the
 * connection in connCity. getChooseCity and getCityId query that connection, so they rely on the
 * constructor having opened it, and close releases it.
 */
package com.dradenix.mjweather.olympic.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.mjweather.olympic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CitySqlite {

	private static final int BUFFER_SIZE = 8192;
	private static final String PATH_SEPARATOR = "/";
	private static final String STRING_EMPTY = "";
	private SQLiteDatabase connCity = null;

	Context context;

	public CitySqlite(Context context) {
		this.context = context;
		// Must run before the open. The open creates no file, so a failed copy leaves none behind
		// and the next start copies again.
		initDBCity();
		connCity = SQLiteDatabase.openDatabase(context.getDatabasePath("mojicity.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public Cursor getChooseCity(String name) {
		String mySql;
		mySql = "select cityname,provincename from city c inner join province p on c.provinceid=p.provinceid where c.cityname like "
				+ "?"
				+ " or c.pycityname like "
				+ "?"
				+ " or c.pyshort like "
				+ "?"
				+ " or p.provincename like "
				+ "?";
		// The trailing % makes each condition a prefix match: "be" matches any of the four columns
		// that starts with "be".
		String pattern = name + "%";
		// The returned cursor is left open; the caller must close it.
		return connCity.rawQuery(mySql, new String[] { pattern,
				pattern, pattern, pattern });
	}

	public String getCityId(String name) {
		Cursor cur;
		String id = STRING_EMPTY;
		cur = connCity.rawQuery("select cityid from city where cityname=?",
				new String[] { String.valueOf(name) });
		// If several rows share the name, the last id read wins. No match returns the empty
		// string.
		while (null != cur && cur.moveToNext()) {
			id = cur.getString(0);
		}
		if (null != cur) {
			cur.close();
		}
		return id;
	}

	/**
	 * 初始化数据库
	 */
	public void initDBCity() {
		File dbFile = context.getDatabasePath("mojicity.db");
		// Cuts the file name off the path to get its parent directory. mkdir creates only that one
		// level.
		String strPath = dbFile.toString().substring(0,
				dbFile.toString().lastIndexOf(PATH_SEPARATOR));
		File dirFile = new File(strPath);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		try {
			// An existing file is never overwritten, so a changed resource is not copied again.
			if (!dbFile.exists()) {
				// 读取原始数据库文件
				try (InputStream stream = context.getResources().openRawResource(
						R.raw.mojicity);
						FileOutputStream out = new FileOutputStream(dbFile)) {
					int count;
					byte[] buffer = new byte[BUFFER_SIZE];
					// read returns -1 at the end of the stream, which ends the loop.
					while ((count = stream.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is removed, so that the next start copies again.
			dbFile.delete();
		}
	}

	public void close() {
		if (null != connCity) {
			connCity.close();
		}
	}
}
