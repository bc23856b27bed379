/*
 * Posts weather text, optionally with a picture, to microblog accounts, and checks account logins.
 * autoShareIfDue starts the daily run. It checks the settings and today's date, renders the chosen
 * city with drawCityView, saves the picture through UiUtil.savePictureShot, and then hands each
 * usable saved account to shareTo on a new thread. shareTo sends Sina and Kaixin accounts through
 * autoShareMicroBlog, which uploads the saved picture to the weibo server and posts with the
 * returned path; Tencent accounts go straight to the TAPI client. The picture file named
 * UiUtil.SHARE_PICTURE is the state they share, so it must be written before any post that is not
 * text only.
 */
package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.Blog;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.util.db.ShareOAuthShareSqliteManager;
import com.dradenix.mjweather.olympic.view.CityWeatherInfoView;
import com.dradenix.server.api.MjServerApiImpl;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Shares the weather to the microblogs: binding and posting through the weibo server, the city
 * view as a picture, the daily auto share, and the JSON answers of the services.
 */
public class ShareMicroBlogUtil
{
    private static final String TAG = "ShareMicroBlogUtil";

    /** methodType: check the account (bind), or post the content. */
    public static final int METHOD_TYPE_OAUTH = 201;
    /**
     * Only METHOD_TYPE_SHARE sends content and a picture; any other method value is handled as a
     * bind check.
     */
    public static final int METHOD_TYPE_SHARE = 202;

    /** shareType: the microblog. */
    public static final int SHARE_TYPE_SINA = 203;
    /**
     * autoShareMicroBlog sends these as their decimal text, e.g. "203", in the shareWeibo call.
     */
    public static final int SHARE_TYPE_KAIXIN = 303;

    /** Answers: bound, posted; or the errors -1 network, -2 user/password, -3 rate limit, -4 failed, -5 system. */
    public static final int RESULT_OAUTH_SUCCESS = 1;
    public static final int RESULT_SHARE_SUCCESS = 2;
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_FAILED = -4;
    /**
     * autoShareMicroBlog passes on only server codes from -2 to -5 unchanged; every other non-zero
     * code becomes ERROR_SYSTEM, and any exception becomes ERROR_NETWORK.
     */
    public static final int ERROR_SYSTEM = -5;

    /** A Tencent Weibo post holds at most this many characters. */
    private static final int TENCENT_MAX_LENGTH = 140;

    /**
     * Binds (METHOD_TYPE_OAUTH: checks user and password) or posts content (METHOD_TYPE_SHARE) on
     * the microblog shareType; unless textOnly, with the saved picture (UiUtil.savePictureShot).
     * The weibo server answers {"code":0} or the error code.
     */
    public static int autoShareMicroBlog(String userName, String password, String content, int methodType,
            boolean textOnly, int shareType)
    {
        try
        {
            boolean share = methodType == METHOD_TYPE_SHARE;
            String imagePath = null;
            // A bind check and a text-only post both skip the upload and send a null image path.
            if (share && !textOnly)
            {
                // The picture is read whole into memory and uploaded first; the server's answer
                // must carry an ImagePath string, which the post then refers to.
                imagePath = getStringFromJSON(MjServerApiImpl.getInstance().sendImage(
                        readFile(Gl.Ct().getFileStreamPath(UiUtil.SHARE_PICTURE)), UiUtil.SHARE_PICTURE), "ImagePath");
                // An unparsable answer or a missing ImagePath key ends the share before anything
                // is posted.
                if (imagePath == null)
                {
                    return ERROR_FAILED;
                }
            }
            // A bind check sends empty content, so only the user name and password reach the
            // server.
            String answer = MjServerApiImpl.getInstance().shareWeibo(imagePath, String.valueOf(shareType), userName,
                    password, share ? content : "");
            // A missing or non-numeric code reads as -1 here, which the range test below maps to
            // ERROR_SYSTEM rather than ERROR_NETWORK.
            int code = getIntFromJSON(answer, "code");
            if (code == 0)
            {
                return share ? RESULT_SHARE_SUCCESS : RESULT_OAUTH_SUCCESS;
            }
            // Codes -2 to -5 pass through unchanged, e.g. -3 stays -3, while -1, -7 or 5 all
            // return ERROR_SYSTEM (-5).
            return code < ERROR_NETWORK && code >= ERROR_SYSTEM ? code : ERROR_SYSTEM;
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "share failed", e);
            // Any exception, including a failed file read or a thrown server call, is reported as
            // a network error.
            return ERROR_NETWORK;
        }
    }

    /**
     * The current city's weather view (the weather screen's layout_city_view on its background)
     * drawn to a bitmap the size of the screen; null when it fails.
     */
    public static Bitmap saveCityViewBitmap(Context context)
    {
        return drawCityView(context, Gl.getCurrentCityIndex());
    }

    /**
     * Renders the weather layout of city index city off screen at full display size; used by
     * saveCityViewBitmap and by autoShareIfDue, which may pick a city other than the current one.
     */
    private static Bitmap drawCityView(Context context, int city)
    {
        try
        {
            // Inflated without a parent, the view is never attached to a window, so it must be
            // measured and laid out by hand before it can draw.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_city_view, null);
            CityWeatherInfo info = WeatherData.getCityInfo(city);
            CityWeatherInfoView cityView = new CityWeatherInfoView(context);
            // The helper is bound to the inflated view's children first, then filled with the
            // city's data.
            cityView.findCityWeatherInfoViews(view);
            cityView.setCityView(info);
            view.setBackgroundResource(UiUtil.getWeatherBgResourceId(info));
            DisplayMetrics screen = context.getResources().getDisplayMetrics();
            // EXACTLY specs force the layout to the screen's pixel size, e.g. 720 x 1280, whatever
            // the layout itself asks for.
            view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, screen.widthPixels, screen.heightPixels);
            // ARGB_8888 takes four bytes per pixel, so a 720 x 1280 screen costs 3,686,400 bytes.
            Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "city view not drawn", e);
            // Any exception yields null, which savePictureShot treats as nothing saved.
            return null;
        }
    }

    /** The string at the path of keys in the JSON text, e.g. ("data", "name"); null when missing. */
    public static String getStringFromJSON(String json, String... keys)
    {
        try
        {
            JSONObject object = new JSONObject(json);
            // Every key but the last must name a nested object; e.g. keys ("data", "name") read
            // {"data":{"name":"x"}} and return "x".
            for (int i = 0; i < keys.length - 1; i++)
            {
                object = object.getJSONObject(keys[i]);
            }
            // getString also turns a number into its text, which is how getIntFromJSON can read
            // {"code":0}.
            return object.getString(keys[keys.length - 1]);
        }
        catch (Exception e)
        {
            // Any failure gives null, including a call with no keys at all, where the last-key
            // index is -1.
            return null;
        }
    }

    /** The number at the path of keys in the JSON text; -1 when missing. */
    public static int getIntFromJSON(String json, String... keys)
    {
        try
        {
            // A null from getStringFromJSON makes parseInt throw, so missing values and
            // non-integers such as "1.5" both give -1; a real -1 in the JSON cannot be told apart
            // from them.
            return Integer.parseInt(getStringFromJSON(json, keys));
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /** The text cut to the length a Tencent Weibo post holds, its end replaced by "…". */
    public static String replaceStringForTencent(String content)
    {
        // Null and texts of up to 140 characters come back unchanged.
        if (content == null || content.length() <= TENCENT_MAX_LENGTH)
        {
            return content;
        }
        // Keeps 139 characters plus one ellipsis character, so the result is exactly 140 long;
        // e.g. a 200-character text loses its last 61.
        return content.substring(0, TENCENT_MAX_LENGTH - 1) + "…";
    }

    /**
     * The daily auto share, run when the update alarm fires: once a day from the share time on,
     * while auto share is on, the chosen city's share text (with its picture when the share type
     * is "1") goes to each saved account still usable. Keeps the dates of the last try and the
     * last success. The posting runs on its own thread, which is returned; null when nothing is due.
     */
    public static Thread autoShareIfDue(Context context)
    {
        Calendar now = Calendar.getInstance();
        // The day key is in the device's default timezone; it is compared with, and stored as, the
        // last-try date, so the run happens at most once per local day.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
        // The share time is "HH:mm"; e.g. "07:30" is minute 450, so at 07:10 (minute 430) nothing
        // is due, and from 07:30 on it is.
        String[] time = Gl.getAutoShareTime().split(":");
        if (!Gl.getEnableAutoShare() || today.equals(Gl.getLastTryShareDate())
                || now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
                        < Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]))
        {
            return null;
        }
        // The try is recorded before the city check and the posting, so a city without weather or
        // a failed post is not retried until the next day.
        Gl.saveLastTryShareDate(today);
        // -1 as the chosen city means the current city.
        int city = Gl.getAutoShareCity() == -1 ? Gl.getCurrentCityIndex() : Gl.getAutoShareCity();
        // Only a city whose weather shows normally (ST_OK) is shared.
        if (WeatherData.getCityInfo(city).mShowType != CityWeatherInfo.ShowType.ST_OK)
        {
            return null;
        }
        final String text = WeatherData.getCityWeatherDescription(city, Gl.getShareForecastDays(), true);
        // The post is text only when the share type is anything but "1", or when the picture
        // cannot be drawn or saved; because || stops early, the picture is drawn on the calling
        // thread only for type "1".
        final boolean textOnly = !"1".equals(Gl.getAutoShareType())
                || !UiUtil.savePictureShot(drawCityView(context, city));
        // The account store is opened here and closed by the worker once every account has been
        // tried.
        final ShareOAuthShareSqliteManager accounts = new ShareOAuthShareSqliteManager(context);
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                boolean shared = false;
                List<Blog> blogs = accounts.getBlogs();
                for (Blog blog : blogs)
                {
                    if (accounts.isAvailable(blog.id))
                    {
                        // |= does not short-circuit, so every usable account is posted to even
                        // after one succeeds; a single success is enough to count the day as
                        // shared.
                        shared |= shareTo(blog, accounts.getPassword(blog.id), text, textOnly);
                    }
                }
                accounts.close();
                if (shared)
                {
                    // The success date is written from the worker thread, after all accounts are
                    // done.
                    Gl.saveLastSuccessShareDate(today);
                }
                MojiLog.d(TAG, "auto share " + (shared ? "done" : "failed"));
            }
        });
        thread.start();
        // The thread is returned so a caller may join it; the share is already running.
        return thread;
    }

    /**
     * Routes one account by its channel: Sina and Kaixin go through the weibo server, Tencent goes
     * through its own API with the token saved for that user name, and any other channel gives
     * false.
     */
    private static boolean shareTo(Blog blog, String password, String text, boolean textOnly)
    {
        if ("CHANNEL_SINA".equals(blog.shareAccountType) || "CHANNEL_KAIXIN".equals(blog.shareAccountType))
        {
            int type = "CHANNEL_SINA".equals(blog.shareAccountType) ? SHARE_TYPE_SINA : SHARE_TYPE_KAIXIN;
            return autoShareMicroBlog(blog.username, password, text, METHOD_TYPE_SHARE, textOnly, type)
                    == RESULT_SHARE_SUCCESS;
        }
        if (!"CHANNEL_TENCENT".equals(blog.shareAccountType))
        {
            return false;
        }
        // The OAuth object only carries the consumer credentials and the user's saved access token
        // and secret; no login takes place here.
        OAuthV1 oauth = new OAuthV1("null");
        oauth.setOauthConsumerKey("YOUR_TENCENT_CONSUMER_KEY");
        oauth.setOauthConsumerSecret("YOUR_TENCENT_CONSUMER_SECRET");
        oauth.setOauthToken(Gl.getTencentOauthToken(blog.username));
        oauth.setOauthTokenSecret(Gl.getTencentOauthTokenSecret(blog.username));
        TAPI tapi = new TAPI("1.0");
        try
        {
            // Tencent's text is cut to its 140-character limit; the weibo-server path sends the
            // text uncut.
            String content = replaceStringForTencent(text);
            // The picture goes up as a local file path to the same saved SHARE_PICTURE file.
            String answer = textOnly ? tapi.add(oauth, "json", content, "127.0.0.1")
                    : tapi.addPic(oauth, "json", content, "127.0.0.1",
                            Gl.Ct().getFileStreamPath(UiUtil.SHARE_PICTURE).getPath());
            // ret 0 is success; a missing ret reads as -1 and counts as a failure.
            return getIntFromJSON(answer, "ret") == 0;
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "tencent share failed", e);
            return false;
        }
        finally
        {
            // Runs on every path, after the return value is computed, so the client's connection
            // is released even when the post throws.
            tapi.shutdownConnection();
        }
    }

    /**
     * Reads the whole file into an array sized by its length; a missing file throws, which
     * autoShareMicroBlog reports as ERROR_NETWORK.
     */
    private static byte[] readFile(File file) throws Exception
    {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try
        {
            // read may return fewer bytes than asked, so reads repeat until the array is full or
            // read returns -1 at end of file.
            for (int n = 0, r = 0; n < data.length && r >= 0; n += r)
            {
                r = in.read(data, n, data.length - n);
            }
        }
        finally
        {
            in.close();
        }
        return data;
    }
}
