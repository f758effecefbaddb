package im.actor.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The keep-alive service; it runs in the ":balonet_push" process. */
public class NotificationsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
