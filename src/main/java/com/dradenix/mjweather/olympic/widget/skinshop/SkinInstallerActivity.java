/*
 * Lists the ".mja" skin archives in the moji folder on external storage and lets the user install
 * or delete one. Installing makes a new timestamp-named folder and hands the archive to a
 * background thread, which unpacks it and reports to the UI thread through a Handler: what 0
 * carries the current entry path, 1 means success and -1 failure. The click handlers and the
 * Handler share mUnzipPath, m_skinFile and mDialog. A failed install deletes the folder it made,
 * and deleting a skin rescans and rebuilds the list.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.CDialogManager;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SkinInstallerActivity extends ListActivity {

	private final static String TAG = "SkinInstallerActivity";
	private CDialogManager mCDialogManager;
	/**
	 * Full path of the archive last clicked, read later by the install and delete buttons.
	 */
	private String m_skinFile = "";
	private ProgressDialog mDialog = null;
	/**
	 * Ten digits for month, day, hour, minute and second of the click; forms the install folder
	 * name.
	 */
	private String mSkinDir = "";
	/**
	 * Starts true; getAllFiles sets it false when no archive qualifies, and onListItemClick then
	 * ignores clicks.
	 */
	private boolean isHaveMja = true;
	private Handler mEventHandler = null;
	/**
	 * Target folder of the current install, mMojiFilePath + "skin" + mSkinDir; the Handler's
	 * failure branch deletes it unless the message's arg1 is 1.
	 */
	private String mUnzipPath = "";
	
    private String mMojiFilePath;
    private String mMojiFolder;
	
	/**
	 * mMojiFilePath ends in "/" so file names can be appended directly; mMojiFolder has no
	 * trailing slash and is the folder listed and created.
	 */
	public SkinInstallerActivity() {
		File sdcardPath = Environment.getExternalStorageDirectory();
		mMojiFilePath = sdcardPath + "/moji/";
		mMojiFolder = sdcardPath + "/moji";
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MojiLog.v(TAG, "onCreate");
    	boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if (! sdcardExist) {
			Toast.makeText(this,
					getResources().getString(R.string.dialog_failed_to_load_sdcard), 
					Toast.LENGTH_LONG).show();
    	}

        // Must exist before getAllFiles runs, since that method uses it to show the no-skin
        // dialog.
        mCDialogManager = new CDialogManager(this, null);
        
        List<String> files = getAllFiles(mMojiFolder);
        String[] names = new String[files.size()];
        files.toArray(names);
        setListAdapter(new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, 
        		names));
        getListView().setTextFilterEnabled(true);
        
        //create moji folder in sdcard
        try {
            File desDir = new File(mMojiFolder);
            if (!desDir.exists()) {
                desDir.mkdirs();
            }

            //create .nomedia file, for sdcard scan exclude moji folder.
            File nomedia = new File(mMojiFilePath + ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }

        } catch (Exception e) {
            MojiLog.e(TAG, "onCreate Exception ", e);
        }
        
    	// Created on the UI thread, so handleMessage runs there and may touch the dialogs while
    	// CUnzipThread only posts messages.
    	mEventHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// mDialog is the dialog made by onCreateDialog for showDialog(0), which is
					// shown before the worker starts.
					mDialog.setMessage(getResources().getString(R.string.skin_copying) + msg.obj);
					break;
				case 1:
					// Success: closes the progress dialog and offers to open
					// SkinDownloadListActivity; cancel leaves this list showing.
					dismissDialog(0);
					new AlertDialog.Builder(SkinInstallerActivity.this)
							.setIcon(R.drawable.icon)
							.setTitle(R.string.first_run_dlg_title)
							.setMessage(SkinInstallerActivity.this.getResources().getString(R.string.install_skin_package_ok))
							.setPositiveButton(R.string.ok_btn,new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent it = new Intent(
													SkinInstallerActivity.this,
													SkinDownloadListActivity.class);
											SkinInstallerActivity.this.startActivity(it);
										}
									})
							.setNegativeButton(R.string.cancel_btn, null)
							.create().show();
					break;
				case -1:
					// Failure: OK finishes the activity, while the cleanup below runs at once, not
					// after OK.
					dismissDialog(0);

					new AlertDialog.Builder(SkinInstallerActivity.this)
							.setIcon(R.drawable.icon)
							.setTitle(R.string.first_run_dlg_title)
							.setMessage(SkinInstallerActivity.this.getResources().getString(R.string.install_skin_fail))
							.setPositiveButton(R.string.ok_btn,new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											SkinInstallerActivity.this.finish();
										}
									})
							.create().show();

					// After a failed install, removes the partly unpacked folder, unless it
					// was already there (arg1 1).
					try {
						if (msg.arg1 != 1) {
							FileUtil.delFolder(mUnzipPath);
						}
					} catch (Exception e) {
						MojiLog.e(TAG,"onCreate handlemessage Exception ",e);
					}
					break;
				default:
					break;
				}
			}
    	};
    }
    
    /**
     * Returns names, not paths, of regular files ending in ".mja" and longer than "skin", so
     * "a.mja" (5 chars) is kept and a bare ".mja" (4) is dropped. Any exception is logged and the
     * names gathered so far are returned. When none qualify it clears isHaveMja and shows the
     * no-skin dialog.
     */
    private List<String> getAllFiles(String absoluteDir) {
    	List<String> files = new ArrayList<String>();
    	final int PREFIX_LENGTH = "skin".length();
        try {            
            File parentDir = new File(absoluteDir);
            
            String[] list = parentDir.list();
            // null while the folder doesn't exist yet (first run): no skin files
            for (String tmpname : list != null ? list : new String[0]) {
                final String filePath = absoluteDir + "/" + tmpname;
                final File instance = new File(filePath);
                if (instance.isFile() // judge if a file, not folder
                        && (tmpname.length() > PREFIX_LENGTH) // judge if a valid skin file
                        && (tmpname.endsWith(".mja"))) {
                    files.add(tmpname);
                }
            }

            if (files.size() == 0) {
            	isHaveMja = false;
            	mCDialogManager.ShowCloseActivityDialog(R.string.skin_notic_no_skin);
            }
        } catch (Exception e) {
            MojiLog.e(TAG, "getAllFiles Exception ", e);
        }
        
        return files;
    }
    
    /**
     * Ignores id and builds an indeterminate, cancelable progress dialog, keeping it in mDialog so
     * progress messages can change its text.
     */
    protected Dialog onCreateDialog(int id) {
    	mDialog = new ProgressDialog(this); 
		mDialog.setMessage(getResources().getString(R.string.skin_loading)); 
		mDialog.setTitle(getResources().getString(R.string.install_skin)); 
		mDialog.setIndeterminate(true); 
		mDialog.setCancelable(true); 
		
        return mDialog;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MojiLog.i(TAG, "onListItemClick, position = " + position);
    	// Once the folder was found empty, every click does nothing.
    	if ((position >=0) && (isHaveMja)) {
    		m_skinFile = mMojiFilePath + l.getItemAtPosition(position).toString();
    		MojiLog.d(TAG, "onItemSelected, m_skinFile = " + m_skinFile);
    		Date curDate = new Date();
    		DateFormat stampFormat = new SimpleDateFormat("MMddHHmmss");
    		// Two installs started within the same second get the same folder name.
    		mSkinDir = stampFormat.format(curDate); 
    		mUnzipPath = mMojiFilePath + "skin" + mSkinDir;
            Dialog temp = new AlertDialog.Builder(SkinInstallerActivity.this)
            .setTitle(getResources().getString(R.string.dialog_title_select_add_remove_cancel))
            .setPositiveButton(getResources().getString(R.string.setup_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	try {
                   	File unzipDir = new File(mUnzipPath);
                	// mkdirs returns false when the folder already exists or cannot be made; only
                	// a newly made folder starts the worker, after the progress dialog is shown.
                	if (unzipDir.mkdirs()) {
                		showDialog(0);
                		CUnzipThread unzipThread = 
                				new CUnzipThread(mEventHandler, 
                						m_skinFile,
                						mUnzipPath,
                						mSkinDir);
                		unzipThread.start();
                	}
                	else {
                		// arg1 1: the folder is an earlier install's, which the failure keeps
                		Message ret = mEventHandler.obtainMessage(-1, 1, 0);
                		mEventHandler.sendMessage(ret);
                	}
                 	} catch (Exception e) {
                 		MojiLog.e(TAG, "onListItemClick Exception ", e);
                 		// arg1 stays 0 here, so the Handler deletes mUnzipPath after this
                 		// exception.
                 		Message ret = mEventHandler.obtainMessage(-1);
                 		mEventHandler.sendMessage(ret);
                 	}
                }
            })
            .setNeutralButton(getResources().getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
	                new AlertDialog.Builder(SkinInstallerActivity.this)
	                        .setIcon(R.drawable.icon).setTitle(R.string.first_run_dlg_title)
	                        .setMessage(R.string.cskin_installer_delete)
	                        .setPositiveButton(R.string.ok_btn,
	                                        new DialogInterface.OnClickListener() {
	                                            public void onClick(DialogInterface dialog, int which) {
                                            	// After deleting the clicked archive it rescans and
                                            	// rebuilds the adapter; if that was the last one,
                                            	// getAllFiles clears isHaveMja and shows the no-skin
                                            	// dialog.
                                            	FileUtil.delFile(m_skinFile);
                                            	List<String> files = getAllFiles(mMojiFolder);
                                                String[] names = new String[files.size()];
                                                files.toArray(names);
                                                setListAdapter(new ArrayAdapter<String>(
                                                		SkinInstallerActivity.this, 
                                                		android.R.layout.simple_list_item_1, 
                                                		names));
                                                getListView().setTextFilterEnabled(true);
	                                            }
	                                        })
	                        .setNegativeButton(R.string.cancel_btn, null).create()
	                        .show();
                }
            })
            .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	//do nothing
                }
            })
            .create();
            temp.show();
    	}
    }
    
    /**
     * Unpacks one archive into a folder off the UI thread, posting what 0 for each entry, then 1
     * once all are written or -1 on any exception; the Handler does all UI work.
     */
    class CUnzipThread extends Thread{
    	
    	private Handler mMainThreadHandler = null;
    	private String m_zipFile = "";
    	private String m_unzipPath = "";
    	
    	public CUnzipThread(Handler inMsgHandler, 
    				String inFile,
    				String inPath,
    				String inSkinDirName) {
    		mMainThreadHandler = inMsgHandler;
    		m_unzipPath = inPath;
    		m_zipFile = inFile;
    	}
    	public void run() {
    		ZipFile zipFile = null;
    		InputStream in = null;
    		OutputStream out = null;
			try {
				File zip = new File(m_zipFile);

				File desDir = new File(m_unzipPath);
				if (!desDir.exists()) {
					desDir.mkdirs();
				}

				// Each entry's canonical path must start with this, so an entry such as "../x"
				// cannot be written outside the folder; the trailing separator keeps a sibling
				// like "skin12x" from matching "skin12".
				String destPrefix = desDir.getCanonicalPath() + File.separator;

				zipFile = new ZipFile(zip);
				Enumeration<?> entries = zipFile.entries();

				while (entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					in = zipFile.getInputStream(entry);
					String entryPath = m_unzipPath + File.separator + entry.getName();
					Message ret = mMainThreadHandler.obtainMessage(0);
					ret.obj = entryPath;
					mMainThreadHandler.sendMessage(ret);
					// re-decode the entry name as GB2312
					String gbPath = new String(entryPath.getBytes("8859_1"), "GB2312");
					File desFile = new File(gbPath);
					// Checked on the re-decoded path because that is the one written. The throw
					// goes to the catch, which posts -1 and leaves deleting the folder to the
					// Handler.
					if (!desFile.getCanonicalPath().startsWith(destPrefix)) {
						throw new IOException("Zip entry outside target directory: " + entry.getName());
					}
					// A folder entry ("name/") is made as a folder, not a file.
					if (entry.isDirectory()) {
						desFile.mkdirs();
						in.close();
						continue;
					}
					// Parent folders are made on demand because an archive may list a file before,
					// or without, its folder entry.
					if (!desFile.exists()) {
						File fileParentDir = desFile.getParentFile();
						if (!fileParentDir.exists()) {
							fileParentDir.mkdirs();
						}
						desFile.createNewFile();
					}
					out = new FileOutputStream(desFile);
					byte buffer[] = new byte[8192];
					int realLength;
					// Copies in 8192-byte chunks until read reports the end of the entry with -1.
					while ((realLength = in.read(buffer)) > 0) {
						out.write(buffer, 0, realLength);
					}
					// Closed per entry so at most the last entry's streams are still open for
					// finally, which closes them again and ignores any exception.
					in.close();
					out.close();
				}
				// Sent only after every entry is written; any failure sends -1 instead, with arg1
				// 0 so the new folder is removed.
				Message ret = mMainThreadHandler.obtainMessage(1);
				mMainThreadHandler.sendMessage(ret);

			} catch (Exception e) {
				MojiLog.e(TAG, "CUnzipThread Exception ", e);
				Message ret = mMainThreadHandler.obtainMessage(-1);
				mMainThreadHandler.sendMessage(ret);
			} finally {
				if (null != in) {
					try {
						in.close();
					} catch (Exception e) {}
				}
				if (null != out) {
					try {
						out.close();
					} catch (Exception e) {}
				}
				// The ZipFile is closed last, after the entry streams read from it.
				if (null != zipFile) {
					try {
						zipFile.close();
					} catch (Exception e) {}
				}
			}

    	}
    }
}
