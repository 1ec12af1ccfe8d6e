/*
 * A GestureDetector is fed every touch. Its onFling compares the start and end points and calls
 * one of four empty hooks that subclasses override.
 */
package kjv.study.bible.offline;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings in the four directions. Touches are not consumed, so the
 * list or grid it is set on keeps scrolling and taking clicks.
 */
public class SwipeListener implements View.OnTouchListener {

    /**
     * Both thresholds are raw values, in pixels and in pixels per second, and are not scaled for
     * screen density.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public SwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event may be null, for example when the detector did not see the down
                // event.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // The larger movement decides whether the swipe is sideways or vertical.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Example: moving from x 300 to x 150 while y changes by 40 gives diffX -150,
                    // which beats 100 and picks the left swipe if the speed is over 100.
                    if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (diffX > 0) {
                            onRightSwipe();
                        } else {
                            onLeftSwipe();
                        }
                        return true;
                    }
                } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    // Screen y grows downward, so a positive diffY is a downward swipe.
                    if (diffY > 0) {
                        onDownSwipe();
                    } else {
                        onUpSwipe();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event to the view's own handling.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void onRightSwipe() {
    }

    public void onLeftSwipe() {
    }

    public void onUpSwipe() {
    }

    public void onDownSwipe() {
    }
}
