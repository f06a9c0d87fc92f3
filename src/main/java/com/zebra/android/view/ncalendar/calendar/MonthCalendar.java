package com.zebra.android.view.ncalendar.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.zebra.android.view.ncalendar.view.CalendarView;
import com.zebra.android.view.ncalendar.view.MonthView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Months;

import listener.MonthCalendarListener;

/**
 * A calendar of months: one month a page, swiped left and right.
 */
public class MonthCalendar extends CalendarPager {

    private MonthCalendarListener listener;

    public MonthCalendar(Context context) {
        super(context);
    }

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMonthCalendarChangedListener(MonthCalendarListener listener) {
        this.listener = listener;
        reportSelectionLater();
    }

    /** The page on screen, or null before it is laid out. */
    public MonthView getCurrectMonthView() {
        return (MonthView) getPage(getCurrentItem());
    }

    @Override
    protected LocalDate firstDayOfPage(int position) {
        return LocalDate.now().withDayOfMonth(1).plusMonths(position - CENTER);
    }

    @Override
    protected int pageOf(LocalDate date) {
        return CENTER + Months.monthsBetween(LocalDate.now().withDayOfMonth(1), date.withDayOfMonth(1)).getMonths();
    }

    @Override
    protected CalendarView createPage(Context context, LocalDate firstDay) {
        return new MonthView(context, this, firstDay);
    }

    @Override
    protected LocalDate sameDayIn(LocalDate first) {
        int day = Math.min(getSelectedDate().getDayOfMonth(), first.dayOfMonth().getMaximumValue());
        return first.withDayOfMonth(day);
    }

    @Override
    protected void notifyListener(DateTime day) {
        if (listener != null) {
            listener.onMonthCalendarChanged(day);
        }
    }
}
