/*
 * Drives the reminder and anniversary feature: it reads rows from DaysMatterSqliteManager, picks
 * the matter that is due now or next, arms an AlarmManager alarm that starts DaysMatterService,
 * and rolls repeating dates forward by week, month or year in either the solar or the lunar
 * calendar (through NongliUtil). Dates travel as yyyy-MM-dd strings and times as HH:mm.
 * resetDateByRepeateType rewrites passed dates, and resetAlarmMillisecond turns a date plus time
 * back into epoch milliseconds through getMillisecond. Each database method opens its own manager
 * and closes both the cursor and the manager before returning. The other helpers format dates and
 * size and colour the days-left display, and three of them share the static mDate.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.NongliUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 纪念日、节日、提醒公共方法
 * <li>包括获取下一节日、纪念日或提醒事项
 * <li>时间转化、获取日期等常用方法
 */
public final class DaysMatterUtil {
	
	/**是否按照阳历方式计算重复*/
	private static final int DAYS_MATTER_YANGLI = 0;
	/**需要通知*/
	private static final int DAYS_MATTER_NOTICE_NEED = 1;
	private static final String TAG = "DaysMatterUtil";
	
	/**
	 * This is shared by getMillisecond, getNongliDate and getWeekday. Each one overwrites it;
	 * getNongliDate and getWeekday fall back to it when parsing fails.
	 */
	public static Date mDate = new Date();
	
	/**
	 * 根据毫秒获取下一个纪念日、生日、提醒事件
	 * @return 下一个需要提醒的事项，没有则为null
	 */
	public static DaysMatterInfo getNextDaysMatterInfo() {
		// Rows are read in the order the cursor returns them. The first row with notice_enable
		// equal to 1 and a millisecond strictly later than now is copied and returned. A
		// millisecond equal to the current time counts as passed, and null is returned when no row
		// qualifies.
		DaysMatterSqliteManager sqliteManager = new DaysMatterSqliteManager(
				Gl.Ct());
		Cursor cursor = sqliteManager.getDaysMatterByMillisecond();
		DaysMatterInfo info = null;
		while (cursor.moveToNext()) {
			int noticeEnable = cursor.getInt(cursor
					.getColumnIndex("notice_enable"));
			long millisecond = cursor
					.getLong(cursor
							.getColumnIndex("millisecond"));
			
			if (DAYS_MATTER_NOTICE_NEED != noticeEnable) {
				continue;
			}
			if(millisecond <= getCurrentMillisecond()) {
				continue;
			}
			// 获取了需要提醒的纪念日
			info = new DaysMatterInfo();
			info.mId = cursor.getInt(cursor
					.getColumnIndex("id"));
			info.mTitle = cursor.getString(cursor
					.getColumnIndex("title"));
			info.mRepeateType = cursor.getString(cursor
					.getColumnIndex("repeat_type"));
			info.mCategory = cursor.getString(cursor
					.getColumnIndex("category"));
			info.mDate = cursor.getString(cursor
					.getColumnIndex("date"));
			info.mNoticeEnable = cursor.getInt(cursor
					.getColumnIndex("notice_enable"));
			info.mTime = cursor.getString(cursor
					.getColumnIndex("time"));
			info.mVoiceEnable = cursor.getInt(cursor
					.getColumnIndex("voice_enable"));
			info.mMillisecond = cursor.getLong(cursor
					.getColumnIndex("millisecond"));
			info.mCalendar = cursor.getInt(cursor
					.getColumnIndex("calendar"));
			break;
		}
		cursor.close();
		sqliteManager.close();
		return info;
	}
	
	/**
	 * 获取当前第一个需要提醒的日程、纪念日
	 * @return
	 */
	public static DaysMatterInfo getCurrentNoticeAlarm() {
		// This uses the same scan as getNextDaysMatterInfo, but a row matches when its stored date
		// and time fall in the current minute. The millisecond column plays no part in the match.
		DaysMatterSqliteManager sqliteManager = new DaysMatterSqliteManager(
				Gl.Ct());
		Cursor cursor = sqliteManager.getDaysMatterByMillisecond();
		DaysMatterInfo info = null;
		while (cursor.moveToNext()) {
			int noticeEnable = cursor.getInt(cursor
					.getColumnIndex("notice_enable"));
			String date = cursor.getString(cursor
					.getColumnIndex("date"));
			String time = cursor.getString(cursor
					.getColumnIndex("time"));
			if (DAYS_MATTER_NOTICE_NEED != noticeEnable) {
				continue;
			}
			// The two spaces match the separator in the pattern used by getAlarmDateMinutes.
			String dateString = date+"  "+time;
			if(getCurrentDateMinutes() != getAlarmDateMinutes(dateString)) {
				continue;
			}
			// 获取了需要提醒的纪念日
			info = new DaysMatterInfo();
			info.mId = cursor.getInt(cursor
					.getColumnIndex("id"));
			info.mTitle = cursor.getString(cursor
					.getColumnIndex("title"));
			info.mRepeateType = cursor.getString(cursor
					.getColumnIndex("repeat_type"));
			info.mCategory = cursor.getString(cursor
					.getColumnIndex("category"));
			info.mDate = cursor.getString(cursor
					.getColumnIndex("date"));
			info.mNoticeEnable = cursor.getInt(cursor
					.getColumnIndex("notice_enable"));
			info.mTime = cursor.getString(cursor
					.getColumnIndex("time"));
			info.mVoiceEnable = cursor.getInt(cursor
					.getColumnIndex("voice_enable"));
			info.mMillisecond = cursor.getLong(cursor
					.getColumnIndex("millisecond"));
			info.mCalendar = cursor.getInt(cursor
					.getColumnIndex("calendar"));
			break;
		}
		cursor.close();
		sqliteManager.close();
		return info;
	}
	
	/**
	 * 设置下次闹铃时间
	 * @param triggerTime
	 */
	public static void setNextAlarm(long triggerTime) {
		// Request code 0 and an intent for DaysMatterService give a PendingIntent equal to one
		// built the same way earlier, so cancel clears the alarm an earlier call set. RTC_WAKEUP
		// reads triggerTime as wall-clock epoch milliseconds and wakes the device.
		Intent intent = new Intent(Gl.Ct(), DaysMatterService.class);
		PendingIntent sender = PendingIntent.getService(
				Gl.Ct(), 0, intent, 0);
		AlarmManager manager = (AlarmManager) Gl.Ct()
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(sender);
		manager.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
	}
	
	/**
	 * 获取当前时间毫秒值
	 * @return 当前的毫秒值
	 */
	public static long getCurrentMillisecond() {
		return new Date().getTime();
	}
	
	/**
	 * 获取提醒事项的分钟数
	 * @param dateString
	 * @return
	 */
	public static long getAlarmDateMinutes(String dateString) {
		SimpleDateFormat sda = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		Date date = new Date(0);
		try {
			date = sda.parse(dateString);
		} catch (ParseException e) {
			MojiLog.e(TAG, "format parser error", e);
		}
		// If parsing failed, date is still 1970-01-01, so the result matches no current minute.
		// Integer division drops seconds; for example, 90000 ms gives 1.
		return date.getTime() / (1000 * 60);
	}
	
	/**
	 * This counts minutes since the epoch, truncated the same way as getAlarmDateMinutes, so equal
	 * values mean the same minute. For example, both 12:34:00 and 12:34:59 equal an alarm stored
	 * for 12:34.
	 */
	public static long getCurrentDateMinutes() {
		return new Date().getTime() / (1000 * 60);
	}
	
	/**
	 * 按照周为单位计算当前的重复事项
	 * @param info
	 * @return
	 */
	public static String getresetDateByWeekRepeat(DaysMatterInfo info) throws Exception {
		// A parse failure throws here and reaches the catch of whichever caller went through
		// getResetDate.
		SimpleDateFormat sda = new SimpleDateFormat("yyyy-MM-dd");
		Date date = sda.parse(info.mDate);
		float period = (System.currentTimeMillis() - date.getTime()) / (3600 * 24 * 7 * 1000f);
		// For example, a start date 10 days ago gives a period of about 1.43 weeks, which rounds
		// up to 2, so the result is the start date plus 14 days. The days are added on the
		// calendar: across a daylight-saving change, weeks of fixed milliseconds end an hour off,
		// on 23:00 of the day before.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Example: a start date exactly 7 days ago, read at any time after midnight, gives a
		// period just over 1. That rounds up to 2, so the result is a week after today, not today.
		// A future start gives a negative period; for example, -0.4 rounds up to 0 and returns the
		// start date unchanged.
		calendar.add(Calendar.DATE, (int) Math.ceil(period) * 7);
		return sda.format(calendar.getTime());
	}
	
	/**
	 *  按照月计算重复的纪念日
	 * @param info
	 * @return
	 * @throws ParseException
	 */
	public static String getresetDateByMonthRepeat(DaysMatterInfo info) throws ParseException {
		String dateString = "";
		SimpleDateFormat sda = new SimpleDateFormat("yyyy-MM-dd");
		// The parsed date is midnight and today is the current moment, so a date equal to today
		// compares as before and is moved on.
		if(info.mCalendar == DAYS_MATTER_YANGLI) {
			Date date = sda.parse(info.mDate);
			Date today = new Date();
			if(!date.before(today)) {
				return sda.format(date);
			}
			// The month is moved on the 1st, so a day past the new month's end cannot roll into the
			// month after; the day is then clamped to the month's length (the 31st gives the 30th).
			int day = date.getDate();
			date.setDate(1);
			// A start date in the current month moves to the next month. Otherwise the stored
			// month and year are dropped and today's are used: with today the 20th, day 15 goes to
			// next month, and days 25 or 20 stay in this month (day 20 gives today). setMonth with
			// 12 rolls into January of the next year, because Date normalizes the month.
			if(date.getMonth() == today.getMonth() && date.getYear() == today.getYear()) {
				date.setMonth(date.getMonth()+1);
			}else {
				date.setYear(today.getYear());
				if(day < today.getDate()) {
					date.setMonth(today.getMonth()+1);
				}else {
					date.setMonth(today.getMonth());
				}
			}
			Calendar month = Calendar.getInstance();
			month.setTime(date);
			date.setDate(Math.min(day, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
			dateString = sda.format(date);
		}else {
			// The stored date and today are both turned into lunar dates by NongliUtil, and the
			// target lunar month is then chosen as in the solar branch.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sda.parse(info.mDate));
			NongliUtil nongli = new NongliUtil(calendar);
			Date date = nongli.getNongliDate();
			calendar.setTime(new Date());
			NongliUtil currentNongli  = new NongliUtil(calendar);
			Date today = currentNongli.getNongliDate();
			// In this branch an empty string is returned when the date is after today. Today counts
			// as past, as in the solar branch, so a matter due today moves to its next month.
			if(date.after(today)) {
				return dateString;
			}
			int year = 0;
			int month = 0;
			int day = 0;
			// When the start shares today's lunar month and year, the target is the following
			// lunar month, and month 12 wraps to month 1 of the next lunar year.
			if(date.getMonth() == today.getMonth() && date.getYear() == today.getYear()) {
				year = nongli.getYear();
				month = nongli.getMonth();
				day = nongli.getDay();
				if(month == 12) {
					year += 1;
					month = 1;
				}else {
					month +=1;
				}
			}else {
				// Otherwise the target is today's lunar month, or the next month when today's
				// lunar day is already past the start's day. An equal day keeps this month.
				year = currentNongli.getYear();
				month = currentNongli.getMonth();
				day = nongli.getDay();
				if(currentNongli.getDay() > day) {
					if(month == 12) {
						year += 1;
						month = 1;
					}else {
						month +=1;
					}
				}
			}
			// month is 1-12 here. The day is clamped to the length of the target month, so day 30
			// becomes 29 in a 29-day month.
			int maxDay = NongliUtil.monthDays(year, month);
			day = Math.min(day, maxDay);
			dateString = year+"-"+month+"-"+day;
			// The unpadded lunar year-month-day string goes to DateBean.getGregorianCalendar, and
			// the Date it returns is what gets formatted.
			date = DateBean.getGregorianCalendar(dateString);
			dateString = sda.format(date);
		}
		return dateString;
	}

	/**按照年计算下次重复时间*/
	public static String getresetDateByYearRepeat(DaysMatterInfo info) throws ParseException {
		String dateString;
		SimpleDateFormat sda = new SimpleDateFormat("yyyy-MM-dd");
		// The stored date is midnight while today is now, so an anniversary falling today moves to
		// next year. Day 29 of month 2 set into a common year becomes day 1 of month 3, because
		// Date.setYear normalizes it.
		if(info.mCalendar == DAYS_MATTER_YANGLI) {
			Date today = new Date();
			Date date = sda.parse(info.mDate);
			date.setYear(today.getYear());
			if(date.before(today)) {
				date.setYear(date.getYear()+1);
			}
			dateString = sda.format(date);
		}else {
			// 农历计算
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sda.parse(info.mDate));
			NongliUtil nl = new NongliUtil(calendar);
			Date date = nl.getNongliDate();
			calendar.setTime(new Date());
			NongliUtil currentNl = new NongliUtil(calendar);
			Date today = currentNl.getNongliDate();
			date.setYear(today.getYear());
			// 当年的农历日期已过（当天也算已过，同公历），则算下一年的时间
			if(!date.after(today)) {
				date.setYear(date.getYear()+1);
			}
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			// Month and day come from the lunar date itself: as a Date, 二月廿九/三十 rolls into March.
			int month = nl.getMonth();
			int day = nl.getDay();
			dateString = year+"-"+month+"-"+day;
			date = DateBean.getGregorianCalendar(dateString);
			dateString = sda.format(date);
		}
		return dateString;
	}
	
	/**
	 * The method picks the helper by repeat type. "once", any other string, or a null info gives
	 * an empty string. Exceptions from the helpers, including a null repeat type, pass on to the
	 * caller.
	 */
	private static String getResetDate(DaysMatterInfo info) throws Exception {
		String dateString = "";
		if(info != null) {
			if(info.mRepeateType.equals("perweek")) {
				dateString = getresetDateByWeekRepeat(info);
			}else if(info.mRepeateType.equals("permonth")) {
				dateString = getresetDateByMonthRepeat(info);
			}else if(info.mRepeateType.equals("peryear")) {
				dateString =getresetDateByYearRepeat(info);
			}
		}
		return dateString;
	}
	
	/**
	 * 时间每两位的处理，小于10前面加0
	 * @param time
	 * @return
	 */
	public static String getStringOfDate(int time) {
		// Example: 7 gives "07" and 12 gives "12".
		String resultTime = "";
		if(time < 10) {
			resultTime = "0"+time;
		}else {
			resultTime = ""+time;
		}
		return resultTime;
	}

	/**获取数据中对应时间到1970.1.1的毫秒值*/
	public static long getMillisecond(String milliStr) {
		// The pattern has no separator between day and hour, so it matches the string
		// resetAlarmMillisecond builds: a yyyy-MM-dd date followed directly by an HH:mm time. A
		// successful parse also replaces the shared mDate.
		DateFormat format = new SimpleDateFormat("yyyy-MM-ddHH:mm");
		try {
			mDate = format.parse(milliStr);
		} catch (ParseException e) {
			// Not the shared mDate of an earlier call: 0 is long past, so no alarm is armed on it.
			e.printStackTrace();
			return 0;
		}
		return mDate.getTime();
	}
	
	/**
	 * 获取剩余天数
	 * @param date
	 * @return
	 */
	public static String getLeftDaysOfMatter(String date) {
		// Example: a date three days ahead gives "3", today gives "0", and yesterday gives "-1".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		final Calendar cal = Calendar.getInstance();
		long differ = 0;
		try {
			date1 = format.parse(date);
			// Calendar.MONTH counts from zero, hence the +1. The unpadded numbers still parse
			// under yyyy-MM-dd.
			date2 = format.parse(cal.get(Calendar.YEAR)+"-"+  (cal.get(Calendar.MONTH)+1) + "-"
					+ cal.get(Calendar.DAY_OF_MONTH));
			// Both dates are midnight values, so the difference is in whole days, give or take the
			// hour of a daylight-saving change between them, hence the rounding. If parsing
			// fails, "0" is returned.
			differ = Math.round((date1.getTime() - date2.getTime()) / (3600 * 24 * 1000d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return String.valueOf(differ);
	}



	/**获取当前日期列表*/
	public static List<DaysMatterInfo> getDaysMatterListByDate(String dateStr) {
		// Only title and category are filled in each entry. dateStr goes through the Date(String)
		// constructor, which throws IllegalArgumentException on text it cannot parse, and is then
		// reformatted to yyyy-MM-dd for the query.
		List<DaysMatterInfo> dateMatterlist = new ArrayList<DaysMatterInfo>();
		DaysMatterSqliteManager dm = new DaysMatterSqliteManager(Gl.Ct());
		SimpleDateFormat sda = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(dateStr);
		Cursor cursor = dm.getDaysMatterByDate(sda.format(date));
		while (cursor.moveToNext()) {
			DaysMatterInfo info = new DaysMatterInfo();
			info.mTitle = cursor.getString(cursor
					.getColumnIndex("title"));
			info.mCategory = cursor.getString(cursor
					.getColumnIndex("category"));
			dateMatterlist.add(info);
		}
		cursor.close();
		dm.close();
		
		return dateMatterlist;
	}

	/**获取纪念日事项对应Icon的ID*/
	public static int getMatterIconResoursId(String category) {
		// Any category not listed falls back to the birthday icon. A null category throws
		// NullPointerException.
		int resId = R.drawable.birthday;
		if(category.equals("commemorate")) {
			resId = R.drawable.commemorate;
		}else if(category.equals("festival")) {
			resId = R.drawable.festival;
		}else if(category.equals("repayment")) {
			resId = R.drawable.repayment;
		}else if(category.equals("birthday")) {
			resId = R.drawable.birthday;
		}else if(category.equals("multi")){
			resId = R.drawable.multi_matters;
		}
		return resId;
	}

	/**
	 * The size comes from an integer resource, so it can differ per resource configuration.
	 */
	public static int getPickerTextSize(Context c) {
		return c.getResources().getInteger(R.integer.daysmatter_picker_text_size);
	}

	/**
	 * 获取日期对应的农历日期字符串
	 * @param date
	 * @return
	 */
	public static String getNongliDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			mDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(mDate);
		NongliUtil nl = new NongliUtil(c);
		return nl.getNongliDateString();
	}

	/**获取日期对应的星期几*/
	public static String getWeekday(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			mDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(mDate);
		// EEEE gives the full weekday name in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(c.getTime());
	}
	
	/**
	 * 纪念日剩余天数显示位数计算
	 * @param num
	 * @return
	 */
	public static int getNumbits(int num) {
		// Decimal digits are counted by dividing by 10, ignoring the sign: 0 and 7 give 1, -250
		// gives 3, and 1000 gives 4.
		int bits = 0;
		if(num == 0) {
			bits = 1;
		}else {
			num = Math.abs(num);
			int normalNum = num;
			while(normalNum != 0) {
			   normalNum /= 10;
			   bits += 1;
			}
		}
		return bits;
	}
	
	/**
	 * 获取显示字体大小
	 * @param num
	 * @return
	 */
	public static int getRemainingdaysViewSize(int num) {
		// Fewer digits give a larger size: 5 gives 50, 12 gives 42, 365 gives 36 and 1000 gives
		// 30. Five or more digits fall to 27.
		int bits = getNumbits(num);
		int viewSize = 27;
		switch (bits) {
		case 1:
			viewSize = 50;
			break;
		case 2:
			viewSize = 42;
			break;
		case 3:
			viewSize = 36;
			break;
		case 4:
			viewSize = 30;
			break;
		default:
			viewSize = 27;
			break;
		}
		return viewSize;
	}
	
	/**
	 * 剩余天数显示颜色
	 * @param num
	 * @return
	 */
	public static int getRemainingdaysViewColor(int num) {
		int bits = getNumbits(num);
		// Any negative count, meaning the date has passed, takes one colour whatever its length.
		// Other counts are coloured by digit count, and four or more digits share the default.
		int viewColor = 0xFFFF9900;
		if(num < 0) {
			viewColor = 0xFFF60909;
		}else {
			switch (bits) {
			case 1:
				viewColor = 0xFFFF9900;
				break;
			case 2:
				viewColor = 0xFFCC6600;
				break;
			case 3:
				viewColor = 0xFFAD6721;
				break;
			default:
				viewColor = 0xFF7C552D;
				break;
			}
		}
		return viewColor;
	}
	
	/**获取当前时间 HH:mm*/
	public static String getCurrentTime() {
		DateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date());
	}
	
	/**
	 * 获取当前日期 yyyy-MM-dd
	 * @return
	 */
	public static String getCurrentDate() {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}
	
	/**
	 * 是否到了零点
	 */
	public static boolean isDaybreak() {
		// This is true for the whole local minute that formats as 00:00, at any second within it.
		return getCurrentTime() != null && getCurrentTime().equals("00:00");
	}
	
	/**
	 * 遍历数据库，重置重复日期数据。
	 */
	public static void resetDateByRepeateType() {
		// Each row whose date has passed and whose repeat type is not "once" gets a new date from
		// getResetDate, written through updateDatebyRepeate. The millisecond column is left for
		// resetAlarmMillisecond. One try covers the whole scan, so an exception on any row stops
		// the rows after it, though the cursor and manager are still closed.
		DaysMatterSqliteManager sqliteManager = new DaysMatterSqliteManager(
				Gl.Ct());
		Cursor cursor = sqliteManager.getDaysMatterByMillisecond();
		try {
			DaysMatterInfo info;
			while (cursor.moveToNext()) {
				info = new DaysMatterInfo();
				info.mId = cursor.getInt(cursor
						.getColumnIndex("id"));
				info.mRepeateType = cursor
						.getString(cursor
								.getColumnIndex("repeat_type"));
				info.mDate = cursor
						.getString(cursor
								.getColumnIndex("date"));
				info.mTime = cursor
						.getString(cursor
								.getColumnIndex("time"));
				info.mVoiceEnable = cursor
						.getInt(cursor
								.getColumnIndex("voice_enable"));
				info.mMillisecond = cursor
						.getLong(cursor
								.getColumnIndex("millisecond"));
				info.mCalendar = cursor.getInt(cursor
						.getColumnIndex("calendar"));
				// A date that fails to parse gives "0" and so is treated as not passed. A date
				// equal to today also gives 0 and is left alone.
				int leftDays = Integer.parseInt(getLeftDaysOfMatter(info.mDate));
				if (info.mRepeateType.equals("once") || leftDays >= 0) {
					continue;
				}
				// 过了的时间需要重置，再更新数据库
				String dateString = getResetDate(info);
				sqliteManager.updateDatebyRepeate(info.mId, dateString);
			}
			
		} catch (Exception e) {
			MojiLog.e("days matter", "reset date error", e);
		} finally {
			cursor.close();
			sqliteManager.close();
		}
	}
	
	
	/**
	 * 重置闹铃时间
	 * 一次闹铃，则更新当前纪念日不包含闹铃。包含闹铃的重复事件需要按照新日期，重新设置闹铃。
	 * @param info
	 */
	public static void resetAlarmMillisecond(DaysMatterInfo info) {
		// A "once" matter only has its notice switched off. Any other matter gets the next date
		// from getResetDate joined to its stored time, and the millisecond from getMillisecond is
		// stored. When getResetDate returns an empty string, the text is just the time, which
		// cannot match the pattern, so 0 is stored.
		if(info != null) {
			DaysMatterSqliteManager sqliteManager = new DaysMatterSqliteManager(
					Gl.Ct());
			try {
				if(info.mRepeateType.equals("once")) {
					sqliteManager.updateNoticeEnableById(info.mId, false);
				}else {
					long smilliSecond = getMillisecond(getResetDate(info)+info.mTime);
					sqliteManager.updateAlarmMillisecondbyRepeate(info.mId, smilliSecond);
				}
			} catch (Exception e) {
				MojiLog.e(TAG, "update alarm millisecond error", e);
			} finally{
				sqliteManager.close();
			}
		}
	}
	
	/**
	 * 获取当前应该提醒的事项个数
	 */
	public static int getTodayMatterNum() {
		// Rows are counted when their date string equals today's yyyy-MM-dd exactly, whatever
		// their notice flag or repeat type. The match is textual, so a stored date written without
		// zero padding is not counted.
		int num = 0;
		DaysMatterSqliteManager sqliteManager = new DaysMatterSqliteManager(
				Gl.Ct());
		Cursor cursor = sqliteManager.getDaysMatterByMillisecond();
		try {
			DaysMatterInfo info;
			while (cursor.moveToNext()) {
				info = new DaysMatterInfo();
				info.mDate = cursor
						.getString(cursor
								.getColumnIndex("date"));
				if(getCurrentDate().equals(info.mDate)) {
					++num;
				}
			}
		} catch (Exception e) {
			MojiLog.e("days matter", "reset date error", e);
		} finally {
			cursor.close();
			sqliteManager.close();
		}
		return num;
	}
}
