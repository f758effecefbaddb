/*
 * Acts as the Android application object: it configures the SDK, crash reporting, locale, theme,
 * time zone and calling defaults at startup, and offers static helpers that other screens call to
 * change the locale, font size, calendar type and default tab. onCreate first finds which process
 * it is running in, and only the main process sets up the runtime and creates the actor. The other
 * steps run in every process. The locale helpers keep the chosen language and country in the
 * "locale" shared preferences, while other settings go through PreferencesStorage. Font-size and
 * calendar changes, and locale changes made from settings, end by calling ActorSDK.restartDelay so
 * that the new values take effect.
 */
package im.actor.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import coil.Coil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.actor.core.modules.workspace.storage.CalendarType;
import im.actor.core.utils.ExtensionsKt;
import im.actor.core.utils.FontType;
import im.actor.core.utils.FontTypesKt;
import im.actor.core.viewmodel.CommandCallback;
import im.actor.runtime.Log;
import im.actor.runtime.Storage;
import im.actor.runtime.android.AndroidContext;
import im.actor.runtime.storage.PreferencesStorage;
import im.actor.runtime.threading.ThreadDispatcher;
import im.actor.sdk.analytics.AnalyticsEvents;
import im.actor.sdk.controllers.activity.LocaleInterceptor;
import im.actor.sdk.controllers.root.RootActivity;
import im.actor.sdk.controllers.settings.BaseActorSettingsFragment;
import im.actor.sdk.push.NotificationsService;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.LayoutUtil;
import im.actor.sdk.util.brand.Brand;
import im.actor.sdk.util.persian.datepicker.internal.TimeZones;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;

public class ActorSDKApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate and read by static helpers such as startPushService, getCalendarType and the
     * image loader; it stays null until onCreate runs.
     */
    public static volatile Context applicationContext = null;
    private String[] gateways;
    /**
     * Counts live RootActivity instances: it goes up in onActivityCreated and down in
     * onActivityDestroyed.
     */
    private int rootActivityNum = 0;

    /**
     * Starts NotificationsService from the static application context; any Throwable, including
     * one from a null context, is swallowed, so a caller cannot tell whether the start worked.
     */
    public static void startPushService() {
        try {
            Intent intent = new Intent(ActorSDKApplication.applicationContext, NotificationsService.class);
            ActorSDKApplication.applicationContext.startService(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Called by getLocal and setLocale when no "lang" key has been saved yet, so it fires again on
     * each such call until a language is persisted.
     */
    private static void firstRun() {
        if (Brand.INSTANCE.isOfficial())
            AnalyticsEvents.logDownloadFrom();
    }

    /**
     * Theme style that onActivityCreated applies to every new activity; it starts at the normal
     * style and is replaced from the "font_size" preference in initFontSizeDefault or by
     * setFontSize.
     */
    public static int currentFontScaleStyle =
            R.style.FontStyle_Normal;

    private static ViewPump singletonViewPump;

    /**
     * Builds the ViewPump once, with the locale interceptor ahead of the Calligraphy interceptor,
     * and returns the cached instance afterwards. The stored "default_font" name picks the regular
     * font file, but it only shapes the instance on the first call.
     */
    public static synchronized ViewPump getSingletonViewPump() {
        FontType defaultFontType = FontTypesKt.getDefaultFontType();
        String fontTypeName = Storage.createPreferencesStorage().getString("default_font");
        if (fontTypeName != null)
            defaultFontType = FontTypesKt.getFontType(fontTypeName);
        if (singletonViewPump == null) {
            singletonViewPump = ViewPump.builder().addInterceptor(new LocaleInterceptor()).addInterceptor(new CalligraphyInterceptor(
                    new CalligraphyConfig.Builder()
                            .setDefaultFontPath(defaultFontType + "Regular.ttf")
                            .setFontAttrId(io.github.inflationx.calligraphy3.R.attr.fontPath)
                            .build())).build();
        }
        return singletonViewPump;
    }


    @Override
    public void onCreate() {
        try {
            // The context is captured before super.onCreate so that anything reached during the
            // superclass setup can already use the static field; if that first attempt fails or
            // gives null, it is retried below.
            applicationContext = getApplicationContext();
        } catch (Throwable e) {
        }
        super.onCreate();
        if (applicationContext == null) {
            applicationContext = getApplicationContext();
        }
        registerActivityLifecycleCallbacks(this);

        //enables crash logger for onDebug as well as onRelease
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        initSentry();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Looks up this pid among the running processes to learn the process name, falling back to
        // the package name if the lookup gives nothing.
        int pid = android.os.Process.myPid();
        String processName = getPackageName();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (pid == processInfo.pid) {
                    processName = processInfo.processName;
                }
            }
        }
        // The ":balonet_push" process skips the runtime, locale and actor setup; only the main
        // process creates the actor.
        if (!processName.endsWith(":balonet_push")) {
            // Initializing modules if main process
            AndroidContext.setContext(this);
            overrideFont();
            setLocale(this);
            // Registers a dispatcher that posts work to the main thread; it is pushed before the
            // actor is created below.
            ThreadDispatcher.pushDispatcher(im.actor.runtime.Runtime::postToMainThread);
            gateways = Brand.INSTANCE.getGateWays();
            // Arrays.asList is backed by the gateways array, so shuffling the list reorders that
            // array in place.
            List<String> gatewayList = Arrays.asList(gateways);
            Collections.shuffle(gatewayList);
            // Must run before createActor so the auth type, endpoints and call flags are set when
            // the actor is built.
            onConfigureActorSDK();
            ActorSDK.sharedActor().createActor(this);
        }
        // These steps run in both processes.
        runCounter();
        checkNightMode();
        checkTimeZone();
        initFontSizeDefault();
        // The image loader is built from the static applicationContext set at the top of onCreate.
        Coil.setImageLoader(() -> ExtensionsKt.buildImageLoader(ActorSDKApplication.applicationContext));
        initJitsi();
    }

    /**
     * Sets default conference options that turn off each listed meeting feature; a failure is
     * printed and startup continues without these defaults.
     */
    private void initJitsi() {
        try {
            JitsiMeetConferenceOptions defaultOptions
                    = new JitsiMeetConferenceOptions.Builder()
                    .setFeatureFlag("welcomepage.enabled", false)
                    .setFeatureFlag("prejoinpage.enabled", false)
                    .setFeatureFlag("chat.enabled", false)
                    .setFeatureFlag("add-people.enabled", false)
                    .setFeatureFlag("breakout-rooms.enabled", false)
                    .setFeatureFlag("settings.enabled", false)
                    .setFeatureFlag("calendar.enabled", false)
                    .setFeatureFlag("close-captions.enabled", false)
                    .setFeatureFlag("help.enabled", false)
                    .setFeatureFlag("invite.enabled", false)
                    .setFeatureFlag("invite-dial-in.enabled", false)
                    .setFeatureFlag("live-streaming.enabled", false)
                    .setFeatureFlag("lobby-mode.enabled", false)
                    .setFeatureFlag("meeting-name.enabled", false)
                    .setFeatureFlag("raise-hand.enabled", false)
                    .setFeatureFlag("reactions.enabled", false)
                    .setFeatureFlag("recording.enabled", false)
                    .setFeatureFlag("security-options.enabled", false)
                    .setFeatureFlag("video-share.enabled", false)
                    .setFeatureFlag("android.screensharing.enabled", false)
                    .setFeatureFlag("kick-out.enabled", false)
                    .setFeatureFlag("unsaferoomwarning.enabled", false)
                    .setFeatureFlag("car-mode.enabled", false)
                    .setFeatureFlag("participants.enabled", false)
                    .setFeatureFlag("speakerstats.enabled", false)
                    .setFeatureFlag("audio-only.enabled", false)

                    .build();
            JitsiMeet.setDefaultConferenceOptions(defaultOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSentry() {
        // The reporting destination depends only on whether the build flavor is "dev".
        String sentryDSN = BuildConfig.FLAVOR.equals("dev") ? "https://SENTRY_DEV_KEY@sentry.example/16" : "https://SENTRY_PROD_KEY@sentry.example/11";

        Sentry.init(sentryDSN, new AndroidSentryClientFactory(applicationContext));
    }

    private void initFontSizeDefault() {
        // Falls back to the normal font style's resource id when nothing is stored.
        currentFontScaleStyle = Storage.createPreferencesStorage().getInt("font_size", BaseActorSettingsFragment.FontStyle.Normal.getResId());
    }

    private void overrideFont() {
    }

    /**
     * Reads, increments and stores the launch count, reporting the new value first; on the very
     * first launch it reports 1.
     */
    private void runCounter() {
        PreferencesStorage storage = Storage.createPreferencesStorage();
        int run = storage.getInt("run_counter", 0) + 1;
        AnalyticsEvents.Root.appRunCounter(run);
        storage.putInt("run_counter", run);
    }

    private void checkNightMode() {
        PreferencesStorage storage = Storage.createPreferencesStorage();
        boolean isNightMode = storage.getBool("night_mode", false);
        // Always sets an explicit mode from the stored flag (default false), so the app never
        // follows the system night setting.
        AppCompatDelegate.setDefaultNightMode(isNightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Acts only when the device zone is the Asia/Tehran zone: it then replaces the default zone
     * with one that keeps the raw offset and ID but uses the app's own daylight-saving rule. The
     * "device_info_dst" preference chooses the rule, and when it is unset the default is whether
     * daylight time applies right now.
     */
    private void checkTimeZone() {
        TimeZone defaultTimeZone = TimeZone.getDefault();
        if (defaultTimeZone.getID().equalsIgnoreCase(TimeZones.ASIA_TEHRAN.getTimeZone().getID())) {
            PreferencesStorage storage = Storage.createPreferencesStorage();
            boolean dst = storage.getBool("device_info_dst", defaultTimeZone.inDaylightTime(new Date()));
            // With DST on, the saving is one hour (3600000 ms). It starts at midnight on the first
            // Tuesday on or after March 3 and ends at midnight on the fourth Friday of September.
            // With DST off, the zero start and end values give a zone without daylight saving.
            TimeZone.setDefault(dst ? new SimpleTimeZone(defaultTimeZone.getRawOffset(), defaultTimeZone.getID(), Calendar.MARCH, 3,
                    -Calendar.TUESDAY, 0, Calendar.SEPTEMBER, 4, Calendar.FRIDAY, 0, 3600000) : new SimpleTimeZone(defaultTimeZone.getRawOffset(),
                    defaultTimeZone.getID(), 0, 0,
                    0, 0, 0, 0, 0, 0));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Applies the stored font-scale style with force=true before the activity inflates its
        // views, so every activity picks up the current size.
        activity.getTheme().applyStyle(currentFontScaleStyle, true);
        if (activity instanceof RootActivity) {
            rootActivityNum += 1;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the saved locale again, because a system configuration change would otherwise
        // replace it.
        setLocale(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof RootActivity) {
            rootActivityNum -= 1;
        }
    }

    public int getRootActivityNum() {
        return rootActivityNum;
    }

    /**
     * Reads the saved locale; unlike setLocale, it falls back to "fa"/"IR" rather than the brand
     * default, and it writes nothing back.
     */
    public static Locale getLocal(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("locale", MODE_PRIVATE);
        if (!preferences.contains("lang")) {
            firstRun();
        }
        String lang = preferences.getString("lang", "fa");
        String country = preferences.getString("country", "IR");
        return new Locale(lang, country);
    }

    public static Context setLocale(Context context) {
        return setLocale(context, false);
    }

    public static Context setLocale(Context context, boolean isStartingActivity) {
        SharedPreferences preferences = context.getSharedPreferences("locale", MODE_PRIVATE);
        if (!preferences.contains("lang")) {
            firstRun();
        }
        String lang = preferences.getString("lang", Brand.INSTANCE.getDefaultLanguage());
        String country;
        // Chooses a default country from the language, for example "hy" gives "AM" and any unknown
        // language gives "IR"; a stored "country" value still overrides it on the next line.
        switch (lang) {
            case "tr":
                country = "TR";
                break;
            case "hy":
                country = "AM";
                break;
            case "ar":
                country = "IQ";
                break;
            case "en":
                country = "US";
                break;
            case "fa":
            default:
                country = "IR";
        }
        country = preferences.getString("country", country);

        // While an activity is starting, the relaxed path is used, which neither saves the locale
        // nor changes the process default.
        if (isStartingActivity) {
            return setLocaleRelaxed(context, lang, country);
        }

        return setLocale(context, lang, country, false);
    }

    /**
     * Saves lang and country with commit (a synchronous write), sets the JVM default locale and
     * updates both the given context's resources and the application resources, including layout
     * direction, for example right-to-left for "fa". When fromSettings is true, it also sends the
     * new preferred languages to the server and schedules a restart.
     */
    public static Context setLocale(Context context, String lang, String country, boolean fromSettings) {

        SharedPreferences.Editor editor = context.getSharedPreferences("locale", MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.putString("country", country);
        editor.commit();


        Locale newLocale = new Locale(lang, country);

        Locale.setDefault(newLocale);

        Resources activityRes = context.getResources();
        Resources applicationRes = context.getApplicationContext().getResources();
        DisplayMetrics metrics = activityRes.getDisplayMetrics();
        Configuration configuration = new Configuration(activityRes.getConfiguration());

        configuration.setLocale(newLocale);
        configuration.setLayoutDirection(newLocale);

        activityRes.updateConfiguration(configuration, metrics);
        applicationRes.updateConfiguration(configuration, metrics);

        context.getApplicationContext().createConfigurationContext(configuration);

        Context newContext = context.createConfigurationContext(configuration);

        // Called only after both resource objects carry the new configuration.
        LayoutUtil.init(context);

        if (fromSettings) {
            editMyPreferredLanguages(newLocale);
            ActorSDK.restartDelay(context);
        }

        return new ContextWrapper(newContext);
    }

    /**
     * Leaves the context unchanged when its resources already use the requested locale. Otherwise
     * it updates only this context's resources and returns a wrapped configured context, without
     * saving anything or touching the application resources or Locale.getDefault().
     */
    public static Context setLocaleRelaxed(Context context, String lang, String country) {

        Locale newLocale = new Locale(lang, country);

        Resources activityRes = context.getResources();

        if (newLocale.equals(activityRes.getConfiguration().locale)) {
            return context;
        }

        DisplayMetrics metrics = activityRes.getDisplayMetrics();
        Configuration configuration = new Configuration(activityRes.getConfiguration());

        configuration.setLocale(newLocale);
        configuration.setLayoutDirection(newLocale);

        activityRes.updateConfiguration(configuration, metrics);

        Context newContext = context.createConfigurationContext(configuration);

        LayoutUtil.init(context);

        return new ContextWrapper(newContext);
    }


    /**
     * Updates the in-memory style and the stored value, then restarts so that onActivityCreated
     * applies the new style to freshly created activities.
     */
    public static void setFontSize(Context activity, BaseActorSettingsFragment.FontStyle fontStyle) {
        currentFontScaleStyle = fontStyle.getResId();
        Storage.createPreferencesStorage().putInt("font_size", fontStyle.getResId());
        ActorSDK.restartDelay(activity);
    }

    public static void setCalendarType(Context activity, CalendarType calendarType) {
        Storage.createPreferencesStorage().putInt("calendar_type", calendarType.getId());
        ActorSDKMessenger.messenger().getFormatter().setCalendarType(calendarType.getId());
        ActorSDK.restartDelay(activity);
    }

    /**
     * Resolves the calendar type and passes it to the messenger's formatter on every call, so any
     * caller keeps the formatter in sync.
     */
    public static CalendarType getCalendarType() {
        PreferencesStorage storage = Storage.createPreferencesStorage();
        int calendarTypeId = storage.getInt("calendar_type", 0);
        CalendarType calendarType;
        // 0 means no calendar type has been stored yet
        if (calendarTypeId == 0) {
            if (Brand.INSTANCE.getDefaultCalendar() != null) {
                // The brand's default calendar name is upper-cased and must match a CalendarType
                // constant, or valueOf throws IllegalArgumentException.
                calendarType = CalendarType.valueOf(Brand.INSTANCE.getDefaultCalendar().toUpperCase(Locale.ROOT));
            } else {
                // With no brand default, a saved language of "fa" gives PERSIAN and anything else
                // gives GREGORIAN.
                calendarType = getLocal(applicationContext).getLanguage().equals("fa") ? CalendarType.PERSIAN : CalendarType.GREGORIAN;
            }
            storage.putInt("calendar_type", calendarType.getId());
        } else {
            calendarType = CalendarType.Companion.fromId(calendarTypeId);
        }
        ActorSDKMessenger.messenger().getFormatter().setCalendarType(calendarType.getId());
        return calendarType;
    }

    public static String getDefaultTab() {
        return Storage.createPreferencesStorage().getString("default_tab");
    }

    public static void setDefaultTab(String tabName) {
        Storage.createPreferencesStorage().putString("default_tab", tabName);
    }


    /**
     * Sends the language-country tag followed by the bare language, for example Locale("fa","IR")
     * gives ["fa-IR", "fa"]; the result is only logged, and errors are printed.
     */
    public static void editMyPreferredLanguages(Locale newLocale) {
        List<String> codes = new ArrayList<>();
        codes.add(newLocale.getLanguage() + "-" + newLocale.getCountry());
        codes.add(newLocale.getLanguage());
        ActorSDKMessenger.messenger().editMyPreferredLanguages(codes).start(new CommandCallback<Boolean>() {
            @Override
            public void onResult(Boolean res) {
                Log.d("editMyPreferredLanguages", "onResult with:" + res);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static class ContextWrapper extends android.content.ContextWrapper {

        public ContextWrapper(Context base) {
            super(base);
        }


        /**
         * Applies the saved locale to the context's configuration, sets it as the process-wide
         * default LocaleList, and returns a wrapper around the reconfigured context.
         */
        public static ContextWrapper wrap(Context context) {
            Locale locale = ActorSDKApplication.getLocal(context);
            Configuration config = context.getResources().getConfiguration();
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context = context.createConfigurationContext(config);
            return new ContextWrapper(context);
        }


    }

    /**
     * Public, so a subclass can override it to change the setup; onCreate calls it just before the
     * actor is created. Keep-alive defaults to on and background connection to off when the
     * preferences are unset.
     */
    public void onConfigureActorSDK() {
        ActorSDK.sharedActor().setAuthType(1);
        ActorSDK.sharedActor().setIsKeepAliveEnabled(Storage.createPreferencesStorage().getBool("is_keep_alive_service_enabled", true));
        ActorSDK.sharedActor().setIsBackgroundConnectionEnabled(Storage.createPreferencesStorage().getBool("is_background_connection_enabled", false));
        ActorSDK.sharedActor().setPushId(BuildConfig.PUSH_ID);
        ActorSDK.sharedActor().setEndpoints(Brand.INSTANCE.getEndPoints());
        ActorSDK.sharedActor().setCallsEnabled(true);
        ActorSDK.sharedActor().setVideoCallsEnabled(true);
    }

}
