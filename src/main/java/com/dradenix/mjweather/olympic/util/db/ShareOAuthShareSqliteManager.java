/*
 * Stores the share accounts and SMS contacts in two SQLite tables created on first open, and reads
 * them back as Blog and Contact lists or single account fields by row id. Writes go through
 * getWritableDatabase and reads through getReadableDatabase, both opened by SQLiteOpenHelper on
 * demand. exists and column are the shared helpers: exists counts matching rows, and column reads
 * one account field. Accounts are matched either by id or by username plus type. Nothing here
 * stops a duplicate account, so callers check isRepeatRegister before saveAccount.
 */
package com.dradenix.mjweather.olympic.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.mjweather.olympic.data.Blog;
import com.dradenix.mjweather.olympic.data.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The share accounts (microblog user, password, channel, whether still usable) and the SMS
 * contacts the weather is sent to, in share.db.
 */
public class ShareOAuthShareSqliteManager extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "share.db";
    private static final int DATABASE_VERSION = 1;

    public ShareOAuthShareSqliteManager(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // available holds 1 or 0 from the boolean given to saveAccount, resetPassword and
        // updateAvailable.
        db.execSQL("create table ACCOUNT (id integer primary key autoincrement, username text, password text,"
                + " type text, available integer)");
        db.execSQL("create table CONTACT (id integer primary key autoincrement, name text, number text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public List<Blog> getBlogs()
    {
        List<Blog> blogs = new ArrayList<Blog>();
        // Only id, username and type are loaded; password and availability are read per id through
        // column.
        Cursor c = getReadableDatabase().rawQuery("select id, username, type from ACCOUNT order by id", null);
        while (c.moveToNext())
        {
            Blog blog = new Blog();
            blog.id = c.getInt(0);
            blog.username = c.getString(1);
            blog.shareAccountType = c.getString(2);
            blogs.add(blog);
        }
        c.close();
        return blogs;
    }

    public List<Contact> getContacts()
    {
        List<Contact> contacts = new ArrayList<Contact>();
        Cursor c = getReadableDatabase().rawQuery("select id, name, number from CONTACT order by id", null);
        while (c.moveToNext())
        {
            Contact contact = new Contact();
            contact.id = c.getInt(0);
            contact.name = c.getString(1);
            contact.phoneNumber = c.getString(2);
            contacts.add(contact);
        }
        c.close();
        return contacts;
    }

    /** Adds a contact; a number already saved is not added again. */
    public void saveContact(String name, String number)
    {
        // Duplicates are judged by number only, so the same number under a new name is skipped and
        // the old name kept.
        if (!exists("CONTACT", "number = ?", number))
        {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("number", number);
            getWritableDatabase().insert("CONTACT", null, values);
        }
    }

    public void deleteContactByNum(String number)
    {
        // Removes every row with this number; with saveContact's check there is at most one.
        getWritableDatabase().delete("CONTACT", "number = ?", new String[] { number });
    }

    /** Whether any SMS contact is saved. */
    public boolean hasSMSContacts()
    {
        // With a null where clause every row counts, so this is true as soon as one contact
        // exists.
        return exists("CONTACT", null);
    }

    public void deleteAccount(int id)
    {
        getWritableDatabase().delete("ACCOUNT", "id = ?", new String[] { String.valueOf(id) });
    }

    public String getUsername(int id)
    {
        return column(id, "username");
    }

    public String getPassword(int id)
    {
        return column(id, "password");
    }

    public String getShareAccountType(int id)
    {
        return column(id, "type");
    }

    /** Whether the account may still be used: three failed sign-ins switch it off. */
    public boolean isAvailable(int id)
    {
        // The integer 1 comes back from getString as "1"; a 0 or a missing account (column gives
        // null) yields false.
        return "1".equals(column(id, "available"));
    }

    public boolean isRepeatRegister(String username, String type)
    {
        // Callers check this before saveAccount, since saveAccount inserts without looking for an
        // existing row.
        return exists("ACCOUNT", "username = ? and type = ?", username, type);
    }

    public void saveAccount(String username, String password, String type, boolean available)
    {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("type", type);
        values.put("available", available ? 1 : 0);
        getWritableDatabase().insert("ACCOUNT", null, values);
    }

    public void resetPassword(String username, String password, String type, boolean available)
    {
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("available", available ? 1 : 0);
        // Updates every row with this username and type; if there is none, nothing is inserted.
        getWritableDatabase().update("ACCOUNT", values, "username = ? and type = ?", new String[] { username, type });
    }

    public void updateAvailable(String username, String type, boolean available)
    {
        ContentValues values = new ContentValues();
        values.put("available", available ? 1 : 0);
        getWritableDatabase().update("ACCOUNT", values, "username = ? and type = ?", new String[] { username, type });
    }

    private boolean exists(String table, String where, String... args)
    {
        // An empty varargs array is passed as null so a where clause without placeholders, or a
        // null one, gets no bind arguments.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args.length == 0 ? null : args) > 0;
    }

    /** One column of the account id; null when there is no such account. */
    private String column(int id, String name)
    {
        Cursor c = getReadableDatabase().query("ACCOUNT", new String[] { name }, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        // moveToFirst is false when no row has the id, which gives null; otherwise the first and
        // only row's value is returned.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }
}
