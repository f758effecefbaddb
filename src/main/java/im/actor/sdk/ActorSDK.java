/*
 * Process-wide SDK singleton. It holds configuration set through its setters and builds the
 * Messenger from that configuration. setEndpoints and setIsKeepAliveEnabled must be called before
 * createActor, because createActor reads both values at that moment. A later call to either setter
 * does not change a Messenger that was already built. restartDelay is static and does not use the
 * singleton's state.
 */
package im.actor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import im.actor.core.Messenger;

public class ActorSDK {

    /**
     * Created eagerly when the class loads, so sharedActor returns this single instance on every
     * call.
     */
    private static final ActorSDK sdk = new ActorSDK();
    private static final long RESTART_DELAY_MS = 500;

    /**
     * Null until createActor runs.
     */
    private Messenger messenger;
    private int authType;
    private boolean isKeepAliveEnabled;
    private boolean isBackgroundConnectionEnabled;
    private long pushId;
    /**
     * The Messenger keeps this same array rather than a copy, so a later change to its elements
     * shows in that Messenger.
     */
    private String[] endpoints;
    private boolean callsEnabled;
    private boolean videoCallsEnabled;

    public static ActorSDK sharedActor() {
        return sdk;
    }

    public void createActor(Application application) {
        // Each call replaces the messenger. A reference taken earlier from getMessenger keeps
        // pointing at the old one.
        messenger = new Messenger(endpoints);
        if (isKeepAliveEnabled) {
            ActorSDKApplication.startPushService();
        }
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Relaunches the launcher activity and ends the process after a short delay, so queued work
     * can finish and the new settings apply from a fresh start.
     */
    public static void restartDelay(Context context) {
        // The lambda holds on to the context until it fires, 500 ms later, on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // CLEAR_TASK works only together with NEW_TASK: the current task is dropped, so the
            // launcher activity starts alone. NEW_TASK also lets a context that is not an activity
            // start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            Process.killProcess(Process.myPid());
        }, RESTART_DELAY_MS);
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setIsKeepAliveEnabled(boolean isKeepAliveEnabled) {
        this.isKeepAliveEnabled = isKeepAliveEnabled;
    }

    public void setIsBackgroundConnectionEnabled(boolean isBackgroundConnectionEnabled) {
        this.isBackgroundConnectionEnabled = isBackgroundConnectionEnabled;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public void setEndpoints(String[] endpoints) {
        this.endpoints = endpoints;
    }

    public void setCallsEnabled(boolean callsEnabled) {
        this.callsEnabled = callsEnabled;
    }

    public void setVideoCallsEnabled(boolean videoCallsEnabled) {
        this.videoCallsEnabled = videoCallsEnabled;
    }
}
