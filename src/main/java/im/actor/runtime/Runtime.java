/*
 * Posts a runnable to the main thread's looper, creating a new Handler on each call.
 */
package im.actor.runtime;

import android.os.Handler;
import android.os.Looper;

public class Runtime {

    public static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
