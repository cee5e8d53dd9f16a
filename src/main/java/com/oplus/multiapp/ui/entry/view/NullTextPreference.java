/*
 * A preference row that puts one of two empty-list messages into the content_null_view of its
 * bound layout, choosing the string with AppFeatureUtil.changeTips for the current context.
 */
package com.oplus.multiapp.ui.entry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.oplus.multiapp.R;
import com.oplus.multiapp.utils.AppFeatureUtil;

public class NullTextPreference extends Preference {
    public NullTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public NullTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NullTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NullTextPreference(Context context) {
        super(context);
    }

    /**
     * The base binding runs first, then the message text is set over it. The string is picked
     * again on every bind, so a new changeTips result shows on the next rebind.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView tipTextView = (TextView) holder.findViewById(R.id.content_null_view);
        final boolean isExpVersion = AppFeatureUtil.changeTips(getContext());
        // findViewById returns null when the bound layout has no view with this id, so the text is
        // set only when the view exists.
        if (tipTextView != null) {
            if (isExpVersion) {
                tipTextView.setText(R.string.there_is_no_app_exp);
            } else {
                tipTextView.setText(R.string.there_is_no_app);
            }
        }
    }
}
