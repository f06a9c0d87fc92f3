/*
 * Shows a calendar screen with a swipeable month calendar and a collapsed week calendar, and lists
 * the movements for the selected day beneath them. Picking a day in either calendar goes through
 * updateDate, which refreshes the date text and asks the refresh-list base to reload from page 1.
 * Paging is cursor based: loadData fetches ten items after the last id of the previous page, and
 * appendPage either replaces or extends the shared movements list that the adapter displays. A
 * background task fetches per-day calendar info once and hands the same list to both calendars for
 * coloured dates. The list, the calendar info and the last page are saved and restored across
 * recreation.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.zebra.android.R;
import com.zebra.android.bo.CalendarInfo;
import com.zebra.android.bo.City;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.util.MovementViewHelper;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.view.TopTitleView;
import com.zebra.android.view.ncalendar.calendar.MonthCalendar;
import com.zebra.android.view.ncalendar.calendar.WeekCalendar;

import app.account.SessionManager;
import app.api.CalendarApi;
import app.http.RequestResult;

import task.BaseAsyncTask;
import task.ListDataCallback;

import session.Session;

import listener.MonthCalendarListener;
import listener.WeekCalendarListener;

import executor.BackgroundExecutor;

import common.ScreenUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 搭配 日历功能~
 */
public class CalendarActivity extends RefreshListActivityBase
        implements AdapterView.OnItemClickListener, TopTitleView.TopTitleClickListener {

    @BindView(R.id.title_bar)
    TopTitleView mTopTitleView;

    @BindView(R.id.calendar_week)
    WeekCalendar mWeekCalendar;

    @BindView(R.id.calendar_month)
    MonthCalendar mMonthCalendar;

    @BindView(R.id.tv_month)
    TextView tvMonthDate;

    @BindView(R.id.tv_date)
    TextView tvDate;

    @BindView(R.id.btn_arrow)
    ImageButton btnArrow;

    /**
     * Reads the same movements list the activity fills, so appendPage only has to notify it after
     * changing that list.
     */
    private MovementAdapter adapter;

    private static final int PAGE_SIZE = 10;

    private Session session;
    /**
     * Falls back to the fixed id 66 when the session has no city; sent with both calendar
     * requests.
     */
    private int cityId;

    /**
     * Last day picked in either calendar; updateDate uses it to skip repeat picks, and loadData
     * and the arrow toggle use its local date.
     */
    private DateTime selectedDate;
    /**
     * Last page received; getNextPage and loadData read it to decide whether and where to
     * continue.
     */
    private MovementPageListEntry pageEntry;

    private final List<Movement> movements = new ArrayList<>();
    private final List<CalendarInfo> calendarInfos = new ArrayList<CalendarInfo>();

    /**
     * Indexed by the zero-based Calendar.MONTH value, so entry 0 is the first month.
     */
    private final int[] monthNameIds = new int[] {
            R.string.month_1, R.string.month_2, R.string.month_3, R.string.month_4, R.string.month_5,
            R.string.month_6, R.string.month_7, R.string.month_8, R.string.month_9, R.string.month_10,
            R.string.month_11, R.string.month_12,
    };

    /**
     * 是否是刚进入页面要显示月份
     */
    private boolean firstLoad = true;

    /**
     * Id that the current load starts after; 0 means a fresh first page, and appendPage reads it
     * to choose between replacing and appending.
     */
    private Long pageCursor = 0L;

    public static void start(Activity activity) {
        final Intent intent = new Intent(activity, CalendarActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the city before any load so loadData and CalendarInfoTask both see a set
        // cityId.
        session = SessionManager.getSession(this.context);
        final City city = session.getCity();
        cityId = city != null ? city.getId() : 66;

        adapter = new MovementAdapter(this, movements);

        // Restores the data before initViews so the adapter and calendars start from the saved
        // state rather than empty lists.
        if (savedInstanceState != null)  {
            pageEntry = savedInstanceState.getParcelable("state_data");

            final ArrayList<Movement> data =
                    savedInstanceState.getParcelableArrayList("state_listdata");
            if (data != null) { movements.addAll(data); }

            final ArrayList<CalendarInfo> data1 =
                    savedInstanceState.getParcelableArrayList("state_listdata1");
            if (data1 != null) { calendarInfos.addAll(data1); }
        }

        // 初始化 View
        initViews(savedInstanceState);

        // A fresh start fetches the calendar info; after recreation the restored list is applied
        // directly and no request is sent.
        if (savedInstanceState == null) {
            new CalendarInfoTask().executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            setCalendarInfos(calendarInfos);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar_refreshlist;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Empty lists are skipped; onCreate then gets null for that key and leaves the list empty.
        // The casts hold because both fields are created as ArrayList.
        if (!movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", ((ArrayList<Movement>) movements));
        }

        if (!calendarInfos.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1", ((ArrayList<CalendarInfo>) calendarInfos));
        }

        if (pageEntry != null) {
            outState.putParcelable("state_data", pageEntry);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        ButterKnife.bind(this);

        mTopTitleView.setTitle(R.string.calendar);
        mTopTitleView.setRightButtonText(R.string.date_today);
        mTopTitleView.setRightButtonTextColor(R.color.text_color_green);
        // Index 0 closes the screen; index 1 is the today button, which moves whichever calendar
        // is currently visible to today.
        mTopTitleView.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener() {
            @Override
            public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
                if (index == 0) {
                    finish();
                } else if (index == 1) {
                    if (mMonthCalendar.getVisibility() == View.VISIBLE) {
                        mMonthCalendar.toToday();
                    } else if (mWeekCalendar.getVisibility() == View.VISIBLE) {
                        mWeekCalendar.toToday();
                    }
                }
            }
        });

        // month calendar
        mMonthCalendar.setDefaultSelect(false);
        // A tap in the month view only updates the selected date; the month header follows swipes
        // through OnMonthPageChange.
        mMonthCalendar.setOnMonthCalendarChangedListener(new MonthCalendarListener() {
            @Override
            public void onMonthCalendarChanged(DateTime day) {
                updateDate(day);
            }
        });

        // week calendar
        mWeekCalendar.setDefaultSelect(false);
        // Unlike the month view, each week pick also rewrites the year-month header, since a week
        // can lie in a different month from the one shown.
        mWeekCalendar.setOnWeekCalendarChangedListener(new WeekCalendarListener() {
            @Override
            public void onWeekCalendarChanged(DateTime day) {
                updateDate(day);
                tvMonthDate.setText(DateTextFormatter.formatYearMonth(day.toDate()));
            }
        });
    }

    @Override
    protected void setupListView(ListView listView) {
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(ScreenUtils.dpToPx(this, 4));
        // Blank 6dp view that adds space above the first row; it shifts item positions by one,
        // which onItemClick allows for.
        final View headerView = new View(this);
        headerView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(this, 6)));
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
    }

    @OnClick(R.id.btn_arrow)
    public void onClick(View view) {
        // Moves the selected date into whichever calendar is about to appear, using the yyyy-MM-dd
        // form of the local date, then swaps visibility and the arrow icon. Relies on updateDate
        // having set selectedDate before the arrow is tapped.
        if (view.getId() != R.id.btn_arrow) return;

        if (mMonthCalendar.getVisibility() == View.VISIBLE) {
            mWeekCalendar.setDate(selectedDate.toLocalDate().toString());
            btnArrow.setImageResource(R.drawable.icon_calendar_down);
            mWeekCalendar.setVisibility(View.VISIBLE);
            mMonthCalendar.setVisibility(View.GONE);
        } else {
            mMonthCalendar.setDate(selectedDate.toLocalDate().toString());
            btnArrow.setImageResource(R.drawable.icon_calendar_up);
            mMonthCalendar.setVisibility(View.VISIBLE);
            mWeekCalendar.setVisibility(View.GONE);
        }
    }

    @OnPageChange(R.id.calendar_month)
    public void OnMonthPageChange(int position) {
        //滑动时判断当前月份是否显示
        if (mMonthCalendar.getCurrectMonthView() != null) {
            // Each swipe shows the year and month of the page's initial date, so the header
            // follows the page even when no day is picked on it.
            tvMonthDate.setText((DateTextFormatter.formatYearMonth(mMonthCalendar.getCurrectMonthView().getInitialDateTime().toDate())));
        }

    }

    @OnPageChange(R.id.calendar_week)
    public void OnWeekPageChange(int position) {
        //滑动时判断当前月份是否显示
        if (mWeekCalendar.getCurrectWeekView() != null) {
            tvMonthDate.setText(DateTextFormatter.formatYearMonth(mWeekCalendar.getCurrectWeekView().getInitialDateTime().toDate()));
        }
    }

    private void updateDate(DateTime d) {

        // Picking the same day again does nothing, which avoids a second reload of the same list.
        if (selectedDate == null || !selectedDate.equals(d)) {
            selectedDate = d;
            StringBuffer bufDate = new StringBuffer();
            bufDate.append(DateTextFormatter.formatDateLocalized(this, selectedDate.toDate())).append("  ").append(DateTextFormatter.formatWeekdayName(this, selectedDate.toDate()));
            tvDate.setText(bufDate);
            // Forced load of page 1, so loadData resets the cursor to 0 and appendPage replaces
            // the list instead of adding to it.
            loadPage(1, true);

            // The month header is set from the first picked date only; later changes come from the
            // page-change handlers and the week listener.
            if(firstLoad){
                tvMonthDate.setText(DateTextFormatter.formatYearMonth(selectedDate.toDate()));
                firstLoad = false;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row does not return a Movement, so a tap on it is ignored by this type check.
        if (parent.getItemAtPosition(position) instanceof Movement) {
            MovementActivity.launch(this, (Movement) parent.getItemAtPosition(position));
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        }
    }

    @Override
    protected boolean isListEmpty() {
        return movements.isEmpty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getNextPage() {
        // Returns -1 when nothing is loaded or the last page has no more items, otherwise the next
        // page number, e.g. page 2 gives 3.
        return (pageEntry == null || !pageEntry.isHasNext()) ? -1 : pageEntry.getPageNo() + 1;
    }

    private void appendPage(MovementPageListEntry page) {
        pageEntry = page;
        // Reads the cursor that loadData set for this load: 0 (first or forced load) clears the
        // old day's items, any other cursor appends.
        if (pageCursor == 0) { movements.clear(); }

        if (pageEntry.getActivities() != null) { movements.addAll(pageEntry.getActivities()); }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDataLoaded(int requestType, Object forceRefresh, Object... args) {
        appendPage((MovementPageListEntry) args[0]);
    }

    @Override
    protected RequestResult loadData(ListDataCallback cb, int pageNo, boolean force, Object arg) {
        // A first or forced load starts from cursor 0; later loads continue after the last id of
        // the previous page, so the pageNo argument does not choose the data.
        pageCursor = (pageEntry == null || force) ? 0L : pageEntry.getLastId();

        final RequestResult rr = CalendarApi.getActivityByDate(context, cityId, selectedDate.toLocalDate().toString(),
                pageCursor, PAGE_SIZE);

        // Only a successful result is passed on through the callback; a null or failed result is
        // returned unchanged for the base class to handle.
        if (rr != null && rr.isSuccess()) {
            cb.onProgress((MovementPageListEntry) rr.getData());
        }
        return rr;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {
        if (result != null && result.isSuccess()) {
            final MovementPageListEntry entry = (MovementPageListEntry) result.getData();
            // When the server reports no next page, a full page still counts as having more: with
            // PAGE_SIZE 10, ten items set hasNext true and seven set it false.
            if (entry.isHasNext()) return;

            entry.setHasNext(
                    entry.getActivities() != null &&
                            entry.getActivities().size() >= PAGE_SIZE);
        }
    }


    private void setCalendarInfos(List<CalendarInfo> calendarInfoServers) {
        if (calendarInfoServers != null) {
            // Only filled while empty, so a list already restored from saved state is not
            // duplicated; both calendars still receive the current list.
            if (calendarInfos.isEmpty()) calendarInfos.addAll(calendarInfoServers);

            mMonthCalendar.setCalendarInfoForColorText(calendarInfos);
            mWeekCalendar.setCalendarInfoForColorText(calendarInfos);
        }
    }

    /**
     * Loads the per-day calendar info for the current city; the result is published as progress so
     * setCalendarInfos runs on the UI thread rather than the worker.
     */
    private class CalendarInfoTask extends BaseAsyncTask<Void, Object, RequestResult> {

        public CalendarInfoTask() {
            super(CalendarActivity.this.context);
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            final RequestResult rr = CalendarApi.getActivityCalendar(CalendarActivity.this.context, cityId);
            if (rr != null && rr.isSuccess()) {
                publishProgress((List<CalendarInfo>) rr.getData());
            }
            return rr;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            // Shadows the activity field of the same name; this is the server list, which
            // setCalendarInfos copies into the field only when that field is empty.
            List<CalendarInfo> calendarInfos = (List<CalendarInfo>) values[0];
            setCalendarInfos(calendarInfos);
        }
    }


    private class MovementAdapter extends BaseAdapter {

        private final Activity activity;
        private final List<Movement> movements;

        /**
         * One Calendar instance reused for every row to split a start time into month and day
         * without creating a new object per row.
         */
        private final Calendar calendar;

        public MovementAdapter(Activity activity, List<Movement> movements) {
            this.activity = activity;
            this.movements = movements;
            this.calendar = Calendar.getInstance();
        }

        @Override
        public int getCount() {
            return movements.size();
        }

        @Override
        public Object getItem(int position) {
            return getMovement(position);
        }

        public Movement getMovement(int position) {
            return movements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            // Recycles rows: a new row is inflated and gets a ViewHolder tag, a recycled row
            // reuses its tag so findViewById runs once per row.
            if (view == null) {
                view = View.inflate(activity, R.layout.item_movement_calendar, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Movement a = getMovement(position);

            // display the activity cover...
            MovementViewHelper.loadMovementImage(activity, holder.cover, a, position);

            holder.titleView.setText(a.getTitle());
            holder.msgView.setText(a.getDescription());
            holder.feeView.setText(MovementViewHelper.getPriceString(activity, a));
            holder.readNumberView.setText(
                    activity.getString(R.string.movement_read_number, a.getActivityPageView()));

            // 显示月份和日期
            calendar.setTimeInMillis(a.getStartTime());
            // MONTH is zero-based and indexes monthNameIds directly, e.g. a March start gives 2
            // and the third month name.
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            holder.monthView.setText(activity.getString(monthNameIds[month]));
            String dayStr = String.valueOf(day);

            // Pads one-digit days to two characters, e.g. 5 becomes "05" while 12 stays "12".
            holder.dayView.setText(dayStr.length() > 1 ? dayStr : ("0" + dayStr));

            return view;
        }

        /**
         * Holds the row's child views so getView can fill a recycled row without searching the
         * layout again.
         */
        public class ViewHolder {
            private ImageView cover;     // 封面图
            private TextView typeView;  // 活动类型
            private TextView titleView; // 名称
            private TextView msgView;   // 言论~
            private TextView readNumberView;
            private TextView feeView;

            private TextView monthView;
            private TextView dayView;

            public ViewHolder(View view) {
                cover = (ImageView) view.findViewById(R.id.iv_movement_cover);
                typeView = (TextView) view.findViewById(R.id.tv_type);
                titleView = (TextView) view.findViewById(R.id.tv_title);
                msgView = (TextView) view.findViewById(R.id.tv_movement_msg);
                readNumberView = (TextView) view.findViewById(R.id.tv_read_number);
                feeView = (TextView) view.findViewById(R.id.tv_fee);

                monthView = (TextView) view.findViewById(R.id.tv_movement_month);
                dayView = (TextView) view.findViewById(R.id.tv_movement_day);
            }
        }

    }
}
