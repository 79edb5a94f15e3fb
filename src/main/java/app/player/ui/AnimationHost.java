package app.player.ui;

/**
 * Marker type. AnimatorListener.onAnimationStart casts it to VideoControllerView.Transition.HostAdapter.
 */
public interface AnimationHost {
}
