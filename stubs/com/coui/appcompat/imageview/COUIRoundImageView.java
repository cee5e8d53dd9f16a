/*
 * Stand-in for the platform's UI kit: an image view clipped to a rectangle with round corners
 * (a quarter of the shorter side).
 */
package com.coui.appcompat.imageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class COUIRoundImageView extends ImageView {

    public COUIRoundImageView(Context context) {
        this(context, null);
    }

    public COUIRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                outline.setRoundRect(0, 0, width, height, Math.min(width, height) / 4f);
            }
        });
        setClipToOutline(true);
    }
}
