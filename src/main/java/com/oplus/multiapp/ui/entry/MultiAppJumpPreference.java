/*
 * An app row whose icon is drawn at 0.2 alpha while a parental-control or minor-mode restriction
 * is active, and fully opaque otherwise. The state can be set before binding: setIconAlphaState
 * does nothing until onBindViewHolder has captured the icon view, and each bind reapplies the
 * stored state.
 */
package com.oplus.multiapp.ui.entry;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIJumpPreference;

public class MultiAppJumpPreference extends COUIJumpPreference {

    private static final float ALPHA_IN_FAMILY_GUARD_STATE = 0.2f;
    private static final float ALPHA_NORMAL_STATE = 1.0f;

    /**
     * The icon view from the latest bind, replaced on each rebind into a recycled view.
     */
    ImageView mIcon = null;
    boolean mIsFamilyGuardState;

    public MultiAppJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MultiAppJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiAppJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiAppJumpPreference(Context context) {
        super(context);
    }

    private void setIconAlphaState() {
        if (mIcon == null) {
            return;
        }
        if (mIsFamilyGuardState) {
            mIcon.setAlpha(ALPHA_IN_FAMILY_GUARD_STATE);
        } else {
            mIcon.setAlpha(ALPHA_NORMAL_STATE);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mIcon = (ImageView) holder.findViewById(android.R.id.icon);
        setIconAlphaState();
    }

    public void setFamilyGuardStateForIcon(boolean familyGuardState) {
        mIsFamilyGuardState = familyGuardState;
        setIconAlphaState();
    }
}
