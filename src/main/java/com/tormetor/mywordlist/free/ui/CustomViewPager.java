/*
 * A ViewPager that tells a listener when the user drags past the first or last page, while keeping
 * normal paging.
 */
package com.tormetor.mywordlist.free.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();
        void onSwipeOutAtEnd();
    }

    float mStartDragX;
    OnSwipeOutListener mListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mListener = listener;
    }

    /**
     * Records x on ACTION_DOWN. On every move after that, a rightward drag on page 0 or a leftward
     * drag on the last page fires the listener, so one gesture can fire it many times. A listener
     * and an adapter must be set before touches arrive.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartDragX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStartDragX < x && getCurrentItem() == 0)
                    mListener.onSwipeOutAtStart();
                else if (mStartDragX > x && getCurrentItem() == getAdapter().getCount() - 1)
                    mListener.onSwipeOutAtEnd();
                break;
        }

        // Returns the superclass decision, so this method only observes events and never
        // intercepts them itself.
        return super.onInterceptTouchEvent(event);
    }
}
