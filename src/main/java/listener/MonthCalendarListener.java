package listener;

import org.joda.time.DateTime;

/**
 * Told of each day selected on a MonthCalendar (a tap, toToday, setDate, and the first day shown).
 */
public interface MonthCalendarListener {

    /**
     * @param day the selected day, at the start of the day
     */
    void onMonthCalendarChanged(DateTime day);
}
