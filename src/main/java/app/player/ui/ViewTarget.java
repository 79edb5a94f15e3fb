/*
 * Wraps a View so that a compat property animation can be built for it. The animation's listener
 * reveals the video controller when it starts, if a host is attached, and runs an optional end
 * action when it finishes. A ViewAnimator owns the compat animator and holds the host and end
 * action that its AnimatorListener reads; both stay null until set from outside.
 */
package app.player.ui;

import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.lornevo.mx.video.mxlite.player.R;

public class ViewTarget {
    public View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    public ViewAnimator animate() {
        return new ViewAnimator(this);
    }

    public static class AnimatorListener implements ViewPropertyAnimatorListener {
        public ViewAnimator animator;

        @Override
        public void onAnimationStart(View view) {
            // The host must be a VideoControllerView.Transition.HostAdapter. Through it the
            // controller is marked as showing, told to refresh its progress, and has its window
            // bars shown.
            if (animator != null && animator.host != null) {
                VideoControllerView controller = ((VideoControllerView.Transition.HostAdapter) animator.host).parent.controller;
                controller.showing = true;
                controller.eventHandler.sendEmptyMessage(VideoControllerView.SHOW_PROGRESS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    controller.activity.getWindow().setNavigationBarColor(controller.getResources().getColor(R.color.colorblack));
                }
                // Clearing all system UI visibility flags brings the status and navigation bars
                // back.
                controller.activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        public AnimatorListener(ViewAnimator animator) {
            this.animator = animator;
        }

        @Override
        public void onAnimationEnd(View view) {
            if (animator != null && animator.endAction != null) {
                animator.endAction.run();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            if (animator != null) {
            }
        }
    }

    public static class ViewAnimator {
        public final ViewTarget target;
        public final ViewPropertyAnimatorCompat animator;

        public AnimationHost host;
        public EndAction endAction;

        public ViewAnimator(ViewTarget target) {
            animator = ViewCompat.animate(target.view);
            this.target = target;
            animator.setListener(new AnimatorListener(this));
        }

        /**
         * Reads the start delay of this target's platform animator and applies it to the given
         * view's animator, so both animations begin together. The returned animator is a fresh
         * instance with no host or end action.
         */
        public ViewAnimator copyStartDelay(View view) {
            ViewTarget copyTarget = new ViewTarget(view);
            ViewAnimator copyAnimator = new ViewAnimator(copyTarget);
            long startDelay = 0L;
            View animatorView = target.view;
            if (animatorView != null) {
                startDelay = animatorView.animate().getStartDelay();
            }
            View copyAnimatorView = copyAnimator.target.view;
            if (copyAnimatorView != null) {
                copyAnimatorView.animate().setStartDelay(startDelay);
            }
            return new ViewAnimator(copyTarget);
        }
    }
}
