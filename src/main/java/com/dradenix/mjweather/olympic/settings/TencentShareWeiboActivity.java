/*
 * Shows a Tencent Weibo share screen for text passed in the launching intent, optionally with a
 * screenshot, and posts it using the OAuth credentials from the same intent. onCreate lays out the
 * views and starts a background user-info request. Its reply fills the read-only name field and,
 * when the "status" extra begins with "0", stores the account and tokens. The share button starts
 * TencentShareTask, which posts text alone or text plus the screenshot file depending on
 * isNeedShareImage, reports the outcome in a toast and closes the screen. Both background tasks
 * write mResponse, and checkShareType sets the flag and bitmaps that the share task and onDestroy
 * later read.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.ShareMicroBlogUtil;
import com.dradenix.mjweather.olympic.util.UiUtil;
import com.dradenix.mjweather.olympic.util.db.ShareOAuthShareSqliteManager;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;

public class TencentShareWeiboActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TencentShareWeiboActivity";

    private TAPI mTencentTapi ;
    private OAuthV1 mTencentOAuth;
    private UserAPI mTencentUserApi;
    
    private EditText mEditUserName;
    private Button mButtonShare;
    private Button mButtonClose;
    private ImageView imageThumbnail;
    
    private ShareOAuthShareSqliteManager mOAuthShareSqliteManager;
    private String mUserName;
    private String mShareContents;
    private String mResponse ;
    private ProgressDialog mProgressDialog ;
    private CheckBox shareImageCheckBox;
    private Bitmap mSharePicBitmap;
    private Bitmap mScaledBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MojiLog.v(TAG, "onCreate");
        setContentView(R.layout.tencent_blog_share_layout);
        initViews();
        //开始接收OAuth解密信息
        mTencentOAuth = (OAuthV1) getIntent().getExtras().getSerializable("oauth");
        
        //初始化UserAPI ，调用info接口
        mTencentUserApi = new UserAPI("1.0");
        mOAuthShareSqliteManager = new ShareOAuthShareSqliteManager(this);
        final Bundle bundle = getIntent().getExtras();
        // Raw share text; it is passed through ShareMicroBlogUtil.replaceStringForTencent only at
        // posting time.
        mShareContents = bundle.getString("contents");
        
        // The user-info request runs off the UI thread. If it fails, mUserName stays null and the
        // name field is left empty.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // 获取腾讯微博用户昵称
                    mResponse = mTencentUserApi.info(mTencentOAuth, "json");
                    // The nickname is read from the "name" key inside the reply's "data" object.
                    mUserName = ShareMicroBlogUtil.getStringFromJSON(mResponse, "data", "name");
                    mTencentUserApi.shutdownConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mEditUserName.setText(mUserName);
                // The name field is filled whatever the status, but the account and tokens are
                // saved only when the "status" extra begins with "0".
                if ("0".equals(bundle.getString("status").substring(0, 1))) {
                    // A null name is never saved, as an account or a token, so a failed info call
                    // adds nothing.
                    if (mUserName != null && !mOAuthShareSqliteManager.isRepeatRegister(mUserName, ShareOAuthShareActivity.ChannelType.CHANNEL_TENCENT.toString())) {
                        mOAuthShareSqliteManager.saveAccount(mUserName, "", ShareOAuthShareActivity.ChannelType.CHANNEL_TENCENT.toString(), true);
                    }
                    // The manager is closed here and not used again in this activity.
                    mOAuthShareSqliteManager.close();
                    if (mUserName != null) {
                        //得到授权令牌保存到sharepreference中以供下次免登录
                        Gl.saveTencentOauthToken(mUserName, mTencentOAuth.getOauthToken());
                        //得到授权令牌密钥保存到sharepreference中以供下次免登录
                        Gl.saveTencentOauthTokenSecret(mUserName, mTencentOAuth.getOauthTokenSecret());
                    }
                }
            }
        }.execute();
    }

    
    /**
     * initViews.
     */
    private void initViews() {
        TextView title = (TextView)findViewById(R.id.tencent_title);
        title.setText(R.string.COAuthShare_CHANNEL_TENCENT);
        mEditUserName = (EditText) findViewById(R.id.tencent_username);
        mButtonShare = (Button) findViewById(R.id.tencent_share);
        mButtonClose = (Button) findViewById(R.id.tencent_close);
        imageThumbnail = (ImageView) findViewById(R.id.tencent_imageThumbnail);
        
        // The field is display-only: it is filled from the info reply, not typed by the user.
        mEditUserName.setEnabled(false);
        mEditUserName.setTextColor(Color.GRAY);
        mButtonShare.setText(R.string.share);
        mButtonClose.setText(R.string.close);
        
        mButtonShare.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
        imageThumbnail.setOnClickListener(this);
        
        shareImageCheckBox = (CheckBox) findViewById(R.id.tencent_share_image) ;
        // The type is reset before it is read, so the checkbox starts checked only when the type
        // reads "1" after the reset.
        Gl.resetAutoShareType();
        shareImageCheckBox.setChecked(Gl.getAutoShareType().equals("1")) ;
        shareImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            checkShareType(isChecked) ;
	        }
        });
        shareImageCheckBox.setVisibility(View.VISIBLE);
        // The screenshot is captured and saved once while the screen is built, whatever state the
        // checkbox was given just above.
        checkShareType(true);
    }
    
    /**
     * setScreenShotToView.
     */
    private boolean isNeedShareImage = false;
    /**
     * Marks the screenshot for posting and shows a half-size copy; for example, a 720x1280 capture
     * becomes 360x640. The copy is made only while none exists yet, so later calls show the first
     * copy made.
     */
    private void setScreenShotToView() {
    	isNeedShareImage = true;
    	if (mSharePicBitmap != null && mScaledBitmap == null) {
    		mScaledBitmap = Bitmap.createScaledBitmap(mSharePicBitmap, mSharePicBitmap.getWidth()/2, mSharePicBitmap.getHeight()/2, true);
    	}
    	imageThumbnail.setImageBitmap(mScaledBitmap);
    }
    
    @Override
    protected void onDestroy() {
        MojiLog.d(TAG, "onDestroy");
        // Each bitmap is recycled only if it is still live, then dropped before the activity goes
        // away.
        if(mSharePicBitmap != null && !mSharePicBitmap.isRecycled()){
        	mSharePicBitmap.recycle();
        	mSharePicBitmap = null;
        }
        if(mScaledBitmap != null && !mScaledBitmap.isRecycled()){
        		mScaledBitmap.recycle();
        		mScaledBitmap = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(mButtonShare)) {
        		TencentShareTask shareTask = new TencentShareTask();
        		// execute() runs onPreExecute on this thread before returning, so mProgressDialog
        		// already exists when its message is set on the next line.
        		shareTask.execute();
		    	mProgressDialog.setMessage(getResources().getString(R.string.sharing));
		} else if (v.equals(mButtonClose)) {
		    finish();
        } else if (v == imageThumbnail) {
        		Intent intent = new Intent();
        		intent.setClass(this, ShareScreenShotActivity.class);
        		// This is the same file path that the share task posts when an image is included.
        		intent.putExtra("thumbnail_path", getFilesDir() + "/screen_shot_to_share.jpg") ;
        		startActivity(intent);
        }
    }
    
    private void checkShareType(boolean isChecked){
        if(isChecked) {
        		// Captures the city view, then tries to save it. Only a successful save turns
        		// image sharing on; on failure the flag is cleared, the thumbnail emptied and the
        		// user told.
        		mSharePicBitmap = ShareMicroBlogUtil.saveCityViewBitmap(this);
        		if(UiUtil.savePictureShot(mSharePicBitmap)){
        			setScreenShotToView();
        			shareImageCheckBox.setText(R.string.CNotFirstTimeLogin);
    			}else{
    				isNeedShareImage = false;
    				shareImageCheckBox.setText(R.string.CNotShareScreenShot);
    				imageThumbnail.setImageBitmap(null);
    				Toast.makeText(this, getResources().getString(R.string.save_picture_fail_msg), Toast.LENGTH_LONG).show();
    			}            
        } else {
            isNeedShareImage = false;
            shareImageCheckBox.setText(R.string.CNotShareScreenShot);
            imageThumbnail.setImageBitmap(null);
        }
    }
    
    /**
     * Posts the share text in the background, then reports the result and finishes the activity on
     * the UI thread.
     */
    private class TencentShareTask extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    		mProgressDialog = new ProgressDialog(TencentShareWeiboActivity.this);
            mProgressDialog.show();
    		super.onPreExecute();
    	}
    	@Override
		protected Void doInBackground(Void... params) {
	        //初始化TAPI，调用add接口
	        mTencentTapi = new TAPI("1.0");
	        try {
	    			if (isNeedShareImage) {
	    				//需要分享截屏图片则调用带图接口
	    				String picPath = Gl.Ct().getFilesDir().getPath() + "/screen_shot_to_share.jpg";
		            mResponse = mTencentTapi.addPic(mTencentOAuth, "json", ShareMicroBlogUtil.replaceStringForTencent(mShareContents) , "127.0.0.1", picPath);
	    			} else {
	    				//不需要分享截屏图片则调用纯文本接口
	    				mResponse = mTencentTapi.add(mTencentOAuth, "json", ShareMicroBlogUtil.replaceStringForTencent(mShareContents), "127.0.0.1");
	    			}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		// No reply: the user-info reply left here must not count as this post's.
	    		mResponse = null;
	    	}
	        return null;
	    }
    	@Override
	    protected void onPostExecute(Void result) {
		    mProgressDialog.dismiss();
		    // Reply codes: ret 0 counts as success; ret 4 together with errcode 14 gets its own
		    // message; any other combination shows the generic failure toast.
		    if(ShareMicroBlogUtil.getIntFromJSON(mResponse, "ret") == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.CShareSuccess), Toast.LENGTH_SHORT).show();
            } else if(ShareMicroBlogUtil.getIntFromJSON(mResponse, "ret") == 4 
                    && ShareMicroBlogUtil.getIntFromJSON(mResponse, "errcode") == 14) {
                    //长时间没登录，授权过期
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.TencentAuthFail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.CShareFail), Toast.LENGTH_SHORT).show();
            }
            mTencentTapi.shutdownConnection();
		    // The screen closes after every attempt, whether it succeeded or not.
		    TencentShareWeiboActivity.this.finish();
	    }
    }
}
