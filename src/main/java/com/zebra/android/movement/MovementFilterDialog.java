/*
 * Shows a filter popup for the movement list and reports the chosen time option, price option and
 * price range back to RecommendMovementListActivity. show() builds the dialog on its first call,
 * places it just below the anchor view, and loads the values from MovementSearchData into the
 * widgets each time. Clicks on the option buttons update priceOption or timeOption and repaint the
 * selection. OK parses the two price fields and rejects a minimum above a set maximum; otherwise
 * it passes all four values to activity.updateSearchFilter. Cancel resets the widgets to option 0
 * with empty prices, and show() must run before any click because the widgets are looked up there.
 */
package com.zebra.android.movement;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.MovementSearchData;
import session.Session;
import common.ScreenUtils;

class MovementFilterDialog implements View.OnClickListener {

    private final Session session;

    private final RecommendMovementListActivity activity;

    private Button rmbButton;

    private Button unlimitButton;

    private Button hkButton;

    private TextView timeUnlimitView;

    private TextView threeDayView;

    private TextView oneWeekView;

    private TextView weekendView;

    private EditText minEdit;

    private EditText maxEdit;

    private View anchorView;

    private Dialog dialog;

    /**
     * Price choice: 1, 2 and 3 select the unlimit, rmb and hk buttons; 0 comes from a reset and is
     * drawn like 1.
     */
    private int priceOption;

    /**
     * Time choice: 1 to 4 select unlimited, three days, one week and weekend; 0 comes from a reset
     * and is drawn like 1.
     */
    private int timeOption;

    public MovementFilterDialog(RecommendMovementListActivity activity, Session session) {
        this.activity = activity;
        this.session = session;
    }

    public boolean isDirty() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every click target is registered in show(), so this method only runs after the widget
        // fields are set.
        final int viewId = v.getId();
        if (viewId == R.id.cancel) {
            resetFilter();
        } else if (viewId == R.id.ok) {
            dialog.dismiss();
            // A price stays 0 when its field is empty or holds anything but digits, and 0 is
            // passed on as an unset bound.
            int minPrice = 0;
            int maxPrice = 0;
            try {
                String minPriceText = minEdit.getText().toString().trim();
                // isDigitsOnly turns away "-5" or "1.5". The 5-character input filter caps a value
                // at 99999, so parseInt cannot overflow here.
                if (!TextUtils.isEmpty(minPriceText) && TextUtils.isDigitsOnly(minPriceText)) {
                    minPrice = Integer.parseInt(minPriceText);
                }
                minPriceText = maxEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(minPriceText) && TextUtils.isDigitsOnly(minPriceText)) {
                    maxPrice = Integer.parseInt(minPriceText);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // A maximum of 0 means no upper bound, so min 300 with max 0 passes. Min 300 with max
            // 200 shows the toast and returns without updating the filter.
            if (maxPrice > 0 && minPrice > maxPrice) {
                ScreenUtils.showToast(activity, R.string.lowest_price_error);
                return;
            }
            activity.updateSearchFilter(timeOption, priceOption, minPrice, maxPrice);
        } else if (viewId == R.id.unlimit || viewId == R.id.rmb || viewId == R.id.hk) {
            if (viewId == R.id.unlimit) {
                priceOption = 1;
            } else if (viewId == R.id.rmb) {
                priceOption = 2;
            } else {
                priceOption = 3;
            }
            updatePriceButtons(priceOption);
        } else if (viewId == R.id.time_unlimit || viewId == R.id.time_threeday || viewId == R.id.time_oneweek
            || viewId == R.id.time_weekend) {
            if (viewId == R.id.time_unlimit) {
                timeOption = 1;
                updateTimeButtons(timeOption);
            } else if (viewId == R.id.time_threeday) {
                timeOption = 2;
            } else if (viewId == R.id.time_oneweek) {
                timeOption = 3;
            } else {
                timeOption = 4;
            }
            updateTimeButtons(timeOption);
        }
    }

    /**
     * Only the widgets and the two option fields are cleared here. The activity's filter changes
     * only when OK is pressed.
     */
    private void resetFilter() {
        minEdit.setText("");
        maxEdit.setText("");
        updatePriceButtons(priceOption = 0);
        updateTimeButtons(timeOption = 0);
    }

    public void show(View anchorView, MovementSearchData filterData) {
        // The dialog is built once. Later calls reuse it along with the position worked out from
        // the first anchor view, so a different anchor passed later has no effect.
        if (dialog == null) {
            this.dialog = new Dialog(activity, R.style.DialogStyleMiddle);
            dialog.setContentView(R.layout.layout_movement_filter);
            // 宽度铺满，高度自适应
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            Window dialogWindow = dialog.getWindow();
            // With LEFT|TOP gravity, lp.x and lp.y act as offsets from the window's top-left
            // corner.
            dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
            // 弹框显示在锚点控件的下方
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            final int[] loc = new int[2];
            anchorView.getLocationInWindow(loc);
            // Places the dialog's top edge at the anchor's bottom edge. For example, an anchor at
            // y 200 with height 96 puts the dialog at y 296.
            lp.y = loc[1] + anchorView.getHeight(); // 新位置Y坐标
            dialogWindow.setAttributes(lp);

            unlimitButton = (Button) dialog.findViewById(R.id.unlimit);
            unlimitButton.setOnClickListener(this);
            rmbButton = (Button) dialog.findViewById(R.id.rmb);
            rmbButton.setOnClickListener(this);
            hkButton = (Button) dialog.findViewById(R.id.hk);
            hkButton.setOnClickListener(this);
            timeUnlimitView = (TextView) dialog.findViewById(R.id.time_unlimit);
            timeUnlimitView.setOnClickListener(this);
            threeDayView = (TextView) dialog.findViewById(R.id.time_threeday);
            threeDayView.setOnClickListener(this);
            oneWeekView = (TextView) dialog.findViewById(R.id.time_oneweek);
            oneWeekView.setOnClickListener(this);
            weekendView = (TextView) dialog.findViewById(R.id.time_weekend);
            weekendView.setOnClickListener(this);

            minEdit = (EditText) dialog.findViewById(R.id.mini);
            maxEdit = (EditText) dialog.findViewById(R.id.max);
            // Both fields share one 5-character length limit.
            InputFilter[] filters = {new InputFilter.LengthFilter(5)};
            minEdit.setFilters(filters);
            maxEdit.setFilters(filters);

            dialog.findViewById(R.id.cancel).setOnClickListener(this);
            dialog.findViewById(R.id.ok).setOnClickListener(this);
        }
        dialog.show();
        // The saved filter values are reloaded on every show, so edits that were never confirmed
        // with OK are thrown away.
        timeOption = filterData.timeOption;
        priceOption = filterData.priceOption;

        // A price of 0 or less is shown as an empty field rather than "0".
        if (filterData.minPrice > 0) {
            minEdit.setText(String.valueOf(filterData.minPrice));
        } else {
            minEdit.setText("");
        }

        if (filterData.maxPrice > 0) {
            maxEdit.setText(String.valueOf(filterData.maxPrice));
        } else {
            maxEdit.setText("");
        }

        updatePriceButtons(priceOption);
        updateTimeButtons(timeOption);
    }

    private void updatePriceButtons(int priceOption) {
        // The selected button gets the green_grey border and the others get the plain green
        // border.
        unlimitButton.setBackgroundResource((priceOption == 1 || priceOption == 0) ? R.drawable.shape_border_green_grey
            : R.drawable.shape_border_green);
        rmbButton.setBackgroundResource(priceOption == 2 ? R.drawable.shape_border_green_grey
            : R.drawable.shape_border_green);
        hkButton.setBackgroundResource(priceOption == 3 ? R.drawable.shape_border_green_grey
            : R.drawable.shape_border_green);
    }

    private void updateTimeButtons(int timeOption) {
        // Selection is shown through each view's selected state rather than by swapping
        // backgrounds as the price buttons do.
        timeUnlimitView.setSelected(timeOption == 1 || timeOption == 0);
        threeDayView.setSelected(timeOption == 2);
        oneWeekView.setSelected(timeOption == 3);
        weekendView.setSelected(timeOption == 4);
    }
}
