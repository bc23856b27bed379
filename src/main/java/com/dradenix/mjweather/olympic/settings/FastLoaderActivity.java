/*
 * Shows a nine-button quick launcher over the widget and closes itself after most actions. The
 * first three buttons are fixed: switch to the next city (refreshing weather when due and online),
 * update now, and a menu that leads to skin install, skin selection or the shortcut editor.
 * Buttons four to nine map to custom slots 1 to 6; their labels and targets come from Gl.
 * loadCustomProgram splits a slot's stored "target|extra" string and either runs a built-in action
 * or launches another app's activity by its package and class name.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.activity.HuangLiActivity;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.util.PlayerUtil;
import com.dradenix.mjweather.olympic.util.Util;
import com.dradenix.mjweather.olympic.widget.AbstractWidget;
import com.dradenix.mjweather.olympic.widget.skinshop.SkinInstallerActivity;
import com.dradenix.mjweather.olympic.widget.skinshop.SkinSelector;

public final class FastLoaderActivity extends Activity
{
    private static final String TAG = "FastLoaderActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MojiLog.v(TAG, "onCreate");

        setContentView(R.layout.widget_fast_loader);
        // Buttons 01 to 03 are fixed actions; 04 to 09 are the user slots 1 to 6 wired below.
        Button bt1 = (Button) findViewById(R.id.Button01);
        Button bt2 = (Button) findViewById(R.id.Button02);
        Button bt3 = (Button) findViewById(R.id.Button03);
        Button bt4 = (Button) findViewById(R.id.Button04);
        Button bt5 = (Button) findViewById(R.id.Button05);
        Button bt6 = (Button) findViewById(R.id.Button06);
        Button bt7 = (Button) findViewById(R.id.Button07);
        Button bt8 = (Button) findViewById(R.id.Button08);
        Button bt9 = (Button) findViewById(R.id.Button09);
        bt1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MojiLog.v(TAG, "bt1");
                // With no further city saved, only a toast is shown and the city index is left
                // unchanged.
                if (!WeatherData.hasMoreCity())
                {
                    Toast.makeText(FastLoaderActivity.this, R.string.Widget_check_Nocity, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // After the widget switches city, the name is read back from Gl's current
                    // index, so the toast names the new city.
                    AbstractWidget.changeCityIndex(Gl.Ct());
                    String cityName = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mCityName;
                    Toast.makeText(
                            FastLoaderActivity.this,
                            Gl.Ct().getResources().getString(R.string.Widget_check_city) + cityName
                                    + Gl.Ct().getResources().getString(R.string.please_wating),
                            Toast.LENGTH_SHORT).show();

                    // A refresh starts only if the update interval has passed and a connection
                    // exists. Otherwise the city changes without a download.
                    if (Util.isNeedUpdateByInterval())
                    {
                        if (Util.isConnectInternet(Gl.Ct()))
                        {
                            Toast.makeText(Gl.Ct(),
                                    Gl.Ct().getResources().getString(R.string.Toast_updating) + cityName
                                    + Gl.Ct().getResources().getString(R.string.please_wating), Toast.LENGTH_SHORT)
                                    .show();
                            WeatherUpdateService.start(true);
                        }
                    }
                }
                // Reached on every path, so the launcher closes whether or not a city switch
                // happened.
                finish();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MojiLog.v(TAG, "bt2");
                // Offline gives a long toast and no update; online starts the service for the
                // current city. The screen closes in both cases.
                if (!Util.isConnectInternet(FastLoaderActivity.this))
                {
                    Toast.makeText(FastLoaderActivity.this,
                            FastLoaderActivity.this.getResources().getString(R.string.dialog_nonetwork), Toast.LENGTH_LONG).show();
                }
                else
                {
                    String cityName = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mCityName;
                    Toast.makeText(
                            Gl.Ct(),
                            Gl.Ct().getResources().getString(R.string.Toast_updating) + cityName
                                    + Gl.Ct().getResources().getString(R.string.please_wating), Toast.LENGTH_SHORT).show();
                    WeatherUpdateService.start(true);
                }
                finish();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MojiLog.v(TAG, "bt3");
                // The menu positions 0, 1 and 2 follow the order of array_widget_op_menu. Closing
                // the menu without picking an entry keeps this screen open, because finish is
                // called only from the item handler.
                Dialog dialog = new AlertDialog.Builder(FastLoaderActivity.this)
                        .setTitle(R.string.Setting_grid9_bt6_title)
                        .setItems(R.array.array_widget_op_menu,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case 0:
                                                startActivity(new Intent(FastLoaderActivity.this,
                                                        SkinInstallerActivity.class));
                                                break;

                                            case 1:
                                                startActivity(new Intent(FastLoaderActivity.this, SkinSelector.class));
                                                break;

                                            case 2:
                                                startActivity(new Intent(FastLoaderActivity.this,
                                                        CustomLoaderActivity.class));
                                                break;
                                        }
                                        finish();
                                    }
                                }).create();
                dialog.show();
            }
        });

        // Each slot's label comes from Gl using the same number passed to loadCustomProgram, so
        // the label and the action stay paired.
        bt4.setText(Gl.getCustomLoaderName(1));
        bt4.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                loadCustomProgram(1);
            }
        });

        bt5.setText(Gl.getCustomLoaderName(2));
        bt5.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                loadCustomProgram(2);
            }
        });

        bt6.setText(Gl.getCustomLoaderName(3));
        bt6.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                loadCustomProgram(3);
            }
        });

        bt7.setText(Gl.getCustomLoaderName(4));
        bt7.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                loadCustomProgram(4);
            }
        });

        bt8.setText(Gl.getCustomLoaderName(5));
        bt8.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                loadCustomProgram(5);
            }
        });

        bt9.setText(Gl.getCustomLoaderName(6));
        bt9.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                loadCustomProgram(6);
            }
        });
    }

    /**
     * A slot value is "target|extra". The pipe is escaped because split takes a regex. Known
     * keywords run built-in actions. Any other value is a package and class, so "a.b|a.b.Main"
     * gives parts[0] "a.b" and parts[1] "a.b.Main".
     */
    private void loadCustomProgram(int which)
    {
        String[] parts = Gl.getCustomLoaderValue(which).split("\\|");
        // Both keywords open the slot editor. NO_HISTORY drops it from the back stack once the
        // user leaves it.
        if (parts[0].equals("none") || parts[0].equals("default"))
        {
            startActivity(new Intent(this, CustomLoaderActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            finish();
        }
        else if (parts[0].equals("voice"))
        {
            PlayerUtil.playVoiceOnWidget(this);
            finish();
        }
        else if (parts[0].equals("updatenow"))
        {
            // Same behaviour as the second button: it updates only when online and closes the
            // screen in either case.
            if (!Util.isConnectInternet(this))
            {
                Toast.makeText(this, getResources().getString(R.string.dialog_nonetwork), Toast.LENGTH_LONG).show();
            }
            else
            {
                String cityName = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mCityName;
                Toast.makeText(
                        Gl.Ct(),
                        Gl.Ct().getResources().getString(R.string.Toast_updating) + cityName
                                + Gl.Ct().getResources().getString(R.string.please_wating), Toast.LENGTH_SHORT).show();
                WeatherUpdateService.start(true);
            }
            finish();
        }
        else if (parts[0].equals("huangli"))
        {
            Intent intent = new Intent(FastLoaderActivity.this, HuangLiActivity.class);
            // NEW_TASK puts the almanac screen in its own task rather than this launcher's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else if (parts[0].equals("9grid"))
        {
            // The only branch that does not call finish, so the launcher stays open after the
            // toast.
            Toast.makeText(this, getResources().getString(R.string.thisisit), Toast.LENGTH_SHORT).show();
        }
        else
        {
            try
            {
                Intent intent = new Intent();
                // parts[0] is the package and parts[1] the class; ACTION_MAIN with NEW_TASK starts
                // that app's activity. If startActivity throws, for example
                // ActivityNotFoundException, the error is logged and the screen stays open.
                intent.setClassName(parts[0], parts[1]);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
                finish();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                MojiLog.e(TAG, "error to start " + parts[1], e);
            }
        }
    }
}
