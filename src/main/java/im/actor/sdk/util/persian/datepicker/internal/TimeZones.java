/*
 * Each constant wraps a zone id. getTimeZone looks the id up on every call and returns a new
 * TimeZone object.
 */
package im.actor.sdk.util.persian.datepicker.internal;

import java.util.TimeZone;

public enum TimeZones {
    ASIA_TEHRAN("Asia/Tehran");

    private final String id;

    TimeZones(String id) {
        this.id = id;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(id);
    }
}
