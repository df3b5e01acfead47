/*
 * Passes every touch to a GestureDetector. Its onFling takes the axis with the larger movement and
 * calls one of the four callbacks when both the distance and the speed along that axis pass 100.
 * Flings that do not pass are ignored.
 */
package biblia.reina.valera.audio;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings as swipes: left (to the next page), right (to the previous
 * one), up and down. The touch is not consumed, so the view still scrolls and takes clicks.
 * Screens override the callbacks they use; the others do nothing.
 */
public class SwipeListener implements View.OnTouchListener {
    /**
     * Distance is measured in the pixel coordinates of MotionEvent, and velocity in pixels per
     * second as GestureDetector reports it.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public SwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null, and then no swipe is reported.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // The longer axis decides the direction.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (diffX < 0) {
                            onSwipeLeft();
                        } else {
                            onSwipeRight();
                        }
                        return true;
                    }
                } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (diffY < 0) {
                        onSwipeUp();
                    } else {
                        onSwipeDown();
                    }
                    return true;
                }
                // Too short or too slow along the chosen axis, so no swipe is reported.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // false leaves the touch to the view whatever the detector decided.
        return false;
    }

    /** Finger moved right to left: the next page. No action unless overridden. */
    public void onSwipeLeft() {
    }

    /** Finger moved left to right: the previous page. No action unless overridden. */
    public void onSwipeRight() {
    }

    /** No action unless overridden. */
    public void onSwipeUp() {
    }

    /** No action unless overridden. */
    public void onSwipeDown() {
    }
}
