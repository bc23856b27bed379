/*
 * Lays its children side by side, each measured and placed one page wide, and scrolls them
 * horizontally. A drag moves scrollX directly; on release the nearest page, shifted one page by a
 * fast swipe, becomes mCurrentPage, and mScroller animates there through computeScroll. Listeners
 * hear every scrollX change and, after each scrollToPage animation, the page it settled on.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dradenix.mjweather.olympic.R;

import java.util.ArrayList;

/**
 * Pages side by side, one page wide each (the pageWidth attribute, else the view's width),
 * moved by a horizontal swipe or by scrollLeft/scrollRight; a swipe settles on a whole page.
 */
public class HorizontalScroller extends ViewGroup
{
    public interface OnScrollListener
    {
        /** The content moved to scrollX. */
        void onScroll(int scrollX);

        /** The content came to rest on currentPage. */
        void onViewScrollFinished(int currentPage);
    }

    /**
     * Release speed in pixels per second beyond which a swipe moves a full page even if it covered
     * less than half.
     */
    private static final int SNAP_VELOCITY = 600;

    private final ArrayList<OnScrollListener> mListeners = new ArrayList<OnScrollListener>();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private int mPageWidth;
    private int mCurrentPage;
    /**
     * True while a scrollToPage animation runs; it keeps onLayout from snapping and triggers one
     * onViewScrollFinished.
     */
    private boolean mSettling;
    private boolean mDragging;
    private float mLastX;
    private float mDownX;
    private VelocityTracker mVelocityTracker;

    public HorizontalScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScroller);
        mPageWidth = a.getDimensionPixelSize(R.styleable.HorizontalScroller_pageWidth, 0);
        a.recycle();
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnScrollListener(OnScrollListener listener)
    {
        mListeners.add(listener);
    }

    public int getPageWidth()
    {
        // With no pageWidth attribute the page is the view's own width, which is 0 before layout.
        return mPageWidth > 0 ? mPageWidth : getWidth();
    }

    /** Moves one page to the left. */
    public void scrollLeft()
    {
        scrollToPage(mCurrentPage - 1);
    }

    /** Moves one page to the right. */
    public void scrollRight()
    {
        scrollToPage(mCurrentPage + 1);
    }

    private void scrollToPage(int page)
    {
        // Clamped to 0..childCount-1, e.g. scrollRight on the last page stays put; with no
        // children the page is 0.
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        int dx = mCurrentPage * getPageWidth() - getScrollX();
        // The duration grows with distance: 480 px takes 580 ms.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) + 100);
        mSettling = true;
        invalidate();
    }

    @Override
    public void computeScroll()
    {
        // Called while drawing; each step scrolls and asks for another frame until the scroller
        // ends.
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
        else if (mSettling)
        {
            // Reported once per animation, after its last scroll step.
            mSettling = false;
            for (OnScrollListener listener : mListeners)
            {
                listener.onViewScrollFinished(mCurrentPage);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : mListeners)
        {
            listener.onScroll(l);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is forced to the page width and to this view's full height.
        int width = mPageWidth > 0 ? mPageWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = getPageWidth();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // A relayout snaps back to the current page, except mid-animation, where computeScroll
        // owns the position.
        if (!mSettling)
        {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A touch landing mid-animation is taken at once, so the finger catches the pages.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts, so vertical moves stay with
                // the child.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
                {
                    mDragging = true;
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int max = (getChildCount() - 1) * getPageWidth();
                // Moves the content opposite to the finger and clamps it between the first and
                // last page.
                int x = (int) (getScrollX() + mLastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, max)), 0);
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; positive means the finger moved right.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Nearest page to the release point: page width 480 and scrollX 700 give (700 +
                // 240) / 480 = 1; Math.max avoids dividing by zero before layout.
                int page = (getScrollX() + getPageWidth() / 2) / Math.max(1, getPageWidth());
                // A fast swipe right goes one page back from the page the drag began on, unless
                // rounding already landed before it; the left case mirrors this.
                if (velocity > SNAP_VELOCITY && page >= mCurrentPage)
                {
                    page = mCurrentPage - 1;
                }
                else if (velocity < -SNAP_VELOCITY && page <= mCurrentPage)
                {
                    page = mCurrentPage + 1;
                }
                scrollToPage(page);
                mDragging = false;
                break;
        }
        return true;
    }
}
