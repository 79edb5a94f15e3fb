/*
 * Marker type; PreDrawListener casts any instance to VideoControllerView.Transition to start it.
 */
package app.player.ui;

public interface TransitionCallback {
}
