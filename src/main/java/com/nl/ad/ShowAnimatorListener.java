/*
 * Makes the banner container visible as soon as a show animation starts, so the view is on screen
 * for the whole show rather than only after it ends.
 */
package com.nl.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ShowAnimatorListener extends AnimatorListenerAdapter {

    private final BannerAdContainerView view;

    public ShowAnimatorListener(BannerAdContainerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
