/*
 * Shows the static help layout and nothing else.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.Activity;
import android.os.Bundle;

import com.dradenix.mjweather.olympic.R;

public class MojiHelpActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_dialog);
    }
}
