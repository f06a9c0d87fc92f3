package listener;

import org.joda.time.DateTime;

/**
 * Told of each day selected on a WeekCalendar (a tap, toToday, setDate, and the first day shown).
 */
public interface WeekCalendarListener {

    /**
     * @param day the selected day, at the start of the day
     */
    void onWeekCalendarChanged(DateTime day);
}
