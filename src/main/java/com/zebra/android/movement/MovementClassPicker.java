/*
 * Shows a grid or list of movement classes, filled either from a saved Bundle or from a background
 * request. It lets the user pick up to four classes, or passes each tap to a listener. The picker
 * owns the class list and the selected-id list and hands both to its adapter by reference, so a
 * change made on either side shows after notifyDataSetChanged. init must run before any data
 * appears, and saveState keeps loaded classes across recreation, but selections are not written to
 * the Bundle. A selected id is the string form of a class's type value.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ActivityApi;
import app.http.RequestResult;
import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.MovementClassListEntry;
import com.zebra.android.util.ImageLoaderHelper;
import executor.BackgroundExecutor;
import session.Session;

import java.util.ArrayList;
import java.util.List;

public class MovementClassPicker {

    public static int MODE_VIEW = 0;
    public static int MODE_CHOOSE_INTEREST = 1; // 感兴趣选择
    public static int MODE_MANAGE = 2;
    /**
     * Cap on selections in choose-interest mode. Once four ids are held, the adapter's click
     * handler ignores taps that would add one, while taps that remove one still work.
     */
    private static int MAX_SELECTED = 4; // 最多四个

    private final Activity activity;
    private final AbsListView listView;
    private final Session session;
    private final int mode;
    /**
     * Shared by reference with the adapter. It is filled by the restore in init or by
     * onClassesLoaded, and only onClassesLoaded clears it.
     */
    private final List<MovementClass> classes = new ArrayList<>();
    /**
     * Holds class-type values as strings. The adapter adds and removes entries on taps, while
     * addSelectedIds appends without checking for duplicates or the four-item cap.
     */
    private final List<String> selectedIds = new ArrayList<>();
    /**
     * When true, the request goes to the all-classes endpoint and the first class of type 1 is
     * dropped from the result.
     */
    private final boolean excludeSpecial;
    private MovementClassAdapter adapter;
    private OnMovementClassClickListener listener;

    public MovementClassPicker(Activity activity, Session session, AbsListView gridView, int mode, boolean excludeSpecial) {
        this.activity = activity;
        this.listView = gridView;
        this.session = session;
        this.mode = mode;
        this.excludeSpecial = excludeSpecial;
    }

    public void setListener(OnMovementClassClickListener listener) {
        this.listener = listener;
    }

    /**
     * Restores classes from saved state under the same key saveState writes. Classes are fetched
     * from the network only when no saved classes were restored.
     */
    public void init(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key must match the one saveState writes, or restored classes are never found.
            ArrayList<MovementClass> list = savedInstanceState.getParcelableArrayList("CLASSstate_data2");
            if (list != null) {
                classes.addAll(list);
            }
        }

        // The adapter wraps the same list objects, so creating it after the restore lets the first
        // layout show restored classes without another notify.
        adapter = new MovementClassAdapter(activity, this, classes, selectedIds, mode);
        listView.setAdapter(adapter);
        // Only an empty list starts a fetch, so a successful restore skips the network entirely.
        if (classes.isEmpty()) {
            // executeOnExecutor exists from API 11 on; older devices fall back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new LoadClassesTask().executeOnExecutor(BackgroundExecutor.getExecutor());
            } else {
                new LoadClassesTask().execute();
            }
        }
    }

    public void saveState(Bundle outState) {
        if (!classes.isEmpty()) {
            // The cast holds because the field is created as an ArrayList. Nothing is saved when
            // the list is empty, so the next init fetches again.
            outState.putParcelableArrayList("CLASSstate_data2", (ArrayList<MovementClass>) classes);
        }
    }

    /**
     * Runs on the UI thread through onProgressUpdate and replaces the list contents. The filtering
     * below also removes an entry from the caller's list cats.
     */
    private void onClassesLoaded(List<MovementClass> cats) {
        classes.clear();
        // Only the first class of type 1 is removed. The break ends the for-each right after the
        // removal, so the loop never advances over the list it just changed.
        if (excludeSpecial) {
            for (MovementClass category : cats) {
                if (category.getClassType() == 1) {
                    cats.remove(category);
                    break;
                }
            }
        }
        classes.addAll(cats);

        // Outside manage mode, the first class of type 0 is removed the same way, so it never
        // reaches the grid.
        if (mode != MODE_MANAGE) {
            // 去除类型为0的项，不显示
            for (MovementClass category : classes) {
                if (category.getClassType() == 0) {
                    classes.remove(category);
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The progress type is the class list, so doDInBackground can hand its result to the UI thread
     * through publishProgress, and the result type stays Void.
     */
    private class LoadClassesTask extends
            AsyncTask<Void, List<MovementClass>, Void> {

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(List<MovementClass>... values) {
            super.onProgressUpdate(values);
            // Only one list is ever published per run, so values[0] is that list.
            onClassesLoaded(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {
            City city = session.getCity();
            // With no city in the session, the request is sent with city id 0.
            int cityId = (city != null) ? city.getId() : 0;

            final RequestResult result;
            if (excludeSpecial) {
                result = ActivityApi.getAllActivityClassList(activity, cityId);
            } else {
                result = ActivityApi.getActivityClassList(activity, cityId);
            }
            // A null or failed result, or null data, publishes nothing and is not retried, so the
            // list keeps whatever it already held, which here is empty.
            if (result != null && result.isSuccess()) {
                final MovementClassListEntry data = (MovementClassListEntry) result.getData();
                if (data != null) {
                    publishProgress(data.getClassList());
                }
            }
            return null;
        }
    }

    /**
     * Returns the live list, not a copy, so caller changes alter the selection directly.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public List<MovementClass> getSelectedClasses() {
        final List<MovementClass> selected = new ArrayList<MovementClass>(selectedIds.size());
        if (selectedIds.size() > 0) {
            for (MovementClass category : classes) {
                // Matching is by the class type turned into a string, e.g. type 5 matches the id
                // "5". The result keeps the order of classes, not the order of selection.
                final String id = String.valueOf(category.getClassType());
                if (selectedIds.contains(id)) {
                    selected.add(category);
                }
            }
        }
        return selected;
    }

    /**
     * Before init the adapter is null and no refresh happens; the first getView after init reads
     * the appended ids anyway.
     */
    public void addSelectedIds(List<String> extra) {
        selectedIds.addAll(extra);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnMovementClassClickListener {

        void onClassClick(MovementClass category);
    }

    private static class MovementClassAdapter extends BaseAdapter {

        private final Activity activity;
        private final List<MovementClass> classes;
        private final int mode;
        private final List<String> selectedIds;

        private final MovementClassPicker owner;

        /**
         * One listener serves every row. It reads the row's class from the tag that getView sets.
         */
        private final View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final MovementClass category = (MovementClass) view.getTag();
                if (mode == MODE_CHOOSE_INTEREST) {
                    // 标记选中
                    ImageView selector = (ImageView) view.findViewById(R.id.cb_selector);
                    String categoryId = String.valueOf(category.getClassType());
                    if (selectedIds.contains(categoryId)) {
                        selectedIds.remove(categoryId);
                        // Only the tapped view's image changes and no notify is sent; later
                        // redraws read the state from selectedIds.
                        selector.setImageResource(R.color.transparent);
                    } else {
                        if (selectedIds.size() < MAX_SELECTED) {
                            selectedIds.add(categoryId);
                            selector.setImageResource(R.drawable.cb_select_down);
                        }
                    }

                } else {
                    // The owner's listener field is read at click time, so calling setListener
                    // after init still takes effect.
                    if (owner.listener != null) {
                        owner.listener.onClassClick(category);
                    }
                }
            }
        };

        public MovementClassAdapter(Activity activity, MovementClassPicker owner, List<MovementClass> classes, List<String> selectedIds, int mode) {
            this.activity = activity;
            this.classes = classes;
            this.mode = mode;
            this.selectedIds = selectedIds;
            this.owner = owner;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The layout depends only on mode, which never changes, so a recycled view always has
            // the matching layout.
            if (convertView == null) {
                if (mode == MODE_CHOOSE_INTEREST) {
                    view = View.inflate(activity, R.layout.item_choose_interest, null);
                } else {
                    view = View.inflate(activity, R.layout.item_movement_class, null);
                }
            } else {
                view = convertView;
            }
            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            ImageView selector = (ImageView) view.findViewById(R.id.cb_selector);

            MovementClass category = classes.get(position);
            // 基本内容
            if (!TextUtils.isEmpty(category.getName())) {
                title.setText(category.getName());
            } else {
                title.setText("");
            }
            ImageLoaderHelper.displayPlaceholderImage(activity, icon, category.getIconUrl());

            view.setTag(category);
            view.setOnClickListener(itemClickListener);
            if (mode == MODE_CHOOSE_INTEREST) {
                String categoryId = String.valueOf(category.getClassType());
                selector.setImageResource(selectedIds.contains(categoryId) ?
                        R.drawable.cb_select_down :
                        R.color.transparent);
            } else {
                // Both layouts hold cb_selector; outside choose-interest mode it is hidden
                // instead.
                selector.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
