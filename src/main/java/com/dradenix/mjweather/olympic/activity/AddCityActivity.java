/*
 * Searches the city database as the user types and lists the matches in a grid. Picking one stores
 * the city, makes it current, starts a weather update and closes the screen. mCities is the one
 * list behind both the grid adapter and the click handler, so grid positions index straight into
 * it. The database helper lives from onCreate to onDestroy.
 */
package com.dradenix.mjweather.olympic.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.util.db.CitySqlite;
import com.dradenix.mjweather.olympic.util.stats.StatsConstants;
import com.dradenix.mjweather.olympic.util.stats.StatsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds a city: the cities whose name, pinyin, pinyin initials or province start with what is
 * typed; tapping one adds it, makes it the current city and fetches its weather.
 */
public class AddCityActivity extends Activity
{
    private static final String KEY_NAME = "name";
    private static final String KEY_PROVINCE = "province";

    private CitySqlite mCitySqlite;
    private GridView mCityGrid;
    /**
     * Rebuilt on each search; each map holds a name and province under KEY_NAME and KEY_PROVINCE.
     */
    private final List<Map<String, String>> mCities = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcity);
        StatsUtil.getInstance().updateStatsFPV(StatsConstants.StatsFPV.fpv_addcity);
        mCitySqlite = new CitySqlite(this);
        mCityGrid = (GridView) findViewById(R.id.GridDefaultCity);
        mCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes mCities directly because the adapter was built from that same
                // list.
                addCity(mCities.get(position).get(KEY_NAME));
            }
        });
        ((EditText) findViewById(R.id.EditText01)).addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            public void afterTextChanged(Editable s)
            {
                // Every change reruns the query; trim makes "bj " search as "bj".
                showCities(s.toString().trim());
            }
        });
        // The empty prefix fills the grid before anything is typed.
        showCities("");
    }

    private void showCities(String prefix)
    {
        mCities.clear();
        Cursor cursor = mCitySqlite.getChooseCity(prefix);
        // Column 0 is read as the name and column 1 as the province.
        while (cursor.moveToNext())
        {
            Map<String, String> city = new HashMap<String, String>();
            city.put(KEY_NAME, cursor.getString(0));
            city.put(KEY_PROVINCE, cursor.getString(1));
            mCities.add(city);
        }
        cursor.close();
        // A new adapter is set on every search instead of notifying the old one.
        mCityGrid.setAdapter(new SimpleAdapter(this, mCities, R.layout.griditem_city, new String[] { KEY_NAME, KEY_PROVINCE },
                new int[] { R.id.griditem_city_name, R.id.griditem_city_parent }));
    }

    private void addCity(String name)
    {
        // The id comes back as a string and is parsed, so a non-numeric id throws
        // NumberFormatException. The index returned for the city is then saved as the current
        // city.
        int index = WeatherData.addCity(Integer.parseInt(mCitySqlite.getCityId(name)), name);
        Gl.saveCurrentCityIndex(index);
        // The update starts before finish, so the fetch is under way as the screen closes.
        WeatherUpdateService.start(true);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Closed here because the helper is used until the screen goes away.
        mCitySqlite.close();
        super.onDestroy();
    }
}
