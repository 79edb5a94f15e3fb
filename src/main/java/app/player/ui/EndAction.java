package app.player.ui;

/**
 * Invoked from ViewTarget.AnimatorListener.onAnimationEnd when a ViewAnimator has one set.
 */
public interface EndAction {
    void run();
}
