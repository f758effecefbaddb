/*
 * Caches whether the given context's configuration is right-to-left. init must run again after a
 * locale change to refresh the flag.
 */
package im.actor.sdk.util;

import android.content.Context;
import android.view.View;

public class LayoutUtil {

    private static volatile boolean isRTL;

    public static void init(Context context) {
        isRTL = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRTL() {
        return isRTL;
    }
}
