/*
 * Defers a VideoControllerView.Transition until the target view's next pre-draw pass, then starts
 * it there once.
 */
package app.player.ui;

import android.view.ViewTreeObserver;

public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  public final ViewTarget target;
  public final TransitionCallback callback;

  public PreDrawListener(ViewTarget target, TransitionCallback callback) {
    this.target = target;
    this.callback = callback;
  }

  @Override
  public boolean onPreDraw() {
    // The listener removes itself before starting the transition, so it runs only on the first
    // pre-draw after registration.
    if (target.view != null) {
      ViewTreeObserver vto = target.view.getViewTreeObserver();
      vto.removeOnPreDrawListener(this);
      if (callback != null) {
        ((VideoControllerView.Transition) callback).start(target);
      }
    }

    // Returning false cancels the current draw pass, so the frame is drawn only after the
    // transition has started.
    return false;
  }
}
