/*
 * Draws a weather trend chart onto a supplied canvas: one line for daytime highs and one for night
 * lows, with dots, weather icons and degree labels. onDraw checks the city data, loads the dot
 * bitmaps and paints, and works out the temperature scale and column layout. drawHistoryInfo then
 * draws the first column from list entry 5, and drawForecastInfo draws five columns from entries
 * 6, 1, 2, 3 and 4. All state lives in static fields that these methods set and read.
 * isHistoryData reads mDiffDays, which the two draw methods recompute, to decide which points turn
 * grey. Icons and dots are decoded for each draw and recycled as soon as they are used.
 */
package com.dradenix.mjweather.olympic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherMainInfo;
import com.dradenix.mjweather.olympic.data.WeatherTrendInfo;
import com.dradenix.mjweather.olympic.util.UiUtil;
import com.dradenix.mjweather.olympic.util.Util;

/**
 * Every member is static, so each onDraw call overwrites the layout, extremes and points left by
 * the previous call.
 */
public class DrawTrendTempView {
	private static float mAverageWidth = 0;					//每个点所占的平均宽度
	private static final int WIDTH_SEPARATE_COUNT = 6;		//宽度等分数
	private static int mHighest;							//最高温度
	private static int mLowest;								//最低温度
	private static float mHistoryX = 0;						//第一页（历史日）天气点x轴位置
	private static float mForecastX = 0;					//第二页天气点x轴位置
	private static final int SHADOW_LINE_WIDTH = 1;			//绘制阴影线宽
	private static final int SHADOW_LINE_OFFSET = 3;		//绘制阴影线偏移量
	private static final int BLUR_RADIUS = 3;				//阴影线模糊半径
	private static final String TEMPERATURE_TEXT = "°";		//温度符号
	/**
	 * The extremes are seeded at -99 and 99, so if every high is below -99 or every low is above
	 * 99, the seed stays in place.
	 */
	private static final int COMPARE_STANDARD = 99;			//比较最大或者最小的温度
	private static final int FORECAST_COUNT_ALL_MAX = 6;	//点的总个数
	private static final int FORECAST_COUNT_NEW_MAX = 5;	//数组实际可用点的总个数（去除历史日）
	private static int mFcDayY = 0;							//白天天气点Y轴起始点
	private static int mFcNightY = 0;						//夜间天气点Y轴起始点
	private static int mDiffTemperature = 0;				//所有温度最大与最小的差
	private static int mTemperatureArea = 0;				//温度区域
	private static Paint mPaintDayLine = null;				//白天温度连线笔触
	private static Paint mPaintNightLine = null;				//夜间温度连线笔触
	private static Paint mPaintShadowLine = null;			//绘制温度阴影线笔触
	private static Paint mPaintHistoryLine = null;			//白天和夜间温度历史日（灰色）连线
	private static Bitmap mWeatherIconDay = null;			//天气图标－白天
	private static Bitmap mWeatherIconNight = null;			//天气图标－夜间
	private static Paint mPaint = null;						//图标及白色温度文字笔触
	private static Bitmap mDotInvalidIcon = null;			//小圆点－灰色，无效
	private static Bitmap mDotValidIcon = null;				//小圆点－亮色
	private static Paint mPaintHistoryNum = null;			//温度-灰色
	private final static int COLOR_GRAY = 0xffaeaeae;		//灰色字体
	private final static int DRAW_LINE_WIDTH = 4;			//连线宽度
	private final static int DAY_DRAW_LINE_COLOR_R = 251;	//白天连线颜色－红色
	private final static int DAY_DRAW_LINE_COLOR_G = 67;	//白天连线颜色－绿色
	private final static int DAY_DRAW_LINE_COLOR_B = 87;	//白天连线颜色－蓝色
	/**
	 * RGB parts of the night line colour, used the same way as the day values above.
	 */
	private final static int NIGHT_DRAW_LINE_COLOR_R = 0;
	private final static int NIGHT_DRAW_LINE_COLOR_G = 172;
	private final static int NIGHT_DRAW_LINE_COLOR_B = 255;
	private static String mDiffDays;						//日期相减
	private static Point mDayPoint = null;					//最终weather点
	private static Point mNightPoint = null;				//最终weather点
	private final static int DRAW_NIGHT_VIEW = 0;			//绘制夜间界面
	private final static int DRAW_DAY_VIEW = 1;				//绘制白天界面
	/**
	 * Side length in pixels for both width and height of each scaled weather icon, read from an
	 * integer resource on every onDraw.
	 */
	private static int mWeatherIconScale = 0;
	private static float mTextSize;							//温度文字大小（像素）

	/**
	 * 
	 * @param context 上下文
	 * @param width   控件的宽度
	 * @param height  控件的高度
	 * @param bitmap 缓冲图片
	 * @param canvas  画布
	 * @param info    具体的城市数据
	 */
	public static void onDraw(Context context, int width, int height, Bitmap bitmap,
			Canvas canvas, CityWeatherInfo info) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
				Paint.FILTER_BITMAP_FLAG));// 消除锯齿
		// Display density converts dp to pixels. For example, at density 2 the text size below
		// becomes 15*2+0.5 = 30.5 px.
		float scale = context.getResources().getDisplayMetrics().density;
		mTextSize = (15 * scale + 0.5f);// 像素
		// Reading this before the validity checks means the value is refreshed even when nothing
		// is drawn.
		mWeatherIconScale = context.getResources().getInteger(R.integer.weathertrendactivity_ondraw_weathericonscale);
		//判断是否是有效数据
		if ((info.mShowType != CityWeatherInfo.ShowType.ST_OK) &&
				((info.mShowType != CityWeatherInfo.ShowType.ST_UPDATING) || (info.m_lastUpdateTime.length() <= 0))) {
			// Drawing goes on only when mShowType is ST_OK, or when it is ST_UPDATING and a
			// last-update time exists.
			return;
		}

	    // Only emptiness and entry 4 are checked here. The drawing below reads entries 0 through
	    // 6, so the list must hold at least seven entries.
	    if ((info.mWeatherTrendInfoList.size() <= 0) || (info.mWeatherTrendInfoList.get(4).mIsEmpty))
	    {
	        return;
	    }
	    //圆点图标初始化
		if (mDotValidIcon == null) {
			// releaseDotBmps clears both dots at the end of every onDraw, so these null checks
			// decode them again on each call.
			mDotValidIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.trend_dot_valid);
		}
		if (mDotInvalidIcon == null) {
			mDotInvalidIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.trend_dot_invalid);
		}
		//绘图笔触设置
		if(mPaintDayLine == null)
		{
			// All paints are built only while mPaintDayLine is null, which happens on the first
			// call. Later calls reuse them with the text size set here at that time.
			mPaintDayLine = new Paint();
			mPaintDayLine.setColor(Color.rgb(DAY_DRAW_LINE_COLOR_R, DAY_DRAW_LINE_COLOR_G, DAY_DRAW_LINE_COLOR_B));
			mPaintDayLine.setStrokeWidth(DRAW_LINE_WIDTH);
			mPaintNightLine = new Paint();
			mPaintNightLine.setColor(Color.rgb(NIGHT_DRAW_LINE_COLOR_R, NIGHT_DRAW_LINE_COLOR_G, NIGHT_DRAW_LINE_COLOR_B));
			mPaintNightLine.setStrokeWidth(DRAW_LINE_WIDTH);
			mPaintShadowLine = new Paint();
			mPaintShadowLine.setColor(Color.BLACK);
			mPaintShadowLine.setStrokeWidth(SHADOW_LINE_WIDTH);
			mPaintShadowLine.setMaskFilter(new BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));
			mPaintHistoryLine = new Paint();
			mPaintHistoryLine.setColor(Color.GRAY);
			mPaintHistoryLine.setStrokeWidth(DRAW_LINE_WIDTH);
			mPaint = new Paint();
			mPaint.setTextSize(mTextSize);
			mPaint.setColor(Color.WHITE);
			mPaintHistoryNum = new Paint();
			mPaintHistoryNum.setTextSize(mTextSize);
			mPaintHistoryNum.setColor(COLOR_GRAY);
		}
		
	    mHighest = -(COMPARE_STANDARD);//用于得到最高和最低温
	    mLowest = COMPARE_STANDARD;
		// The extremes come from entries 0 to 5 only. Entry 6 is drawn as the first forecast point
		// but does not widen the scale.
		for (int i = 0; i < WIDTH_SEPARATE_COUNT; i++)
		{
			WeatherTrendInfo trendInfo = info.mWeatherTrendInfoList.get(i);
			if (trendInfo.mHighTemperature > mHighest) {
				mHighest = trendInfo.mHighTemperature;
			} 
			if (trendInfo.mLowTemperature < mLowest) {
				mLowest = trendInfo.mLowTemperature;
			}
		}
		
	    // The left margin is 2dp rounded, and the rest is split into six columns. Example: width
	    // 720 at density 2 gives (720-4.5)/6 = 119.25.
	    mAverageWidth = (width - (2 * scale + 0.5f)) / WIDTH_SEPARATE_COUNT;//减去左侧预留的边距后等分
	    // This is the left edge of a dot centred in the first column. Example: margin 4.5, column
	    // 119.25 and dot width 20 give 4.5+59.625-10 = 54.125.
	    mHistoryX = (2 * scale + 0.5f) + (mAverageWidth / 2) - mDotValidIcon.getWidth() / 2;
	    mForecastX = mHistoryX + mAverageWidth;// 第二个点的x轴位置
	    // Integer division floors each part. Example: height 400 gives 100 as the top of the
	    // temperature area for both lines.
	    mFcDayY = (height / 8) * 2;// 分成8等分,取两份
	    mFcNightY = mFcDayY;
	    // At least 1, so a week of one temperature still divides; its points sit at the area's foot.
	    mDiffTemperature = Math.max(mHighest - mLowest, 1);// 所有的温度最大与最小的差
	    // Example: height 400 gives 44*4 = 176. With a high of 30 and a low of 20, the step is
	    // 176/10 = 17 px per degree. A 30° point sits at y 100 and a 20° point at 100+10*17 = 270,
	    // so warmer points sit higher.
	    mTemperatureArea = (height / 9) * 4;// 温度显示区域.占空间的4/9
	    // The two Point objects are created once and reused for every point of every call.
	    if(mDayPoint == null)
	    {
	    	mDayPoint = new Point();
	    	mNightPoint = new Point();
	    }
	    // Both draw methods read the dot sizes, so they must run before releaseDotBmps, which
	    // nulls the dots.
	    drawHistoryInfo(context, canvas, info);
	    drawForecastInfo(context, canvas, info);
	    releaseDotBmps();
	}
	
	/**
	 * 对bitmap进行缩放
	 * @param inSrcBmp
	 * @param inW
	 * @param inH
	 * @return
	 */
	private static Bitmap getScaleBitmap(Bitmap inSrcBmp, int inW, int inH)
	{
		// Callers pass a freshly decoded bitmap and keep only the return value, because the
		// argument may be recycled.
		float srcWidth = inSrcBmp.getWidth();
		float srcHeight = inSrcBmp.getHeight();
		
		Matrix matrix = new Matrix();
		// srcWidth and srcHeight are floats, so the factors are not truncated. Example: a 60 px
		// icon scaled to 40 uses 0.667.
		matrix.postScale(inW / srcWidth, inH / srcHeight);
		// The decoded source is recycled once scaled; an unchanged size returns the source itself.
		Bitmap scaledBmp = Bitmap.createBitmap(inSrcBmp, 0, 0, (int)srcWidth, (int)srcHeight, matrix, true);
		if (scaledBmp != inSrcBmp) {
			inSrcBmp.recycle();
		}
		return scaledBmp;
	}

	/**
	 * 预测天气信息绘制
	 * @param context
	 * @param canvas
	 * @param cityinfo
	 */
	private static void drawForecastInfo(Context context, Canvas canvas, CityWeatherInfo cityinfo)
	{
		// Dots are drawn by their top-left corner at each point. Adding half the dot size makes
		// lines, icons and labels line up on the dot centre.
		int offsetX = mDotValidIcon.getWidth() / 2;
		int offsetY = mDotValidIcon.getHeight() / 2;
		//下标为6的数据与今天的日期差
		mDiffDays = Util.getDateDiff(cityinfo.mWeatherTrendInfoList.get(FORECAST_COUNT_ALL_MAX).mDate.replace("/", "-"), 
				cityinfo.mWeatherMainInfo.mTimezone);
		//当前天气信息
		WeatherMainInfo mainInfo = cityinfo.mWeatherMainInfo;
		// mDiffDays was just recomputed from entry 6's date, with "/" turned into "-", in the
		// city's timezone. isHistoryData reads it for every point of this loop.
		for (int i = 0; i < FORECAST_COUNT_NEW_MAX; i++)//实际绘制5个点
		{
			WeatherTrendInfo trendf = cityinfo.mWeatherTrendInfoList.get(i);
			// Column 0 shows entry 6, which is the point drawHistoryInfo's lines end at. Columns 1
			// to 4 show entries 1 to 4.
			if(i == 0)//第一个点使用下标为6的数据
			{
				trendf = cityinfo.mWeatherTrendInfoList.get(FORECAST_COUNT_ALL_MAX);
			}
			// For ID 44, this column draws no day dot, icon, label or outgoing day line. A day
			// line from the previous column still ends at this column's high temperature.
			if ((trendf.mHighWeatherID != 44)) // 天气ID为44时不绘制白天部分
			{
				mWeatherIconDay = getScaleBitmap(BitmapFactory.decodeResource(context.getResources(),
						UiUtil.getWeatherIconResouceId(trendf.mHighWeatherID, true)),mWeatherIconScale,mWeatherIconScale);
				// Example with the layout above: column 2 is at 173.375+2*119.25 = 411.875,
				// truncated to 411.
				mDayPoint.x = (int)(mForecastX + (i * mAverageWidth));// x轴坐标
				mDayPoint.y = (mDiffTemperature - (trendf.mHighTemperature - mLowest))
						* (mTemperatureArea / mDiffTemperature) + mFcDayY;// y方向带有偏移量
				float nextPointY = 0;
				float nextPointX = 0;
				// Only columns 0 to 3 start a line, each ending at the next column, so the last
				// column has no outgoing line.
				if(i < (FORECAST_COUNT_NEW_MAX - 1))//非最后一个点，需要连线
				{
					nextPointX = (mForecastX + ((i + 1) * mAverageWidth));// x轴坐标
					// The end point reads entry i+1, so column 0 (entry 6) joins entry 1, and
					// column 3 joins entry 4. It uses the same integer scale as the start point.
					nextPointY = (mDiffTemperature - (cityinfo.mWeatherTrendInfoList.get(i + 1).mHighTemperature - mLowest))
						* (mTemperatureArea / mDiffTemperature) + mFcDayY;// y方向带有偏移量
					//白天连线，阴影线向下偏移
					canvas.drawLine(mDayPoint.x + offsetX, mDayPoint.y + offsetY + SHADOW_LINE_OFFSET, nextPointX + offsetX, nextPointY + offsetY + SHADOW_LINE_OFFSET, mPaintShadowLine);
					// The colour of a segment follows the status of its start point, so a grey
					// point's line to the next point is grey too.
					if (isHistoryData(cityinfo.mWeatherMainInfo, i, DRAW_DAY_VIEW)) {// 历史数据用灰色连线
						canvas.drawLine(mDayPoint.x + offsetX, mDayPoint.y	+ offsetY, nextPointX + offsetX, nextPointY + offsetY, mPaintHistoryLine);
					} else {
						canvas.drawLine(mDayPoint.x + offsetX, mDayPoint.y	+ offsetY, nextPointX + offsetX, nextPointY + offsetY, mPaintDayLine);
					}
				}
				if (isHistoryData(mainInfo, i, DRAW_DAY_VIEW)) {
					canvas.drawBitmap(mDotInvalidIcon, mDayPoint.x, mDayPoint.y, mPaint);
				} else {
					canvas.drawBitmap(mDotValidIcon, mDayPoint.x, mDayPoint.y, mPaint);
				}
				// The icon is centred on the dot and sits above it, with a gap of half the text
				// size for the temperature label drawn at the dot's y.
				canvas.drawBitmap(	//图标，需要除以2从而居中显示
						mWeatherIconDay,
						mDayPoint.x - mWeatherIconDay.getWidth() / 2 + offsetX,
						mDayPoint.y - mWeatherIconDay.getHeight() - mTextSize / 2,
						mPaint);
				if (isHistoryData(mainInfo, i, DRAW_DAY_VIEW))
				{
					UiUtil.drawTextInCenterByHorizontal(canvas, String.valueOf(trendf.mHighTemperature) + TEMPERATURE_TEXT, mPaintHistoryNum, mDayPoint.x + offsetX, mDayPoint.y);
				} else {
					UiUtil.drawTextInCenterByHorizontal(canvas, String.valueOf(trendf.mHighTemperature) + TEMPERATURE_TEXT, mPaint, mDayPoint.x + offsetX, mDayPoint.y);
				}
			}
			// The night part is drawn for every column, even when the day part was skipped.
			mWeatherIconNight = getScaleBitmap(BitmapFactory.decodeResource(context.getResources(),
					UiUtil.getWeatherIconResouceId(trendf.mLowWeatherID, false)),mWeatherIconScale,mWeatherIconScale);
			// The night point takes its own column's x, also when the day part is skipped.
			mNightPoint.x = (int)(mForecastX + (i * mAverageWidth));// x轴坐标
			// This uses the same scale as the day line, with the low temperature. Since low ≤ high
			// for an entry, the night point is at or below the day point.
			mNightPoint.y = (mDiffTemperature - (trendf.mLowTemperature - mLowest))
					* (mTemperatureArea / mDiffTemperature) + mFcNightY;
			float nextPointY = 0;
			float nextPointX = 0;
			// As for the day line, only columns 0 to 3 start a night segment.
			if(i < (FORECAST_COUNT_NEW_MAX - 1))//非最后一个点，需要连线
			{
				nextPointX = (mForecastX + ((i + 1) * mAverageWidth));// x轴坐标
				nextPointY = (mDiffTemperature - (cityinfo.mWeatherTrendInfoList.get(i + 1).mLowTemperature - mLowest))
					* (mTemperatureArea / mDiffTemperature) + mFcNightY;// y方向带有偏移量
				//夜间连线，阴影线向下偏移
				canvas.drawLine(mNightPoint.x + offsetX, mNightPoint.y + offsetY + SHADOW_LINE_OFFSET, nextPointX + offsetX, nextPointY + offsetY + SHADOW_LINE_OFFSET, mPaintShadowLine);
				if (isHistoryData(cityinfo.mWeatherMainInfo, i, DRAW_NIGHT_VIEW)) 
				{// 历史数据用灰色连线
					canvas.drawLine(mNightPoint.x + offsetX, mNightPoint.y	+ offsetY, nextPointX + offsetX, nextPointY + offsetY, mPaintHistoryLine);
				} else {
						canvas.drawLine(mNightPoint.x + offsetX, mNightPoint.y	+ offsetY, nextPointX + offsetX, nextPointY + offsetY, mPaintNightLine);
				}
			}
			// Night greying uses the night rule of isHistoryData, which never greys a column for
			// an empty mDiffDays.
			if (isHistoryData(mainInfo, i, DRAW_NIGHT_VIEW)) {
				canvas.drawBitmap(mDotInvalidIcon, mNightPoint.x, mNightPoint.y, mPaint);
				// Grey for this night temperature only; mPaint goes back to white after it.
				mPaint.setColor(COLOR_GRAY);
			} else {
				canvas.drawBitmap(mDotValidIcon, mNightPoint.x, mNightPoint.y, mPaint);
				mPaint.setColor(Color.WHITE);
			}
			// The label goes below the dot, one dot height plus one text size under the point's y.
			UiUtil.drawTextInCenterByHorizontal(
					canvas, 
					String.valueOf(trendf.mLowTemperature) 	+ TEMPERATURE_TEXT,
					mPaint, 
					mNightPoint.x + offsetX, 
					(int)(mNightPoint.y + mDotValidIcon.getHeight() + mTextSize));
			mPaint.setColor(Color.WHITE);// 后面的白天温度及下次绘制用白色
			//图标绘制需要去掉一半天气的宽度，才能处于居中位置
			canvas.drawBitmap(mWeatherIconNight,
					mNightPoint.x - mWeatherIconNight.getWidth() / 2 + offsetX, 
					mNightPoint.y + mTextSize + mDotValidIcon.getHeight(), 
					mPaint);
			// Both icons are recycled and nulled here. Each point decodes and scales its icons
			// afresh.
			releaseWeatherBmps();
		}
	}

	/**
	 * 历史点绘制
	 * @param context
	 * @param canvas
	 * @param cityinfo
	 */
	private static void drawHistoryInfo(Context context, Canvas canvas, CityWeatherInfo cityinfo)
	{
		// Same centring offsets as in drawForecastInfo.
		int offsetX = mDotValidIcon.getWidth() / 2;
		int offsetY = mDotValidIcon.getHeight() / 2;
		//history
		WeatherTrendInfo trendh = cityinfo.mWeatherTrendInfoList.get(FORECAST_COUNT_NEW_MAX);//下标为5的数据
		//forecast
		WeatherTrendInfo trendf = cityinfo.mWeatherTrendInfoList.get(FORECAST_COUNT_ALL_MAX);//下标为6的数据
		/* 下标为6的数据与今天的日期差 */
		mDiffDays = Util.getDateDiff(cityinfo.mWeatherTrendInfoList
				.get(FORECAST_COUNT_ALL_MAX).mDate.replace("/", "-"),
				cityinfo.mWeatherMainInfo.mTimezone);
		// The history column uses entry 5 for its own point and entry 6 for the end of its
		// segments. The end x equals mForecastX, where drawForecastInfo draws entry 6.
		mDayPoint.x = (int)mHistoryX;
		mDayPoint.y = (mDiffTemperature - (trendh.mHighTemperature - mLowest))
				* (mTemperatureArea / mDiffTemperature) + mFcDayY;
		float nextPointY = (mDiffTemperature - (trendf.mHighTemperature - mLowest))
				* (mTemperatureArea / mDiffTemperature) + mFcDayY;
		float nextPointX = mHistoryX + mAverageWidth;
		//天气图标绘制 
		mWeatherIconDay = getScaleBitmap(BitmapFactory.decodeResource(context.getResources(),
				UiUtil.getWeatherIconResouceId(trendh.mHighWeatherID, true)), mWeatherIconScale, mWeatherIconScale);
		// This day icon is drawn before the branch, whatever mDiffDays holds.
		canvas.drawBitmap(mWeatherIconDay,
				mDayPoint.x - mWeatherIconDay.getWidth() / 2 + offsetX,
				mDayPoint.y - mWeatherIconDay.getHeight() - mTextSize / 2, mPaint);
		//白天阴影线，向下偏移
		canvas.drawLine(mDayPoint.x + offsetX, mDayPoint.y + offsetY + SHADOW_LINE_OFFSET, nextPointX + offsetX, nextPointY + offsetY + SHADOW_LINE_OFFSET, mPaintShadowLine);
		// Integer.valueOf throws NumberFormatException for a non-empty value that is not a whole
		// number. Example: "0" gives 0 > -1, so the point is grey; "-1" is not > -1, so it is
		// drawn in colour.
		if (mDiffDays.equals("") || (Integer.valueOf(mDiffDays) > -1)) {// 日期差为空或不小于0时按历史数据（灰色）绘制
			canvas.drawLine(mDayPoint.x + offsetX, mDayPoint.y + offsetY, nextPointX + offsetX, nextPointY + offsetY, mPaintHistoryLine);
			//不可用
			canvas.drawBitmap(mDotInvalidIcon, mDayPoint.x, mDayPoint.y, mPaint);
			// Both icons are recycled here, then the same day icon is decoded again and drawn a
			// second time at the same spot.
			releaseWeatherBmps();// 先释放上面已绘制的图标
			mWeatherIconDay = getScaleBitmap(BitmapFactory.decodeResource(context.getResources(),
					UiUtil.getWeatherIconResouceId(trendh.mHighWeatherID, true)), mWeatherIconScale, mWeatherIconScale);
			canvas.drawBitmap(mWeatherIconDay,
					mDayPoint.x - mWeatherIconDay.getWidth() / 2 + offsetX,
					mDayPoint.y - mWeatherIconDay.getHeight() - mTextSize / 2, mPaint);
			//不可用的温度灰色文字绘制
			UiUtil.drawTextInCenterByHorizontal(canvas, String.valueOf(trendh.mHighTemperature) + TEMPERATURE_TEXT, mPaintHistoryNum, mDayPoint.x + offsetX, mDayPoint.y);
		} else {// 日期差小于0时按有效数据绘制
			// In this branch the day icon drawn before the branch stays held until
			// releaseWeatherBmps in the night part below.
			canvas.drawLine(	//白天预测日线绘制
					mDayPoint.x + offsetX, mDayPoint.y + offsetY,
					nextPointX + offsetX, nextPointY + offsetY,
					mPaintDayLine);
			canvas.drawBitmap(mDotValidIcon, mDayPoint.x, mDayPoint.y, mPaint);
			UiUtil.drawTextInCenterByHorizontal(canvas, String.valueOf(trendh.mHighTemperature) + TEMPERATURE_TEXT, mPaint, mDayPoint.x + offsetX, mDayPoint.y);
		}
		//夜间
		mNightPoint.x = mDayPoint.x;
		// The night point shares the day point's x and uses entry 5's low. The segment end uses
		// entry 6's low.
		mNightPoint.y = (mDiffTemperature - (trendh.mLowTemperature - mLowest))
				* (mTemperatureArea / mDiffTemperature) + mFcNightY;
		nextPointY = (mDiffTemperature - (trendf.mLowTemperature - mLowest))
				* (mTemperatureArea / mDiffTemperature) + mFcNightY;
		//绘制夜间阴影线，向下偏移
		canvas.drawLine(mNightPoint.x + offsetX, mNightPoint.y + offsetY + SHADOW_LINE_OFFSET, nextPointX + offsetX, nextPointY + offsetY + SHADOW_LINE_OFFSET, mPaintShadowLine);	
		// This is the same test as for the day part: empty or ≥ 0 draws the night point grey.
		if (mDiffDays.equals("") || (Integer.valueOf(mDiffDays) > -1)) {
			//绘制夜间灰度线
			canvas.drawLine(mNightPoint.x + offsetX, mNightPoint.y + offsetY, nextPointX + offsetX, nextPointY + offsetY, mPaintHistoryLine);
			//绘制夜间不可用灰度点
			canvas.drawBitmap(mDotInvalidIcon, mNightPoint.x, mNightPoint.y, mPaint);
			// The night icon is decoded only here, so its placement below uses the invalid dot's
			// height. Both dot bitmaps come from their own resources.
			mWeatherIconNight = getScaleBitmap(BitmapFactory.decodeResource(context.getResources(),
					UiUtil.getWeatherIconResouceId(trendh.mLowWeatherID, false)), mWeatherIconScale, mWeatherIconScale);
			//天气图标绘制
			canvas.drawBitmap(mWeatherIconNight,
					mNightPoint.x - mWeatherIconNight.getWidth() / 2 + offsetX, 
					mNightPoint.y + mTextSize + mDotInvalidIcon.getHeight(), 
					mPaint);
			UiUtil.drawTextInCenterByHorizontal(
					canvas, 
					String.valueOf(trendh.mLowTemperature) + TEMPERATURE_TEXT, 
					mPaintHistoryNum, 
					mNightPoint.x + offsetX, 
					(int)(mNightPoint.y + mDotInvalidIcon.getHeight() + mTextSize));
			// This releases the night icon and any day icon still held from above.
			releaseWeatherBmps();
		} else {
			//绘制夜间连线
			canvas.drawLine(mNightPoint.x + offsetX, mNightPoint.y + offsetY, nextPointX + offsetX, nextPointY + offsetY, mPaintNightLine);
			canvas.drawBitmap(mDotValidIcon, mNightPoint.x, mNightPoint.y, mPaint);
			mWeatherIconNight = getScaleBitmap(BitmapFactory.decodeResource(context.getResources(),
					UiUtil.getWeatherIconResouceId(trendh.mLowWeatherID, false)), mWeatherIconScale, mWeatherIconScale);
			canvas.drawBitmap(mWeatherIconNight,
					mNightPoint.x - mWeatherIconNight.getWidth() / 2 + offsetX, 
					mNightPoint.y + mTextSize + mDotInvalidIcon.getHeight(), 
					mPaint);
			UiUtil.drawTextInCenterByHorizontal(
					canvas, 
					String.valueOf(trendh.mLowTemperature) 	+ TEMPERATURE_TEXT,
					mPaint,
					mNightPoint.x + offsetX, 
					(int)(mNightPoint.y + mDotInvalidIcon.getHeight() + mTextSize));
			// The day icon kept by the coloured day branch is recycled here along with the night
			// icon.
			releaseWeatherBmps();
		}
	}

	/**
	 * 释放天气图标的空间
	 */
	private static void releaseWeatherBmps()
	{
		// The null checks let this run when a column's day part was skipped and no day icon was
		// loaded.
		if (mWeatherIconDay != null)
		{
			mWeatherIconDay.recycle();
			mWeatherIconDay = null;
		}
		if (mWeatherIconNight != null)
		{
			mWeatherIconNight.recycle();
			mWeatherIconNight = null;
		}
	}
	
	/**
	 * 释放温度点对应的空间
	 */
	private static void releaseDotBmps()
	{
		// After this call both dot fields are null. Any later drawing must wait for onDraw to
		// decode them again.
		if (mDotValidIcon != null)
		{
			mDotValidIcon.recycle();
			mDotValidIcon = null;
		}
		if (mDotInvalidIcon != null)
		{
			mDotInvalidIcon.recycle();
			mDotInvalidIcon = null;
		}
	}

	/**
	 * 判断指定位置的数据是否为历史数据（按灰色绘制）。
	 * 	mDiffDays为日期差，i为0～4，对应绘制的5个点。
	 * 
	 * @param mainInfo 当前的天气信息
	 * @param i 点的下标
	 * @param param 日夜
	 * @return 该点是否为历史数据
	 */
	private static boolean isHistoryData(WeatherMainInfo mainInfo, int i, int param)
	{
		// Points 0 to 4 map to forecast columns. A date gap of "n" from 1 to 4 greys the first n
		// points, and any number above 4 greys all of them. Example: "2" gives true for i = 0 and
		// 1, false for i = 2.
		boolean isHistory = false;
		switch (param)
		{
		case DRAW_NIGHT_VIEW:
			// The string checks for "1" to "4" come first. The last clause parses only other
			// non-empty values, so "0" or a negative number greys nothing.
			if (((mDiffDays.equals("1")) && (i == 0))//第一个灰色
					|| ((mDiffDays.equals("2")) && ((i == 0) || (i == 1)))//前两个灰色
					|| ((mDiffDays.equals("3")) && ((i >= 0) && (i <= 2)))//前三个灰色
	    			|| ((mDiffDays.equals("4")) && ((i >= 0) && (i <= 3)))//前四个灰色
	    			|| (!mDiffDays.equals("") && (Integer.valueOf(mDiffDays) > 4) && (i >= 0)))//所有的都灰色
			{
				isHistory = true;
			}
			break;
		case DRAW_DAY_VIEW://相比夜晚，第一个点在非白天且非黎明前时，日期差为空也按灰色绘制
			// This extra rule applies only when mDaylight is 0 and mBeforeDawn is not 1. Then an
			// empty mDiffDays also greys point 0.
			if (mainInfo.mDaylight == 0 && mainInfo.mBeforeDawn != 1) {
				if 	 (((mDiffDays.equals("")) && (i == 0))
						|| ((mDiffDays.equals("1")) && (i == 0))
						|| ((mDiffDays.equals("2")) && ((i == 0) || (i == 1)))
						|| ((mDiffDays.equals("3")) && ((i >= 0) && (i <= 2)))
		    			|| ((mDiffDays.equals("4")) && ((i >= 0) && (i <= 3)))
		    			|| (!mDiffDays.equals("") && (Integer.valueOf(mDiffDays) > 4) && (i >= 0))
		    	)
				{
					isHistory = true;
				}
			} else {
				// Otherwise the day rule is the same as the night rule, and an empty mDiffDays
				// greys nothing.
				if	(((mDiffDays.equals("1")) && (i == 0))
						|| ((mDiffDays.equals("2")) && ((i == 0) || (i == 1)))
						|| ((mDiffDays.equals("3")) && ((i >= 0) && (i <= 2)))
						|| ((mDiffDays.equals("4")) && ((i >= 0) && (i <= 3)))
						|| (!mDiffDays.equals("") && (Integer.valueOf(mDiffDays) > 4) && (i >= 0)))
				{
					isHistory = true;
				}
			}
			break;
		// Any param other than the two view constants returns false.
		default:
			break;
		}
		return isHistory;
	}
}
