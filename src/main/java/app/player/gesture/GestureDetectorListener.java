/*
 * Translates GestureDetector callbacks into GestureListener calls. Each handled gesture returns
 * true, while mostly horizontal drags return false so they stay unhandled.
 */
package app.player.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the player's taps and swipes into GestureListener calls. The player is full screen, so
 * the screen's size stands for the view's.
 */
public class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

    public final Context context;
    public final GestureListener listener;

    public GestureDetectorListener(Context context, GestureListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        listener.onSingleTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Right of the middle seeks forward: on a 1080-pixel-wide screen, a tap at x 700 passes
        // 540.
        listener.onDoubleTapSeek(e.getX() > context.getResources().getDisplayMetrics().widthPixels / 2f);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float deltaX = e2.getX() - e1.getX();
        float deltaY = e1.getY() - e2.getY();
        if (Math.abs(deltaY) <= Math.abs(deltaX)) return false;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the whole drag measured from its start: 480 pixels up on a 1920-pixel-high screen
        // gives 0.25, a downward drag goes negative, and the start's side picks the type.
        listener.adjustBrightnessOrVolume(deltaY / metrics.heightPixels, e1.getX() < metrics.widthPixels / 2f ? 1 : 2);
        return true;
    }
}
