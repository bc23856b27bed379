/*
 * Shows every phone number in the contacts as a tickable row and, on OK, stores the ticked rows as
 * SMS share contacts. readContacts builds the rows as {name, number} arrays once in onCreate. In
 * multiple-choice mode the ListView keeps the ticked positions itself, and the row checkboxes only
 * mirror that state. onClick reads those positions, saves each ticked row through
 * ShareOAuthShareSqliteManager and then closes it. OK and Cancel both end the activity; Cancel
 * ends it without saving.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.util.db.ShareOAuthShareSqliteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts with their numbers; the ones ticked are saved as SMS contacts the
 * weather can be sent to.
 */
public class ShareContactsActivity extends Activity implements View.OnClickListener
{
    /**
     * Holds the checked positions that both getView and onClick read.
     */
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_contacts_view);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<String[]>(this, R.layout.contacts_list_item, readContacts())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Rows are recycled, so the checkbox is set from the list's checked state on every
                // call; without this a reused row would show the tick of the row it last
                // displayed.
                View item = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.contacts_list_item, parent, false);
                ((TextView) item.findViewById(R.id.name)).setText(getItem(position)[0]);
                ((TextView) item.findViewById(R.id.number)).setText(getItem(position)[1]);
                ((CheckBox) item.findViewById(R.id.checkbox)).setChecked(mListView.isItemChecked(position));
                return item;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // The ListView has already toggled this position's checked state when the listener
            // runs, so the checkbox just copies the new value.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(mListView.isItemChecked(position));
            }
        });
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /** Name and number of each phone number in the contacts. */
    private List<String[]> readContacts()
    {
        List<String[]> contacts = new ArrayList<String[]>();
        // The query returns one row per phone number, so a contact with two numbers yields two
        // entries, sorted by display name.
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor leaves the list empty, and the screen shows no rows.
        if (c != null)
        {
            while (c.moveToNext())
            {
                String name = c.getString(0);
                contacts.add(new String[] { name == null ? getString(R.string.contacts_no_name) : name, c.getString(1) });
            }
            c.close();
        }
        return contacts;
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.ok)
        {
            ShareOAuthShareSqliteManager manager = new ShareOAuthShareSqliteManager(this);
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            // Positions never ticked are absent from the SparseBooleanArray, and get(i) reports
            // them as false.
            for (int i = 0; i < mListView.getCount(); i++)
            {
                if (checked.get(i))
                {
                    String[] contact = (String[]) mListView.getItemAtPosition(i);
                    manager.saveContact(contact[0], contact[1]);
                }
            }
            manager.close();
        }
        finish();
    }
}
