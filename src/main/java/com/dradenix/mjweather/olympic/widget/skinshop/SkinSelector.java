/*
 * Hosts three list screens as tabs (installed skins, newest and hottest) and switches among them
 * from a RadioGroup instead of the tab indicators. The radio listener maps each button id to a tab
 * tag.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dradenix.mjweather.olympic.R;

/**
 * The skin screen: the installed skins, the newest and the hottest of the store, one at a time,
 * chosen with the buttons below them.
 */
public class SkinSelector extends TabActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_tab_selector);
        // Declared final so the radio listener below can switch its tabs.
        final TabHost tabs = getTabHost();
        tabs.addTab(tabs.newTabSpec("installed").setIndicator("installed")
                .setContent(new Intent(this, SkinDownloadListActivity.class)));
        tabs.addTab(tabs.newTabSpec("newest").setIndicator("newest")
                .setContent(new Intent(this, NewestSkinListActivity.class)));
        tabs.addTab(tabs.newTabSpec("hottest").setIndicator("hottest")
                .setContent(new Intent(this, HottestSkinListActivity.class)));
        RadioGroup buttons = (RadioGroup) findViewById(R.id.skin_radio);
        buttons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any button other than newest or hottest falls back to the installed tab.
                tabs.setCurrentTabByTag(checkedId == R.id.newest ? "newest" : checkedId == R.id.hottest ? "hottest"
                        : "installed");
            }
        });
        // Checking the installed button makes the installed tab the one shown at start.
        buttons.check(R.id.installed);
    }
}
