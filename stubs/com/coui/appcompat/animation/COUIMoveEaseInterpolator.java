/*
 * Stand-in for the platform's UI kit: the ease curve for moving views, fast at first and
 * settling slowly.
 */
package com.coui.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIMoveEaseInterpolator extends PathInterpolator {

    public COUIMoveEaseInterpolator() {
        super(0.3f, 0f, 0.1f, 1f);
    }
}
