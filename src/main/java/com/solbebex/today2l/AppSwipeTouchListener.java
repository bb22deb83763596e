/*
 * Turns raw touch events on a view into gesture callbacks for subclasses to override. onTouch
 * hands every event to a GestureDetector whose inner listener relays down, single-tap, long-press,
 * double-tap and context-click events to the outer class's hooks. It also sorts flings into one of
 * four swipe directions. The outer hooks are empty or return fixed values, so behaviour comes from
 * overriding them.
 */
package com.solbebex.today2l;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class AppSwipeTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;

    public AppSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned as the touch result, so the view keeps getting a
        // gesture's later events only when the down event reports true.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning true here lets the detector go on to see moves and the final lift, which fling and
     * tap detection need.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public void onDoubleTap(MotionEvent e) {
    }

    public void onContextClick(MotionEvent e) {
    }

    public void onSwipeRight(MotionEvent e) {
    }

    public void onSwipeLeft(MotionEvent e) {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Measured in the same pixel units as MotionEvent coordinates; a drag must exceed it on
         * its dominant axis to count as a swipe.
         */
        private final int SWIPE_MIN_DISTANCE = 40;

        @Override
        public boolean onDown(MotionEvent e) {
            return AppSwipeTouchListener.this.onDown(e);
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            AppSwipeTouchListener.this.onContextClick(e);
            // The outer hook returns nothing, so the base listener's result is reported.
            return super.onContextClick(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            AppSwipeTouchListener.this.onDoubleTap(e);
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return AppSwipeTouchListener.this.onSingleTapUp(e);
        }


        @Override
        public void onLongPress(MotionEvent e) {
            AppSwipeTouchListener.this.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Example: a fling from (100,200) to (30,210) gives diffX -70 and diffY 10, so the
                // horizontal branch runs and, since 70 > 40, onSwipeLeft fires. Equal distances
                // fall to the vertical branch.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // the dominant axis decides between a horizontal and a vertical swipe
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_MIN_DISTANCE) {
                        if (diffX > 0) {
                            onSwipeRight(e1);
                        } else {
                            onSwipeLeft(e1);
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_MIN_DISTANCE) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
            }
            // The fling is never reported as consumed, whether or not a swipe hook ran.
            return false;
        }
    }

}
