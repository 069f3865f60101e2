/*
 * Animation listener with empty start and repeat callbacks, so a subclass only needs to implement
 * onAnimationEnd.
 */
package se.selvabex.ia.utils;

import android.view.animation.Animation;

public abstract class OnAnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
