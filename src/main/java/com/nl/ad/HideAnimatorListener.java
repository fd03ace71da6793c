package com.nl.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the view when the hide ends. When show cancels a running hide, the show's own listener
 * makes the view visible again as it starts.
 */
public class HideAnimatorListener extends AnimatorListenerAdapter {

    private final BannerAdContainerView view;

    public HideAnimatorListener(BannerAdContainerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
