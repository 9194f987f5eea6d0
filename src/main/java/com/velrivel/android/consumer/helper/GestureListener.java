/*
 * Decides whether a fling is a horizontal swipe and calls onLeft or onRight for it. Flings that
 * are mostly vertical, too short or too slow are left unhandled.
 */
package com.velrivel.android.consumer.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns horizontal flings into onLeft / onRight calls. Subclasses override the ones they need.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims the down event so the rest of the gesture, and with it the fling, reaches this
        // listener.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling without its start or end event cannot be measured, so it is not handled.
        if (e1 == null || e2 == null) return false;
        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();
        // Example: a fling of 150 px right and 40 px down at 300 px/s passes all three tests and
        // calls onRight. A fling of 80 px right fails the 100 px distance test and returns false.
        if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
            if (diffX > 0) {
                onRight();
            } else {
                onLeft();
            }
            return true;
        }
        return false;
    }

    public void onLeft() {
    }

    public void onRight() {
    }
}
