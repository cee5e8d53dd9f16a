package com.oplus.multiapp.ui.delegate;

import android.app.Activity;

public class TitleDelegate {
    // Keeps only the last "/"-separated segment of the activity title
    public static void setTitle(Activity activity) {
        String activityTitle = activity.getTitle().toString();
        String[] activityTitles = activityTitle.split("\\/");
        int index = activityTitles.length - 1;
        // For example, "Settings/App Cloner" becomes "App Cloner", and a title with no "/" is kept
        // whole.
        activity.setTitle(activityTitles[index]);
    }
}
