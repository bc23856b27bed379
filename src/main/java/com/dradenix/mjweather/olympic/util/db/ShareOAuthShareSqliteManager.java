package com.dradenix.mjweather.olympic.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.mjweather.olympic.data.Blog;

import java.util.ArrayList;
import java.util.List;

/**
 * The sharing accounts (weibo and the like) and the SMS contacts the weather is shared with.
 */
public class ShareOAuthShareSqliteManager
{
    private final SQLiteDatabase mDb;

    public ShareOAuthShareSqliteManager(Context context)
    {
        mDb = context.openOrCreateDatabase("share.db", Context.MODE_PRIVATE, null);
        mDb.execSQL("create table if not exists account (id integer primary key autoincrement, username text, password text, type text, available integer)");
        mDb.execSQL("create table if not exists contact (id integer primary key autoincrement, name text, num text)");
    }

    /** The accounts kept, in the order they were added. */
    public List<Blog> getBlogs()
    {
        List<Blog> blogs = new ArrayList<Blog>();
        Cursor c = mDb.rawQuery("select id, username, type from account order by id", null);
        try
        {
            while (c.moveToNext())
            {
                Blog blog = new Blog();
                blog.id = c.getInt(0);
                blog.username = c.getString(1);
                blog.shareAccountType = c.getString(2);
                blogs.add(blog);
            }
        }
        finally
        {
            c.close();
        }
        return blogs;
    }

    /** Whether the weather is sent by SMS: any contact kept. */
    public boolean getSendSMSCount()
    {
        Cursor c = mDb.rawQuery("select count(*) from contact", null);
        try
        {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
        finally
        {
            c.close();
        }
    }

    public void close()
    {
        mDb.close();
    }
}
