/*
 * Declares the three player actions that GestureDetectorListener reports; the implementer decides
 * what a tap, a seek side or a swipe fraction changes.
 */
package app.player.gesture;

/**
 * What the player's gestures do, as GestureDetectorListener reports them.
 */
public interface GestureListener {

    void onSingleTap();

    void onDoubleTapSeek(boolean forward);

    /**
     * deltaY is the whole swipe's upward distance as a fraction of the view's height; type 1 is
     * brightness (left half), 2 is volume (right half).
     */
    void adjustBrightnessOrVolume(float deltaY, int type);
}
