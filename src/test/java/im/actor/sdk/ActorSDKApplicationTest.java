/*
 * Robolectric tests of ActorSDKApplication's start-up. The runner gives each test an application
 * whose onCreate has already run, and the tests check what it set up. Some tests then rerun
 * onCreate after changing preferences, the process name or the time zone. Flags the app reads,
 * such as run_counter, night_mode and device_info_dst, live in the "preferences" file. Tests that
 * change the language or calendar expect a delayed restart, checked by assertRestarted. Network
 * tests use a local MessagingServer and poll the main looper until the callback's log line
 * appears.
 */
package im.actor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import androidx.appcompat.app.AppCompatDelegate;

import coil.Coil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.actor.core.Messenger;
import im.actor.core.modules.workspace.storage.CalendarType;
import im.actor.runtime.android.AndroidContext;
import im.actor.runtime.threading.ThreadDispatcher;
import im.actor.sdk.analytics.AnalyticsEvents;
import im.actor.sdk.controllers.root.RootActivity;
import im.actor.sdk.push.NotificationsService;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.brand.Brand;
import im.actor.server.MessagingServer;

import io.sentry.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.jitsi.meet.sdk.JitsiMeet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ActorSDKApplicationTest {

    /**
     * Robolectric builds a fresh application for each test and has already run its onCreate.
     */
    private final ActorSDKApplication app = (ActorSDKApplication) RuntimeEnvironment.getApplication();

    /**
     * The same file that Storage.createPreferencesStorage opens, so the test sees what the app
     * stored.
     */
    private SharedPreferences preferences() {
        return app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Also called by LanguageAndViewsTest. Idling one second of main-looper time runs the 500 ms
     * restartDelay callback. The next started activity must then be RootActivity, the launch
     * target, and the process must be recorded as killed.
     */
    static void assertRestarted(Application app) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RootActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void awaitOnMainThread(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms intervals, about 5 seconds in all. The main looper idles
        // on each pass so that dispatched callbacks get to run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The messages logged under a tag, in order, taken from Robolectric's ShadowLog.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startsInMainProcessAndOpensRootActivity() {
        assertSame(app, ActorSDKApplication.applicationContext);
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertTrue(Sentry.isInitialized());
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled());
        assertEquals(new Locale("fa", "IR"), Locale.getDefault());
        boolean[] ran = {false};
        // The dispatcher the app pushed posts to the main looper, so the runnable waits until the
        // looper idles. This differs from ThreadDispatcher's default, which runs work inline.
        ThreadDispatcher.dispatch(() -> ran[0] = true);
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
        assertNotNull(ActorSDKMessenger.messenger());
        // No stored flag turns keep-alive off here, so createActor started the push service.
        assertEquals(NotificationsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The first run counts as 1.
        assertEquals(1, preferences().getInt("run_counter", 0));
        assertNotNull(Coil.imageLoader(app));
        // The stub options keep every flag they are given, so 26 is the number of flags the app
        // sets.
        assertEquals(26, JitsiMeet.getDefaultConferenceOptions().getFeatureFlags().size());
        assertFalse(JitsiMeet.getDefaultConferenceOptions().getFeatureFlags().get("welcomepage.enabled"));
        // Starting with the package's launch intent checks that RootActivity is the launch target
        // and stays open.
        RootActivity activity = Robolectric.buildActivity(RootActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pushProcessSkipsSdkButCountsRun() {
        // Captured before onCreate reruns, to show that the push process builds no new Messenger.
        Messenger messenger = ActorSDKMessenger.messenger();
        // Reports this pid as the ":balonet_push" process, the process in which onCreate skips SDK
        // setup.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":balonet_push", Process.myPid(), null)));
        shadowOf(app).clearStartedServices();
        // Clears the context as the push process would leave it, so AndroidContext falls back to
        // applicationContext.
        AndroidContext.setContext(null);
        app.onCreate();
        assertSame(messenger, ActorSDKMessenger.messenger());
        assertNull(shadowOf(app).getNextStartedService());
        // run_counter still rises, from 1 to 2, even in the push process.
        assertEquals(2, preferences().getInt("run_counter", 0));
    }

    @Test
    public void runCounterIsLoggedAndNoDownloadSourceForThisBrand() {
        app.onCreate();
        // Both runs log their counter, and no download_from line appears for this brand.
        assertEquals(List.of("app_run_counter: 1", "app_run_counter: 2"), logs(AnalyticsEvents.TAG));
    }

    @Test
    public void nightModeFollowsStoredFlag() {
        // Without a stored night_mode flag, the app sets MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        preferences().edit().putBoolean("night_mode", true).commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void defaultTabIsStored() {
        // Gives null while no tab has been stored.
        assertNull(ActorSDKApplication.getDefaultTab());
        ActorSDKApplication.setDefaultTab("wallet");
        assertEquals("wallet", ActorSDKApplication.getDefaultTab());
    }

    @Test
    public void tehranZoneFollowsStoredDaylightFlag() {
        // The default zone is shared by the whole JVM, so it is restored for later tests.
        TimeZone original = TimeZone.getDefault();
        try {
            for (boolean dst : new boolean[]{true, false}) {
                // Each round starts from the real Tehran zone so that onCreate replaces it again.
                TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
                preferences().edit().putBoolean("device_info_dst", dst).commit();
                app.onCreate();
                TimeZone zone = TimeZone.getDefault();
                // onCreate swapped in a SimpleTimeZone with Tehran's id and raw offset, and its
                // daylight rule follows device_info_dst.
                assertTrue(zone instanceof SimpleTimeZone);
                assertEquals("Asia/Tehran", zone.getID());
                assertEquals(TimeZone.getTimeZone("Asia/Tehran").getRawOffset(), zone.getRawOffset());
                assertEquals(dst, zone.useDaylightTime());
            }
            // A zone other than Tehran keeps the JVM's own implementation.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            app.onCreate();
            assertFalse(TimeZone.getDefault() instanceof SimpleTimeZone);
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void keepAliveSettingDecidesPushServiceAndEndpointsAreGateways() {
        // The very same array, not a copy: this brand lists no ENDPOINTS, so Brand returns
        // GATEWAYS.
        assertSame(BuildConfig.GATEWAYS, Brand.INSTANCE.getEndPoints());
        // Called directly with a null intent. START_STICKY asks the system to recreate the service
        // after it is killed.
        assertEquals(Service.START_STICKY, new NotificationsService().onStartCommand(null, 0, 1));
        preferences().edit().putBoolean("is_keep_alive_service_enabled", false).commit();
        shadowOf(app).clearStartedServices();
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
        // With no application context, startPushService must return without throwing. The field is
        // restored afterwards for later tests.
        ActorSDKApplication.applicationContext = null;
        ActorSDKApplication.startPushService();
        ActorSDKApplication.applicationContext = app;
    }

    @Test
    public void languageFromSettingsIsSentToServerThenAppRestarts() throws Exception {
        // Port 0 lets the OS pick a free port, which getEndpoint then reports.
        MessagingServer server = new MessagingServer(0);
        try {
            ActorSDK.sharedActor().setEndpoints(new String[]{server.getEndpoint()});
            // A new Messenger is built so that it reads the test server's endpoint.
            ActorSDK.sharedActor().createActor(app);
            // Changing the language stores the country, sends the preferred languages to the
            // server and schedules a restart.
            ActorSDKApplication.setLocale(app, "en", "US", true);
            assertEquals("US", app.getSharedPreferences("locale", Context.MODE_PRIVATE).getString("country", null));
            awaitOnMainThread(() -> !logs("editMyPreferredLanguages").isEmpty());
            // The full tag comes first and the bare language second, as the server received them
            // line by line.
            assertEquals(List.of("en-US", "en"), server.getPreferredLanguages());
            // The app logs the callback's result under this tag.
            assertEquals(List.of("onResult with:true"), logs("editMyPreferredLanguages"));
            assertRestarted(app);
        } finally {
            server.stop();
        }
    }

    @Test
    public void languageRequestFailureReachesOnError() throws Exception {
        MessagingServer server = new MessagingServer(0);
        // Stopped at once, so the port refuses connections and the request fails with a
        // ConnectException.
        server.stop();
        ActorSDK.sharedActor().setEndpoints(new String[]{server.getEndpoint()});
        ActorSDK.sharedActor().createActor(app);
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The failure shows only on System.err, so stderr is captured here to detect it.
        System.setErr(new PrintStream(printed, true));
        try {
            ActorSDKApplication.editMyPreferredLanguages(Locale.US);
            awaitOnMainThread(() -> printed.toString().contains("java.net.ConnectException"));
        } finally {
            System.setErr(err);
        }
        // No success line is logged when the request fails.
        assertTrue(logs("editMyPreferredLanguages").isEmpty());
    }

    @Test
    public void calendarDefaultsToBrandThenFollowsSetting() {
        Locale locale = Locale.getDefault();
        // Even under a Turkish default locale, the brand default, PERSIAN, is expected.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(CalendarType.PERSIAN, ActorSDKApplication.getCalendarType());
        } finally {
            Locale.setDefault(locale);
        }
        // Reading the calendar stored the default under calendar_type and pushed it to the
        // messenger's formatter.
        assertEquals(CalendarType.PERSIAN.getId(), preferences().getInt("calendar_type", 0));
        assertEquals(CalendarType.PERSIAN.getId(), ActorSDKMessenger.messenger().getFormatter().getCalendarType());
        // Setting a calendar updates the formatter at once and then restarts the app.
        ActorSDKApplication.setCalendarType(app, CalendarType.GREGORIAN);
        assertEquals(CalendarType.GREGORIAN.getId(), ActorSDKMessenger.messenger().getFormatter().getCalendarType());
        assertRestarted(app);
        // After the restart, the stored choice wins over the brand default.
        assertEquals(CalendarType.GREGORIAN, ActorSDKApplication.getCalendarType());
    }
}
