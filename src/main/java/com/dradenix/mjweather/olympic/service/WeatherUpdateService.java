/*
 * Runs one weather update per start. onStartCommand checks the current city and marks it updating,
 * and a worker thread downloads and parses the server's XML. endUpdate then, on the main thread,
 * stores the result or restores the old state, broadcasts the outcome and sets the next alarm. The
 * same alarm also serves the daily auto share: getNextUpdateTime returns whichever is due first,
 * and each alarm start calls autoShareIfDue. CityWeatherInfo.mShowType is the shared flag that
 * keeps two updates of one city from overlapping.
 */
package com.dradenix.mjweather.olympic.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.ForecastInfo;
import com.dradenix.mjweather.olympic.data.WeatherAlertInfo;
import com.dradenix.mjweather.olympic.data.WeatherDayDetailInfo;
import com.dradenix.mjweather.olympic.data.WeatherMainInfo;
import com.dradenix.mjweather.olympic.data.WeatherTrendInfo;
import com.dradenix.mjweather.olympic.util.NongliUtil;
import com.dradenix.mjweather.olympic.util.AsyncPushTask;
import com.dradenix.mjweather.olympic.util.ShareMicroBlogUtil;
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;
import com.dradenix.mjweather.olympic.util.stats.StatsUtil;

import java.io.StringReader;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the current city's weather from the weather server, stores it in WeatherData and tells
 * the screens and widgets (ACTION_UPDATE_END); schedules the next automatic update.
 */
public class WeatherUpdateService extends Service
{
    private static final String TAG = "WeatherUpdateService";

    /** Broadcast when an update ends; EXTRA_SUCCESS tells whether the weather was replaced. */
    public static final String ACTION_UPDATE_END = "com.dradenix.mjweather.olympic.action.WEATHER_UPDATE_END";
    /**
     * Boolean extra: true only when parsing produced new weather, false on any error.
     */
    public static final String EXTRA_SUCCESS = "success";

    /**
     * Absent on alarm starts, whose intent is built without extras, so those count as automatic.
     */
    private static final String EXTRA_MANUAL = "manual";
    private static final long MINUTE = 60 * 1000L;

    /** The server's own error answer, with the text it gives. */
    static class ServerError extends Exception
    {
        /**
         * Kept apart from other exceptions so the server's own text reaches the user instead of
         * the generic message.
         */
        ServerError(String message)
        {
            super(message);
        }
    }

    /** Updates the current city now; manual: the user asked, so a failure is shown. */
    public static void start(boolean manual)
    {
        Intent intent = new Intent(Gl.Ct(), WeatherUpdateService.class);
        intent.putExtra(EXTRA_MANUAL, manual);
        Gl.Ct().startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        // A null intent, as a restarted service can get, counts as automatic.
        final boolean manual = intent != null && intent.getBooleanExtra(EXTRA_MANUAL, false);
        if (!manual)
        {
            // Only alarm starts try the auto share, since the shared alarm may have fired for the
            // share time rather than an update.
            ShareMicroBlogUtil.autoShareIfDue(this);
        }
        final CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        // The alarm (not manual) only updates while auto update is on.
        if (city.mCityId == 0 || city.mShowType == CityWeatherInfo.ShowType.ST_UPDATING || (!manual && !Gl.getAutoUpdate()))
        {
            setNextUpdateTime();
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Set on the main thread before the worker starts, so a second start arriving meanwhile
        // sees it and skips; endUpdate resets it on failure.
        city.mShowType = CityWeatherInfo.ShowType.ST_UPDATING;
        // Results are posted to the main looper, so endUpdate runs on the same thread as
        // onStartCommand and the Toast has a looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            public void run()
            {
                CityWeatherInfo weather = null;
                String xml = null;
                String error;
                try
                {
                    xml = HttpUtil.doGet(UrlUtil.WEATHER_HOST, UrlUtil.getWeatherUrl(city.mCityId)).mEntity;
                    weather = parseWeather(xml);
                    error = null;
                }
                catch (ServerError e)
                {
                    error = e.getMessage();
                }
                catch (Exception e)
                {
                    MojiLog.e(TAG, "update failed", e);
                    error = getString(R.string.msg_weather_data_no_found);
                }
                final CityWeatherInfo result = weather;
                final String answer = xml;
                final String message = error;
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        endUpdate(city, result, answer, message, manual);
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void endUpdate(CityWeatherInfo city, CityWeatherInfo weather, String xml, String error, boolean manual)
    {
        if (weather != null)
        {
            WeatherData.setCityWeather(city, weather, xml);
        }
        else
        {
            // The old weather stays; a city never updated has none to show.
            city.mShowType = city.m_lastUpdateTime.length() > 0 ? CityWeatherInfo.ShowType.ST_OK
                    : CityWeatherInfo.ShowType.ST_NOSET;
            if (manual)
            {
                // Only a manual update shows the failure; alarm failures stay silent and try again
                // at the next alarm.
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
        // Sent on success and failure alike, so screens waiting on an update always hear its end.
        sendBroadcast(new Intent(ACTION_UPDATE_END).putExtra(EXTRA_SUCCESS, weather != null));
        // Rescheduling here measures the next interval from when this update finished.
        setNextUpdateTime();
        StatsUtil.getInstance().saveTempStatsFile(this);
        AsyncPushTask.startOnceADay(this, true);
    }

    /** Sets the alarm that runs the next update (getNextUpdateTime). */
    public static void setNextUpdateTime()
    {
        Context context = Gl.Ct();
        // The same request code and intent every time give the same PendingIntent, so set()
        // replaces the earlier alarm and cancel() removes it: at most one alarm is pending.
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, WeatherUpdateService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long time = getNextUpdateTime(Calendar.getInstance());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (time == Long.MAX_VALUE)
        {
            alarms.cancel(operation);
            return;
        }
        alarms.set(AlarmManager.RTC_WAKEUP, time, operation);
        MojiLog.d(TAG, "next update at " + time);
    }

    /**
     * The next daily auto-share time after now while auto share is on (else Long.MAX_VALUE: no
     * alarm); with auto update on and a city set, the update
     * interval after now instead when that comes first. An update that falls outside the
     * start..end time of day (which may span midnight; start == end: all day) moves to the next
     * start time.
     */
    static long getNextUpdateTime(Calendar now)
    {
        // Long.MAX_VALUE means no share alarm, so it never wins the Math.min below; with auto
        // update off as well, the alarm is cancelled.
        long share = Gl.getEnableAutoShare() ? nextTimeOfDay(now.getTimeInMillis(), Gl.getAutoShareTime()) : Long.MAX_VALUE;
        if (!Gl.getAutoUpdate() || WeatherData.getCityCount() == 0)
        {
            return share;
        }
        // The interval is in hours: 3 at 22:00 gives 01:00 the next day.
        long update = now.getTimeInMillis() + (long) (Gl.getUpdateInterval() * 60 * MINUTE);
        int start = minuteOfDay(Gl.getUpdateStartTime());
        int end = minuteOfDay(Gl.getUpdateEndTime());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(update);
        int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
        // Bounds are inclusive. With start 07:00 (420) and end 22:00 (1320), 01:00 is minute 60,
        // outside, so the update moves to 07:00. With start 22:00 and end 06:00 the window spans
        // midnight and 01:00 is inside.
        boolean inside = start == end || (start < end ? minute >= start && minute <= end : minute >= start || minute <= end);
        if (!inside)
        {
            // Moves to the first start time after the planned update, not after now.
            update = nextTimeOfDay(update, Gl.getUpdateStartTime());
        }
        // An update at 07:00 and a share at 08:00 give 07:00; the share then comes with a later
        // alarm after the next reschedule.
        return Math.min(update, share);
    }

    /** The first time after from at "HH:mm". */
    private static long nextTimeOfDay(long from, String time)
    {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(from);
        int minute = minuteOfDay(time);
        at.set(Calendar.HOUR_OF_DAY, minute / 60);
        at.set(Calendar.MINUTE, minute % 60);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Equal counts as past, so the result is strictly after from: from exactly 07:00 with
        // "07:00" gives 07:00 the next day.
        if (at.getTimeInMillis() <= from)
        {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis();
    }

    private static int minuteOfDay(String time)
    {
        // Expects "HH:mm", so "07:30" gives 450. A value without a colon or with non-digits throws
        // out of getNextUpdateTime.
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Parses the weather server's answer (see the server stand-in's WeatherHandler for the format):
     * current conditions, four forecast columns and five day details from today, the seven trend
     * days, alerts and PM. An <error> answer throws ServerError with its text.
     */
    public static CityWeatherInfo parseWeather(String xml) throws Exception
    {
        CityWeatherInfo city = new CityWeatherInfo();
        WeatherMainInfo main = city.mWeatherMainInfo;
        // Held back until the end, because it must follow the five day trends in the list.
        WeatherTrendInfo yesterday = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Only start tags matter; values come from attributes, and text is read only for <error>.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            if (event != XmlPullParser.START_TAG)
            {
                continue;
            }
            String tag = parser.getName();
            if ("error".equals(tag))
            {
                // An error anywhere stops the parse at once, dropping whatever was already read.
                throw new ServerError(parser.nextText());
            }
            else if ("weather".equals(tag))
            {
                city.mCityId = Integer.parseInt(parser.getAttributeValue(null, "cityid"));
                main.mCityName = parser.getAttributeValue(null, "city");
                // An absent or non-numeric cityid or tz throws and fails the whole update; an
                // absent spec counts as not special.
                main.mTimezone = Integer.parseInt(parser.getAttributeValue(null, "tz"));
                main.mIsSpecCity = "1".equals(parser.getAttributeValue(null, "spec"));
            }
            else if ("current".equals(tag))
            {
                main.mSolarUpdateDate = attr(parser, "date");
                main.mLastUpdateTime = attr(parser, "time");
                main.mLunarUpdateDate = attr(parser, "lunar");
                // When the server sends no lunar date it is computed from the solar date, which
                // must then be yyyy/MM/dd.
                if (main.mLunarUpdateDate.length() == 0)
                {
                    main.mLunarUpdateDate = lunarDate(main.mSolarUpdateDate);
                }
                // number() has no default, so any absent numeric attribute fails the update, while
                // attr() turns an absent text attribute into an empty string.
                main.mCurrentTemperature = number(parser, "temp");
                main.mWeatherDescription = attr(parser, "desc");
                main.mWeatherId = number(parser, "id");
                main.mHighTemperature = number(parser, "high");
                main.mLowTemperature = number(parser, "low");
                main.mWindDirection = attr(parser, "wind");
                main.mWindSpeed = attr(parser, "windspeed");
                main.mHumidity = number(parser, "humidity");
                main.mUV = attr(parser, "uv");
                main.mDaylight = number(parser, "daylight");
                main.mBeforeDawn = number(parser, "beforedawn");
            }
            else if ("day".equals(tag))
            {
                WeatherDayDetailInfo day = new WeatherDayDetailInfo();
                day.mDate = attr(parser, "date");
                day.mWeek = number(parser, "week");
                day.mHighTemperature = number(parser, "high");
                day.mLowTemperature = number(parser, "low");
                day.mHighWeatherDescription = attr(parser, "desc");
                day.mWindDirection = attr(parser, "wind");
                day.mWindSpeed = attr(parser, "windspeed");
                day.mSunRise = attr(parser, "sunrise");
                day.mSunSet = attr(parser, "sunset");
                day.mKind = attr(parser, "kind");
                day.mFestival = attr(parser, "festival");
                city.mWeatherDayDetailInfoList.add(day);
                // Each <day> also yields one trend entry, so day details and trends stay
                // index-aligned.
                city.mWeatherTrendInfoList.add(trend(parser));
                // Only the first four days become forecast columns, with mId 0 to 3 in document
                // order.
                if (main.mForecastInfoList.size() < 4)
                {
                    ForecastInfo forecast = new ForecastInfo();
                    forecast.mId = main.mForecastInfoList.size();
                    forecast.mWeek = day.mWeek;
                    forecast.mHighTemperature = day.mHighTemperature;
                    forecast.mLowTemperature = day.mLowTemperature;
                    forecast.mWeatherIconId = number(parser, "dayid");
                    forecast.mIsEmpty = false;
                    main.mForecastInfoList.add(forecast);
                }
            }
            else if ("yesterday".equals(tag))
            {
                yesterday = trend(parser);
            }
            else if ("alert".equals(tag))
            {
                WeatherAlertInfo alert = new WeatherAlertInfo();
                alert.mAlertIconId = attr(parser, "icon");
                alert.mAlertDescription = attr(parser, "desc");
                alert.mAlertDetailInfo = attr(parser, "detail");
                alert.mPublicTime = attr(parser, "time");
                alert.mEndTime = attr(parser, "end");
                alert.mAlertUrl = attr(parser, "url");
                city.mWeatherAlertInfoList.add(alert);
            }
            else if ("pm".equals(tag))
            {
                city.mPMInfo.mPMCityId = number(parser, "cityid");
                city.mPMInfo.mPMCityName = attr(parser, "city");
                city.mPMInfo.mQualityIndex = number(parser, "aqi");
                // pm25 and pm10 go through attr, so an absent one reaches parseFloat as an empty
                // string and throws.
                city.mPMInfo.mPM2p5 = Float.parseFloat(attr(parser, "pm25"));
                city.mPMInfo.mPM10 = Float.parseFloat(attr(parser, "pm10"));
                city.mPMInfo.mPublishTime = attr(parser, "time");
                city.mPMInfo.setQualityLevel();
            }
        }
        // Exactly five <day> elements and a <yesterday> are required; four or six days fail just
        // as an absent yesterday does.
        if (city.mWeatherTrendInfoList.size() != 5 || yesterday == null)
        {
            throw new Exception("incomplete weather answer");
        }
        city.mWeatherTrendInfoList.add(yesterday);
        // Seven entries result: days 0 to 4, yesterday at index 5, and day 0 again at index 6, the
        // same object as index 0.
        city.mWeatherTrendInfoList.add(city.mWeatherTrendInfoList.get(0));
        return city;
    }

    /** The lunar date of "yyyy/MM/dd", e.g. "甲辰年三月廿三". */
    private static String lunarDate(String date)
    {
        String[] f = date.split("/");
        Calendar day = Calendar.getInstance();
        day.clear();
        // Calendar months are zero-based, hence the -1; clear() zeroes the time fields first.
        day.set(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        return new NongliUtil(day).getNongliDateString();
    }

    private static WeatherTrendInfo trend(XmlPullParser parser)
    {
        WeatherTrendInfo trend = new WeatherTrendInfo();
        trend.mDate = attr(parser, "date");
        trend.mHighTemperature = number(parser, "high");
        trend.mLowTemperature = number(parser, "low");
        trend.mHighWeatherID = number(parser, "dayid");
        trend.mLowWeatherID = number(parser, "nightid");
        trend.mIsEmpty = false;
        return trend;
    }

    private static String attr(XmlPullParser parser, String name)
    {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    private static int number(XmlPullParser parser, String name)
    {
        // Integer.parseInt(null) throws NumberFormatException, so an absent attribute fails the
        // same way a malformed one does.
        return Integer.parseInt(parser.getAttributeValue(null, name));
    }
}
