/*
 * Callers set the page count and then move the highlight by page or by pixel. Every move restarts
 * the fade timer, and while fading onDraw schedules its own redraws until the alpha reaches 0.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.mjweather.olympic.R;

/**
 * The page indicator under the recommendation titles: a bar (barColor) with a rounded highlight
 * one page wide (highlightColor, roundRectRadius) that follows the pages' scroll. With fadeDelay
 * above 0 the highlight fades out over fadeDuration ms when it has not moved for fadeDelay ms.
 */
public class ScrollerControl extends View
{
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mBarColor;
    private final int mHighlightColor;
    private final int mFadeDelay;
    private final int mFadeDuration;
    private final float mRadius;
    private int mNumPages = 1;
    private int mPosition;
    /**
     * Uptime at which fading begins, the move time plus fadeDelay. It starts at 0, so with fading
     * on the highlight stays invisible until the first move.
     */
    private long mFadeStart;

    public ScrollerControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollerControl);
        mBarColor = a.getColor(R.styleable.ScrollerControl_barColor, 0xFF404040);
        mHighlightColor = a.getColor(R.styleable.ScrollerControl_highlightColor, 0xFFFFFFFF);
        mFadeDelay = a.getInt(R.styleable.ScrollerControl_fadeDelay, 0);
        mFadeDuration = a.getInt(R.styleable.ScrollerControl_fadeDuration, 0);
        mRadius = a.getDimension(R.styleable.ScrollerControl_roundRectRadius, 0);
        a.recycle();
    }

    public void setNumPages(int numPages)
    {
        // Zero or negative counts become 1, keeping the width / mNumPages divisions below from
        // dividing by zero.
        mNumPages = Math.max(1, numPages);
        invalidate();
    }

    /** The highlight rests on page. */
    public void setCurrentPage(int page)
    {
        // Needs a laid-out view: width 300, 3 pages and page 2 give 200. Before layout the width
        // is 0, so every page gives 0.
        setPosition(page * getWidth() / mNumPages);
    }

    /** The highlight's left edge, in pixels. */
    public void setPosition(int position)
    {
        mPosition = position;
        mFadeStart = SystemClock.uptimeMillis() + mFadeDelay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(mBarColor);
        int alpha = 255;
        if (mFadeDelay > 0)
        {
            long faded = SystemClock.uptimeMillis() - mFadeStart;
            // Before mFadeStart the alpha stays 255; after it, it falls linearly. With duration
            // 500 and 250 ms past, 255 - 127 = 128. Math.max(1, …) makes a zero duration fade at
            // once.
            alpha = faded < 0 ? 255 : (int) Math.max(0, 255 - faded * 255 / Math.max(1, mFadeDuration));
            if (alpha > 0)
            {
                // Before the fade starts, one redraw is scheduled for the moment it does; during
                // the fade, about every 16 ms.
                postInvalidateDelayed(faded < 0 ? -faded : 16);
            }
        }
        mPaint.setColor(mHighlightColor);
        // Scales the color's own alpha, so a half-transparent highlight color stays
        // half-transparent when fully shown.
        mPaint.setAlpha(alpha * (mHighlightColor >>> 24) / 255);
        mRect.set(mPosition, 0, mPosition + getWidth() / mNumPages, getHeight());
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
