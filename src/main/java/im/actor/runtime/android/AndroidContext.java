package im.actor.runtime.android;

import android.content.Context;

import im.actor.sdk.ActorSDKApplication;

public class AndroidContext {

    private static volatile Context context;

    public static void setContext(Context context) {
        AndroidContext.context = context;
    }

    // The ":balonet_push" process never sets the context, so it falls back to the application.
    public static Context getContext() {
        return context != null ? context : ActorSDKApplication.applicationContext;
    }
}
