/*
 * Shows the about screen in a transparent window and fills its version line from the installed
 * package's versionName, followed by Gl's partner ID.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;

public class MojiAboutActivity extends Activity
{
    private static final String TAG = "AboutActivity";
    private PackageInfo mPackageInfo;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        setContentView(R.layout.setting_about);

        init();
    }

    public void finish()
    {
        super.finish();
    }

    private void init()
    {
        PackageManager packageManager = getPackageManager();
        try
        {
            mPackageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            MojiLog.d(TAG, "NameNotFoundException", e);
        }

        TextView verView = findViewById(R.id.about_text_version);
        // With versionName "2.1" and partner ID "X", the text reads "V2.1_X".
        verView.setText("V" + mPackageInfo.versionName + "_" + Gl.getPartnerID());
    }
}
