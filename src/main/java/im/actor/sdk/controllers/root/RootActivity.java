/*
 * The root activity, which gives its base context the stored locale and then wraps it for ViewPump
 * inflation.
 */
package im.actor.sdk.controllers.root;

import android.app.Activity;
import android.content.Context;

import im.actor.sdk.ActorSDKApplication;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RootActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Must run before the wrap, because the wrapper inflates through the pump installed here.
        ViewPump.init(ActorSDKApplication.getSingletonViewPump());
        // The locale is applied before wrapping, so views inflated through ViewPump see the stored
        // language.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(ActorSDKApplication.setLocale(newBase, true)));
    }
}
