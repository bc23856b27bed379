/*
 * Shows the almanac entries of one day at a time and lets the user step through days. onCreate
 * first makes sure the database copy exists through initDB. It then wires the two buttons to
 * moveDay, which shifts the shared Calendar mDate and redraws everything through showDay. showDay
 * builds the date key for readEntries, which opens the database, reads one row and closes it
 * again, so no connection is held between days. A read failure is logged and shown like a date the
 * database lacks.
 */
package com.dradenix.mjweather.olympic.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.NongliUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * The almanac of a day: solar and lunar date and the day's entries from huangli.db, a copy of
 * R.raw.huangli. The previous/next day buttons move the date.
 */
public class HuangLiActivity extends Activity
{
    private static final String TAG = "HuangLiActivity";
    private static final String DB_NAME = "huangli.db";
    /** The version of R.raw.huangli; PackageReceiver deletes a copy older than 2. */
    private static final int DB_VERSION = 2;
    /**
     * ENTRY_VIEWS, ENTRY_LABELS and the select's columns share one order, and index i of each
     * names the same entry, so a change to one must be made to all three.
     */
    private static final int[] ENTRY_VIEWS = { R.id.tv_yi, R.id.tv_ji, R.id.tv_chong, R.id.tv_sha, R.id.tv_taishen };
    private static final int[] ENTRY_LABELS = { R.string.huangli_yi, R.string.huangli_ji, R.string.huangli_chong,
            R.string.huangli_sha, R.string.huangli_taishen };

    /**
     * Starts at the current date and time; moveDay is the only thing that changes it, and showDay
     * reads it.
     */
    private final Calendar mDate = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_huangli);
        initDB();
        findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                moveDay(-1);
            }
        });
        findViewById(R.id.Button02).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                moveDay(1);
            }
        });
        showDay();
    }

    private void moveDay(int days)
    {
        // Calendar carries over month and year ends, so one day back from the first of January
        // lands on the last day of the previous year.
        mDate.add(Calendar.DAY_OF_MONTH, days);
        showDay();
    }

    private void showDay()
    {
        int year = mDate.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so a March date reads 2 here and becomes 3.
        int month = mDate.get(Calendar.MONTH) + 1;
        int day = mDate.get(Calendar.DAY_OF_MONTH);
        setText(R.id.tv_huangli_date_year_month, year + "年" + month + "月");
        setText(R.id.tv_huangli_date_day, String.valueOf(day));
        setText(R.id.tv_nongli_date, new NongliUtil(mDate).getNongliDateString());
        // Pads to four, two and two digits so the key matches the date column by plain string
        // comparison; Locale.US keeps the digits ASCII whatever the device language.
        String[] entries = readEntries(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
        for (int i = 0; i < ENTRY_VIEWS.length; i++)
        {
            // With no entries every view is blanked; otherwise each view gets its label followed
            // by the value at the same index.
            setText(ENTRY_VIEWS[i], entries == null ? "" : getString(ENTRY_LABELS[i]) + entries[i]);
        }
        // Runs after the loop on purpose: the loop blanked tv_yi, and this puts the no-data
        // message there instead.
        if (entries == null)
        {
            setText(R.id.tv_yi, getString(R.string.huangli_nodate));
        }
    }

    private void setText(int id, String text)
    {
        ((TextView) findViewById(id)).setText(text);
    }

    /** The entries (yi, ji, chong, sha, taishen) of a "yyyy-MM-dd" date; null when the database lacks it. */
    private String[] readEntries(String date)
    {
        String[] entries = null;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try
        {
            // Opens the private database that initDB copied, under the same name that
            // getDatabasePath resolves.
            db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
            // The date is bound as an argument rather than joined into the SQL text.
            cur = db.rawQuery("select yi,ji,chong,sha,taishen from huangli where date=?", new String[] { date });
            // Only the first matching row is read; with no row, entries stays null, which showDay
            // treats as no data.
            if (cur.moveToFirst())
            {
                entries = new String[ENTRY_VIEWS.length];
                for (int i = 0; i < entries.length; i++)
                {
                    entries[i] = cur.getString(i);
                }
            }
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "read " + date, e);
        }
        finally
        {
            // The cursor is closed before its database, on success and on failure alike.
            if (null != cur)
            {
                cur.close();
            }
            if (null != db)
            {
                db.close();
            }
        }
        return entries;
    }

    /** Copies R.raw.huangli to huangli.db when there is no copy, and records the copy's version. */
    private void initDB()
    {
        // getDatabasePath gives the file that openOrCreateDatabase(DB_NAME, ...) later opens, so
        // the copy lands where readEntries looks.
        File file = getDatabasePath(DB_NAME);
        // An existing copy is kept as it is, and its recorded version is not written again.
        if (file.exists())
        {
            return;
        }
        // On a first start the databases directory may not exist yet, and FileOutputStream fails
        // without it.
        file.getParentFile().mkdirs();
        try
        {
            InputStream stream = getResources().openRawResource(R.raw.huangli);
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the resource, which ends the loop.
            while ((count = stream.read(buffer)) > 0)
            {
                out.write(buffer, 0, count);
            }
            out.close();
            stream.close();
            // Reached only when the whole copy was written; a failed copy is logged and no version
            // is recorded.
            Gl.saveHuangLiDBVersion(DB_VERSION);
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "copy " + DB_NAME, e);
        }
    }
}
