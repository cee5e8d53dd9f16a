/*
 * A row that explains why cloning is blocked, showing either a minor-mode message or a
 * parental-control message that names the family-guard app. Each constructor resolves that app's
 * label through the package manager. If the app is absent, the label stays null and
 * isFamilyGuardLabelEmpty returns true, which FragmentMain uses to decide whether parental control
 * applies. isMinorMode stores the mode and triggers a rebind so the matching text is shown.
 */
package com.oplus.multiapp.ui.entry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIPreference;
import com.coui.appcompat.textview.COUITextView;
import com.oplus.multiapp.R;
import com.oplus.multiapp.utils.LogUtils;

/**
 * 父母守护模式提示界面
 */
public class MultiAppFamilyGuardDefendTipsPreference extends COUIPreference {

    private static final String TAG = "FamilyGuardTips";
    private static final String PKG_NAME_FAMILY_GUARD = "com.coloros.familyguard";

    private CharSequence mFamilyGuardLabel;
    private boolean mIsMinorMode = false;

    public MultiAppFamilyGuardDefendTipsPreference(Context context) {
        super(context);
        initFamilyGuardLabel();
    }

    public MultiAppFamilyGuardDefendTipsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFamilyGuardLabel();
    }

    public MultiAppFamilyGuardDefendTipsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFamilyGuardLabel();
    }

    public MultiAppFamilyGuardDefendTipsPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFamilyGuardLabel();
    }

    /**
     * A missing package is logged, and the label is left null.
     */
    private void initFamilyGuardLabel() {
        PackageManager pm = getContext().getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(PKG_NAME_FAMILY_GUARD, 0);
            mFamilyGuardLabel = pm.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, e.getMessage() + "");
        }
    }

    public boolean isFamilyGuardLabelEmpty() {
        return TextUtils.isEmpty(mFamilyGuardLabel);
    }

    /**
     * This is a setter: it stores the flag and rebinds the row, which reads it.
     */
    public void isMinorMode(boolean minorMode) {
        mIsMinorMode = minorMode;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        String defendContent = getContext().getResources().getString(R.string.multi_app_family_guard_defend_tips, mFamilyGuardLabel);
        // Minor mode takes precedence: when it is set, the parental-control text is built but not
        // shown.
        String minorContent = mIsMinorMode ? getContext().getResources().getString(R.string.multi_app_minor_defend_tips_new) : defendContent;
        ((COUITextView) holder.findViewById(R.id.multi_app_defend_tips_text)).setText(minorContent);
    }
}
