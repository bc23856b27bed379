/*
 * Lets the user bind a microblog account with a username and password, then share the text passed
 * in, optionally with a screenshot of the city view. onCreate reads the "status" extra to choose
 * bind mode (empty form, main button labelled save) or share mode (a stored account loaded by id,
 * button labelled share). The main button's label acts as the state: onClick reads it to start
 * AuthShareTask for validation or sharing, and that task's onPostExecute rewrites the label, the
 * error text and the checkbox from the returned code. Editing the credentials drops back to save
 * mode through afterTextChanged. The register button sends an SMS registration through
 * SMSRegisterWeiboTask after checking the SIM and airplane mode.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.mjweather.olympic.util.Util;
import com.dradenix.mjweather.olympic.util.db.ShareOAuthShareSqliteManager;
import com.dradenix.server.api.MjServerApiImpl;

import java.util.List;

/**
 * 类描述： 处理绑定和分享的Activity
 */
public class ShareOAuthShareActivity extends Activity implements TextWatcher, View.OnClickListener, View.OnKeyListener {

    private static final String TAG = "ShareOAuthShareActivity";

    // 错误码
    private static final int ERROR_SHARE_MICRO_BLOG_NETWORK = -1;

    private static final int ERROR_SHARE_SINA_MICRO_BLOG_OAUTH = -2;

    private static final int ERROR_SHARE_SINA_MICRO_BLOG_SHARE_RATE_LIMIT = -3; // 频率限制

    private static final int ERROR_SHARE_SINA_MICRO_BLOG_SHARE_FAILED = -4;

    private static final int ERROR_SHARE_SINA_MICRO_BLOG_SYSTEM_ERROR = -5; // 系统错误

    /**
     * Result codes 1 and 2 mean success and -1 to -5 mean failure; onPostExecute has one case per
     * code, so a new code from ShareMicroBlogUtil needs its own case there or the screen stays on
     * the progress dialog.
     */
    private static final int MSG_TYPE_SINA_OAUTH_SUCCESS = 1;

    private static final int MSG_TYPE_SINA_SHARE_SUCCESS = 2;

    /**
     * The METHOD_TYPE values tell autoShareMicroBlog whether to validate credentials or to post,
     * and the SHARE_TYPE values pick the channel it talks to.
     */
    private static final int METHOD_TYPE_OAUTH = 201;

    private static final int METHOD_TYPE_SHARE = 202;

    private static final int SHARE_TYPE_SINA = 203;

    private static final int SHARE_TYPE_KAIXIN = 303;

    private EditText usernameEditText, passwordEditText;

    private Button button, registerButton;

    private TextView error;

    /**
     * Static, so the count of consecutive failed logins survives across instances of this activity
     * within the process, as long as tryAccount names the same account.
     */
    private static int tryTime = 0;

    /** The account (channel and name) whose failed logins tryTime counts. */
    private static String tryAccount;

    /**
     * Starts true and is written to the database with the account; it goes false on the third
     * consecutive login failure and back to true when a later validation of that account succeeds.
     */
    private boolean available = true;

    private String contents, shareAccountType;

    /**
     * Row id of the stored account, set only in share mode; in bind mode it stays null.
     */
    private Integer id;

    private String username, password;

    private ShareOAuthShareSqliteManager mSqliteManager;

    /**
     * These labels are shown on the buttons and are also compared against the button text to
     * decide what a click does, so the label set on a button is its state.
     */
    private String mSave, mShare, mClose, mRegister;

    private ProgressDialog mProgressDialog;

    private CheckBox shareImageCheckBox;

    private ImageView imageThumbnail;

    /**
     * Read by AuthShareTask on its worker thread to decide whether the post includes the
     * screenshot; only checkShareType and setScreenShotToView change it.
     */
    private boolean isNeedShareImage = false;

    /**
     * The full screenshot and its scaled thumbnail are owned by this activity and recycled in
     * onDestroy.
     */
    private Bitmap mSharePicBitmap, mScaledBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MojiLog.v(TAG, "onCreate");
        this.setContentView(R.layout.oauth_share_micro);
        mSave = getResources().getString(R.string.save);
        mShare = getResources().getString(R.string.share);
        mClose = getResources().getString(R.string.close);
        mRegister = getResources().getString(R.string.register_with_one_key);

        mSqliteManager = new ShareOAuthShareSqliteManager(this);
        if (mSharePicBitmap != null && !mSharePicBitmap.isRecycled()) {
            mSharePicBitmap.recycle();
        }
        // 设置标题
        TextView title = (TextView) this.findViewById(R.id.title);

        error = (TextView) this.findViewById(R.id.error);

        usernameEditText = (EditText) this.findViewById(R.id.username);

        passwordEditText = (EditText) this.findViewById(R.id.password);
        passwordEditText.setOnKeyListener(this);

        button = (Button) this.findViewById(R.id.button);
        button.setOnClickListener(this);

        registerButton = (Button) this.findViewById(R.id.register);
        registerButton.setText(mRegister);
        registerButton.setOnClickListener(this);

        shareImageCheckBox = (CheckBox) this.findViewById(R.id.share_image);
        // Resets the stored auto-share type first, and the checkbox starts ticked only when that
        // type reads "1"; the change listener is attached at the end of onCreate, so this
        // setChecked does not trigger checkShareType.
        Gl.resetAutoShareType();
        shareImageCheckBox.setChecked(Gl.getAutoShareType().equals("1"));

        imageThumbnail = (ImageView) this.findViewById(R.id.imageThumbnail);
        imageThumbnail.setOnClickListener(this);
        // 分享内容通过Intent传入，字符串形式
        Bundle bundle = this.getIntent().getExtras();
        // The text to share, passed to AuthShareTask as its fifth parameter in share mode.
        contents = bundle.getString("contents");

        // 先判断这个状态标识是授权(0X)还是分享(1X)
        String status = bundle.getString("status");
        // The first character of status picks the mode and everything from index 2 on is the
        // payload, so index 1 is skipped: for example "0:CHANNEL_SINA" gives bind mode for that
        // channel, and "1:5" gives share mode for stored account 5.
        if ("0".equals(status.substring(0, 1))) { // 未授权,设置界面
            shareAccountType = status.substring(2);
            button.setText(mSave);
            error.setVisibility(View.VISIBLE);
            imageThumbnail.setImageBitmap(null);
        } else { // 已经授权，可以直接分享
            id = Integer.valueOf(status.substring(2));
            // A null username means no row with this id, so the activity closes before drawing
            // anything.
            if (mSqliteManager.getUsername(id) != null) {
                shareImageCheckBox.setVisibility(View.VISIBLE);
                // Called directly because the checkbox listener is not attached yet; it takes the
                // screenshot if the box came up ticked.
                checkShareType(shareImageCheckBox.isChecked());
                button.setText(mShare);
                usernameEditText.setText(mSqliteManager.getUsername(id));
                // Watchers are added only after the fields are filled, so loading the stored
                // account does not itself trigger afterTextChanged and drop the screen back to
                // save mode.
                usernameEditText.addTextChangedListener(this);
                passwordEditText.setText(mSqliteManager.getPassword(id));
                passwordEditText.addTextChangedListener(this);

                shareAccountType = mSqliteManager.getShareAccountType(id);
                // The activity's manager is closed here; AuthShareTask opens its own manager for
                // every result.
                mSqliteManager.close();
                if (shareAccountType.equals(ChannelType.CHANNEL_SINA.toString())) {
                    // For a bound account on this channel the register button is disabled, so
                    // one-key registration is offered only in bind mode.
                    registerButton.setEnabled(false);
                }
            } else { // 帐号已不存在（如已删除），无可分享
                mSqliteManager.close();
                finish();
                return;
            }
        }

        // Titles are chosen from the enum name; tencent and renren get a title only, and onClick
        // starts no task for them.
        if (shareAccountType.equals(ChannelType.CHANNEL_SINA.toString())) {
            title.setText(R.string.COAuthShare_CHANNEL_SINA);
        } else if (shareAccountType.equals(ChannelType.CHANNEL_TENCENT.toString())) {
            title.setText(R.string.COAuthShare_CHANNEL_TENCENT);
        } else if (shareAccountType.equals(ChannelType.CHANNEL_RENREN.toString())) {
            title.setText(R.string.COAuthShare_CHANNEL_RENREN);
        } else if (shareAccountType.equals(ChannelType.CHANNEL_KAIXIN.toString())) {
            title.setText(R.string.COAuthShare_CHANNEL_KAIXIN);
            // Relabelling the register button changes what it does: onClick finishes the activity
            // when its text is not the register label.
            registerButton.setText(getString(R.string.cancel_btn));
        }
        shareImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkShareType(isChecked);
            }
        });
    }

    /**
     * <p>
     * 功能描述：设置截图
     *
     */
    private void setScreenShotToView() {
        isNeedShareImage = true;
        if (mSharePicBitmap != null && mScaledBitmap == null) {
            // The thumbnail is the screenshot divided by 1.5 on each side, truncated to int; for
            // example 480x800 becomes 320x533. It is built only once, so ticking the box again
            // reuses the existing thumbnail.
            mScaledBitmap = Bitmap.createScaledBitmap(mSharePicBitmap, (int) (mSharePicBitmap.getWidth() / 1.5),
                    (int) (mSharePicBitmap.getHeight() / 1.5), true);
        }
        imageThumbnail.setImageBitmap(mScaledBitmap);
    }

    @Override
    protected void onDestroy() {
        // 回收资源
        if (mSharePicBitmap != null && !mSharePicBitmap.isRecycled()) {
            // Both bitmaps are recycled and their fields cleared so the native pixel memory is
            // released when the activity goes away.
            mSharePicBitmap.recycle();
            mSharePicBitmap = null;
        }
        if (mScaledBitmap != null && !mScaledBitmap.isRecycled()) {
            mScaledBitmap.recycle();
            mScaledBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == imageThumbnail) {
            Intent intent = new Intent();
            intent.setClass(this, ShareScreenShotActivity.class);
            // Opens the full screenshot viewer with a fixed file under the app's files directory
            // as the image path.
            intent.putExtra("thumbnail_path", this.getFilesDir() + "/screen_shot_to_share.jpg");
            startActivity(intent);
        }

        if (view == registerButton) {
            // With the register label this starts SMS registration; with any other label (cancel
            // for kaixin) it just closes the activity.
            if (registerButton.getText().equals(mRegister)) {
                boolean hasSIM = hasSIM();
                boolean isAirplaneModeOn = Util.isAirplaneModeOn();
                MojiLog.d(TAG, "onClick()--hasSIM:" + hasSIM + "  isAirplaneModeOn:" + isAirplaneModeOn);
                // SMS registration needs a ready SIM and radio, so without a SIM or in airplane
                // mode only an explanatory dialog is shown.
                if (!hasSIM || isAirplaneModeOn) {
                    new AlertDialog.Builder(this).setTitle(R.string.first_run_dlg_title)
                            .setMessage(R.string.cannot_register_in_current_mode)
                            .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(ShareOAuthShareActivity.this)
                            .setTitle(R.string.auth_share_regist_weibo)
                            .setMessage(R.string.register_weibo_info)
                            .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only after the user confirms, because the task sends a
                                    // text message from the device.
                                    new SMSRegisterWeiboTask().execute();
                                }
                            }).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            } else {
                finish();
            }
        }

        if (view == button) {
            // 到这里,button只可能占据保存,分享或关闭这三个
            usernameEditText.removeTextChangedListener(this);
            passwordEditText.removeTextChangedListener(this);

            username = usernameEditText.getText().toString();
            password = passwordEditText.getText().toString();

            // Input that is empty or only whitespace is rejected before any network call; the
            // error text is shown and no dialog or task is started.
            if ((username == null) || ("".equals(username.trim())) || (password == null) || ("".equals(password.trim()))) {

                error.setText(R.string.COAuthShareNull);
            } else {

                // The dialog is created per click and dismissed by onPostExecute or by the close
                // branch below.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.show();
                AuthShareTask authShareTask = new AuthShareTask();
                // Parameters are channel, mode label, username, password and, for sharing only,
                // contents; AuthShareTask reads them by position.
                if (button.getText().toString().equals(mSave)) {
                    mProgressDialog.setMessage(getString(R.string.validating_user_info));
                    if (shareAccountType.equals(ChannelType.CHANNEL_SINA.toString())) {
                        authShareTask.execute(new String[]{ChannelType.CHANNEL_SINA.toString(), mSave, username,
                                password});
                    } else if (shareAccountType.equals(ChannelType.CHANNEL_KAIXIN.toString())) {
                        authShareTask.execute(new String[]{ChannelType.CHANNEL_KAIXIN.toString(), mSave, username,
                                password});
                    }

                } else if (button.getText().toString().equals(mShare)) {
                    mProgressDialog.setMessage(getResources().getString(R.string.sharing));

                    if (shareAccountType.equals(ChannelType.CHANNEL_SINA.toString())) {
                        authShareTask.execute(new String[]{ChannelType.CHANNEL_SINA.toString(), mShare, username,
                                password, contents});
                    } else if (shareAccountType.equals(ChannelType.CHANNEL_KAIXIN.toString())) {
                        authShareTask.execute(new String[]{ChannelType.CHANNEL_KAIXIN.toString(), mShare, username,
                                password, contents});
                    }
                } else {
                    // With the close label, which is set after a successful share or a rate limit,
                    // the button dismisses the dialog it just opened and ends the activity.
                    mProgressDialog.dismiss();
                    finish();
                }

            }
        }
    }


    /**
     * Runs the blocking call to autoShareMicroBlog off the UI thread and then maps the integer it
     * returns to a screen state; isOauthType records which mode ran, so a network error can
     * restore the right button label.
     */
    private class AuthShareTask extends AsyncTask<String, Void, Integer> {
        private boolean isOauthType = true;

        @Override
        protected Integer doInBackground(String... params) {
            // The mode comes from the label passed as params[1], not from the button at run time,
            // so a later label change does not affect a running task.
            if (mSave.equals(params[1])) {
                isOauthType = true;
                if (ChannelType.CHANNEL_SINA.toString().equals(params[0])) {
                    return ShareMicroBlogUtil.autoShareMicroBlog(params[2], params[3], null, METHOD_TYPE_OAUTH, false,
                            SHARE_TYPE_SINA);
                } else if (ChannelType.CHANNEL_KAIXIN.toString().equals(params[0])) {
                    return ShareMicroBlogUtil.autoShareMicroBlog(params[2], params[3], null, METHOD_TYPE_OAUTH, false,
                            SHARE_TYPE_KAIXIN);
                }
            } else {
                isOauthType = false;
                // The fifth argument is false when the screenshot should be attached and true for
                // a text-only post; contents is passed in both cases.
                if (isNeedShareImage) { //要分享图片
                    if (ChannelType.CHANNEL_SINA.toString().equals(params[0])) {
                        return ShareMicroBlogUtil.autoShareMicroBlog(params[2], params[3], params[4],
                                METHOD_TYPE_SHARE, false,
                                SHARE_TYPE_SINA);
                    } else if (ChannelType.CHANNEL_KAIXIN.toString().equals(params[0])) {
                        return ShareMicroBlogUtil.autoShareMicroBlog(params[2], params[3], params[4],
                                METHOD_TYPE_SHARE, false, SHARE_TYPE_KAIXIN);
                    }
                } else { //不需要分享图片，即纯文字分享
                    if (ChannelType.CHANNEL_SINA.toString().equals(params[0])) {
                        return ShareMicroBlogUtil.autoShareMicroBlog(params[2], params[3], params[4],
                                METHOD_TYPE_SHARE, true,
                                SHARE_TYPE_SINA);
                    } else if (ChannelType.CHANNEL_KAIXIN.toString().equals(params[0])) {
                        return ShareMicroBlogUtil.autoShareMicroBlog(params[2], params[3], params[4],
                                METHOD_TYPE_SHARE, true, SHARE_TYPE_KAIXIN);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A new manager is opened for each result because the activity's own manager may
            // already be closed; it is closed after the switch.
            ShareOAuthShareSqliteManager sqliteManager = new ShareOAuthShareSqliteManager(
                    ShareOAuthShareActivity.this);
            MojiLog.d(TAG, "result=" + result);
            switch (result) {
                case MSG_TYPE_SINA_OAUTH_SUCCESS:
                    // Successful validation switches straight to share mode and takes the
                    // screenshot again if the box is ticked.
                    button.setText(mShare);
                    shareImageCheckBox.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    shareImageCheckBox.setText(R.string.COAuthSuccess);
                    checkShareType(shareImageCheckBox.isChecked());

                    // A new username and channel pair inserts a row; an existing one updates the
                    // password and marks the account available again.
                    if (!sqliteManager.isRepeatRegister(username, shareAccountType)) {
                        sqliteManager.saveAccount(username, password, shareAccountType, available);
                    } else {
                        available = true;
                        sqliteManager.resetPassword(username, password, shareAccountType, available);
                    }
                    // The fields are written back while no watcher is attached, so this does not
                    // reset the button.
                    usernameEditText.setText(username);
                    passwordEditText.setText(password);
                    mProgressDialog.dismiss();
                    break;
                case MSG_TYPE_SINA_SHARE_SUCCESS:
                    button.setText(mClose);
                    shareImageCheckBox.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    error.setTextColor(Color.WHITE);
                    error.setText(R.string.CShareSuccess);
                    imageThumbnail.setImageBitmap(null);
                    mProgressDialog.dismiss();
                    break;
                case ERROR_SHARE_MICRO_BLOG_NETWORK:
                    // On a network error the screen goes back to the mode that was attempted:
                    // share mode keeps the checkbox, and bind mode hides it and offers save again.
                    if (!isOauthType) {
                        button.setText(mShare);
                        shareImageCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        button.setText(mSave);
                        shareImageCheckBox.setVisibility(View.GONE);
                    }
                    usernameEditText.setText(username);
                    passwordEditText.setText(password);
                    error.setVisibility(View.VISIBLE);
                    error.setTextColor(Color.RED);
                    error.setText(R.string.CNetFail);
                    mProgressDialog.dismiss();
                    break;
                case ERROR_SHARE_SINA_MICRO_BLOG_OAUTH:
                    usernameEditText.setText(username);
                    // A rejected login clears only the password and puts the cursor there, keeping
                    // the username for another attempt.
                    passwordEditText.setText("");
                    passwordEditText.requestFocus();
                    button.setText(mSave);
                    shareImageCheckBox.setVisibility(View.GONE);

                    error.setVisibility(View.VISIBLE);
                    error.setTextColor(Color.RED);
                    error.setText(R.string.COAuthFail);
                    // The counter grows only while the same channel and username keep failing;
                    // another account restarts it at 1. For example, failing A, A, A gives 3, but
                    // A, A, B gives 1.
                    tryTime = (shareAccountType + username).equals(tryAccount) ? tryTime + 1 : 1;
                    tryAccount = shareAccountType + username;
                    // The account is marked unavailable exactly when the count reaches 3; a fourth
                    // failure gives 4 and writes nothing more.
                    if (tryTime == 3) {
                        available = false;
                        sqliteManager.updateAvailable(username, shareAccountType, available);
                    }
                    imageThumbnail.setImageBitmap(null);
                    mProgressDialog.dismiss();
                    break;
                case ERROR_SHARE_SINA_MICRO_BLOG_SHARE_RATE_LIMIT:
                    usernameEditText.setText(username);
                    passwordEditText.setText(password);
                    // After a rate limit the main button becomes close, so the user cannot retry
                    // from this screen.
                    button.setText(mClose);
                    shareImageCheckBox.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    error.setTextColor(Color.RED);
                    error.setText(R.string.CShareRateLimited);
                    imageThumbnail.setImageBitmap(null);
                    mProgressDialog.dismiss();
                    break;
                case ERROR_SHARE_SINA_MICRO_BLOG_SHARE_FAILED:
                    usernameEditText.setText(username);
                    passwordEditText.setText(password);
                    // A failed share or a system error keeps share mode and the checkbox, so the
                    // user can tap share again with the same credentials.
                    button.setText(mShare);
                    error.setVisibility(View.VISIBLE);
                    error.setTextColor(Color.RED);
                    error.setText(R.string.CShareFail);
                    mProgressDialog.dismiss();
                    break;
                case ERROR_SHARE_SINA_MICRO_BLOG_SYSTEM_ERROR:
                    usernameEditText.setText(username);
                    passwordEditText.setText(password);
                    button.setText(mShare);
                    error.setVisibility(View.VISIBLE);
                    error.setTextColor(Color.RED);
                    error.setText(R.string.CSystemError);
                    mProgressDialog.dismiss();
                    break;
            }
            sqliteManager.close();
        }
    }

    /**
     * Fetches a number from the server for the SIM's operator and texts the share message to it;
     * the register button stays disabled from onPreExecute to onPostExecute, so a second tap
     * cannot start a parallel run.
     */
    private class SMSRegisterWeiboTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            registerButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The URL depends on the operator label from getISP, so a SIM that matches no
                // listed code uses the "Fallback" variant.
                String url = UrlUtil.getWEIBOUrl(getISP());
                // An SMS is sent only when the reply parses to a number; a malformed reply returns
                // false without sending.
                String longNum = parseSMSRegisterWeibo(MjServerApiImpl.getInstance().smsRegisterWeibo(url));
                if (longNum != null) {
                    sendWeatherDataToSMSContact(longNum);
                    return true;
                }
            } catch (Exception e) {
                // Any exception from the request, the parsing or the sending counts as failure;
                // the user then sees the system error message.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);
            // One dialog covers both outcomes, with a reminder text on success and the system
            // error text on failure.
            new AlertDialog.Builder(ShareOAuthShareActivity.this).setTitle(R.string.auth_share_regist_weibo)
                    .setMessage(sent ? R.string.auth_share_reminder : R.string.CSystemError).setPositiveButton(R.string.ok_btn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
            registerButton.setEnabled(true);
        }
    }

    /**
     * The name() form of each constant, such as "CHANNEL_SINA", is what the status extra carries,
     * what is stored as the account type and what the code compares against.
     */
    public enum ChannelType {
        CHANNEL_SINA, // 新浪微博
        CHANNEL_TENCENT, // 腾讯微博
        CHANNEL_RENREN, // 人人网
        CHANNEL_KAIXIN; // 开心网

    }

    /*
     * 解析服务端返回的长号码，成功时格式为"0\r\nservice_code:号码"，其他情况返回null
     */
    private String parseSMSRegisterWeibo(String result) {
        // Starts as null and is set only on the one fully valid path, so every malformed reply
        // gives null.
        String serviceCode = null;
        if (result != null) {
            String[] temp = result.split("\r\n");
            // The reply must be exactly two lines, the first exactly "0" and the second exactly
            // "service_code:" plus one value: "0\r\nservice_code:ABC" gives "ABC", while a third
            // line, a first line of "1" or a value containing a colon all give null.
            if (temp.length == 2) {
                if ("0".equals(temp[0])) {
                    String[] codeParts = temp[1].split(":");
                    if (codeParts.length == 2) {
                        if (codeParts[0].equals("service_code"))
                            serviceCode = codeParts[1];
                        else
                            serviceCode = null;
                    } else
                        serviceCode = null;
                } else {
                    serviceCode = null;
                }
            }
        }
        return serviceCode;
    }

    /**
     * 监视状态改变
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to a loaded credential means it has to be validated again, so the screen
        // returns to save mode and the screenshot option is hidden.
        button.setText(mSave);
        error.setText(R.string.CErrorInit);
        error.setTextColor(Color.WHITE);
        error.setVisibility(View.VISIBLE);
        shareImageCheckBox.setVisibility(View.GONE);
        imageThumbnail.setImageBitmap(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 发送短信
     *
     * @param longNum 长号码
     */
    private void sendWeatherDataToSMSContact(String longNum) {
        // divideMessage splits the text into parts that each fit one SMS; a short text gives a
        // list of one.
        SmsManager sms = SmsManager.getDefault();

        // 如果短信没有超过限制长度，直接返回一个长度的List<String>
        List<String> texts = sms.divideMessage(getString(R.string.share_content) + "http://www.weatherapp.example");
        // Each part is sent on its own without sent or delivery intents, so this method cannot
        // tell whether any part arrived.
        for (String text : texts) {
            // 发送短信
            sms.sendTextMessage(longNum, null, text, null, null);
        }
    }

    /*
     * 获取SIM卡的ISP
     */
    private String getISP() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Only the fixed operator codes below are mapped to a label; any other code keeps the
        // default.
        String operator = telManager.getSimOperator();

        String isp = "Fallback";

        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002")) {
                isp = "Mobile";
            } else if (operator.equals("46001")) {
                isp = "Unicom";
            } else if (operator.equals("46003")) {
                isp = "Telecom";
            }
        }
        return isp;
    }

    /*
     * 判断检测是否插入SIM卡
     */
    private boolean hasSIM() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = tm.getSimSerialNumber();
        String networkOperator = tm.getNetworkOperator();
        String simOperator = tm.getSimOperator();
        // The serial and operator values are read only for this log line; the result depends on
        // the SIM state alone.
        MojiLog.d(TAG, "hasSIM()--simSerialNumber:" + simSerialNumber + "  networkOperator:" + networkOperator
                + "  simOperator:" + simOperator);

        // Only SIM_STATE_READY counts as having a SIM; absent, locked or unknown states all return
        // false.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * 功能描述：处理分享图片与否
     *
     * @param isNeedShareImage 是否分享截图
     */
    private void checkShareType(boolean isNeedShareImage) {
        // The parameter shadows the field, so the field is changed through this.isNeedShareImage
        // on the branches that clear it, and through setScreenShotToView on success.
        if (isNeedShareImage) {
            // A new screenshot is captured every time the box is ticked, replacing the field's
            // earlier bitmap without recycling it here.
            mSharePicBitmap = ShareMicroBlogUtil.saveCityViewBitmap(this);
            // The thumbnail and the image flag are set only if the picture was saved, so a failed
            // save can never leave a post marked to include an image.
            if (UiUtil.savePictureShot(mSharePicBitmap)) { // 截图成功
                setScreenShotToView();
                shareImageCheckBox.setText(R.string.CNotFirstTimeLogin);
            } else { //截图失败
                this.isNeedShareImage = false;
                shareImageCheckBox.setText(R.string.CNotShareScreenShot);
                imageThumbnail.setImageBitmap(null);
                Toast.makeText(ShareOAuthShareActivity.this, getResources().getString(R.string.save_picture_fail_msg),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            this.isNeedShareImage = false;
            shareImageCheckBox.setText(R.string.CNotShareScreenShot);
            imageThumbnail.setImageBitmap(null);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Enter in the password field hides the soft keyboard and returns true, which consumes the
        // key so no further handling of Enter happens; every other key returns false and is
        // handled as normal.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            ret = true;
        }
        return ret;
    }
}
