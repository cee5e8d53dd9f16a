/*
 * Stand-in for the platform's UI kit: a panel that slides up from the bottom of the screen.
 */
package com.coui.appcompat.panel;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }
}
