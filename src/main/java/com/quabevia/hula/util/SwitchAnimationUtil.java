/*
 * Each startAnimation call builds a new animator for the chosen type, gives it the duration set
 * last and starts it at once. An instance holds only the duration, so one instance can animate
 * several views.
 */
package com.quabevia.hula.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * One-shot entrance animation of a view: slide in from the left or right, scale up, or fade in.
 */
public class SwitchAnimationUtil {

    public enum AnimationType {
        HORIZION_LEFT, HORIZION_RIGHT, SCALE, ALPHA
    }

    /**
     * The duration is in milliseconds and stays 500 unless setDuration changes it. A change
     * affects only later startAnimation calls.
     */
    private int mDuration = 500;

    public SwitchAnimationUtil() {
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void startAnimation(View view, AnimationType type) {
        if (view == null) {
            return;
        }
        Animator animator;
        switch (type) {
            case HORIZION_LEFT: {
                // The slide starts a full screen width to the left. For example, translationX runs
                // from -1080 to 0 on a display 1080 pixels wide, whatever the view's own width.
                float width = view.getResources().getDisplayMetrics().widthPixels;
                animator = ObjectAnimator.ofFloat(view, "translationX", -width, 0f);
                break;
            }
            case HORIZION_RIGHT: {
                float width = view.getResources().getDisplayMetrics().widthPixels;
                animator = ObjectAnimator.ofFloat(view, "translationX", width, 0f);
                break;
            }
            case SCALE: {
                // Both axes grow from 0 to 1 together around the view's pivot.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
                        ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f));
                animator = set;
                break;
            }
            // ALPHA fades from fully transparent to opaque.
            default:
                animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                break;
        }
        animator.setDuration(mDuration);
        animator.start();
    }
}
