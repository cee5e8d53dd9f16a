/*
 * Stand-in for the platform's UI kit: an alert dialog builder that can blur what lies behind the
 * dialog.
 */
package com.coui.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {

    private static final int BLUR_RADIUS = 50;

    private boolean mBlurBackground;

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    public COUIAlertDialogBuilder setBlurBackgroundDrawable(boolean blur) {
        mBlurBackground = blur;
        return this;
    }

    /**
     * The flag asks for an emphasised button; here it looks like any positive button.
     */
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener,
            boolean emphasis) {
        return setPositiveButton(text, listener);
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (mBlurBackground) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialog.getWindow().getAttributes().setBlurBehindRadius(BLUR_RADIUS);
        }
        return dialog;
    }
}
