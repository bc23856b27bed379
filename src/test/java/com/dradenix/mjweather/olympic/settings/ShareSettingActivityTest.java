/*
 * Drives the share settings screen and the screens it opens for weibo accounts, Tencent sign-in
 * and SMS contacts, against the local server supplied by the TestSupport.Server rule. openSettings
 * adds one city, runs a weather update so the city has a description, then opens the settings from
 * the main screen's menu. It keeps the controller in mSettings, and pausing and resuming that
 * controller makes the screen reload its account and contact rows after the database changes.
 * Helpers find rows by title, build the next started activity, poll for background work and fill
 * in the bind form. Tests confirm each step by reading ShareOAuthShareSqliteManager and the posts
 * the server has stored.
 */
package com.dradenix.mjweather.olympic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;
import com.dradenix.mjweather.olympic.util.db.ShareOAuthShareSqliteManager;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareSettingActivityTest
{
    /**
     * As a JUnit rule the server runs for each test. The Tencent test stops it partway through to
     * make later requests fail.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    /**
     * Set by openSettings. Tests call pause then resume on it to have rows rebuilt from the
     * database.
     */
    private ActivityController<ShareSettingActivity> mSettings;

    /** One city with its weather; the share settings opened from the app's menu. */
    private ShareSettingActivity openSettings() throws Exception
    {
        WeatherData.addCity(1301, "西安");
        WeatherUpdateService.start(true);
        // Runs one update so city 0 has weather. The summaries and posts below compare against
        // WeatherData.getCityWeatherDescription for it.
        WeatherUpdateServiceTest.runUpdate(null);
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        mSettings = Robolectric.buildActivity(ShareSettingActivity.class, TestSupport.openFromMenu(main, R.string.share_setting_title)).setup();
        return mSettings.get();
    }

    private static void click(ShareSettingActivity screen, Preference preference)
    {
        // Calls the screen's click handler directly, then idles so any dialog or activity start it
        // posted has happened.
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), preference);
        ShadowLooper.idleMainLooper();
    }

    /** The row titled title in the accounts and contacts list. */
    private static Preference row(ShareSettingActivity screen, String title)
    {
        // Idling first lets rows added by posted work appear. Returns the first Preference whose
        // title equals title, or null when none matches; tests use the null to check that a row is
        // gone.
        ShadowLooper.idleMainLooper();
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle()))
            {
                return (Preference) item;
            }
        }
        return null;
    }

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the next start is not of type. Otherwise it builds that activity
        // from the same intent, so its extras reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void waitUntil(BooleanSupplier done) throws Exception
    {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds at most, idling the main
        // looper each round so results posted from other threads are delivered. On timeout it
        // returns quietly and the caller's next assertion reports the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs whatever the step that made the condition true has just posted.
        ShadowLooper.idleMainLooper();
    }

    /** What the stand-in keeps of a user's posts. */
    static String posts(String path) throws Exception
    {
        // Fetches path with HttpUtil.doGet and returns the body. The assertions expect one line
        // per post, each ending in a newline.
        return HttpUtil.doGet("t.api.example", path).mEntity;
    }

    /** Fills in the account (the text only where it differs) and presses the main button. */
    private static void submit(ShareOAuthShareActivity screen, String user, String password) throws Exception
    {
        // Each pair holds a view id and a flag: 0 selects user, 1 selects password.
        for (int[] field : new int[][] { { R.id.username, 0 }, { R.id.password, 1 } })
        {
            EditText edit = screen.findViewById(field[0]);
            String text = field[1] == 0 ? user : password;
            // Text that already matches is left alone, so repeated submits on the same screen only
            // change the field that differs.
            if (!text.equals(edit.getText().toString()))
            {
                edit.setText(text);
            }
        }
        screen.findViewById(R.id.button).performClick();
        // The button's work runs behind a progress dialog. Once that dialog has closed, the error
        // text, button label and database reflect the result.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsKeepTheShareChoicesAndLongPressDeletes() throws Exception
    {
        ShareOAuthShareSqliteManager db = new ShareOAuthShareSqliteManager(Gl.Ct());
        // Seeds one account and one contact before opening, so both rows exist on the first load.
        db.saveAccount("weather_fan", "sunny123", "CHANNEL_SINA", true);
        db.saveContact("小王", "13800000001");
        ShareSettingActivity screen = openSettings();
        Preference info = screen.findPreference("share_weather_info_preference");
        // The info summary starts as a three-day description. Setting the days list to 2 below
        // rebuilds it with two days.
        assertEquals(WeatherData.getCityWeatherDescription(0, 3, true), info.getSummary());

        ((ListPreference) screen.findPreference("share_days_list_preference")).setValue("2");
        assertEquals(WeatherData.getCityWeatherDescription(0, 2, true), info.getSummary());
        ((ListPreference) screen.findPreference("share_city_list_preference")).setValue("0");
        assertEquals(0, Gl.getAutoShareCity());
        ((ListPreference) screen.findPreference("share_type_list_preference")).setValue("0");
        assertEquals(screen.getString(R.string.share_type_text_summary), screen.findPreference("share_type_list_preference").getSummary());
        ((ListPreference) screen.findPreference("share_manual_type_list_preference")).setValue("0");
        assertEquals("0", Gl.getManualShareType());
        ((CheckBoxPreference) screen.findPreference("share_checkbox_preference")).setChecked(true);
        assertTrue(Gl.getEnableAutoShare());

        click(screen, screen.findPreference("share_personal_regards"));
        AlertDialog regards = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(regards).getView()).getChildAt(0)).setText("多穿衣服");
        // The regards dialog's first child is its edit text. After confirming, its text is added
        // to the end of the info summary.
        regards.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(info.getSummary().toString().endsWith("多穿衣服"));

        click(screen, screen.findPreference("share_city_time"));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A time of 7:30 is stored zero-padded as 07:30.
        assertEquals("07:30", Gl.getAutoShareTime());

        // The account and the contact are listed; a long press deletes the contact.
        assertEquals(screen.getString(R.string.COAuthShare_CHANNEL_SINA), row(screen, "weather_fan").getSummary());
        Preference contact = row(screen, "小王");
        // The context menu needs the adapter position, so the contact row is found by identity in
        // the adapter.
        int position = 0;
        while (screen.getListView().getAdapter().getItem(position) != contact)
        {
            position++;
        }
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // Builds the long-press menu directly for that position. Its first item deletes the
        // contact, after a confirmation dialog.
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, 0));
        assertEquals(screen.getString(R.string.share_delete_contact), menu.getItem(0).getTitle());
        screen.onContextItemSelected(menu.getItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, row(screen, "小王"));
        assertEquals(0, db.getContacts().size());
        // Only the contact is removed; the account stays.
        assertEquals(1, db.getBlogs().size());

        // A renren account is listed without a channel label.
        db.saveAccount("renren_fan", "pw", "CHANNEL_RENREN", true);
        // Pause and resume reload the rows so the new account is listed.
        mSettings.pause().resume();
        assertNull(row(screen, "renren_fan").getSummary());
        // An account deleted while its row is still shown: its share screen closes.
        db.deleteAccount(Integer.parseInt(row(screen, "weather_fan").getKey()));
        // A row's key is its account's database id. With the account already deleted, tapping the
        // row opens a share screen that finishes at once.
        click(screen, row(screen, "weather_fan"));
        assertTrue(next(screen, ShareOAuthShareActivity.class).isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures are decoded as on a device
    public void aSinaAccountBindsThenSharesWithAndWithoutThePicture() throws Exception
    {
        ShareSettingActivity screen = openSettings();
        click(screen, screen.findPreference("share_add_weibo"));
        ShareOAuthShareActivity bind = next(screen, ShareOAuthShareActivity.class);
        // A wrong password shows COAuthFail in the error view. The correct one binds the account
        // and relabels the main button as the share button.
        submit(bind, "weather_fan", "wrong");
        assertEquals(bind.getString(R.string.COAuthFail), ((TextView) bind.findViewById(R.id.error)).getText().toString());
        submit(bind, "weather_fan", "sunny123");
        assertEquals(bind.getString(R.string.share), ((TextView) bind.findViewById(R.id.button)).getText().toString());
        ShareOAuthShareSqliteManager db = new ShareOAuthShareSqliteManager(Gl.Ct());
        // Keeps the only saved account's id to check its availability after later wrong passwords.
        int id = db.getBlogs().get(0).id;
        assertTrue(db.isAvailable(id));

        // Once the account is bound, the same button shares. The server stores the text followed
        // by the picture marker img/1.jpg.
        submit(bind, "weather_fan", "sunny123");
        assertEquals(bind.getString(R.string.CShareSuccess), ((TextView) bind.findViewById(R.id.error)).getText().toString());
        String text = WeatherData.getCityWeatherDescription(0, 3, true);
        assertEquals(text + " [img/1.jpg]\n", posts("/weibo/Posts?UserName=weather_fan"));
        // the shared picture opens full size
        bind.findViewById(R.id.imageThumbnail).performClick();
        ShareScreenShotActivity shot = next(bind, ShareScreenShotActivity.class);
        // Native graphics mode decodes the screenshot into a real bitmap, so a non-null bitmap
        // shows that the picture loaded.
        assertNotNull(((BitmapDrawable) ((ImageView) shot.findViewById(R.id.screenShot)).getDrawable()).getBitmap());

        // From the account's row, without the picture.
        mSettings.pause().resume();
        click(screen, row(screen, "weather_fan"));
        ShareOAuthShareActivity share = next(screen, ShareOAuthShareActivity.class);
        ((CheckBox) share.findViewById(R.id.share_image)).setChecked(false);
        submit(share, "weather_fan", "sunny123");
        assertEquals(text + " [img/1.jpg]\n" + text + "\n", posts("/weibo/Posts?UserName=weather_fan"));

        // Two more wrong passwords (three in all) and the account is not used any more.
        mSettings.pause().resume();
        click(screen, row(screen, "weather_fan"));
        ShareOAuthShareActivity wrong = next(screen, ShareOAuthShareActivity.class);
        // This is the second wrong password, counting the one at bind time, and the account stays
        // available. The next one is the third and makes it unavailable, so the count persists
        // across screens.
        submit(wrong, "weather_fan", "bad");
        assertTrue(db.isAvailable(id));
        submit(wrong, "weather_fan", "bad");
        assertFalse(db.isAvailable(id));
    }

    @Test
    public void tencentSignInThenSharesWithAndWithoutThePicture() throws Exception
    {
        ShareSettingActivity screen = openSettings();
        click(screen, screen.findPreference("share_add_tencent"));
        // Robolectric keeps earlier starts in its lists: wait for the task's end (its progress dialog closes).
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The sign-in page is started for a result. Its intent is kept so results can be sent back
        // to the settings screen twice.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        TencentWebViewActivity page = Robolectric.buildActivity(TencentWebViewActivity.class, signIn).setup().get();
        WebView web = page.findViewById(R.id.tencentWebView);

        // The user signs in on the page; the stand-in sends the browser back with the verifier.
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&name=qq_fan").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        form.setInstanceFollowRedirects(false);
        assertEquals(302, form.getResponseCode());
        // Location is prefixed with the server URL and given to the page's WebViewClient as the
        // page's next load. The client then finishes the page with a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mServer.server.getUrl() + form.getHeaderField("Location"));
        assertTrue(page.isFinishing());
        // Hands the page's result to the settings screen, which completes the sign-in in the
        // background and shows a toast when it succeeds.
        shadowOf(screen).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());

        TencentShareWeiboActivity share = next(screen, TencentShareWeiboActivity.class);
        // The user name is filled in by background work, so the test waits for non-empty text
        // before reading it.
        waitUntil(() -> ((TextView) share.findViewById(R.id.tencent_username)).length() > 0);
        assertEquals("qq_fan", ((TextView) share.findViewById(R.id.tencent_username)).getText().toString());
        share.findViewById(R.id.tencent_share).performClick();
        waitUntil(() -> share.isFinishing());
        assertEquals(share.getString(R.string.CShareSuccess), ShadowToast.getTextOfLatestToast());
        String text = WeatherData.getCityWeatherDescription(0, 3, true);
        // With the picture attached, the server records its size in bytes. The pattern accepts any
        // number.
        assertTrue(posts("/tencent/posts?name=qq_fan").matches(text + " \\[picture \\d+ bytes\\]\n"));

        // The account's row signs in with the saved token; this time text only.
        mSettings.pause().resume();
        click(screen, row(screen, "qq_fan"));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        TencentShareWeiboActivity again = next(screen, TencentShareWeiboActivity.class);
        ((CheckBox) again.findViewById(R.id.tencent_share_image)).setChecked(false);
        again.findViewById(R.id.tencent_share).performClick();
        waitUntil(() -> again.isFinishing());
        assertTrue(posts("/tencent/posts?name=qq_fan").endsWith("\n" + text + "\n"));
        // Signing in again from the row reuses the saved account rather than adding a second one.
        assertEquals(1, new ShareOAuthShareSqliteManager(Gl.Ct()).getBlogs().size());

        // With the network gone, a post and a sign-in are told as failed.
        mSettings.pause().resume();
        click(screen, row(screen, "qq_fan"));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        TencentShareWeiboActivity down = next(screen, TencentShareWeiboActivity.class);
        waitUntil(() -> ((TextView) down.findViewById(R.id.tencent_username)).length() > 0);
        // With the server stopped, both the post below and a repeated sign-in fail on the network.
        mServer.server.stop();
        down.findViewById(R.id.tencent_share).performClick();
        waitUntil(() -> down.isFinishing());
        assertEquals(share.getString(R.string.CShareFail), ShadowToast.getTextOfLatestToast());
        // Resends the first sign-in result. With the server down, the background step fails and
        // shows CNetFail.
        shadowOf(screen).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitUntil(() -> ShadowToast.getTextOfLatestToast().equals(share.getString(R.string.CNetFail)));
        assertEquals(share.getString(R.string.CNetFail), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts: two people with a number each. */
    public static class Contacts extends ContentProvider
    {
        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // Columns come from the caller's projection and each row gives a name, then a number,
            // so the projection must name those two columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "小李", "13900000002" });
            cursor.addRow(new Object[] { "小张", "13700000003" });
            return cursor;
        }

        public String getType(Uri uri)
        {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    @Test
    public void smsContactsAreAddedAndSentTheWeatherAndOneKeyRegisterTextsTheNumber() throws Exception
    {
        // Registers the provider under the contacts authority so the contact picker's query
        // returns these two rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        ShareSettingActivity screen = openSettings();
        click(screen, screen.findPreference("share_add_contact"));
        ShareContactsActivity pick = next(screen, ShareContactsActivity.class);
        ListView list = pick.findViewById(R.id.list_view);
        // Selects position 1, the second contact, before confirming. Only that contact is saved,
        // so the first one gets no row.
        shadowOf(list).performItemClick(1);
        pick.findViewById(R.id.ok).performClick();
        assertTrue(pick.isFinishing());

        mSettings.pause().resume();
        assertEquals(null, row(screen, "小李"));
        click(screen, row(screen, "小张"));
        // Tapping a contact row starts an SMS whose address extra is the contact's number and
        // whose sms_body extra is the three-day description.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("13700000003", sms.getStringExtra("address"));
        assertEquals(WeatherData.getCityWeatherDescription(0, 3, true), sms.getStringExtra("sms_body"));

        // One-key register: the weibo server gives the long number for the SIM's operator.
        TelephonyManager phone = Gl.Ct().getSystemService(TelephonyManager.class);
        // A ready SIM, an operator code and READ_PHONE_STATE are all set so the register flow can
        // read the operator and ask the server which number to text.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimOperator("46001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        click(screen, screen.findPreference("share_add_weibo"));
        ShareOAuthShareActivity bind = next(screen, ShareOAuthShareActivity.class);
        bind.findViewById(R.id.register).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Polls until the register button is enabled again, the point at which the test expects
        // the message to have been sent.
        waitUntil(() -> bind.findViewById(R.id.register).isEnabled());
        // The destination is the number the server returned for operator 46001.
        assertEquals("1069000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }
}
