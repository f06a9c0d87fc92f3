/*
 * Bottom dialog with a wheel picker for choosing a sort order from a string-array resource. The
 * constructor builds the whole dialog once, and show only displays it. As the wheel turns, the
 * adapter's selected index follows the wheel's current item and the wheel is redrawn so the chosen
 * entry is drawn in black. OK dismisses the dialog and reports the selected index and its text to
 * the listener. Cancel and the back key only dismiss it.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zebra.android.R;
import common.ScreenUtils;
import com.zebra.android.view.wheel.WheelChangedListener;
import com.zebra.android.view.wheel.WheelTextAdapter;
import com.zebra.android.view.wheel.WheelView;

import java.util.Arrays;
import java.util.List;

public class SwitchOrderHelper {

    public interface OnOrderSelectedListener {
        void onOrderSelected(int index, String name);
    }

    final int visibleItems = 5;
    private static final String TAG = "SwitchOrderHelper";
    private Activity activity;
    private Dialog dialog;
    private OrderWheelAdapter orderAdapter;
    private WheelView wheelView;
    private OnOrderSelectedListener listener;

    public SwitchOrderHelper(Activity activity) {
        this.activity = activity;
        setupDialog();
    }

    public void setOnOrderSelectedListener(OnOrderSelectedListener l) {
        this.listener = l;
    }

    // Initialize the dialog
    private void setupDialog() {
        // Builds the wheel, buttons and window layout up front, so each show reuses the same
        // dialog and wheel position.
        dialog = new Dialog(activity, R.style.customDialog);
        View page = LayoutInflater.from(activity).inflate(R.layout.dialog_switch, null);

        setupWheel(page);

        View okButton = page.findViewById(R.id.bt_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // This is the index last recorded by the changing listener. If the wheel was
                    // never turned it is 0, so the first entry is reported.
                    int index = orderAdapter.getSelectedIndex();
                    String selectedItem = orderAdapter.getItem(index);
                    listener.onOrderSelected(index, selectedItem);
                }
            }
        });

        View cancelButton = page.findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(page);
        // The back key dismisses the dialog without notifying the listener, just like cancel.
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog spans the full screen width and is pinned to the bottom edge.
        lp.width = ScreenUtils.getScreenWidth(activity);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    public void setupWheel(View parent) {
        wheelView = (WheelView) parent.findViewById(R.id.list_wheel);
        // Each wheel change copies the new current item into the adapter, and that value is what
        // OK later reports.
        wheelView.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateSelection(wheel);
            }
        });
        //orders consts array.
        String[] array = activity.getResources().getStringArray(R.array.movement_list_order);
        // Arrays.asList returns a fixed-size list backed by the resource array.
        List<String> list = Arrays.asList(array);

        orderAdapter = new OrderWheelAdapter(activity, list);
        wheelView.setViewAdapter(orderAdapter);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void updateSelection(WheelView wheel) {
        OrderWheelAdapter adapter = (OrderWheelAdapter) wheel.getViewAdapter();
        adapter.setSelectedIndex(wheel.getCurrentItem());
        wheel.invalidateWheel(false);
    }

    static class OrderWheelAdapter extends WheelTextAdapter {
        private final List<String> items;
        private int selectedIndex;
        private final Context context;

        public OrderWheelAdapter(Context context, List<String> items) {
            super(context, R.layout.item_switch_city, 0);
            // Each entry's text goes into the view with id name inside the item layout.
            setItemTextResource(R.id.name);
            this.context = context;
            this.items = items;
        }

        @Override
        protected CharSequence getItemText(int index) {
            String v = items.get(index);
            // Only the selected entry is wrapped in a black font tag; the others are plain text
            // and take the layout's own colour.
            if (selectedIndex == index) {
                return Html.fromHtml("<font color=\"#000000\">" + v + "</font>");
            }
            return v;
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            View child = super.getItemView(index, convertView, parent);
            return child;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public String getItem(int index) {
            return items.get(index);
        }

        public boolean isEmpty() {
            return getItemsCount() == 0;
        }
    }
}
