/*
 * Shows a preference row with a free-storage notice that, when the clean feature is enabled,
 * embeds a tappable clean-button label. onBindViewHolder formats the notice from resources,
 * falling back to a fixed English sentence if formatting throws, and then builds a SpannableString
 * for the row's TextView. With the feature on, it tints the whole text and adds a click span over
 * the label that starts the clean activity. LinkMovementMethod is what delivers taps to that span.
 */
package com.oplus.multiapp.ui;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.oplus.multiapp.MultiAppApplication;
import com.oplus.multiapp.R;
import com.oplus.multiapp.ui.util.ToolUtils;
import com.oplus.multiapp.utils.LogUtils;

public class ClearContentsPreference extends Preference {
    public static final String TAG = "ClearContentsPreference";
    public static final String ENTER_FORM = "enter_from";
    private TextView mClearContentAll;

    public ClearContentsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        String clearContent = getContext().getResources().getString(R.string.multi_app_clear_btn);
        SpannableString spannableString;
        // With the feature off, the label is formatted in as empty text, so the notice carries no
        // link and no spans.
        if (!ToolUtils.isCleanFeatureEnable(MultiAppApplication.getInstance())) {
            String content;
            try {
                content = getContext().getResources().getString(R.string.multi_app_clear_contents_new, "");
            } catch (Exception e) {
                LogUtils.e(TAG, "String format exception: " + e);
                content = "App Cloner cannot be turned on when you have less than 5% of free phone storage remaining. ";
            }
            spannableString = new SpannableString(content);
        } else {
            String content;
            try {
                content = getContext().getResources().getString(R.string.multi_app_clear_contents_new, clearContent);
            } catch (Exception e) {
                LogUtils.e(TAG, "String format exception: " + e);
                content =
                    "App Cloner cannot be turned on when you have less than 5% of free phone storage remaining. "
                        + "Clean Storage";
            }
            // The click span runs from helpPos to helpPos plus the label length, so it relies on
            // the label appearing inside the formatted text.
            int helpPos = content.indexOf(clearContent);
            spannableString = new SpannableString(content);
            // Sets the base color for all of the text; the click span's updateDrawState recolors
            // just the label on top of it.
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources()
                    .getColor(R.color.multi_app_color_subtitle_text_black_alpha_55)), 0, content.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The implicit action opens the clean screen and passes this package under the
                    // enter_from extra.
                    Intent intent = new Intent("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
                    intent.putExtra(ENTER_FORM, "com.oplus.multiapp");
                    getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getContext().getResources().getColor(R.color.multi_app_color_clear_storage_text));
                    // Removes the default link underline so the label reads as colored text.
                    ds.setUnderlineText(false);
                }
            }, helpPos, helpPos + clearContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        mClearContentAll = (TextView)holder.findViewById(R.id.multi_app_clear_content);

        // Text is set only when the bound layout contains this id.
        if (mClearContentAll != null) {
            mClearContentAll.setText(spannableString);
            // A transparent highlight hides the flash drawn behind a pressed span.
            mClearContentAll.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
            mClearContentAll.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
