package com.zebra.android.view.ncalendar.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.zebra.android.view.ncalendar.view.CalendarView;
import com.zebra.android.view.ncalendar.view.WeekView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;

import listener.WeekCalendarListener;

/**
 * A calendar of weeks (Sunday to Saturday): one week a page, swiped left and right.
 */
public class WeekCalendar extends CalendarPager {

    private WeekCalendarListener listener;

    public WeekCalendar(Context context) {
        super(context);
    }

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWeekCalendarChangedListener(WeekCalendarListener listener) {
        this.listener = listener;
        reportSelectionLater();
    }

    /** The page on screen, or null before it is laid out. */
    public WeekView getCurrectWeekView() {
        return (WeekView) getPage(getCurrentItem());
    }

    @Override
    protected LocalDate firstDayOfPage(int position) {
        return CalendarView.weekStart(LocalDate.now()).plusWeeks(position - CENTER);
    }

    @Override
    protected int pageOf(LocalDate date) {
        return CENTER + Weeks.weeksBetween(CalendarView.weekStart(LocalDate.now()), CalendarView.weekStart(date)).getWeeks();
    }

    @Override
    protected CalendarView createPage(Context context, LocalDate firstDay) {
        return new WeekView(context, this, firstDay);
    }

    @Override
    protected LocalDate sameDayIn(LocalDate first) {
        return first.plusDays(getSelectedDate().getDayOfWeek() % 7);
    }

    @Override
    protected void notifyListener(DateTime day) {
        if (listener != null) {
            listener.onWeekCalendarChanged(day);
        }
    }
}
