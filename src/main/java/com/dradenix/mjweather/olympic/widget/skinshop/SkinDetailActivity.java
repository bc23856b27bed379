/*
 * Shows one skin's details, passed in the intent as a SkinSDInfo, with its user comments and two
 * preview pictures, and installs the skin on request. onCreate starts GetCommentsThread, which
 * runs its own Looper and hands its handler to the UI handler m_eventHandler; the UI side then
 * requests the first comment page. Each fetched page is applied on the UI thread, and
 * SkinDetailAdapter builds rows from the shared counts and the flags mHasCommentsInfo and
 * mIsClickMore. Installing goes through the store or through DownloadSkinThread then
 * ZipFileThread. Every worker thread reaches the UI only by posting messages to m_eventHandler.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.CDialogManager;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.FileUtil;
import com.dradenix.mjweather.olympic.util.UiUtil;
import com.dradenix.mjweather.olympic.util.Util;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;
import com.dradenix.server.api.MjServerApiImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.client.HttpClient;

/**
 * ListActivity supplies the ListView, and every part of the page, the header included, is a row
 * that SkinDetailAdapter produces.
 */
public class SkinDetailActivity extends ListActivity {
	
	private static final String TAG = "SkinDetailActivity";
	/**
	 * These are message codes for m_eventHandler and the comment thread's handler. Three of them
	 * (307, 308, 315) are also the dialog ids that showDialog passes to onCreateDialog.
	 */
	private static final int MSG_SKIN_DOWNLOAD_OK = 301;
	private static final int MSG_SKIN_DOWNLOAD_FAIL = 302;
	private static final int MSG_SKIN_DOWNLOAD_CANCEL = 303;
	private static final int MSG_SKIN_DOWNLOAD_PROGRESS_CHANGE = 304;
	private static final int MSG_IMAGE_DOWNLOAD_OK = 306;
	private static final int MSG_PROGRESS_TYPE_DOWNLOAD = 307;
	private static final int MSG_PROGRESS_TYPE_INSTALL = 308;
	private static final int MSG_UNZIP_THREAD_UNZIP_CURRENT_FILE = 309;
	private static final int MSG_UNZIP_THREAD_UNZIP_OK = 310;
	private static final int MSG_UNZIP_THREAD_UNZIP_FAIL = 311;
	private static final int MSG_GET_ALLCOMMENTS = 312;
	private static final int MSG_GET_ALLCOMMENTS_OK = 313;
	private static final int MSG_GET_ALLCOMMENTS_FALSE = 314;
	private static final int MSG_SELECTION_DOWNLOAD_METHOD = 315;
	private static final int MSG_GET_MORECOMMENTS = 316;
	private static final int MSG_START_GET_MORECOMMENTS = 317;
	private static final int MSG_GET_MORECOMMENTS_OK = 318;
	private static final int MSG_GET_MORECOMMENTS_FALSE = 319;
	
	
	/**
	 * Holds the names of the installed skin directories. SkinUtil.existsSkin checks the skin id
	 * against this list to mark the download button as installed, and onRestart reloads it.
	 */
	private List<String> mInstalledSkinList = null;
	
	/**
	 * These tags travel in arg1 of MSG_IMAGE_DOWNLOAD_OK and choose the height the picture gets in
	 * the description row.
	 */
	private static final int SKIN4x1 = 1;
	private static final int SKIN4x2 = 2;

	private SkinDetailAdapter mSkinDetailAdapter;
	private SkinSDInfo mSkinInfo;
	/**
	 * This is the intent's string. applyComments parses it with Integer.valueOf, and a value below
	 * 10 marks the skin as having too few comments. A missing or non-numeric value throws there,
	 * and getComments then reports no comments.
	 */
	private String mCommentsNum; //评论的数目
	
	/**
	 * These are built from the skin id in onCreate. The zip lives under mTempFilePath, and the two
	 * picture paths live in the image cache.
	 */
	private String mZipFilePath;
	private String mSavePath4X1;
	private String mSavePath4X2;
	private File   mSkinFile4x1;
	private File   mSkinFile4x2;
	private ListView mListView;
	private LinearLayout mImageLinearLayout;
	private File    mFileParentDir;
	private ZipFileThread mZipFileThread;
	private HttpClient mHttpClient;
	private DownloadSkinThread    mDownloadSkinThread;
	private DownloadImageThread   mDownloadImageThread4x1;
	private DownloadImageThread   mDownloadImageThread4x2;
	private LayoutInflater mInflater;
	private LinearLayout emptylinearLayout;
	/**
	 * The zip is saved here, and MSG_SKIN_DOWNLOAD_OK builds the same path again to find it for
	 * unzipping.
	 */
	private String mTempFilePath = SkinUtil.getSdCardDir() + "/moji/temp/";

	private GetCommentsThread mGetCommentsThread;
	private CDialogManager mCDialogManager;
	private LayoutInflater mLayoutInflater;
	private ProgressDialog mProgressDialog;
	/**
	 * This handler is bound to the comment thread's Looper and is set on the UI thread by
	 * MSG_START_GET_MORECOMMENTS. While it is null, onScroll sends no page requests and onDestroy
	 * has no looper to quit.
	 */
	private Handler mCommentHandler;
	/**
	 * Holds all comments loaded so far. The first successful page becomes the list itself, and
	 * later pages are appended to it.
	 */
	private List<SkinSDInfo> mCommentsInfo;
	
	/**
	 * Selects which of the adapter's layouts is used, together with mIsClickMore.
	 */
	private boolean mHasCommentsInfo;
	/**
	 * mCommentTotalCount is the size of mCommentsInfo. mCommentShortCount is the same value capped
	 * at 3, which is the number of comments the short view shows.
	 */
	private int mCommentTotalCount;
	private int mCommentShortCount;
	
	private LinearLayout mEmptylinearLayout;
	/**
	 * This is true while the full comment list is shown, and the back key sets it to false again.
	 */
	private boolean mIsClickMore;
	/**
	 * This is set when a page request is sent and cleared by the comment thread after each
	 * request, so only one page is requested at a time.
	 */
	private boolean mIsLoadNewSkin;
	
	
	//评论分页请求参数
	private String mFrom;
	/**
	 * These are sent only with MSG_GET_MORECOMMENTS requests. The first request asks for the
	 * default page and does not carry them.
	 */
	private String mTo;
	 
	/**
	 * getComments resets noData before each request. It is set when the intent count is below 10
	 * or the server answers with a status, and it stops further paging and makes applyComments
	 * return false.
	 */
	boolean noData = false;
	/**
	 * When this is set, the header's rating bar shows 0 instead of the skin's rating.
	 */
	boolean noEnoughComments = false;
	
	/**
	 * The screen size scales the buttons, the logo and the preview pictures in the rows.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case MSG_PROGRESS_TYPE_DOWNLOAD:
			    mProgressDialog = new ProgressDialog(SkinDetailActivity.this);
			    mProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL ); // Set Progress Dialog Style Horizontal
			    mProgressDialog.setTitle(R.string.first_run_dlg_title);
			    mProgressDialog.setMessage( getResources().getString(R.string.network_downloading));
			    // 100 is only a starting maximum. The first progress message from
			    // onProgressStarted replaces it with the download size in KB.
			    mProgressDialog.setMax(100);
	    	    mProgressDialog.setIndeterminate(false);
	    	    mProgressDialog.setCancelable(false);
			    // The thread's cancel flag is set first, so DownloadSkinThread posts neither OK
			    // nor FAIL afterwards. The cancel message then deletes the partial zip and closes
			    // this dialog.
			    mProgressDialog.setButton(getResources().getString(R.string.network_download_cancle), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int which) {
				    	   mDownloadSkinThread.setCancel();
				    	   Message msg = m_eventHandler.obtainMessage(MSG_SKIN_DOWNLOAD_CANCEL);
				    	   m_eventHandler.sendMessage(msg);// 发送消息
				    	   
				       }
				    }
				); // The second parameter is a onClickListener
			    mProgressDialog.show();
			    dialog = mProgressDialog;
				break;
			case MSG_PROGRESS_TYPE_INSTALL:
				mProgressDialog = new ProgressDialog(SkinDetailActivity.this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage( getResources().getString(R.string.install_skin));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				dialog = mProgressDialog;
				break;
			case MSG_SELECTION_DOWNLOAD_METHOD:
				
				// Item 0 opens the store page. Any other item, or a failure to launch the store,
				// falls through to the direct download below.
				final String[] downloadMethod = getResources().getStringArray(R.array.array_download_method);
				
				AlertDialog.Builder selectDialog = new AlertDialog.Builder(this)
				    .setIcon(R.drawable.icon)
				    .setTitle(R.string.download_method_selection)
				    .setItems(downloadMethod, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	boolean isDownloadOk = false;
				        	if(which == 0){
				        		
				        		isDownloadOk = true;
				        		try{
				        			Gl.setDownloadListInvalid(true);
									Intent i = new Intent(Intent.ACTION_VIEW);
									// The intent is limited to the store package. If that package
									// is missing, startActivity throws, isDownloadOk goes back to
									// false, and the direct download starts instead.
									i.setPackage("com.android.vending");
								    i.setData(Uri.parse(mSkinInfo.getSkinApkAddress()));
								    startActivity(i);
					
								    SkinDetailActivity.this.finish();
				        		}catch(Exception e){
				        			isDownloadOk = false;
				        		}
				        		
				        	}
				        	
				        	if(isDownloadOk == false){
				        		showDialog(MSG_PROGRESS_TYPE_DOWNLOAD);
						        mDownloadSkinThread = new DownloadSkinThread();
						        mDownloadSkinThread.start(); 
				        	}
				        	
				            
				        }
				    });
				
				dialog = selectDialog.show();				    
				break;
		}
		return dialog;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		MojiLog.v(TAG,"onCreate");
		
		super.onCreate(savedInstanceState); 
		
        // This must come before getListView, because ListActivity sets its content view there and
        // window features cannot be requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mInstalledSkinList = SkinUtil.getSkinDirList(this);
		mListView = getListView();
		mFrom = "1";
		mTo = "10";
		mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager manager = this.getWindowManager(); 
         Display display = manager.getDefaultDisplay(); 
         mScreenWidth = display.getWidth();
         mScreenHeight = display.getHeight();
		Intent intent = getIntent();
		
		// The rest of the activity dereferences mSkinInfo without a check, so this extra has to be
		// present.
		mSkinInfo = intent.getParcelableExtra("detailInfo");
		mCommentsNum = intent.getStringExtra("commentNum");
		
		if(MojiLog.isDevelopMode()){
			MojiLog.d(TAG, "mCommentsNum = " + mCommentsNum +" SkinInfo ID = " + mSkinInfo.getId() + ", Rating = " + 
					mSkinInfo.getRating() + ", PublishTime = " + mSkinInfo.getPublishTime() + 
					", SkinSize = " + mSkinInfo.getSkinSize());
		}
		// For example, id 123 gives temp dir + "123.zip", and image cache dir + "123_4x1.jpg" and
		// "123_4x2.jpg".
		mZipFilePath = mTempFilePath + mSkinInfo.getId() + ".zip";
		mSavePath4X1 = SkinUtil.getImgCacheDir() + mSkinInfo.getId() + "_" + "4x1.jpg";
		mSavePath4X2 = SkinUtil.getImgCacheDir() + mSkinInfo.getId() + "_" + "4x2.jpg";
		mCDialogManager = new CDialogManager(this, null);
		// The empty view is added to the list's parent because setEmptyView only switches
		// visibility. The list has no adapter until the first comment request answers, and until
		// then this view is what shows.
		LinearLayout emptylinearLayout = (LinearLayout)mLayoutInflater.inflate(
				R.layout.empty_view, null);
		((ViewGroup)mListView.getParent()).addView(emptylinearLayout);
		
		mListView.setEmptyView(emptylinearLayout);
		
		// This bitmap becomes the list divider at setDivider below.
		Bitmap bitmap = BitmapFactory.decodeResource(Gl.Ct().getResources(),R.drawable.skin_line);
        Drawable drawable = new BitmapDrawable(bitmap);
        mListView.setBackgroundDrawable(UiUtil.getBgBitmapDrawable());
		// The scrollbar fading call is made only on API level 5 and above.
		if(Build.VERSION.SDK_INT > 4){
			new ListScrollBar().setScrollbarFadingEnabled(mListView, true);
		}
		// The adapter is created now but attached only when the first comment request answers, in
		// MSG_GET_ALLCOMMENTS_OK or MSG_GET_ALLCOMMENTS_FALSE.
		mSkinDetailAdapter = new SkinDetailAdapter();
		// The thread receives m_eventHandler so it can register its own handler with the UI thread
		// once its Looper exists.
		mGetCommentsThread = new GetCommentsThread(m_eventHandler);
		
		mGetCommentsThread.start();
		
		mListView.setDividerHeight(0);
		mListView.setDivider(drawable);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mEmptylinearLayout = (LinearLayout)mInflater.inflate(R.layout.empty_view,null);
	    // The footer is added before any adapter is set. It stays invisible until "more" is
	    // clicked and is removed when a page request fails.
	    mListView.addFooterView(mEmptylinearLayout);
        mListView.setSelector(R.color.transparent);
	    mEmptylinearLayout.setVisibility(LinearLayout.INVISIBLE);

	}
	
	@Override	
	protected void onRestart(){ //不是第一次调用onCreate时使用onRestart()进行初始化
		MojiLog.v(TAG,"onRestart");
		
		if(mInstalledSkinList != null){
			mInstalledSkinList.clear();
			mInstalledSkinList = null;
		}
		mInstalledSkinList = SkinUtil.getSkinDirList(this);
		
		if(mCDialogManager != null){
			mCDialogManager.CancelCurrentDialog();			
		}
		
		mSkinDetailAdapter.notifyDataSetChanged();
		
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MojiLog.v(TAG, " onKeyDown ");
		System.gc();
		//查看所有评论时按返回键，回到详情页
		if(mIsClickMore && keyCode == KeyEvent.KEYCODE_BACK){
			mIsClickMore = false;
			MojiLog.d(TAG, "mCommentShortCount=================" + mCommentShortCount);
			mSkinDetailAdapter.notifyDataSetChanged();
			mEmptylinearLayout.setVisibility(LinearLayout.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * This handler is created in a field initializer on the UI thread, so it runs there. All three
	 * kinds of worker thread post their results to it.
	 */
	Handler m_eventHandler = new Handler(){        //创建消息处理器对象        
		public void handleMessage(Message msg){//处理消息方法
			switch (msg.what) {
				case MSG_SKIN_DOWNLOAD_OK:
				{
					// For example, id 123 unpacks into the Moji directory + "skin123".
					String unzipPath = SkinUtil.getMojiDir() + "skin" + mSkinInfo.getId();
					if(mProgressDialog != null)
					{
					
						mProgressDialog.dismiss();
					}
					showDialog(MSG_PROGRESS_TYPE_INSTALL); //后面使用显示安装进度条取代当前的下载进度条
					// The install spinner replaces the download bar, and the unzip runs off the UI
					// thread.
					mZipFileThread = new ZipFileThread(mTempFilePath + mSkinInfo.getId() + ".zip", unzipPath);
					mZipFileThread.start(); //后面增加开启线程进行解压操作	
				}
				break;
			case MSG_SKIN_DOWNLOAD_FAIL:
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();				    			
				}
				
				// The dialog cannot be dismissed by back, and its only button closes the activity.
				new AlertDialog.Builder(SkinDetailActivity.this)
				.setCancelable(false)
				.setTitle(R.string.network_exception)
				.setMessage(R.string.network_exception_prompt)
				.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
				{
				
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
						
					}
				 }
				).show();
				
				break;
			case MSG_SKIN_DOWNLOAD_CANCEL:
				try
				{
					// The partial zip is deleted here because DownloadSkinThread skips its own
					// cleanup once cancelled.
					FileUtil.delFile(mZipFilePath);
					if(mHttpClient != null)
					{
						mHttpClient.getConnectionManager().shutdown();
					}
					if(mDownloadSkinThread != null)
					{
						mDownloadSkinThread.interrupt();
					}
					if(mProgressDialog != null)
					{
						mProgressDialog.dismiss();
						
					}

				}catch(Exception e)
				{
					MojiLog.e(TAG, "MSG_SKIN_DOWNLOAD_CANCEL Exception ", e);
				}
				new AlertDialog.Builder(SkinDetailActivity.this)
				.setCancelable(false)
				.setTitle(R.string.network_download_cancle)
				.setMessage(R.string.network_cancle_prompt)
				.setCancelable(false)
				.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
				{
					@Override 
					public void onClick(DialogInterface dialog, int which) 
					{
						SkinDetailActivity.this.finish();
					}		    	   
				}).show();
				break;			   
			case MSG_SKIN_DOWNLOAD_PROGRESS_CHANGE:
			{
				// arg2 is non-zero only from onProgressStarted, where it carries the size in KB
				// that becomes the maximum. For example, a start message of 512 sets max 512, and
				// a later arg1 of 128 fills a quarter of the bar.
				if(msg.arg2 != 0)
				{
					mProgressDialog.setMax(msg.arg2);
				}			
				mProgressDialog.setProgress(msg.arg1);
				break;
			}
			case MSG_IMAGE_DOWNLOAD_OK:	
				//和更新UI有关的内容一定要放到handleMessage内
				if((mListView != null) && (emptylinearLayout != null)){
					try{
						mListView.removeFooterView(emptylinearLayout);
					}catch(Exception e){
					}
				}
				// The picture is decoded from the saved file and appended to the description row's
				// container. Its width is 90% of the screen, and its height is 0.33 of that width.
				// On a 480 px wide screen this gives 432 × 142.
				if(msg.arg1 == SKIN4x1){
					
					ImageView skinImage = new ImageView(SkinDetailActivity.this);
					skinImage.setPadding(0,8,0,0);
					skinImage.setImageBitmap(BitmapFactory.decodeFile((String)msg.obj));
					
					mImageLinearLayout.addView(skinImage, new LinearLayout.LayoutParams((int)(mScreenWidth * 0.9f),(int)(mScreenWidth * 0.9f*0.33f)));
				}else if(msg.arg1 == SKIN4x2){
					ImageView skinImage = new ImageView(SkinDetailActivity.this);
					skinImage.setPadding(0,8,0,0);
					skinImage.setImageBitmap(BitmapFactory.decodeFile((String)msg.obj));
					
					// The 4x2 picture is twice as tall in proportion. On a 480 px screen it is 432
					// × 289.
					mImageLinearLayout.addView(skinImage, new LinearLayout.LayoutParams((int)(mScreenWidth * 0.9f), (int)(mScreenWidth * 0.9f*0.67f)));
				}		
				break;	
			case MSG_UNZIP_THREAD_UNZIP_CURRENT_FILE:
				// msg.obj is the target path of the entry being unpacked, taken before its name is
				// re-decoded.
				mProgressDialog.setMessage( getString(R.string.install_skin_package) + msg.obj);
				break;
			case MSG_UNZIP_THREAD_UNZIP_OK:
				mProgressDialog.dismiss();
				// CDialogManager shows the success dialog once the skin folder and its info file
				// are in place.
				mCDialogManager.skinUnzipOkDialog(R.string.install_skin_package_ok);
				break;
			case MSG_UNZIP_THREAD_UNZIP_FAIL:
				mProgressDialog.dismiss();
				mCDialogManager.ShowCloseActivityDialog(R.string.install_skin_fail);
				try{
					// msg.obj is the unzip folder, so a failed install removes whatever was
					// already unpacked.
					FileUtil.delFolder((String)msg.obj);
				}catch(Exception e){
					MojiLog.e(TAG, "MSG_UNZIP_THREAD_UNZIP_FAIL Exception ", e);
				}
				
				break;
			case MSG_GET_ALLCOMMENTS_OK:
				mSkinDetailAdapter.notifyDataSetChanged();
				// The adapter is attached only now, after the footer was added in onCreate.
				getListView().setAdapter(mSkinDetailAdapter);
				//移除列表尾部的视图
				if((mListView != null) && (emptylinearLayout != null)){
					try{
						mListView.removeFooterView(emptylinearLayout);
					}catch(Exception e){
					}
				}
				break;
			case MSG_GET_ALLCOMMENTS_FALSE:
				// The adapter is attached even when no comments are available, so the header and
				// description rows appear in the no-comment layout.
				getListView().setAdapter(mSkinDetailAdapter);
				break;
			case MSG_START_GET_MORECOMMENTS:
				// msg.obj is the comment thread's handler. The first page is requested right away,
				// so no request is sent before that handler exists.
				mCommentHandler = (Handler)msg.obj;
				mCommentHandler.sendMessage(mCommentHandler.obtainMessage(MSG_GET_ALLCOMMENTS));
				break;
			case MSG_GET_MORECOMMENTS_OK:
				mSkinDetailAdapter.notifyDataSetChanged();
				break;
			case MSG_GET_MORECOMMENTS_FALSE:
				//去除footer View
				if((mListView != null) && (mEmptylinearLayout != null)){
					try{
						mListView.removeFooterView(mEmptylinearLayout);
					}catch(Exception e){
					}
				}
				
				mSkinDetailAdapter.notifyDataSetChanged();
				
				break;
			}
		}		
	};
	
	/**
	 *解压缩一个文件
	 * 
	 * @param  filePath 压缩文件
	 * @param  folderPath 解压缩的目标目录
	 */
	public boolean unzipFile(String filePath, String folderPath) {
		ZipFile zipFile = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(filePath);
			File destDir = new File(folderPath);
			if(!destDir.exists())
				destDir.mkdirs();

			zipFile = new ZipFile(file);
			Enumeration<?> entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				in = zipFile.getInputStream(entry);
				String str = folderPath + File.separator + entry.getName();
				Message tmpMsg = m_eventHandler.obtainMessage(MSG_UNZIP_THREAD_UNZIP_CURRENT_FILE);
				tmpMsg.obj = str;
				m_eventHandler.sendMessage(tmpMsg);
				
				
				// The path's characters are turned into ISO-8859-1 bytes, and those bytes are
				// decoded as GB2312. Characters outside ISO-8859-1 become '?' in the first step.
				str = new String(str.getBytes("8859_1"), "GB2312");
				File desFile = new File(str);
				// The check runs on the re-decoded path because that is the path files are written
				// to. An entry such as "../x" that resolves outside destDir aborts the whole
				// unzip.
				if (!isInsideDir(destDir, desFile)) {
					throw new IOException("Zip entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					in.close();
					desFile.mkdirs();
					continue;
				}
				if (!desFile.exists()) {
					mFileParentDir = desFile.getParentFile();// 获取其目录
					if (!mFileParentDir.exists()) {
						mFileParentDir.mkdirs();// 创建目录
					}
					desFile.createNewFile();
				}
				out = new FileOutputStream(desFile);

				byte[] buffer = new byte[8192];// 每次读8K字节
				int realLength = -1;// 每次实际读的字节数
				// read returns -1 at the end of the entry, which ends the copy loop.
				while ((realLength = in.read(buffer)) > 0) {
					out.write(buffer, 0, realLength);// 把大byte数组中realLength长度的值写入到输出流
				}
				out.close();
				in.close();
			}// end while

		} catch (Exception e) {
			MojiLog.e(TAG, "zipFile Exception ", e);
			return false;
		} finally {
			// On success, these are the last entry's streams, which are already closed, and
			// closing them again has no effect. On failure, this releases the entry that was being
			// copied.
			if(out != null)
			{
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					MojiLog.e(TAG, "zipFile IOException ", e);
				}
			}
			if(in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
					//ignoue
				}
			}
			if(zipFile != null)
			{
				try {
					zipFile.close();
				} catch (IOException e) {
					//ignoue
				}
			}
		}
		return true;
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The prefix ends in
	 * a separator, so a base of /sd/skin12 does not accept /sd/skin123/f.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
    /**
     * Unpacks the zip, copies the cached preview in as logo.jpg, and writes skininfo.txt, then
     * posts OK or FAIL with the unzip path. onDestroy sets mCancel so that nothing is posted to a
     * destroyed activity.
     */
    private class ZipFileThread extends Thread{
    	
    	ZipFileThread(String inFile, String inPath){ 
            super("ZipFileThread");
            mUnzipPath = inPath;
            mZipFile = inFile;
            mCancel = false;
    	}
    	
    	public void setCancel(){
        	mCancel = true;
        }
    	
    	public void run() {  
    		MojiLog.v(TAG, "ZipFileThread m_zipFile=" + mZipFile + "  m_unzipPath==" + mUnzipPath);
    		
    		if(unzipFile(mZipFile, mUnzipPath)){
    			
    			// The logo goes into the parent folder of the last file unzipFile created, which
    			// is not always mUnzipPath itself.
    			FileUtil.copyFile(SkinUtil.getImgCacheDir() + mSkinInfo.getId() + "preview.jpg", mFileParentDir.toString() + "/logo.jpg");

    			if(!mCancel){
    				// An info file that could not be written fails the install like a failed unzip.
    				boolean saved = saveSkinInfo(mSkinInfo, mUnzipPath + "/skininfo.txt");
    				Message tmpMsg = m_eventHandler.obtainMessage(saved ? MSG_UNZIP_THREAD_UNZIP_OK : MSG_UNZIP_THREAD_UNZIP_FAIL);
    				tmpMsg.obj = mUnzipPath;
	        		m_eventHandler.sendMessage(tmpMsg);	        		
        		}
    			
    		}else{
    			// Failure is reported only when not cancelled, and MSG_UNZIP_THREAD_UNZIP_FAIL
    			// deletes the partial folder.
    			if(!mCancel){
	    			Message tmpMsg = m_eventHandler.obtainMessage(MSG_UNZIP_THREAD_UNZIP_FAIL);
	        		tmpMsg.obj = mUnzipPath;
	        		m_eventHandler.sendMessage(tmpMsg);   			
    			}
    		}
    		
    	}
    	
    	/**
    	 * Writes six lines in a fixed order: id, the no_value string, publish time, size, the 4x1
    	 * picture path or "no_4x1img", and the 4x2 picture path or "no_4x2img". A null id, time or
    	 * size makes write throw, which returns false and fails the install.
    	 */
    	private boolean saveSkinInfo(SkinSDInfo skinInfo, String filePath) {
	    	FileWriter fw = null;
	    	BufferedWriter bw = null;
	    	try{
	    		fw = new FileWriter(filePath);
	    		bw = new BufferedWriter(fw);
	    		
	    		bw.write(skinInfo.getId());
	    		bw.newLine(); 
	    		
	    		bw.write(getString(R.string.no_value));
	    		bw.newLine();
	    		
	    		bw.write(skinInfo.getPublishTime());
	    		bw.newLine();
	    		
	    		bw.write(skinInfo.getSkinSize());
	    		bw.newLine();
	    		
	    		if(skinInfo.getSkinIcon4x1path() == null){
	    			bw.write("no_4x1img");
	    			bw.newLine();
	    		}else{
	    			bw.write(skinInfo.getSkinIcon4x1path());
	    			bw.newLine();
	    		}
	    		
	    		if(skinInfo.getSkinIcon4x2path() == null){
	    			bw.write("no_4x2img");
	    			bw.newLine();
	    		}else{
	    			bw.write(skinInfo.getSkinIcon4x2path());
	    			bw.newLine();
	    		}
	    		fw.flush();
	    		// bw.flush pushes the buffered lines into fw before fw is closed. Without that
	    		// flush, the text would be lost.
	    		bw.flush();
	    		fw.close();
	    		bw.close();
	    	}catch(Exception e){
	    		MojiLog.e(TAG, "ZipFileThread saveSkinInfo file write Exception ", e);
	    		return false;
	    	}
	    	return true;
    	}    	
    	
    	private String mUnzipPath;
    	private String mZipFile;
    	private boolean mCancel;
    }
    
	
    /**
     * Downloads the skin zip to mZipFilePath and forwards progress to the bar. The result is
     * posted as OK or FAIL only if the user has not cancelled, because a cancel is already handled
     * by MSG_SKIN_DOWNLOAD_CANCEL.
     */
    private class DownloadSkinThread extends Thread{
    	private boolean cancelDownload = false;
    	DownloadSkinThread(){
    		super("DownloadSkinThread");
    	}
    	
    	public void setCancel(){
    		cancelDownload = true;
    	}
    	
		@Override
		public void run() {
			// The path carries the skin id, and the host is passed separately to
			// SkinUtil.download.
			String downloadUrl = "/skin/SkinDownload?SkinID=" + mSkinInfo.getId();
			
			
			if(SkinUtil.download(SkinDetailActivity.this, "c.skinhost.example", downloadUrl, mZipFilePath,
			new SkinUtil.DownloadProgressListener() {
					@Override
					public void onProgressStarted(int downloadSizeKB) {
						Message tmpMsg = m_eventHandler.obtainMessage(MSG_SKIN_DOWNLOAD_PROGRESS_CHANGE);
						tmpMsg.arg1 = 0;//progress
						tmpMsg.arg2 = downloadSizeKB;//lengthKB
						m_eventHandler.sendMessage(tmpMsg);							
					}	
					@Override
					public void onProgressChanged(int progress) {
						Message tmpMsg = m_eventHandler.obtainMessage(MSG_SKIN_DOWNLOAD_PROGRESS_CHANGE);
						tmpMsg.arg1 = progress;
						tmpMsg.arg2 = 0;
						m_eventHandler.sendMessage(tmpMsg);								
					}	    	
				}
			)){
				//用户已取消了下载的情况不处理
				if(cancelDownload == false){
					Message tmpMsg = m_eventHandler.obtainMessage(MSG_SKIN_DOWNLOAD_OK);
			        m_eventHandler.sendMessage(tmpMsg);						
				}
			}else{
				//用户已取消了下载的情况下不处理
				if(cancelDownload == false){
					// On failure, the partial file is deleted before the failure dialog is
					// requested.
					FileUtil.delFile(mZipFilePath);
                    Message tmpMsg = m_eventHandler.obtainMessage(MSG_SKIN_DOWNLOAD_FAIL);
			        m_eventHandler.sendMessage(tmpMsg);					
				}				
			}			
		}
    }
    
    /**
     * Downloads one preview picture to its cache path and posts the path with its SKIN4x1 or
     * SKIN4x2 tag. A failed download posts nothing. Because the thread field stays set,
     * getSkinImage does not start it again.
     */
    private class DownloadImageThread extends Thread{
    	
		private String mSavePath;
		private String mUrl;
		private Context mContext;
		private int mWhichImage;
		private boolean cancelDownload;
		
		DownloadImageThread(String url, String savePath, Context context, int whichImage){
			super("DownloadImageThread");
			mWhichImage = whichImage;
			mUrl = url;
			mSavePath = savePath;
			mContext = context;
			cancelDownload = false;
		}
		
		public void setCancel(){
			cancelDownload = true;
		}
		
		@Override
		public void run() {
			if(SkinUtil.download(mContext, "c.skinhost.example", mUrl, mSavePath)){
				if(cancelDownload == false){//当前线程没有被取消，才显示图片
					Message tmpMsg = m_eventHandler.obtainMessage(MSG_IMAGE_DOWNLOAD_OK);
					tmpMsg.obj = mSavePath;
				    tmpMsg.arg1 = mWhichImage;
					m_eventHandler.sendMessage(tmpMsg);					
				}
			}
		}
    }
    
    /**
     * One listener serves both buttons, and the view id chooses the action.
     */
    private class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			switch(v.getId()){
				
				case R.id.skinDownload:
					String downloadUrl = mSkinInfo.getSkinApkAddress();
					// The direct download is used when there is no store address or the store is
					// unavailable. The button is disabled first so that a second tap cannot start
					// another thread.
					if(downloadUrl == null || downloadUrl.equals("") || 
							(Util.isAndroidMarketAvailable(SkinDetailActivity.this) == false)){
						v.setEnabled(false);
					    showDialog(MSG_PROGRESS_TYPE_DOWNLOAD);
				        mDownloadSkinThread = new DownloadSkinThread();
				        mDownloadSkinThread.start();
					}else{
						showDialog(MSG_SELECTION_DOWNLOAD_METHOD);				
					}					 
					break;
				
				case R.id.Button_More:
				//点击查看更多评论，滚动到底部时加载下一页评论
					mIsClickMore = true;
					mEmptylinearLayout.setVisibility(LinearLayout.VISIBLE);
					if(mHasCommentsInfo){
						getListView().removeAllViewsInLayout();
						// This listener stays attached after back is pressed, so its guard depends
						// on mIsClickMore being false in the short view.
						mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// When the last row is visible, the next page is requested: the
								// ten comments after those already loaded.
								// mIsLoadNewSkin blocks repeat requests until the comment thread
								// clears it, and noData stops paging for good.
								if(firstVisibleItem+visibleItemCount >=totalItemCount){
						    		if(mCommentHandler != null && mIsClickMore == true && !mIsLoadNewSkin && noData == false){
						    			// For example, with 13 comments loaded this requests
						    			// From=14 and To=23.
						    			mFrom = String.valueOf(mCommentTotalCount + 1);
						    			mTo = String.valueOf(mCommentTotalCount + 10);
						    			mCommentHandler.sendMessage(mCommentHandler.obtainMessage(MSG_GET_MORECOMMENTS));
										mIsLoadNewSkin = true;
						    		}
						    	}
							}
			        		
			        	});
						mSkinDetailAdapter.notifyDataSetChanged();
					}
					break;
				}			
			}
	 }
    
    
    
	 
	 /**
	  * The constructor sets the cached picture paths as File objects, which getSkinImage checks
	  * for existence each time the description row is built.
	  */
	 private class SkinDetailAdapter extends BaseAdapter { 
	    	public SkinDetailAdapter(){     		
	    		mSkinFile4x1 = new File(mSavePath4X1);
	    		mSkinFile4x2 = new File(mSavePath4X2);
	    		
	    	}
	    	/**
	    	 * In the short view with 7 comments, there are 3+4 = 7 rows: header, comment title, 3
	    	 * comments, more button and description. With 2 comments there are 2+3 = 5 rows,
	    	 * because no more button is shown. Without comments there are 3 rows. The full view
	    	 * has a title plus one row per comment.
	    	 */
	    	public int getCount(){
	    		int returnCount = 3;
	    		if(mHasCommentsInfo && !mIsClickMore){//显示部分评论
	    			if(mCommentTotalCount > 3){
	    				returnCount = mCommentShortCount + 4;
	    			}
	    			else{
	    				returnCount = mCommentShortCount + 3;
	    			}
	    		}else if(!mHasCommentsInfo && !mIsClickMore){//没有评论
	    			returnCount = 3;
	    		}else if(mIsClickMore){//查看所有评论
	    			returnCount = mCommentTotalCount + 1;
	    		}
    		
	    		return returnCount;
	    	}
	    	/**
	    	 * The position itself serves as the item and the id, since rows are built from shared
	    	 * fields rather than from items.
	    	 */
	    	public Object getItem(int pos){
	    		return pos;
	    	}
	    	public long getItemId(int pos){
	    		return pos;
	    	}
	    	
	    	/**
	    	 * A fresh row is inflated on every call and convertView is never reused. The row type
	    	 * follows the position and the current mode.
	    	 */
	    	public View getView(int pos,View convertView,ViewGroup parent){
	    		LinearLayout linearLayout = null;
	    		ButtonListener tempButtonListener = new ButtonListener();
	    		//头布局
	    		if(mHasCommentsInfo && !mIsClickMore){//显示部分评论
	    			if(pos == 0){
			    		linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item0, null);
			    		TextView skinAuthor = (TextView)linearLayout.findViewById(R.id.skinAuthror);
			    		TextView skinName = (TextView)linearLayout.findViewById(R.id.skinName);
				    	TextView skinPublishTime = (TextView)linearLayout.findViewById(R.id.skinPublishTime);
				    	TextView skinSize = (TextView)linearLayout.findViewById(R.id.skinSize);
				    	RatingBar skinRatingBar = (RatingBar)linearLayout.findViewById(R.id.skinRating);
				    	ImageView skinLogo = (ImageView)linearLayout.findViewById(R.id.skinLogo);
				    	Button skinDownload = (Button)linearLayout.findViewById(R.id.skinDownload);
				    	// Empty fields leave the layout's own text. The rating string is parsed as
				    	// a float unless too few comments exist.
				    	if(!mSkinInfo.getName().equals("")){
				    		skinName.setText(mSkinInfo.getName() + "(" + getString(R.string.skin_old) + mSkinInfo.getSkinEnginVersion() + ")");
				    	}
				    	if(!mSkinInfo.getAuthor().equals("")){
				    		skinAuthor.setText(getResources().getString(R.string.skin_author) + mSkinInfo.getAuthor());
				    	}
				    	if(noEnoughComments){
				    		skinRatingBar.setRating(0);
				    	}
				    	else{
				    		skinRatingBar.setRating(Float.valueOf(mSkinInfo.getRating()));
				    	}				    	
				    	if(!mSkinInfo.getPublishTime().equals("")){
				    		skinPublishTime.setText(getResources().getString(R.string.skin_release)+ mSkinInfo.getPublishTime());
				    	}
				    	if(!mSkinInfo.getSkinSize().equals("")){
				    		skinSize.setText(getResources().getString(R.string.skin_size) + mSkinInfo.getSkinSize());
				    	}
				    	// The button is 24% of the screen width and 8% of its height, so a 480 ×
				    	// 800 screen gives 115 × 64.
				    	skinDownload.setWidth((int)(0.24 * mScreenWidth));
				    	skinDownload.setHeight((int)(0.08 * mScreenHeight));
				    	ViewGroup.LayoutParams lp = skinLogo.getLayoutParams();
				    	// The logo is a square 40% of the screen width, which is 192 px on a 480
				    	// px screen.
				    	lp.width = (int)(mScreenWidth * 0.4f);
				    	lp.height = (int)(mScreenWidth * 0.4f);
				    	skinLogo.setLayoutParams(lp);
				    	skinLogo.setImageURI(Uri.parse(SkinUtil.getImgCacheDir() + mSkinInfo.getId() + "preview.jpg"));
				    	
				    	// A skin that is already installed gets a disabled button with the
				    	// installed label, so it cannot be downloaded again.
				    	if(SkinUtil.existsSkin(SkinDetailActivity.this, mSkinInfo.getId(), mInstalledSkinList)){
				    		skinDownload.setEnabled(false);
				    		skinDownload.setTextColor(Color.WHITE);
				    		skinDownload.setText(R.string.installed_skin);
				    	}
				    	skinDownload.setOnClickListener(tempButtonListener);
			    		
	    			}
	    			
					//获取评论部分布局
					else if(pos == 1){
						
						linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item1, null);
						
					}else if((pos > 1) && (pos <= mCommentShortCount + 1)){
						
						linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item2, null);
						TextView itemUserID = (TextView)linearLayout.findViewById(R.id.TextView_UserID);
						final RatingBar itemRating = (RatingBar)linearLayout.findViewById(R.id.RatingBar);
				    	TextView itemCommentDate = (TextView)linearLayout.findViewById(R.id.TextView_CommentDate);
				    	TextView itemComments = (TextView)linearLayout.findViewById(R.id.TextView_AllComment);
				    	
				    	itemUserID.setText(getResources().getString(R.string.skin_moyou) + mCommentsInfo.get(pos -2).getUserId());
				    	String tmpRating = mCommentsInfo.get(pos - 2).getRating();
				    	// A null or empty rating (a comment without a score) leaves the bar at its layout default.
				    	if(tmpRating != null && !tmpRating.equals("")){
				    		itemRating.setRating(Float.parseFloat(tmpRating));
				    	}
				    	itemCommentDate.setText(mCommentsInfo.get(pos - 2).getPublishTime());
				    	itemComments.setText(mCommentsInfo.get(pos - 2).getComments());
						
					}
					
					else if((mCommentTotalCount > 3) && (pos == (mCommentShortCount + 2))){
						
						linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item3, null);
						Button skinCommentMore = (Button)linearLayout.findViewById(R.id.Button_More);
						skinCommentMore.setWidth((int)(0.24*mScreenWidth));
						skinCommentMore.setHeight((int)(0.08 * mScreenHeight));
						skinCommentMore.setOnClickListener(tempButtonListener);
					}
					else{
						// This is the last row. Building it calls getSkinImage, which refills the
						// picture container it has just found.
						linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item4, null);
						TextView skinDescribe = (TextView)linearLayout.findViewById(R.id.tv_describe);
				    	mImageLinearLayout = (LinearLayout)linearLayout.findViewById(R.id.LinearLayoutImage);
				    	skinDescribe.setText(mSkinInfo.getSkinDetailInfo());
				    	getSkinImage();
					}
					
	    		}else if(!mHasCommentsInfo && !mIsClickMore){//没有评论
	    			if(pos == 0){
			    		linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item0, null);
			    		TextView skinAuthor = (TextView)linearLayout.findViewById(R.id.skinAuthror);
			    		TextView skinName = (TextView)linearLayout.findViewById(R.id.skinName);
				    	TextView skinPublishTime = (TextView)linearLayout.findViewById(R.id.skinPublishTime);
				    	TextView skinSize = (TextView)linearLayout.findViewById(R.id.skinSize);
				    	RatingBar skinRatingBar = (RatingBar)linearLayout.findViewById(R.id.skinRating);
				    	ImageView skinLogo = (ImageView)linearLayout.findViewById(R.id.skinLogo);
				    	Button skinDownload = (Button)linearLayout.findViewById(R.id.skinDownload);
				    	// Unlike the branch with comments, this one writes every field without
				    	// checking it for empty strings.
				    	skinAuthor.setText(getResources().getString(R.string.skin_author) + mSkinInfo.getAuthor().toString());
				    	skinName.setText(mSkinInfo.getName() + "(" + getString(R.string.skin_old) + mSkinInfo.getSkinEnginVersion() + ")");
				    	
				    	if(noEnoughComments){
				    		skinRatingBar.setRating(0);
				    	}
				    	else{
				    		skinRatingBar.setRating(Float.valueOf(mSkinInfo.getRating()));
				    	}				    	
				    	skinPublishTime.setText(getResources().getString(R.string.skin_release)+ mSkinInfo.getPublishTime());
				    	skinSize.setText(getResources().getString(R.string.skin_size) + mSkinInfo.getSkinSize().toString());
				    	skinDownload.setWidth((int)(0.24 * mScreenWidth));
				    	skinDownload.setHeight((int)(0.08 * mScreenHeight));
				    	ViewGroup.LayoutParams lp = skinLogo.getLayoutParams();
				    	lp.width = (int)(mScreenWidth * 0.4f);
				    	lp.height = (int)(mScreenWidth * 0.4f);
				    	skinLogo.setLayoutParams(lp);
				    	skinLogo.setImageURI(Uri.parse(SkinUtil.getImgCacheDir() + mSkinInfo.getId() + "preview.jpg"));
				    	
				    	if(SkinUtil.existsSkin(SkinDetailActivity.this, mSkinInfo.getId(), mInstalledSkinList)){
				    		skinDownload.setEnabled(false);
				    		skinDownload.setTextColor(Color.WHITE);
				    		skinDownload.setText(R.string.installed_skin);
				    	}
				    	skinDownload.setOnClickListener(tempButtonListener);
			    		
			    	}
					
					//获取评论部分布局
					else if(pos == 1){
						
						// Row 1 shows the "not enough comments" text instead of the comment title.
						linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item1, null);
						TextView skinComment = (TextView)linearLayout.findViewById(R.id.tv_comment);
						skinComment.setText(R.string.no_enough_comments);						
						
					}		
					
					else{
						linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item4, null);
						TextView skinDescribe = (TextView)linearLayout.findViewById(R.id.tv_describe);
						skinDescribe.setText(mSkinInfo.getSkinDetailInfo());						
				    	mImageLinearLayout = (LinearLayout)linearLayout.findViewById(R.id.LinearLayoutImage);
				    	getSkinImage();						
					}
			
	    		}else{//查看所有评论
	    			if(mIsClickMore){
	    				if(pos == 0){
			    			// In the full view, row 0 is the title and row pos shows comment pos −
			    			// 1.
			    			linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item1, null);
			    			TextView skinComment = (TextView)linearLayout.findViewById(R.id.tv_comment);
			    			skinComment.setText(R.string.skin_comment_more);
						}else if(pos > 0){
				    		linearLayout = (LinearLayout)mLayoutInflater.inflate(R.layout.detail_skin_item2, null);
				    		TextView itemUserID = (TextView)linearLayout.findViewById(R.id.TextView_UserID);
				    		RatingBar itemRating = (RatingBar)linearLayout.findViewById(R.id.RatingBar);
					    	TextView itemCommentDate = (TextView)linearLayout.findViewById(R.id.TextView_CommentDate);
					    	TextView itemComments = (TextView)linearLayout.findViewById(R.id.TextView_AllComment);
					    	itemUserID.setText(getResources().getString(R.string.skin_moyou) + mCommentsInfo.get(pos - 1).getUserId());
					    	String tmpRating = mCommentsInfo.get(pos - 1).getRating();
					    	if(tmpRating != null && !tmpRating.equals("")){
					    		itemRating.setRating(Float.valueOf(tmpRating));
					    	}
					    	MojiLog.d(TAG, "position =   "+pos);
					    	itemCommentDate.setText(mCommentsInfo.get(pos - 1).getPublishTime());
					    	itemComments.setText(mCommentsInfo.get(pos - 1).getComments());					    						
						}
	    			}
	    		}    		    		
		    	return linearLayout;
	    	}

		}
	 
	
	 /**
	  * Owns a Looper so that the network requests run off the UI thread, one after another, in the
	  * order the UI sends them. cancelDownload is set by onDestroy, and after that a finished
	  * request closes the activity instead of posting a result.
	  */
	 private class GetCommentsThread extends Thread{
		 	private Handler handler;
		 	String mGetAllCommentsUrl;
		 	String mGetMoreCommentsUrl;
			boolean isGetComments;
			boolean cancelDownload;
			
			public GetCommentsThread(Handler mainHandler){
				super("GetCommentsThread"); //线程命名
				handler = mainHandler;
				cancelDownload = false;
				
			}
			//设置取消
			public void setCancel(){
				cancelDownload = true;
			}
			
			public void run(){
				// A Handler created on this thread needs the Looper prepared first, and the
				// handler constructor throws without one.
				Looper.prepare();
				
				Handler commentHandler = new Handler(){//创建一个Handler实例，并重写handleMessage()方法
					public void handleMessage(Message msg){
						super.handleMessage(msg);
						switch(msg.what){
						case MSG_GET_ALLCOMMENTS:
							mGetAllCommentsUrl = "/skin/SkinComment?Platform=1&Version=" + Gl.getVersion() 
							                     + "&UserID=" + Gl.getRegCode() 
							                     + "&SkinID=" + mSkinInfo.getId();
							isGetComments = getComments(mGetAllCommentsUrl);
							if(isGetComments){
								if(cancelDownload == false){
									mHasCommentsInfo = true;
									Message tmpMsg = m_eventHandler.obtainMessage(MSG_GET_ALLCOMMENTS_OK);
									m_eventHandler.sendMessage(tmpMsg);	
								}else{
									// This calls finish on the enclosing activity.
									finish();
								}	
							}else{
								if(cancelDownload == false){
									mHasCommentsInfo = false;
									Message tmpMsg = m_eventHandler.obtainMessage(MSG_GET_ALLCOMMENTS_FALSE);
									m_eventHandler.sendMessage(tmpMsg);	
								}else{
									finish();
								}
							}
							break;
						case MSG_GET_MORECOMMENTS:
							mGetMoreCommentsUrl = "/skin/SkinComment?Platform=1&Version=" + Gl.getVersion()
									+ "&UserID=" + Gl.getRegCode()
									+ "&SkinID=" + mSkinInfo.getId()
									+ "&From=" + mFrom
									+ "&To=" + mTo;
							isGetComments = getComments(mGetMoreCommentsUrl);
							if(isGetComments){
								if(cancelDownload == false){
									mHasCommentsInfo = true;
									Message tmpMsg = m_eventHandler.obtainMessage(MSG_GET_MORECOMMENTS_OK);
									m_eventHandler.sendMessage(tmpMsg);	
								}else{
									finish();
								}
							}else{
								if(cancelDownload == false){
									// A failed page keeps mHasCommentsInfo true, so the full list
									// that is already loaded stays in place.
									mHasCommentsInfo = true;
									Message tmpMsg = m_eventHandler.obtainMessage(MSG_GET_MORECOMMENTS_FALSE);
									m_eventHandler.sendMessage(tmpMsg);	
								}else{
									finish();
								}
							}
							break;
						}
						// The flag is cleared after every request, whether it succeeded or failed,
						// which lets onScroll request the next page.
						mIsLoadNewSkin = false;
						
						}			
				};
				
				// The loop starts only while no comment handler is registered yet. It keeps this
				// thread alive to serve later page requests until onDestroy quits it.
				if(mCommentHandler == null){
					handler.sendMessage(handler.obtainMessage(MSG_START_GET_MORECOMMENTS,commentHandler));
					Looper.loop();					
				}
			}
	 }
	
	 /**
	  * Runs on the comment thread. It fetches the raw text and parses it, then blocks on apply.get
	  * until the UI thread has applied the page. A null response or any exception, including one
	  * thrown inside applyComments, returns false.
	  */
	 private boolean getComments(String getCommentsUrl){
		 	noData = false;
		 	String str;
		 		
			try{		
				str = MjServerApiImpl.getInstance().getComments(getCommentsUrl);
				
				if(str != null)
				{
					final List<SkinSDInfo> myList = SkinPullParser.getInstance().getSkinCommentsInfo(str);	
					
					// The list and the counts the adapter reads change on the UI thread, followed by
					// a notify, so the list never finds them changed between two layouts.
					FutureTask<Boolean> apply = new FutureTask<Boolean>(new Callable<Boolean>(){
						public Boolean call() throws Exception{
							boolean ok = applyComments(myList);
							mSkinDetailAdapter.notifyDataSetChanged();
							return ok;
						}
					});
					m_eventHandler.post(apply);
					return apply.get();
				}
				else
				{
					return false;
				}
								
			}catch(Exception e){
				MojiLog.e(TAG, "getComments Exception ", e);
			}
			return false;
				
	 }

	 /**
	  * Runs on the UI thread. For example, with mCommentsNum "25" and a first page of 10 plain
	  * comments, the total becomes 10, the short count 3, and the method returns true. With
	  * mCommentsNum "5", the comments are still stored but noData makes it return false, so the
	  * no-comment layout is used.
	  */
	 private boolean applyComments(List<SkinSDInfo> myList) throws Exception{
			if(Integer.valueOf(mCommentsNum) < 10){//评论条数少于10的情况，显示获取失败
									
				noEnoughComments = true;
				noData = true;
			}else{
				
				noEnoughComments = false;
			}
			//获取失败
			if((myList != null) && (myList.get(0).getStatusNum() != null)){		
				
				if(MojiLog.isDevelopMode()){
					MojiLog.d(TAG, "getComments(),num: " + myList.get(0).getStatusNum() + 
							"content: " + myList.get(0).getStatusMsg());
				}
									
				noData = true;
				
			}else{
				// Later pages are appended in order. The first page becomes the list itself.
				if(mCommentsInfo != null){
					for(int i = 0; i < myList.size(); i++){
						mCommentsInfo.add(myList.get(i));
					}	
				}else {
					mCommentsInfo = myList;
				}
				
			}						
			if(mCommentsInfo != null){
				MojiLog.d(TAG, "mCommentsInfom.size =======" + mCommentsInfo.size());
				mCommentTotalCount = mCommentsInfo.size();
				mCommentShortCount = mCommentTotalCount;
				if(mCommentTotalCount != 0){						
				    if(mCommentTotalCount > 3){
				    	mCommentShortCount = 3;
				    }
				    if(noData){
				    	return false;
				    }
				    else{
				    	return true;
				    }				
				}else{						
					return false;						
				}					
			}else {
				return false;
			}
	 }

	 private void getSkinImage(){
			// Pictures still queued for an earlier build of the row would land in this build's
			// container beside its own, so they are dropped; this build queues each picture again.
			m_eventHandler.removeMessages(MSG_IMAGE_DOWNLOAD_OK);
			// A picture that is already cached is shown at once. Otherwise its download thread is
			// started, at most once per activity.
			if(mSkinFile4x1 != null && mSkinFile4x1.exists()){//如果已经存在，则直接显示		
				Message tmpMsg = m_eventHandler.obtainMessage(MSG_IMAGE_DOWNLOAD_OK);
				tmpMsg.obj = mSavePath4X1;
				tmpMsg.arg1 = SKIN4x1;
			    m_eventHandler.sendMessage(tmpMsg);	
			}else{
				if(mDownloadImageThread4x1 == null){
					String imgPath4x1 = mSkinInfo.getSkinIcon4x1path();
					// A skin without a path for this picture shows no 4x1 picture.
					if( imgPath4x1 != null){
						// For example, a path "/a/b.jpg" is requested as "/download/skin/a/b.jpg".
						String imgURL = "/download/skin" + imgPath4x1;						
						mDownloadImageThread4x1 = new DownloadImageThread(imgURL, mSavePath4X1, SkinDetailActivity.this, SKIN4x1);
						mDownloadImageThread4x1.start();
					}
				}
			}	
			
			if(mSkinFile4x2 != null && mSkinFile4x2.exists()){//如果已经存在，则直接显示
				Message tmpMsg = m_eventHandler.obtainMessage(MSG_IMAGE_DOWNLOAD_OK);
				tmpMsg.obj = mSavePath4X2;		
				tmpMsg.arg1 = SKIN4x2;
				m_eventHandler.sendMessage(tmpMsg);
			}else{
				if(mDownloadImageThread4x2 == null){	
					String imgPath4x2 = mSkinInfo.getSkinIcon4x2path();
					if( imgPath4x2 != null){
						String imgURL = "/download/skin" + imgPath4x2;
						mDownloadImageThread4x2 = new DownloadImageThread(imgURL, mSavePath4X2, SkinDetailActivity.this, SKIN4x2);
						mDownloadImageThread4x2.start();
					}					
				}
			}
	 }
   
	 
	 @Override     
	 protected void onDestroy(){
		    		   
		 if(mZipFileThread != null){
	    	   if(mHttpClient != null){
	    		   mHttpClient.getConnectionManager().shutdown();
	    	   }
	    	   mZipFileThread.setCancel();
	    	   
	    	   mZipFileThread.interrupt();
	     }
		
	     if(mDownloadImageThread4x1 != null){
	    	   if(mHttpClient != null){
	    		   mHttpClient.getConnectionManager().shutdown();
	    	   }
	    	   mDownloadImageThread4x1.setCancel();
               
	    	   mDownloadImageThread4x1.interrupt();
	     }
	     
	     if(mDownloadImageThread4x2 != null){
	    	   if(mHttpClient != null){
	    		   mHttpClient.getConnectionManager().shutdown();
	    	   }
	    	   mDownloadImageThread4x2.setCancel();
	    	   
	    	   mDownloadImageThread4x2.interrupt();
	     }
	     
	     if(mGetCommentsThread != null){
	    	   if(mHttpClient != null){
	    		   mHttpClient.getConnectionManager().shutdown();
	    	   }
	    	   mGetCommentsThread.setCancel();

	    	   mGetCommentsThread.interrupt();	    	   
	    	   // An interrupt does not end Looper.loop; quitting the looper lets the thread end.
	    	   if(mCommentHandler != null){
	    		   mCommentHandler.getLooper().quit();
	    	   }
	     }
	   
	     super.onDestroy();     
	 } 
}
