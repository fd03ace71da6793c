/*
 * FrameLayout that shows one Facebook ad as a banner and slides it in and out. bindAd inflates the
 * banner layout into this view on first use. It then fills the title, icon, summary and button
 * views from the ad object, adds an ad-choices view and passes the content view to the ad. show
 * and hide each build their AnimatorSet once, cancel the opposite set, and restart from the
 * current alpha and X offset, so reversing midway continues without a jump. Both return at once
 * while the view has no children, as before bindAd has inflated the layout.
 */
package com.nl.ad;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.launcher.nl.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerAdContainerView extends FrameLayout {

    private ViewGroup contentView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView iconView;
    private TextView installButton;
    private FrameLayout adChoiceContainer;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    
    public BannerAdContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public BannerAdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BannerAdContainerView(Context context) {
        super(context);
    }

    public final void show() {
        if(getChildCount() == 0){
            return;
        }
        if (showAnimator == null) {
            // Only an end value is given here; both children's values are replaced below before
            // every start.
            ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[] {1.0F});
            // Translation is in pixels, so -500 means 500 pixels left of the resting position.
            ObjectAnimator translationObjectAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, new float[] {-500F, 0.0F});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(new Animator[] {
                alphaObjectAnimator, translationObjectAnimator
            });
            animatorSet.setDuration(300L);
            // The set's 300 ms duration applies to each child, so the slide ends at 300 ms and the
            // delayed fade ends at 500 ms.
            alphaObjectAnimator.setStartDelay(200L);
            animatorSet.addListener(new ShowAnimatorListener(this));
            showAnimator = animatorSet;
        }
        // Cancelling the running hide keeps two sets from driving the same properties at once.
        if (hideAnimator != null)
            hideAnimator.cancel();
        ArrayList animators = showAnimator.getChildAnimations();
        // Children keep the order given to playTogether, so index 0 is alpha and index 1 is
        // translation. Starting from the current values, such as alpha 0.4 at X -200, resumes from
        // where an interrupted hide left the view.
        if (animators != null && animators.size() == 2) {
            ((ObjectAnimator)animators.get(0)).setFloatValues(new float[] {
                getAlpha(), 1.0F
            });
            ((ObjectAnimator)animators.get(1)).setFloatValues(new float[] {
                getTranslationX(), 0.0F
            });
        }
        showAnimator.start();
    }
    
    public final void hide() {
        if(getChildCount() == 0) {
            return;
        }
        if (hideAnimator == null) {
            ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[] {
                0.0F
            });
            ObjectAnimator translationObjectAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, new float[] {
                -500F
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(new Animator[] {
                alphaObjectAnimator, translationObjectAnimator
            });
            animatorSet.setDuration(300L);
            animatorSet.addListener(new HideAnimatorListener(this));
            hideAnimator = animatorSet;
        }
        // The same cancel-then-retarget pattern as show: a hide that interrupts a show starts from
        // the current alpha and offset.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        ArrayList animators = hideAnimator.getChildAnimations();
        if (animators != null && animators.size() == 2) {
            ((ObjectAnimator)animators.get(0)).setFloatValues(new float[] {
                getAlpha(), 0.0F
            });
            ((ObjectAnimator)animators.get(1)).setFloatValues(new float[] {
                getTranslationX(), -500F
            });
        }
        hideAnimator.start();
    }
    
    public final void bindAd() {
        Context context = getContext();
        com.facebook.ads.au adsManager = FacebookAdLoader.getInstance(context).getAds(context);
        com.facebook.ads.ad nativeAd = null;
        if(adsManager != null){
            nativeAd = adsManager.b();
        }
        // With no ad from the loader, the banner is left as it was, children included.
        if(nativeAd != null) {
            if(contentView == null) {
                // Inflating with this view as the root attaches the layout and returns this view,
                // so contentView is the banner itself and the lookups search its new children.
                contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.native_ad_banner, this);
                titleView = (TextView) contentView.findViewById(R.id.textview_title);
                iconView = (ImageView) contentView.findViewById(R.id.imageView_icon);
                installButton = (TextView) contentView.findViewById(R.id.button_install);
                adChoiceContainer = (FrameLayout) contentView.findViewById(R.id.ad_choice);
                summaryView = (TextView) contentView.findViewById(R.id.textview_summary);
            }
            if (contentView != null) {
                titleView.setText(nativeAd.f());
                String iconUrl = nativeAd.d().a();
                // With no URL, the icon keeps whatever image the last bind loaded.
                if(!TextUtils.isEmpty(iconUrl)) {
                    Picasso.with(context).load(iconUrl).into(iconView);
                }
                summaryView.setText(nativeAd.h());
                installButton.setText(nativeAd.i());
                // Removes the previous ad-choices view so repeated binds do not stack them.
                adChoiceContainer.removeAllViews();
                com.facebook.ads.b adChoicesView = new com.facebook.ads.b(context, nativeAd, true);
                adChoiceContainer.addView(adChoicesView);
                nativeAd.a(contentView);
                // Shown and made fully opaque directly, with no animation.
                setVisibility(View.VISIBLE);
                setAlpha(1.0F);
            }
        }
    }
}
