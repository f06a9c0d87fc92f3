package com.zebra.android.view.ncalendar.view;

import android.content.Context;

import com.zebra.android.view.ncalendar.calendar.CalendarPager;

import org.joda.time.LocalDate;

/**
 * A week page: Sunday to Saturday in one row.
 */
public class WeekView extends CalendarView {

    public WeekView(Context context, CalendarPager pager, LocalDate sunday) {
        super(context, pager, sunday);
    }

    @Override
    protected LocalDate firstCell() {
        return getFirstDay();
    }

    @Override
    protected int rowCount() {
        return 1;
    }

    @Override
    protected boolean inRange(LocalDate day) {
        return true;
    }
}
