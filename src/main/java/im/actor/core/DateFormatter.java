/*
 * Holds a calendar type id in a volatile field, so a write on one thread is seen by reads on
 * others.
 */
package im.actor.core;

public class DateFormatter {

    private volatile int calendarType;

    public int getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }
}
