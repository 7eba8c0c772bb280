/*
 * Row layout whose first child fills the row while the following children sit in a strip to its
 * right. The strip is revealed by scrolling the whole layout horizontally, and the scroll offset
 * is the open state. The nested listener, attached to the RecyclerView, detects a mostly
 * horizontal drag on a row and moves the row with dragBy. On release it calls settle, which
 * animates the row open or closed through the Scroller and computeScroll. The listener remembers
 * the settled row so that the next touch elsewhere closes it.
 */
package com.talvavik.stroboscopiccard.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单条目：第一个子View是内容，其后的子View是右侧菜单（如删除按钮），左滑显示菜单。
 * 滑动由RecyclerView上的OnSwipeItemTouchListener驱动。
 */

public class SwipeItemLayout extends ViewGroup {

    private Scroller mScroller;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes there is at least one child; the row takes the content child's measured size.
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Each menu child is capped at the row's width and forced to its height, so a menu
            // button always matches the content's height.
            int menuWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    0, menu.getLayoutParams().width);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed side by side starting at x = 0, so the menus start beyond the
            // right edge and appear only after scrolling.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getWidth();
        }
        return width;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
    }

    public void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        mScroller.abortAnimation();
        // Animates over 250 ms from the current offset; computeScroll then applies each step and
        // requests the next frame until the Scroller finishes.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    private void dragBy(int dx) {
        mScroller.abortAnimation();
        // A finger moving left gives a negative dx and so a larger scroll. The result is clamped
        // to the range 0 to menu width, e.g. with a 200 px menu, scroll 150 and dx -80, the row
        // ends at 200.
        scrollTo(Math.max(0, Math.min(getMenuWidth(), getScrollX() - dx)), 0);
    }

    /**
     * 松手后根据速度或已滑出的距离决定打开还是关闭
     */
    private void settle(float velocityX, int minFlingVelocity) {
        // A fling left faster than the minimum opens the row and a fling right closes it.
        // Otherwise the row opens if more than half the menu shows, e.g. scroll 120 with a 200 px
        // menu opens it.
        if (velocityX < -minFlingVelocity) {
            open();
        } else if (velocityX > minFlingVelocity) {
            close();
        } else if (getScrollX() > getMenuWidth() / 2) {
            open();
        } else {
            close();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the row to closed, so it is never attached again showing its menu.
        mScroller.abortAnimation();
        scrollTo(0, 0);
    }

    /**
     * 加在RecyclerView上，处理条目的侧滑；同时只打开一个条目，点击其他位置时关闭
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int mTouchSlop;
        private final int mMinFlingVelocity;
        private VelocityTracker mVelocityTracker;
        /**
         * mTarget is the row under the down point of the current gesture. mOpened is the row last
         * settled by a drag, and it is the one closed by a touch elsewhere.
         */
        private SwipeItemLayout mTarget;
        private SwipeItemLayout mOpened;
        private float mDownX;
        private float mDownY;
        private float mLastX;
        private boolean mDragging;

        public OnSwipeItemTouchListener(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is added to the tracker, both here and in onTouchEvent, because once the
            // gesture is intercepted its events arrive only through onTouchEvent.
            trackVelocity(e);
            float x = e.getX();
            float y = e.getY();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = rv.findChildViewUnder(x, y);
                    mTarget = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    mDownX = x;
                    mDownY = y;
                    mLastX = x;
                    mDragging = false;
                    if (mOpened != null && mOpened.isOpen()) {
                        // A touch anywhere but on the open row's menu only closes that row.
                        boolean onMenu = mOpened == mTarget && x >= child.getRight() - mOpened.getScrollX();
                        if (!onMenu) {
                            mOpened.close();
                            mOpened = null;
                            mTarget = null;
                            // Returning true takes the whole gesture. With mDragging false, the
                            // later events do nothing, so the tap reaches no row.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTarget != null && !mDragging) {
                        float dx = x - mDownX;
                        float dy = y - mDownY;
                        // A drag starts only when horizontal travel exceeds both the touch slop
                        // and the vertical travel; mostly vertical motion is left to the list.
                        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                            mDragging = true;
                            mLastX = x;
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap on an open row's menu goes through to the menu, and the row closes.
                    if (mTarget != null && mTarget.isOpen()) {
                        mTarget.close();
                        mOpened = null;
                    }
                    recycleVelocity();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    recycleVelocity();
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            trackVelocity(e);
            float x = e.getX();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (mDragging && mTarget != null) {
                        // The first move after the drag starts is measured from mLastX, set when
                        // the drag began, so the row does not jump by the slop distance.
                        mTarget.dragBy((int) (x - mLastX));
                        mLastX = x;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging && mTarget != null) {
                        mVelocityTracker.computeCurrentVelocity(1000);
                        mTarget.settle(mVelocityTracker.getXVelocity(), mMinFlingVelocity);
                        // Recorded even when settle closes the row; the down handler checks isOpen
                        // before acting on it.
                        mOpened = mTarget;
                    }
                    mDragging = false;
                    recycleVelocity();
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * The tracker is created lazily and recycled on up or cancel, so each gesture starts with
         * a fresh one.
         */
        private void trackVelocity(MotionEvent e) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(e);
        }

        private void recycleVelocity() {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
    }
}
