/*
 * Turns touches on a view into tap and swipe callbacks by passing every event to a GestureDetector
 * whose listener classifies them. Subclasses override onTap and the four onSwipe methods, each
 * returning whether the gesture was handled; the defaults handle none.
 */
package com.tormetor.mywordlist.free;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
	private Context mContext;

	private final static String TAG = "MWL";

	private final GestureDetector gestureDetector;

    public OnSwipeTouchListener (Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
		this.mContext = context;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			// Calls performClick on each finger lift so click handling and accessibility services
			// still see a click while the detector consumes the touches.
			v.performClick();
		}
		return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		// The down event is taken, so the rest of the gesture reaches this view even when it is
		// not clickable.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

        @Override
		public boolean onSingleTapConfirmed (MotionEvent e) {
			// Called only after the detector has ruled out a double tap.
			Log.d(TAG, "onSingleTapConfirmed: " + e.getAction());
			return onTap();
		}
        
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();

				// The larger movement picks the axis, and a tie goes to the vertical branch.
				// Distance must exceed 100 pixels and speed 100 pixels per second, so diffX 150,
				// diffY 40 and velocityX 300 give a right swipe, while diffX -80 gives nothing.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							result = onSwipeRight();
						} else {
							result = onSwipeLeft();
						}
					}
				} else {
					if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffY > 0) {
							result = onSwipeBottom();
						} else {
							result = onSwipeTop();
						}
					}
				}
			} catch (Exception exception) {
				// Any exception is printed, and the fling is then reported as unhandled.
				exception.printStackTrace();
			}
			return result;
		}
    }

    /**
     * Each default returns false, so the detector reports the gesture as not consumed.
     */
    public boolean onTap (){ return  false; }
	public boolean onSwipeRight() {
		return false;
	}
	public boolean onSwipeLeft() {
		return false;
	}
	public boolean onSwipeTop() {
		return false;
	}
	public boolean onSwipeBottom() {
		return false;
	}
}
