package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.view.ncalendar.calendar.MonthCalendar;
import com.zebra.android.view.ncalendar.view.MonthView;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    private static final String BY_DATE = "/Application/Calendar/getActivityByDate.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theMonthShowsItsMarksAndADayListsItsMovements() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.minusDays(1);
        backend.serve("/Application/Calendar/getActivityCalendar.do", "{\"result\":\"success\",\"activityCalendar\":["
                + "{\"date\":\"" + today + "\",\"sum\":2},{\"date\":\"" + other + "\",\"sum\":1}]}");
        backend.serve(BY_DATE, "{\"result\":\"success\",\"pageNo\":1,\"hasNext\":false,\"activityList\":["
                + "{\"activityId\":\"21\",\"theme\":\"Night Run\"},{\"activityId\":\"22\",\"theme\":\"Book Club\"}]}");

        // Opened from the home tab's calendar button.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarActivity.start(home);
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MonthCalendar month = (MonthCalendar) activity.findViewById(R.id.calendar_month);
        ListView list = (ListView) activity.findViewById(R.id.listview);

        // Today is selected first: its movements are listed (after a spacer header), and the
        // month marks the days that have movements.
        Await.until(() -> rows(list) == 2 && month.getMark(today) == 2);
        assertEquals("Night Run", ((Movement) list.getItemAtPosition(1)).getTitle());
        assertEquals(1, month.getMark(other));
        JSONObject asked = new JSONObject(backend.server().lastRequest(BY_DATE).body);
        assertEquals(today.toString(), asked.getString("date"));
        assertEquals(66, asked.getInt("cityId"));

        // A tap on another day asks for that day.
        MonthView page = month.getCurrectMonthView();
        int cell = Days.daysBetween(page.getInitialDateTime().toLocalDate().minusDays(
                page.getInitialDateTime().getDayOfWeek() % 7), other).getDays();
        float x = (cell % 7 + 0.5f) * page.getWidth() / 7f;
        float y = (cell / 7 + 0.5f) * page.getHeight() / 6f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(other, month.getSelectedDate());
        Await.until(() -> other.toString().equals(new JSONObject(backend.server().lastRequest(BY_DATE).body).optString("date")));
    }

    @Test
    public void aDayWhosePageHasNoMovementListShowsNoRows() throws Exception {
        backend.serve(BY_DATE, "{\"result\":\"success\",\"pageNo\":1,\"hasNext\":false}");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarActivity.start(home);
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);

        // The page loads without rows: the empty view shows its result, not its spinner.
        Await.until(() -> activity.findViewById(R.id.empty_image).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
        assertFalse(activity.isFinishing());
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
