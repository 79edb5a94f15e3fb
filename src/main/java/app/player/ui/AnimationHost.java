package app.player.ui;

/**
 * Marker type. AnimatorListener.b casts it to VideoControllerView.Transition.HostAdapter.
 */
public interface AnimationHost {
}
