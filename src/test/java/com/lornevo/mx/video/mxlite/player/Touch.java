/*
 * Sends touches through dispatchTouchEvent in Robolectric tests and advances the paused main
 * looper's clock, so timed gestures such as long presses and tap confirmation fire. tap and
 * longPress aim at a row's center through press; doubleTap sends two quick taps.
 */
package com.lornevo.mx.video.mxlite.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

/** A user's touches, through the touched view's own touch handling. */
class Touch {

    /**
     * row is a child index among the views currently laid out, not an adapter position; x and y
     * are in the list's own coordinates.
     */
    static void tap(ViewGroup list, int row) {
        View child = list.getChildAt(row);
        press(list, child.getX() + child.getWidth() / 2f, child.getY() + child.getHeight() / 2f, 0, 0);
    }

    static void longPress(ViewGroup list, int row) {
        View child = list.getChildAt(row);
        press(list, child.getX() + child.getWidth() / 2f, child.getY() + child.getHeight() / 2f, 0, 1000);
    }

    /** Down at (x, y), up at (x, y + dy) after holding, then the time a confirmed tap needs. */
    static void press(View view, float x, float y, float dy, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor moves SystemClock forward and runs posted callbacks, so a long-press check fires
        // during the hold and later events carry the later time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        if (dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // A plain tap waits 500 ms so a pending single-tap confirmation can run; after a hold or
        // drag, 10 ms only runs what the up posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis > 0 || dy != 0 ? 10 : 500));
    }

    static void doubleTap(View view, float x, float y) {
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up is stamped 50 ms after its down without moving the clock; 100 ms between taps
            // keeps them one double tap.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
