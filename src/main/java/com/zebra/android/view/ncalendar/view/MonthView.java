package com.zebra.android.view.ncalendar.view;

import android.content.Context;

import com.zebra.android.view.ncalendar.calendar.CalendarPager;

import org.joda.time.LocalDate;

/**
 * A month page: six weeks starting with the Sunday of the month's first week.
 */
public class MonthView extends CalendarView {

    public MonthView(Context context, CalendarPager pager, LocalDate firstDayOfMonth) {
        super(context, pager, firstDayOfMonth);
    }

    @Override
    protected LocalDate firstCell() {
        return weekStart(getFirstDay());
    }

    @Override
    protected int rowCount() {
        return 6;
    }

    @Override
    protected boolean inRange(LocalDate day) {
        return day.getYear() == getFirstDay().getYear()
                && day.getMonthOfYear() == getFirstDay().getMonthOfYear();
    }
}
