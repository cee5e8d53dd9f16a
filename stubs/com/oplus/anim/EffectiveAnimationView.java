/*
 * Stand-in for the platform's animation view. Lottie plays the animation; the layout names it
 * with lottie's attributes (e.g. app:lottie_rawRes).
 */
package com.oplus.anim;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class EffectiveAnimationView extends LottieAnimationView {

    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
