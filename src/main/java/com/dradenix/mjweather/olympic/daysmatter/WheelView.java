/*
 * Draws a vertical picker whose middle row is the current adapter item, and moves it by drag,
 * fling, tap or setCurrentItem. Drags feed doScroll directly; flings and scrollBy run mScroller,
 * whose progress the mAnimation runnable replays into doScroll frame by frame. doScroll keeps
 * mScrollingOffset under one item height by stepping mCurrentItem through changeItem, which
 * notifies change listeners. When motion stops, justify animates to the nearest whole item, and
 * finishScrolling closes the cycle that startScrolling opened.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 滚轮选择器：竖直排列适配器给出的项，中间一项为当前项。手指拖动、甩动时滚动，停下后对齐到最近一项；
 * 循环时越过末项回到首项。当前项改变时通知 OnWheelChangedListener，滚动开始、结束时通知
 * OnWheelScrollListener，点击某项时通知 OnWheelClickedListener（点击非当前项还会滚到该项）。
 */
public class WheelView extends View
{
    /**
     * Five rows set the measured height; onDraw paints one extra row above and below for partly
     * scrolled items.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int MIN_WIDTH_DP = 48;
    private static final int SCROLL_DURATION = 300;
    private static final int FRAME_DELAY = 16;
    private static final int BACKGROUND_COLOR = 0xFFF4F4F4;
    private static final int CENTER_BAND_COLOR = 0x330000F0;
    private static final int CENTER_LINE_COLOR = 0xFF0000F0;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private int mItemHeight;
    /** 当前项相对中线向上移动的像素 */
    private int mScrollingOffset;
    /**
     * Fraction of a pixel carried between onScroll calls, so slow drags aren't lost to int
     * truncation.
     */
    private float mPendingScroll;
    /**
     * Set by startScrolling and cleared by finishScrolling, so each listener hears one start and
     * one finish per scroll.
     */
    private boolean mScrolling;
    /**
     * Marks the running animation as an alignment, so mAnimation ends it with finishScrolling
     * instead of justifying again.
     */
    private boolean mJustifying;
    /**
     * Scroller positions start at 0 on each run; this remembers the last one so doScroll gets
     * deltas.
     */
    private int mLastScrollY;

    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    private final Paint mBandPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    /**
     * One view per drawn slot, passed back to the adapter as convertView on the next draw.
     */
    private final List<View> mItemViews = new ArrayList<View>();

    private final List<OnWheelChangedListener> mChangingListeners = new CopyOnWriteArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new CopyOnWriteArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new CopyOnWriteArrayList<OnWheelClickedListener>();

    public WheelView(Context context)
    {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);
        mScroller = new Scroller(context);
        mBandPaint.setColor(CENTER_BAND_COLOR);
        mLinePaint.setColor(CENTER_LINE_COLOR);
    }

    public void setViewAdapter(WheelViewAdapter adapter)
    {
        // Cached views and height belong to the old adapter and are dropped; mCurrentItem is left
        // unchanged.
        mAdapter = adapter;
        mItemViews.clear();
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic)
    {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem()
    {
        return mCurrentItem;
    }

    /** 选中第 index 项（循环时超出范围的下标折回，否则取最近的一项），停止正在进行的滚动 */
    public void setCurrentItem(int index)
    {
        // Stops any animation and zeroes the offset first, so the wheel rests exactly on the new
        // item; finishScrolling then closes an open scroll cycle.
        removeCallbacks(mAnimation);
        mScroller.forceFinished(true);
        mScrollingOffset = 0;
        changeItem(index);
        finishScrolling();
    }

    public void addChangingListener(OnWheelChangedListener listener)
    {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener)
    {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener)
    {
        mClickingListeners.add(listener);
    }

    private int getItemsCount()
    {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** 下标折回（循环）或限制到 0..count-1 */
    private int fixIndex(int index)
    {
        int count = getItemsCount();
        if (mCyclic)
        {
            // The double modulo handles negatives: with 12 items, -1 gives 11 and 13 gives 1.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private void changeItem(int index)
    {
        // Without items, fixIndex would divide by zero in the cyclic case.
        if (getItemsCount() == 0)
        {
            return;
        }
        index = fixIndex(index);
        // An unchanged index notifies nobody but still redraws, since the offset may have moved.
        if (index != mCurrentItem)
        {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners)
            {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int getItemHeight()
    {
        // Measured once from item 0 with no constraints and cached; setViewAdapter resets it.
        if (mItemHeight == 0 && getItemsCount() > 0)
        {
            View item = mAdapter.getItem(0, null, null);
            if (item != null)
            {
                item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                mItemHeight = item.getMeasuredHeight();
            }
        }
        if (mItemHeight <= 0)
        {
            // Fallback when there are no items or item 0 measures 0.
            mItemHeight = dp(DEFAULT_ITEM_HEIGHT_DP);
        }
        return mItemHeight;
    }

    private int dp(int value)
    {
        // Adds 0.5 before truncating, so 48 dp at density 1.33 is 63.84 + 0.5, giving 64.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = dp(MIN_WIDTH_DP);
        int count = getItemsCount();
        // Steps straight from the first item to the last, so only those two set the width; a
        // single item is measured once.
        for (int index = 0; index < count; index += Math.max(1, count - 1))
        {
            View item = mAdapter.getItem(index, null, null);
            if (item != null)
            {
                item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                width = Math.max(width, item.getMeasuredWidth());
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(BACKGROUND_COLOR);
        int count = getItemsCount();
        if (count == 0)
        {
            return;
        }
        int itemHeight = getItemHeight();
        int width = getWidth();
        int center = getHeight() / 2;
        // half is 3, so seven rows, i = -3..3, are drawn around the current one.
        int half = VISIBLE_ITEMS / 2 + 1;
        int slot = 0;
        for (int i = -half; i <= half; i++, slot++)
        {
            int index = mCurrentItem + i;
            View convertView = slot < mItemViews.size() ? mItemViews.get(slot) : null;
            View item = null;
            // Off-list rows in non-cyclic mode, or a null from getItem, become empty items that
            // keep the spacing.
            if (mCyclic || (index >= 0 && index < count))
            {
                item = mAdapter.getItem(fixIndex(index), convertView, null);
            }
            if (item == null)
            {
                item = mAdapter.getEmptyItem(convertView, null);
            }
            if (item == null)
            {
                continue;
            }
            if (slot < mItemViews.size())
            {
                mItemViews.set(slot, item);
            }
            else
            {
                mItemViews.add(item);
            }
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            // Row i's top: with height 200, row height 40 and offset 10, row 0 starts at 100 - 20
            // - 10 = 70.
            canvas.translate(0, center - itemHeight / 2 + i * itemHeight - mScrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        int top = center - itemHeight / 2;
        canvas.drawRect(0, top, width, top + itemHeight, mBandPaint);
        canvas.drawLine(0, top, width, top, mLinePaint);
        canvas.drawLine(0, top + itemHeight, width, top + itemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled() || getItemsCount() == 0)
        {
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null)
        {
            // Keeps scrolling parents from taking over vertical drags on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        // A release the detector didn't handle, such as the end of a slow drag, aligns the wheel
        // here if no animation is running.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished())
        {
            justify();
        }
        return true;
    }

    /** 移动 delta 像素（正为向上），越过整项时改变当前项 */
    private void doScroll(int delta)
    {
        int itemHeight = getItemHeight();
        mScrollingOffset += delta;
        // Whole items passed move the current item and the remainder stays as offset: height 40
        // and offset 95 give +2 and 15; -50 gives -1 and -10, since Java division rounds toward
        // zero.
        int pos = mCurrentItem + mScrollingOffset / itemHeight;
        int rest = mScrollingOffset % itemHeight;
        if (!mCyclic)
        {
            int last = getItemsCount() - 1;
            // Past either end in non-cyclic mode, the wheel pins to the end item with no offset
            // and stops any fling.
            if (pos < 0 || (pos == 0 && rest < 0) || pos > last || (pos == last && rest > 0))
            {
                pos = Math.max(0, Math.min(last, pos));
                rest = 0;
                mScroller.forceFinished(true);
            }
        }
        mScrollingOffset = rest;
        changeItem(pos);
    }

    /** 停下后对齐到最近的一项 */
    private void justify()
    {
        int itemHeight = getItemHeight();
        int target = 0;
        // Beyond half an item it rolls on to the neighbour: with height 40, offset 25 exceeds 20,
        // so it animates 15 px more and doScroll then steps one item.
        if (Math.abs(mScrollingOffset) > itemHeight / 2)
        {
            target = mScrollingOffset > 0 ? itemHeight : -itemHeight;
        }
        // No neighbour past the ends unless cyclic, so it returns to offset 0.
        if (!mCyclic && ((target > 0 && mCurrentItem >= getItemsCount() - 1) || (target < 0 && mCurrentItem <= 0)))
        {
            target = 0;
        }
        scrollBy(target - mScrollingOffset);
    }

    /** 以动画移动 distance 像素，结束时对齐完成 */
    private void scrollBy(int distance)
    {
        if (distance == 0)
        {
            finishScrolling();
            return;
        }
        startScrolling();
        mJustifying = true;
        mLastScrollY = 0;
        // Starts at y 0 to match mLastScrollY 0; removeCallbacks keeps a single animation loop.
        mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        removeCallbacks(mAnimation);
        post(mAnimation);
    }

    private void startScrolling()
    {
        if (!mScrolling)
        {
            mScrolling = true;
            for (OnWheelScrollListener listener : mScrollingListeners)
            {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling()
    {
        mJustifying = false;
        mPendingScroll = 0;
        if (mScrolling)
        {
            mScrolling = false;
            for (OnWheelScrollListener listener : mScrollingListeners)
            {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private final Runnable mAnimation = new Runnable()
    {
        @Override
        public void run()
        {
            boolean running = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0)
            {
                doScroll(delta);
            }
            // While the scroller runs, the next step is posted; after an alignment the cycle ends,
            // and after a fling an alignment follows.
            if (running && !mScroller.isFinished())
            {
                postDelayed(this, FRAME_DELAY);
            }
            else if (mJustifying)
            {
                finishScrolling();
            }
            else
            {
                justify();
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // A touch during animation stops the wheel where it is, and the drag continues from
            // that offset.
            if (!mScroller.isFinished())
            {
                removeCallbacks(mAnimation);
                mScroller.forceFinished(true);
                mJustifying = false;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            startScrolling();
            mPendingScroll += distanceY;
            // Whole pixels go to doScroll and the fraction waits: 2.7 px sends 2 and keeps 0.7.
            int delta = (int) mPendingScroll;
            mPendingScroll -= delta;
            doScroll(delta);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            startScrolling();
            mJustifying = false;
            mLastScrollY = 0;
            // velocityY is negated because an upward swipe is negative there, while a positive
            // offset means moving up; the bounds are wide enough not to cut a fling short.
            mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            removeCallbacks(mAnimation);
            post(mAnimation);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            int itemHeight = getItemHeight();
            // Tapped row relative to the centre: height 200, row height 40, offset 0 and y 170
            // give round(70 / 40) = 2.
            int items = Math.round((e.getY() - getHeight() / 2f + mScrollingOffset) / itemHeight);
            int index = mCurrentItem + items;
            if (!mCyclic && (index < 0 || index >= getItemsCount()))
            {
                // A tap on an empty row past a non-cyclic end is ignored.
                return false;
            }
            for (OnWheelClickedListener listener : mClickingListeners)
            {
                listener.onItemClicked(WheelView.this, fixIndex(index));
            }
            // Animates the tapped row to the centre; tapping the centred row at rest moves 0 px
            // and just ends the cycle.
            scrollBy(items * itemHeight - mScrollingOffset);
            return true;
        }
    };
}
