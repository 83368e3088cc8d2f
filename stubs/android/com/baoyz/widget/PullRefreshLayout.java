/*
 * Stand-in for the unavailable library com.baoyz.widget:PullRefreshLayout, written from its
 * callers (OffWorkActivity, UnpaidActivity, F2FPayActivity): a ViewGroup that wraps one child
 * (a list). Pulling down while the child is at its top and releasing past a threshold shows a
 * spinner and calls the OnRefreshListener; setRefreshing(false) puts the child back.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** The child moves half the finger's distance. */
    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar mRefreshView;
    private final int mSpinnerSize;
    private final int mSpinnerMargin;
    /** Offset of the child while refreshing; pulling at least this far starts a refresh. */
    private final int mRefreshOffset;
    private final int mMaxOffset;
    private final int mTouchSlop;

    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private int mCurrentOffset;
    /** The library's look (0 = material); this stand-in draws one spinner for every style. */
    private int mRefreshStyle;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mSpinnerSize = (int) (36 * density + 0.5f);
        mSpinnerMargin = (int) (8 * density + 0.5f);
        mRefreshOffset = mSpinnerSize + 2 * mSpinnerMargin;
        mMaxOffset = mRefreshOffset * 2;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshView = new ProgressBar(context);
        mRefreshView.setIndeterminate(true);
        mRefreshView.setVisibility(View.GONE);
        addView(mRefreshView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshStyle(int type) {
        mRefreshStyle = type;
    }

    /** Shows or hides the spinner; called from code it does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        ensureTarget();
        if (refreshing) {
            setOffset(mRefreshOffset);
            if (notify && mListener != null) {
                mListener.onRefresh();
            }
        } else {
            setOffset(0);
        }
    }

    private void ensureTarget() {
        if (mTarget != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshView) {
                mTarget = child;
                break;
            }
        }
    }

    /**
     * Moves the list and spinner to the new offset at once, whereas the library animates them
     * there.
     */
    private void setOffset(int offset) {
        mCurrentOffset = offset;
        if (mTarget != null) {
            mTarget.setTranslationY(offset);
        }
        mRefreshView.setTranslationY(offset - mRefreshOffset);
        mRefreshView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
    }

    private boolean canChildScrollUp() {
        return mTarget.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int spinnerSpec = MeasureSpec.makeMeasureSpec(mSpinnerSize, MeasureSpec.EXACTLY);
        mRefreshView.measure(spinnerSpec, spinnerSpec);
        if (mTarget == null) {
            return;
        }
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTarget != null) {
            mTarget.layout(left, top, left + width, top + height);
        }
        int spinnerLeft = left + (width - mSpinnerSize) / 2;
        int spinnerTop = top + mSpinnerMargin;
        mRefreshView.layout(spinnerLeft, spinnerTop, spinnerLeft + mSpinnerSize, spinnerTop + mSpinnerSize);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || mTarget == null || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialMotionY > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || mTarget == null || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (canChildScrollUp()) {
                    return false;
                }
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialMotionY;
                if (!mIsBeingDragged && dy > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    setOffset((int) Math.max(0, Math.min(dy * DRAG_RATE, mMaxOffset)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mCurrentOffset >= mRefreshOffset) {
                        setRefreshing(true, true);
                    } else {
                        setOffset(0);
                    }
                }
                return true;
        }
        return true;
    }
}
