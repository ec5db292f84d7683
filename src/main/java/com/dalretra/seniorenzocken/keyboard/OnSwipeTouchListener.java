/*
 * Hands every touch on the view to a GestureDetector, whose inner listener sorts each gesture and
 * calls one of three empty hooks that subclasses override: onSwipeLeft, onSwipeRight or onTapped.
 */
package com.dalretra.seniorenzocken.keyboard;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into horizontal swipes and single taps; a tap reports its x position
 * along the view.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_DISTANCE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	/**
	 * Called from onSingleTapUp with the tap's x coordinate.
	 */
	public void onTapped(float yPos) {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event keeps the detector following the gesture, so taps and flings
			// can arrive.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onTapped(e.getX());
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float distanceX = e2.getX() - e1.getX();
			// A fling counts only when it is more horizontal than vertical and both x distance and
			// x velocity exceed 100; dx -150, dy 40, vx -300 gives onSwipeLeft.
			if (Math.abs(distanceX) > Math.abs(e2.getY() - e1.getY())
					&& Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (distanceX > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
				return true;
			}
			return false;
		}
	}
}
