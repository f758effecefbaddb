/*
 * Each public method formats its event through log as "name: value" and sends it to
 * im.actor.runtime.Log at debug level. The nested Root class holds the run-counter event.
 */
package im.actor.sdk.analytics;

import android.content.Context;

import im.actor.runtime.Log;
import im.actor.sdk.ActorSDKApplication;

/** Analytics events, written to the app's log under one tag. */
public class AnalyticsEvents {

    public static final String TAG = "AnalyticsEvents";

    private static void log(String event, Object value) {
        Log.d(TAG, event + ": " + value);
    }

    public static void logDownloadFrom() {
        Context context = ActorSDKApplication.applicationContext;
        // applicationContext must be set before this call. An unknown installer gives null, which
        // is logged as "download_from: null".
        log("download_from", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static class Root {

        public static void appRunCounter(int run) {
            // For example, run 3 is logged as "app_run_counter: 3".
            log("app_run_counter", run);
        }
    }
}
