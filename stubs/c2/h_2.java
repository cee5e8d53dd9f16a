/*
 * Stand-in for the statistics SDK: records each event as one info log line (tag "Statistics",
 * message "appId eventId params") instead of uploading it, so a run or a test can read it.
 */
package c2;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class h_2 {
    public static void g(Context context, String appId, String eventId, Map<String, String> params) {
        Log.i("Statistics", appId + " " + eventId + " " + params);
    }
}
