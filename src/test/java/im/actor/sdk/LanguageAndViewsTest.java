/*
 * Robolectric tests of how ActorSDKApplication applies language, layout direction, font and font
 * size, and of how it counts root activities. The "locale" preferences file holds lang and
 * country. The tests rewrite that file and then trigger the app's locale paths:
 * onConfigurationChanged, setLocale with and without a context flag, and ContextWrapper.wrap. Font
 * size is checked through the textSize that a RootActivity's theme resolves.
 */
package im.actor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import im.actor.sdk.controllers.root.RootActivity;
import im.actor.sdk.controllers.settings.BaseActorSettingsFragment.FontStyle;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndViewsTest {

    private final ActorSDKApplication app = (ActorSDKApplication) RuntimeEnvironment.getApplication();
    /**
     * The file in which the app keeps lang and country.
     */
    private final SharedPreferences locale = app.getSharedPreferences("locale", Context.MODE_PRIVATE);

    private static Locale localeOf(Context context) {
        // The first locale of the context's configuration.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    private static float themeTextSize(Activity activity) {
        // Resolves android:textSize from the activity's theme, giving 0 when it is unset.
        return activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textSize}).getDimension(0, 0);
    }

    @Test
    public void startAppliesBrandLanguageThenStoredLanguageWithCountryRule() {
        // Start-up stored the brand language together with its country and made the layout
        // right-to-left.
        assertEquals("fa", locale.getString("lang", null));
        assertEquals("IR", locale.getString("country", null));
        assertEquals(new Locale("fa", "IR"), Locale.getDefault());
        assertEquals(View.LAYOUT_DIRECTION_RTL, app.getResources().getConfiguration().getLayoutDirection());
        // With only lang stored, the app fills in a country by its own rule: hy gives AM.
        locale.edit().clear().putString("lang", "hy").commit();
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(new Locale("hy", "AM"), Locale.getDefault());
        assertEquals(new Locale("hy", "AM"), ActorSDKApplication.getLocal(app));
        locale.edit().putString("lang", "en").putString("country", "GB").commit();
        // A stored country wins: en with GB gives Locale.UK.
        ActorSDKApplication.setLocale(app);
        assertEquals(Locale.UK, localeOf(app));
    }

    @Test
    public void relaxedPathAndWrapGiveStoredLocaleWithoutSaving() {
        locale.edit().clear().putString("lang", "ar").commit();
        Configuration english = new Configuration(app.getResources().getConfiguration());
        english.setLocale(Locale.US);
        Context activityContext = app.createConfigurationContext(english);
        // The path taking true gives ar with IQ. It neither stores the country nor changes the
        // default locale.
        assertEquals(new Locale("ar", "IQ"), localeOf(ActorSDKApplication.setLocale(activityContext, true)));
        assertFalse(locale.contains("country"));
        assertEquals(new Locale("fa", "IR"), Locale.getDefault());
        // Given a context that already has the stored locale, it returns that same context.
        assertSame(activityContext, ActorSDKApplication.setLocale(activityContext, true));
        // wrap gives ar with IR here, not the IQ that the path above produced.
        assertEquals(new Locale("ar", "IR"), localeOf(ActorSDKApplication.ContextWrapper.wrap(app.createConfigurationContext(english))));
    }

    @Test
    public void inflatedViewsGetDefaultFontAndLanguageDirection() {
        // setupActivity goes through RootActivity.attachBaseContext, which installs ViewPump with
        // the app's interceptors.
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        TextView view = (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        // Calligraphy caches typefaces, so getting the same instance shows the default font was
        // applied.
        assertSame(TypefaceUtils.load(activity.getAssets(), "fonts/default/Regular.ttf"), view.getTypeface());
        assertEquals(View.LAYOUT_DIRECTION_RTL, view.getLayoutDirection());
        // Views inflated after the switch to English turn left-to-right, because LocaleInterceptor
        // reads the refreshed flag.
        ActorSDKApplication.setLocale(app, "en", "US", false);
        view = (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        assertEquals(View.LAYOUT_DIRECTION_LTR, view.getLayoutDirection());
    }

    @Test
    public void fontSizeIsStoredAndAppliedToActivitiesAfterRestart() {
        // Before any setting, the theme's text size is 16.
        assertEquals(16f, themeTextSize(Robolectric.setupActivity(RootActivity.class)), 0f);
        ActorSDKApplication.setFontSize(app, FontStyle.Large);
        // The stored value is the style resource id itself.
        assertEquals(R.style.FontStyle_Large, app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("font_size", 0));
        ActorSDKApplicationTest.assertRestarted(app);
        // Although currentFontScaleStyle is set back to Normal, onCreate reloads Large from
        // preferences, so the theme gives 20.
        ActorSDKApplication.currentFontScaleStyle = FontStyle.Normal.getResId();
        app.onCreate();
        assertEquals(20f, themeTextSize(Robolectric.setupActivity(RootActivity.class)), 0f);
    }

    @Test
    public void countsRootActivitiesCreatedAndNotDestroyed() {
        // Two RootActivities and one plain Activity are created. Destroying one root leaves a
        // count of 1, which shows that plain activities are not counted.
        ActivityController<RootActivity> first = Robolectric.buildActivity(RootActivity.class).setup();
        Robolectric.buildActivity(RootActivity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop().destroy();
        assertEquals(1, app.getRootActivityNum());
    }
}
