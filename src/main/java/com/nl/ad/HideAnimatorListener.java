package com.nl.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the view when the hide ends. A cancel (show cancels a running hide) also reports an end,
 * which then leaves the view alone.
 */
public class HideAnimatorListener extends AnimatorListenerAdapter {

    private final BannerAdContainerView view;
    private boolean cancelled;

    public HideAnimatorListener(BannerAdContainerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            view.setVisibility(View.GONE);
        }
    }
}
