/*
 * Font sizes as an enum. Each constant is tied to a theme style resource id, which getResId
 * returns.
 */
package im.actor.sdk.controllers.settings;

import im.actor.sdk.R;

public class BaseActorSettingsFragment {

    public enum FontStyle {
        Small(R.style.FontStyle_Small),
        Normal(R.style.FontStyle_Normal),
        Large(R.style.FontStyle_Large);

        /**
         * A style resource id. The tests show that setFontSize stores this very value under
         * "font_size".
         */
        private final int resId;

        FontStyle(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }
}
