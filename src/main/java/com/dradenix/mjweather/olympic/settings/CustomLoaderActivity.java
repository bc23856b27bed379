/*
 * Lets the user assign an action or a launcher app to six grid slots and four widget hot areas,
 * with each slot's name and value stored through Gl. onCreate reads each slot's saved name and
 * value into the preference summaries and the mPackagePath fields. Tapping a slot opens a
 * single-choice list of six built-in actions followed by the device's launcher apps. That list is
 * built once, on a LoadingThread behind a progress dialog, and comes back through mHandler on the
 * main thread; later taps reuse the cached arrays. Confirming a choice updates the summary and
 * path field and writes every slot back through saveSetting, as do the back and home keys.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;

import java.util.List;

public class CustomLoaderActivity extends PreferenceActivity
{
	/**
	 * Positions of the built-in entries at the head of mAppNameList and mAppPackageList;
	 * loadProgramList fills these six slots before any launcher app.
	 */
	private static final int TYPE_APPLIST_DEFAULT = 0;
	private static final int TYPE_APPLIST_NOSET = 1;
	private static final int TYPE_APPLIST_UPDATE = 2;
	private static final int TYPE_APPLIST_VOICE = 3;
	private static final int TYPE_APPLIST_HUANGLI = 4;
	private static final int TYPE_APPLIST_GRID = 5;
	/**
	 * Number of built-in slots, so launcher app k lands at array index k + 6.
	 */
	private static final int DEFAULT_LIST_LENGTH = 6;
	/**
	 * Flags passed to queryIntentActivities; 0 asks for no extra match options.
	 */
	private static final int FLAG = 0;
	public static final int TYPE_HOTAREA_INDEX_A = 1;
	public static final int TYPE_HOTAREA_INDEX_B = 2;
	public static final int TYPE_HOTAREA_INDEX_D = 3;
	public static final int TYPE_HOTAREA_INDEX_E = 4;
	public static final int TYPE_HOTAREA_INDEX_F = 5;
	public static final int TYPE_HOTAREA_INDEX_G = 6;
	/**
	 * The what code of the one message LoadingThread sends to mHandler.
	 */
	private static final int MSG_END_LOADING_LIST = 1;
	/**
	 * Shared by the chooser's list listener and its OK listener: set when the dialog opens,
	 * changed on each tap, read when OK is pressed.
	 */
	private int m_PrgSelectListIndex;
	private Preference bottomRight;
	private Preference introduction;
	private Preference nineGrid1;
	private Preference nineGrid2;
	private Preference nineGrid3;
	private Preference nineGrid4;
	private Preference nineGrid5;
	private Preference nineGrid6;
	private Preference right;
	private Preference topLeft;
	private Preference topRight;
	/**
	 * Parallel arrays built by loadProgramList, holding the display name and the stored value at
	 * the same index. They stay null until the first load, and showSelectDialog uses that null to
	 * decide whether to load.
	 */
	private CharSequence[] mAppNameList;
	private CharSequence[] mAppPackageList;
	/**
	 * Stored values of the six grid slots: 'package|class' for an app, or a 'key|key' pair for a
	 * built-in action. Loaded in initPreference, replaced on OK and written in saveSetting.
	 */
	private String mPackagePathGrid1 = "";
	private String mPackagePathGrid2 = "";
	private String mPackagePathGrid3 = "";
	private String mPackagePathGrid4 = "";
	private String mPackagePathGrid5 = "";
	private String mPackagePathGrid6 = "";
	/**
	 * Hot area values: a, b and d are slots 1, 2 and 3 of the 4x2 layout, and 4X1b is slot 2 of
	 * the 4x1 layout.
	 */
	private String mPackagePath4X2a = "";
	private String mPackagePath4X2b = "";
	private String mPackagePath4X2d = "";
	private String mPackagePath4X1b ="";
	/**
	 * Progress dialog shown while the app list loads, null when none is up; the handler checks it
	 * before opening the chooser.
	 */
	private AlertDialog mWaitingDialog;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and dialogs even though the message is sent from LoadingThread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_END_LOADING_LIST:
				// msg.obj carries the clicked preference and arg1 the index to preselect, both
				// filled in by LoadingThread. The chooser opens before the progress dialog is
				// dismissed; none opens once onDestroy has dismissed it (e.g. on rotation).
				if (mWaitingDialog == null)
				{
					break;
				}
				ShowDialog((Preference) msg.obj, msg.arg1);
				if (mWaitingDialog != null)
				{
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
				}
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The preferences must be inflated before initPreference looks them up by key, or
		// findPreference finds nothing.
		addPreferencesFromResource(R.xml.moji_custom_hotarea_setting);
		initPreference();

	}

	@Override
	protected void onDestroy()
	{
		// the list may still be loading: its progress dialog goes with this window
		if (mWaitingDialog != null)
		{
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Writes all slots back before finishing; the event is still passed to the superclass
		// afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
		{
			saveSetting();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference p)
	{
		// Each slot preference opens the chooser with its currently stored value, so that entry
		// starts checked; the introduction only shows a static list.
		if (p == introduction)
		{
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(
			        R.string.hotarea_watch_fixedarea_title).setItems(R.array.array_hotarea_fixedarea_introduction,
			        null).setNegativeButton(R.string.ok_btn, null).show();
		}else if (p == nineGrid1)
		{
			showSelectDialog(p, mPackagePathGrid1);
		} else if (p == nineGrid2)
		{
			showSelectDialog(p, mPackagePathGrid2);
		} else if (p == nineGrid3)
		{
			showSelectDialog(p, mPackagePathGrid3);
		} else if (p == nineGrid4)
		{
			showSelectDialog(p, mPackagePathGrid4);
		} else if (p == nineGrid5)
		{
			showSelectDialog(p, mPackagePathGrid5);
		} else if (p == nineGrid6)
		{
			showSelectDialog(p, mPackagePathGrid6);
		} else if (p == topLeft){
			showSelectDialog(p, mPackagePath4X2a);
		}else if (p == topRight){
			showSelectDialog(p, mPackagePath4X2b);
		}else if (p == bottomRight){
			showSelectDialog(p, mPackagePath4X2d);
		}else if (p == right){
			showSelectDialog(p, mPackagePath4X1b);
		}
		return super.onPreferenceTreeClick(preferenceScreen, p);
	}

	/**
	 * Binds the preference fields by key and loads each slot's stored value and name from Gl. When
	 * a stored name equals the generic default label, the summary shows that area's built-in
	 * function instead: the clock for top-left and the 4x1 right area, the calendar for top-right,
	 * the weather update for bottom-right, and the not-set label for grid slots.
	 */
	private void initPreference()
	{
		introduction = findPreference("custom_fixed_introduction");
		topLeft = findPreference("custom_4x2_topleft");
		topRight = findPreference("custom_4x2_topright");
		bottomRight = findPreference("custom_4x2_bottomright");
		right = findPreference("custom_4x1_right");
		nineGrid1 = findPreference("ninegrid_custom1");
		nineGrid2 = findPreference("ninegrid_custom2");
		nineGrid3 = findPreference("ninegrid_custom3");
		nineGrid4 = findPreference("ninegrid_custom4");
		nineGrid5 = findPreference("ninegrid_custom5");
		nineGrid6 = findPreference("ninegrid_custom6");
		mPackagePathGrid1 = Gl.getCustomLoaderValue(1);
		mPackagePathGrid2 = Gl.getCustomLoaderValue(2);
		mPackagePathGrid3 = Gl.getCustomLoaderValue(3);
		mPackagePathGrid4 = Gl.getCustomLoaderValue(4);
		mPackagePathGrid5 = Gl.getCustomLoaderValue(5);
		mPackagePathGrid6 = Gl.getCustomLoaderValue(6);
		// 4x2 slots 1, 2 and 3 are top-left, top-right and bottom-right; the 4x1 right area uses
		// slot 2 of the 4x1 layout, and saveSetting writes back to the same numbers.
		mPackagePath4X2a = Gl.getHotAreaCustomLoaderValue(1, "4x2");
		mPackagePath4X2b = Gl.getHotAreaCustomLoaderValue(2, "4x2");
		mPackagePath4X2d = Gl.getHotAreaCustomLoaderValue(3, "4x2");
		
		mPackagePath4X1b = Gl.getHotAreaCustomLoaderValue(2, "4x1");
		// 默认值时显示固定功能的名称
		topLeft.setSummary(Gl.getHotAreaCustomLoaderName(1, "4x2").equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_clock):Gl.getHotAreaCustomLoaderName(1, "4x2"));
		topRight.setSummary(Gl.getHotAreaCustomLoaderName(2, "4x2").equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_calendar):Gl.getHotAreaCustomLoaderName(2, "4x2"));
		bottomRight.setSummary(Gl.getHotAreaCustomLoaderName(3, "4x2").equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_update_weather):Gl.getHotAreaCustomLoaderName(3, "4x2"));
		right.setSummary(Gl.getHotAreaCustomLoaderName(2, "4x1").equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_clock):Gl.getHotAreaCustomLoaderName(2, "4x1"));

		nineGrid1.setSummary(Gl.getCustomLoaderName(1).equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):Gl.getCustomLoaderName(1));
		nineGrid2.setSummary(Gl.getCustomLoaderName(2).equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):Gl.getCustomLoaderName(2));
		nineGrid3.setSummary(Gl.getCustomLoaderName(3).equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):Gl.getCustomLoaderName(3));
		nineGrid4.setSummary(Gl.getCustomLoaderName(4).equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):Gl.getCustomLoaderName(4));
		nineGrid5.setSummary(Gl.getCustomLoaderName(5).equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):Gl.getCustomLoaderName(5));
		nineGrid6.setSummary(Gl.getCustomLoaderName(6).equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):Gl.getCustomLoaderName(6));
		
	}

	/**
	 * Saves the summary text as each slot's name and the path field as its value. The saved name
	 * is the label on screen, so a default choice is stored under its replacement label, e.g. the
	 * clock label for top-left rather than the default label.
	 */
	private void saveSetting()
	{
		Gl.saveCustomLoaderName(nineGrid1.getSummary().toString(), 1);
		Gl.saveCustomLoaderName(nineGrid2.getSummary().toString(), 2);
		Gl.saveCustomLoaderName(nineGrid3.getSummary().toString(), 3);
		Gl.saveCustomLoaderName(nineGrid4.getSummary().toString(), 4);
		Gl.saveCustomLoaderName(nineGrid5.getSummary().toString(), 5);
		Gl.saveCustomLoaderName(nineGrid6.getSummary().toString(), 6);
		Gl.saveCustomLoaderValue(mPackagePathGrid1, 1);
		Gl.saveCustomLoaderValue(mPackagePathGrid2, 2);
		Gl.saveCustomLoaderValue(mPackagePathGrid3, 3);
		Gl.saveCustomLoaderValue(mPackagePathGrid4, 4);
		Gl.saveCustomLoaderValue(mPackagePathGrid5, 5);
		Gl.saveCustomLoaderValue(mPackagePathGrid6, 6);
		Gl.saveHotAreaCustomLoaderName(topLeft.getSummary().toString(), 1, "4x2");
		Gl.saveHotAreaCustomLoaderName(topRight.getSummary().toString(), 2, "4x2");
		Gl.saveHotAreaCustomLoaderName(right.getSummary().toString(),2,"4x1");
		Gl.saveHotAreaCustomLoaderName(bottomRight.getSummary().toString(), 3, "4x2");
		Gl.saveHotAreaCustomLoaderValue(mPackagePath4X2a, 1, "4x2");
		Gl.saveHotAreaCustomLoaderValue(mPackagePath4X2b, 2, "4x2");
		Gl.saveHotAreaCustomLoaderValue(mPackagePath4X2d, 3, "4x2");
		Gl.saveHotAreaCustomLoaderValue(mPackagePath4X1b, 2, "4x1");

	}

	/**
	 * On the first call there is no list yet, so it shows a non-cancelable progress dialog and
	 * lets LoadingThread build the list and find the preselected index off the main thread. Later
	 * calls reuse the cached arrays and look up the index directly.
	 */
	private void showSelectDialog(Preference p, String packageValue)
	{	
		if (mAppPackageList == null)
		{
			mWaitingDialog = new ProgressDialog(CustomLoaderActivity.this);
			mWaitingDialog.setMessage(getString(R.string.skin_loading));
			mWaitingDialog.setCancelable(false);
			mWaitingDialog.show();
			(new LoadingThread(p, packageValue)).start();
		} else
			ShowDialog(p, getIndexOfList(packageValue));

	}

	/**
	 * Shows a single-choice list over mAppNameList with index checked. Only OK applies the choice:
	 * it matches p to its slot, sets that summary (mapping the default entry to the slot's fixed
	 * label, as initPreference does) and sets its path from the same index of mAppPackageList.
	 * Cancel or dismissal leaves every field unchanged.
	 */
	private void ShowDialog(Preference p, int index)
	{
		// the preselected item counts as chosen until the user picks another one
		m_PrgSelectListIndex = index;
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.dialog_select_app)
		        .setSingleChoiceItems(mAppNameList, index, new DialogInterface.OnClickListener()
		        {

			        public void onClick(DialogInterface dialog, int whichButton)
			        {
				        m_PrgSelectListIndex = whichButton;

			        }
		        }).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
		        {

			        public void onClick(DialogInterface dialog, int whichButton)
			        {

				        if (p == nineGrid1)
				        {
				        	
				        	// Example: OK on index 0, the default entry, shows the not-set label
				        	// and stores 'default|default'.
				        	nineGrid1.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePathGrid1 = (String) mAppPackageList[m_PrgSelectListIndex];
				        }

				        else if (p == nineGrid2)
				        {
				        	nineGrid2.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePathGrid2 = (String) mAppPackageList[m_PrgSelectListIndex];
				        }

				        else if (p == nineGrid3)
				        {
				        	
				        	nineGrid3.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePathGrid3= (String) mAppPackageList[m_PrgSelectListIndex];
				        }

				        else if (p == nineGrid4)
				        {
				        	nineGrid4.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePathGrid4= (String) mAppPackageList[m_PrgSelectListIndex];
				        }

				        else if (p == nineGrid5)
				        {
				        	nineGrid5.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePathGrid5 = (String) mAppPackageList[m_PrgSelectListIndex];
				        }
				        else if (p == nineGrid6)
				        {
				        	nineGrid6.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_noset):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePathGrid6 = (String) mAppPackageList[m_PrgSelectListIndex];
				        }
				        else if(p == topLeft){
				        	topLeft.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_clock):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePath4X2a = (String) mAppPackageList[m_PrgSelectListIndex];
				        }
				        else if(p == topRight){
				        	topRight.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_calendar):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePath4X2b = (String) mAppPackageList[m_PrgSelectListIndex];
				        }
				        else if(p == bottomRight){
				        	bottomRight.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_update_weather):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePath4X2d = (String) mAppPackageList[m_PrgSelectListIndex];
				        }
				        else if(p == right){
				        	right.setSummary(mAppNameList[m_PrgSelectListIndex].equals(getString(R.string.custom_app_default))?getString(R.string.custom_app_clock):mAppNameList[m_PrgSelectListIndex]);
					        mPackagePath4X1b = (String) mAppPackageList[m_PrgSelectListIndex];
				        }
				        // Saving here makes the choice persist without waiting for the back key.
				        saveSetting();

			        }
		        }).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
		        {
			        public void onClick(DialogInterface dialog, int whichButton)
			        {
				        /* User clicked Cancel */
			        }

		        }).show();

	}

	/**
	 * Builds the two parallel arrays from every activity that answers the launcher's MAIN intent.
	 * It runs on LoadingThread, so it only fills the arrays and touches no views.
	 */
	private void loadProgramList()
	{

		PackageManager packageManager = this.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);

		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appInfos = packageManager.queryIntentActivities(intent, FLAG);

		// 删除掉本程序
		for (int i = 0; i < appInfos.size(); i++)
		{
			// Only the first activity whose package contains this app's package name is removed;
			// the break also keeps the loop from skipping the element that shifts into index i.
			if (appInfos.get(i).activityInfo.packageName.contains("com.dradenix.mjweather.olympic"))
			{
				appInfos.remove(i);
				break;
			}

		}

		// Example: 30 launcher entries minus this app leaves 29, giving arrays of length 35 with
		// the apps in slots 6 to 34.
		mAppNameList = new CharSequence[appInfos.size() + DEFAULT_LIST_LENGTH];
		mAppPackageList = new CharSequence[appInfos.size() + DEFAULT_LIST_LENGTH];
		// Built-in entries store a key on both sides of the bar in place of package|class, keeping
		// one value format across the list.
		mAppNameList[TYPE_APPLIST_DEFAULT] = this.getResources().getString(R.string.custom_app_default);
		mAppPackageList[TYPE_APPLIST_DEFAULT] = "default|default";
		mAppNameList[TYPE_APPLIST_NOSET] = this.getResources().getString(R.string.custom_app_noset);
		mAppPackageList[TYPE_APPLIST_NOSET] = "none|none";
		mAppNameList[TYPE_APPLIST_UPDATE] = this.getResources().getString(R.string.custom_app_update_weather);
		mAppPackageList[TYPE_APPLIST_UPDATE] = "updatenow|updatenow";
		mAppNameList[TYPE_APPLIST_VOICE] = this.getResources().getString(R.string.custom_app_voice);
		mAppPackageList[TYPE_APPLIST_VOICE] = "voice|voice";
		mAppNameList[TYPE_APPLIST_HUANGLI] = this.getResources().getString(R.string.custom_app_huangli);
		mAppPackageList[TYPE_APPLIST_HUANGLI] = "huangli|huangli";
		mAppNameList[TYPE_APPLIST_GRID] = this.getResources().getString(R.string.custom_app_grid9);
		mAppPackageList[TYPE_APPLIST_GRID] = "9grid|9grid";
		for (int i = DEFAULT_LIST_LENGTH; i < mAppNameList.length; i++)
		{
			// Subtracting DEFAULT_LIST_LENGTH maps array slot 6 back to appInfos index 0.
			ResolveInfo ri = appInfos.get(i - DEFAULT_LIST_LENGTH);
			mAppNameList[i] = ri.loadLabel(packageManager);
			// real:packagename|classname
			String packageName = ri.activityInfo.packageName;
			String cls = ri.activityInfo.name;

			mAppPackageList[i] = packageName + "|" + cls;
		}

	}

	/**
	 * Linear search for a stored value. It returns 0, the default entry, when nothing matches, so
	 * an unknown or stale value preselects the default.
	 */
	private int getIndexOfList(String packValue)
	{

		for (int i = 0; i < mAppPackageList.length; i++)
		{
			if (packValue.equals(mAppPackageList[i]))
				return i;
		}

		return 0;

	}

	/**
	 * Carries the tapped preference and its stored value to the worker, so the handler can open
	 * the chooser for the right slot once loading ends.
	 */
	private class LoadingThread extends Thread
	{
		private Preference mPref;
		private String mPackageValue;

		public LoadingThread(Preference pref, String packageValue)
		{
			mPref = pref;
			mPackageValue = packageValue;

		}

		@Override
		public void run()
		{

			// The index can only be looked up after the arrays exist; it travels in arg1 and the
			// preference in obj.
			loadProgramList();

			Message msg = mHandler.obtainMessage(MSG_END_LOADING_LIST);
			msg.arg1 = getIndexOfList(mPackageValue);
			msg.obj = mPref;
			mHandler.sendMessage(msg);

		}

	}

}
