/*
 * A ViewPump interceptor that first lets the rest of the chain inflate the view and then sets that
 * view's direction from the RTL flag cached in LayoutUtil.
 */
package im.actor.sdk.controllers.activity;

import android.view.View;

import im.actor.sdk.util.LayoutUtil;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/** Gives each inflated view the layout direction of the app's language. */
public class LocaleInterceptor implements Interceptor {

    @Override
    public InflateResult intercept(Chain chain) {
        // Inflation runs first so that there is a view to change.
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        // A result without a view passes through untouched.
        if (view != null) {
            // The flag is read on every inflation, so a refresh through LayoutUtil.init affects
            // only views inflated after it.
            view.setLayoutDirection(LayoutUtil.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        return result;
    }
}
