/*
 * Shows the desktop widget settings and acts on them: picking a background, restoring the default
 * widget look, opening the skin installer or the shortcut-button editor, preloading the current
 * skin into memory, and choosing the clock animation. The skin preload runs in an AsyncTask, and
 * its progress dialog and result toasts are driven through the handler's message codes 0 to 3. The
 * Gl store holds the saved values and is reset whenever a clock-animation preference changes. The
 * change listener is registered only between onResume and onPause.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.CDialogManager;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.widget.WidgetManager;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;
import com.dradenix.mjweather.olympic.widget.skinshop.SkinInstallerActivity;

public class DesktopSettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = "DesktopSettingActivity";

    /**
     * Null until the first skin load sends message 0. It is dismissed by messages 1 to 3 and again
     * in onDestroy.
     */
    private ProgressDialog mProgressDialog = null;
    private Toast loadSuccess;
    private Toast loadFail;
    private Toast lowMemory;

    /**
     * Built with the activity on the main thread, so every case runs there. 0 opens the wait
     * dialog; 1, 2 and 3 close it for success, failure and low memory, as mapped from the SkinUtil
     * results in onPostExecute.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    mProgressDialog = new ProgressDialog(DesktopSettingActivity.this);
                    mProgressDialog.setMessage(getString(R.string.skin_prompt_wait_optimize));
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    break;

                case 1:
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    loadSuccess.show();
                    break;

                case 2:
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    loadFail.show();
                    // The click that started the load has already toggled the checkbox, so a
                    // failed load inverts it back. For example, a box going from unchecked to
                    // checked returns to unchecked.
                    mLoadSkin.setChecked(mLoadSkin.isChecked() ? false : true);
                    break;

                case 3:
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    lowMemory.show();
                    // Same rollback as case 2, with the low-memory toast instead of the failure
                    // toast.
                    mLoadSkin.setChecked(mLoadSkin.isChecked() ? false : true);
                    break;
            }
        }
    };

    /**
     * Must match the keys in desktop_setting, because findPreference returns null for a key it
     * does not find.
     */
    private static final String KEY_BG_SELECT = "BackgroundCheck";
    private static final String KEY_DEFAULT_DESKTOP = "DefaultDesktop";
    private static final String KEY_CUSTOM_BUTTON = "Customize_Shortcut_Button";
    private static final String KEY_INSTALLSKIN_SD = "InstallSkin_sdcard";
    private Preference mBackgroundCheck;
    private Preference mDefaultDesktop;
    private Preference mCustomizeShortcutButton;
    private Preference mInstallSkinSdCard;
    private CDialogManager mDialogMgr;
    private CheckBoxPreference mClockAnimation;
    private ListPreference mClockAnimationItems;
    private CheckBoxPreference mLoadSkin;
    /**
     * Display names for the clock animations, indexed by the stored numeric value. Index 3 is used
     * wherever the value is reset or out of range.
     */
    private String mNamelist[];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MojiLog.v(TAG, "onCreate");

        // Must come before initPreference, because findPreference looks the keys up in this
        // inflated hierarchy.
        addPreferencesFromResource(R.xml.desktop_setting);
        initPreference();

        // Built once here and reused by the handler on every load result.
        loadSuccess = Toast.makeText(this, getString(R.string.load_skin_success), Toast.LENGTH_SHORT);
        loadFail = Toast.makeText(this, getString(R.string.load_skin_fail), Toast.LENGTH_LONG);
        lowMemory = Toast.makeText(this, getString(R.string.load_skin_low_memory), Toast.LENGTH_LONG);
    }

    protected void onPause()
    {
        super.onPause();
        MojiLog.v(TAG, "onPause");
        // While paused, preference changes give no callback here, so setters run outside the
        // visible period do not reach onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    protected void onResume()
    {
        super.onResume();
        MojiLog.v(TAG, "onResume");
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy()
    {
        // a skin load may still run (e.g. on rotation): its progress dialog goes with this window
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // Compared by identity against the references captured in initPreference.
        if (preference == mBackgroundCheck)
        {
            mDialogMgr.ShowBackGroundCheck();
        }
        else if (preference == mDefaultDesktop)
        {
            new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                    .setTitle(R.string.first_run_dlg_title)
                    .setMessage(R.string.dialog_back_defaultweight)
                    .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // The defaults are written to Gl first (no background, skin dir "ORG",
                            // custom shortcut info cleared) so that the widget reload below starts
                            // after they are in place.
                            Gl.saveWidgetUseBackground(0);
                            Gl.saveCurrentSkinDir("ORG");
                            Gl.clearAllCustomLoadInfo();

                            Gl.resetClockAnimationItem();
                            mClockAnimation.setChecked(true);
                            // Index 3 and value "3" select the same entry. The summary is set by
                            // hand to the matching name in mNamelist.
                            mClockAnimationItems.setValueIndex(3);
                            mClockAnimationItems.setValue("3");
                            mClockAnimationItems.setSummary(mNamelist[3]);

                            reloadWidgetSkin();
                            Toast.makeText(DesktopSettingActivity.this, R.string.dialog_back_defaultweight_ok, 2000).show();
                        }
                    })
                    .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).create().show();
        }
        else if (preference == mInstallSkinSdCard)
        {
            startActivity(new Intent(this, SkinInstallerActivity.class));
        }
        else if (preference == mCustomizeShortcutButton)
        {
            startActivity(new Intent(this, CustomLoaderActivity.class));
        }
        else if (preference == mLoadSkin)
        {
            // The reload runs off the UI thread. onPreExecute and onPostExecute run on the UI
            // thread and only post codes to the handler.
            new AsyncTask<Void, Void, Integer>()
            {

                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    handler.sendEmptyMessage(0);
                }

                protected Integer doInBackground(Void... params)
                {
                    return SkinUtil.reloadSkin(DesktopSettingActivity.this, Gl.getCurrentSkinDir());
                }

                @Override
                protected void onPostExecute(Integer result)
                {
                    super.onPostExecute(result);

                    if (result.intValue() == SkinUtil.RELOAD_OK)
                    {
                        handler.sendEmptyMessage(1);
                    }
                    else if (result.intValue() == SkinUtil.RELOAD_FAIL)
                    {
                        handler.sendEmptyMessage(2);
                    }
                    else if (result.intValue() == SkinUtil.RELOAD_LOW_MEMORY)
                    {
                        handler.sendEmptyMessage(3);
                    }
                }
            }.execute();
        }
        // Every branch still reaches the default handling, so the framework processing of the
        // clicked preference is kept.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void initPreference()
    {
        mBackgroundCheck = findPreference(KEY_BG_SELECT);
        mDefaultDesktop = findPreference(KEY_DEFAULT_DESKTOP);
        mInstallSkinSdCard = findPreference(KEY_INSTALLSKIN_SD);
        mCustomizeShortcutButton = findPreference(KEY_CUSTOM_BUTTON);
        mLoadSkin = (CheckBoxPreference) findPreference("Is_Load_Skin_To_Memory");
        mDialogMgr = new CDialogManager(this, null);
        mClockAnimation = (CheckBoxPreference) findPreference("clock_animation");
        mClockAnimationItems = (ListPreference) findPreference("clock_animation_items");

        mNamelist = getResources().getStringArray(R.array.clock_anim_entries);
        // A stored value above 9 is replaced by the default. For example, 12 becomes index 3, with
        // summary mNamelist[3], and Gl is reset to match.
        int num = Gl.getClockAnimationItem();
        if (num > 9)
        {
            mClockAnimationItems.setValueIndex(3);
            mClockAnimationItems.setSummary(mNamelist[3]);
            mClockAnimationItems.setValue("3");
            Gl.resetClockAnimationItem();
        }
        else
        {
            mClockAnimationItems.setSummary(mNamelist[num]);
        }
    }

    private void reloadWidgetSkin()
    {
        // start service to reload skin
        WidgetManager.startWidgetService(this, null, WidgetManager.WidgetServiceType.RELOAD_SKIN);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Toggling the enable box resets Gl's enable state. List changes are handled only while
        // that box is checked.
        if (key.equals("clock_animation"))
        {
            Gl.resetClockAnimationEnable();
        }
        else if (mClockAnimation.isChecked() && key.equals("clock_animation_items"))
        {
            // Reads "3" when no value is stored. A value of 5 shows mNamelist[5], while anything
            // above 9 shows the "please select" prompt instead of a name.
            int which = Integer.parseInt(sharedPreferences.getString("clock_animation_items", "3"));
            if (which <= 9)
            {
                Gl.resetClockAnimationItem();
                mClockAnimationItems.setSummary(mNamelist[which]);
            }
            else
            {
                mClockAnimationItems.setSummary(getString(R.string.anim_please_select));
            }
        }
    }
}
