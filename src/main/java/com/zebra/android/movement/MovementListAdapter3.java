/*
 * Fills list rows from a list of Movement objects using the item_movement_i_post layout. getView
 * reuses rows through a ViewHolder stored in the row tag, then bindItem sets the texts, colours
 * and cover alpha from the movement's state. bindItem also decides whether the edit, see and check
 * buttons are enabled and visible. Each button carries its Movement as a tag and uses this adapter
 * as its click listener. onClick forwards the movement, chosen by view id, to the
 * OnMovementActionListener when one is set. With MODE_HIDDEN_ACTIONS the edit and check buttons
 * are always hidden.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.ActivityObject;
import com.zebra.android.bo.Movement;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;

import java.util.List;

public class MovementListAdapter3 extends BaseAdapter implements View.OnClickListener {

    /**
     * In this mode bindItem hides the edit and check buttons. Any other mode value, such as
     * MODE_NORMAL, shows the edit button.
     */
    public static final int MODE_HIDDEN_ACTIONS = 3;

    public static final int MODE_NORMAL = 1;

    /**
     * These are ImageView alpha values on a 0 to 255 scale. 150 dims the cover of cancelled and
     * expired movements.
     */
    private static final int ALPHA_DIMMED = 150;

    private static final int ALPHA_FAINT = 100;

    private static final int ALPHA_OPAQUE = 255;

    private final Activity activity;

    private OnMovementActionListener listener;

    /**
     * The list is read on every getCount and getItem call, so changes to it appear after the
     * adapter is told the data changed.
     */
    private final List<Movement> movements;

    private final int mode;

    public MovementListAdapter3(Activity context, List<Movement> movements, int mode) {
        this.activity = context;
        this.movements = movements;
        this.mode = mode;
    }

    /**
     * Adds a size suffix to the cover URL before loading it. The row position goes to the loader
     * as well, and the start and end times are shown as a single period string.
     */
    private static void bindHeader(Activity activity, int position, ViewHolder holder, Movement movement) {
        String imgUrl = movement.getHomeImgUrl();
        imgUrl = ImageLoaderHelper.appendSizeSuffix(imgUrl, true);
        ImageLoaderHelper.displayMovementFallback(activity, holder.coverView, imgUrl, position);
        holder.titleView.setText(movement.getTitle());
        String periodText = DateTextFormatter.formatPeriodSlash(activity, movement.getStartTime(),
            movement.getEndTime());
        holder.dateView.setText(periodText);
    }

    /**
     * Recycled rows keep whatever an earlier movement set, so every visibility, colour and text
     * touched below is first reset to its normal-row value.
     */
    private void bindItem(ViewHolder holder, int position, Movement movement) {
        bindHeader(activity, position, holder, movement);
        holder.bottomLayout.setVisibility(View.VISIBLE);
        holder.hLineView.setVisibility(View.VISIBLE);
        holder.expiredView.setVisibility(View.GONE);
        holder.dateView.setTextColor(activity.getResources().getColor(R.color.text_color_deep_gery));
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_color_black));
        holder.statusView.setVisibility(View.GONE);

        // 是否能编辑 是否显示查看和数量 是否显示关闭隐藏按钮
        int coverAlpha = ALPHA_OPAQUE;
        boolean editable = false;
        boolean seeEnable = false;
        // This is left unassigned on purpose. Java's definite-assignment rule forces every branch
        // below to set it, so any new branch must set it too.
        boolean checkEnable;
        boolean checkBoxVisible = false;
        final int ACTIVITY_STATUS_SHOWING = 3;
        holder.editButton.setTag(null);
        // Activity status 0 disables everything and greys the row. If the movement is expired, the
        // edit text changes to publish again, but the button stays disabled.
        if (movement.getActivityStatus() == 0) {
            holder.editButton.setText(R.string.cancel_movement);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(movement.getStatusText(activity));
            editable = false;
            seeEnable = false;
            checkEnable = false;
            coverAlpha = ALPHA_DIMMED;
            holder.dateView.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
            if (movement.isExpired()) {
                holder.editButton.setText(R.string.i_bt_edit_publish_again);
            }
        } else if (movement.getActivityStatus() == 2) {
            holder.editButton.setText(R.string.cancel_movement);
            if (movement.isExpired()) { // 已过期提供重发布，不提供隐藏开启
                editable = true;
                checkBoxVisible = false;
                checkEnable = false;
                seeEnable = true;
                coverAlpha = ALPHA_DIMMED;
                holder.dateView.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
                holder.editButton.setText(R.string.i_bt_edit_publish_again);
            } else { // 未过期显示隐藏开启按钮，不提供编辑
                editable = false;
                checkBoxVisible = true;
                checkEnable = false;
                seeEnable = true;
            }
        } else if (movement.getPostStatus() != null) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.editButton.setText(R.string.cancel_movement);
            if (ActivityObject.PostStatus.POSTING == movement.getPostStatus()) {
                holder.statusView.setText(R.string.status_is_posting);
            } else if (ActivityObject.PostStatus.FAILED == movement.getPostStatus()) {
                if (movement.isLocked()) {
                    holder.statusView.setText(R.string.status_modify_fail);
                    seeEnable = true;
                    editable = true;
                } else {
                    holder.statusView.setText(R.string.status_fail);
                    seeEnable = false;
                    editable = false;
                }
            } else {
                holder.statusView.setText("");
            }
            checkBoxVisible = true;
            checkEnable = false;
        } else if (movement.isExpired()) { // 已过期，提供重新发布
            holder.expiredView.setVisibility(View.VISIBLE);
            holder.dateView.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
            holder.editButton.setText(R.string.i_bt_edit_publish_again);
            editable = true;
            if (mode == MODE_HIDDEN_ACTIONS) {
                checkBoxVisible = true;
            } else {
                checkBoxVisible = false;
            }
            checkEnable = false;
            seeEnable = true;
            coverAlpha = ALPHA_DIMMED;
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.statusView.setText("");
            holder.editButton.setText(R.string.cancel_movement);
            editable = true;
            seeEnable = true;
            checkEnable = true;
            checkBoxVisible = true;
        }
        // The edit button's colour follows its enabled state: green when enabled, grey when
        // disabled.
        if (mode == MODE_HIDDEN_ACTIONS) {
            holder.editButton.setVisibility(View.GONE);
        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            if (editable) {
                holder.editButton.setTextColor(activity.getResources().getColor(R.color.text_color_green));
                holder.editButton.setEnabled(true);
            } else {
                holder.editButton.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
                holder.editButton.setEnabled(false);
            }
        }

        if (seeEnable) {
            holder.seeButton.setTextColor(activity.getResources().getColor(R.color.text_color_green));
            holder.seeButton.setEnabled(true);
        } else {
            holder.seeButton.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
            holder.seeButton.setEnabled(false);
        }
        if (checkBoxVisible) {
            holder.checkButton.setVisibility(View.VISIBLE);
            if (checkEnable) {
                holder.checkButton.setTextColor(activity.getResources().getColor(R.color.text_color_green));
                holder.checkButton.setEnabled(true);
            } else {
                holder.checkButton.setTextColor(activity.getResources().getColor(R.color.text_color_gery));
                holder.checkButton.setEnabled(false);
            }
        } else {
            holder.checkButton.setVisibility(View.GONE);
        }
        // Uses the int alpha setter on the 0 to 255 scale, so 255 is fully opaque.
        holder.coverView.setAlpha(coverAlpha);
        // The tags are set after the branches so that onClick receives the movement bound to this
        // row and not one from an earlier use of the row.
        holder.editButton.setOnClickListener(this);
        holder.editButton.setTag(movement);
        holder.seeButton.setOnClickListener(this);
        holder.seeButton.setTag(movement);
        // Activity status 3 gets the show label and any other status gets the hide label, whether
        // or not the button is visible.
        holder.checkButton.setText(activity.getString(movement.getActivityStatus() == ACTIVITY_STATUS_SHOWING ? R.string.i_bt_show_movement : R.string.i_bt_hide_movement));
        holder.checkButton.setOnClickListener(this);
        holder.checkButton.setTag(movement);

        // This runs after the earlier visibility step and hides the check button again in
        // hidden-actions mode. The short see text is used only when the check button is showing:
        // 1200 sign-ups use i_bt_see_bief, while 1200 with the check button hidden still use
        // i_bt_see.
        if (mode == MODE_HIDDEN_ACTIONS || !checkBoxVisible) {
            holder.seeButton.setText(activity.getString(R.string.i_bt_see, movement.getSignUpNumber()));
            holder.checkButton.setVisibility(View.GONE);
        } else {
            if (movement.getSignUpNumber() > 999) { // 报名人数大于999时显示简略文本
                holder.seeButton.setText(activity.getString(R.string.i_bt_see_bief, movement.getSignUpNumber()));
            } else {
                holder.seeButton.setText(activity.getString(R.string.i_bt_see, movement.getSignUpNumber()));
            }
        }
    }

    @Override
    public int getCount() {
        return movements.size();
    }

    @Override
    public Object getItem(int index) {
        return movements.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row id is simply the position, so ids are not stable if the list is reordered.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is none to reuse. Its holder is stored in the tag
        // so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_movement_i_post, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Movement movement = (Movement) getItem(position);
        bindItem(holder, position, movement);

        return convertView;
    }

    /**
     * The Movement comes from the tag set in bindItem. Clicks are ignored while no listener is
     * set.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.bt_edit) { // 编辑按钮
            Movement movement = (Movement) v.getTag();
            if (listener != null) {
                listener.onEditClicked(movement);
            }
        } else if (id == R.id.bt_see) { // 查看按钮
            Movement movement = (Movement) v.getTag();
            if (listener != null) {
                listener.onSeeClicked(movement);
            }
        } else if (id == R.id.bt_check) { // 关闭/隐藏按钮
            Movement movement = (Movement) v.getTag();
            if (listener != null) {
                // The button itself is passed along so the listener can, for example, change its
                // show or hide label.
                listener.onCheckClicked(movement, (Button) v);
            }
        }
    }

    public void setOnActionListener(OnMovementActionListener listener) {
        this.listener = listener;
    }

    public interface OnMovementActionListener {

        void onCheckClicked(Movement movement, Button v);

        void onEditClicked(Movement movement);

        void onSeeClicked(Movement movement);
    }

    /**
     * Holds a row's widgets. Ids missing from the inflated layout leave their fields null, and
     * bindItem reads only some of these fields.
     */
    public static class ViewHolder {

        public ImageView collectView;

        ImageView coverView;

        public View dividerView;

        TextView paymentView;

        Button seeButton;

        TextView numberView;

        Button editButton;

        TextView movementMsgView;

        LinearLayout bottomLayout;

        TextView statusView;

        ImageView hLineView;

        Button checkButton;

        TextView titleView;

        TextView feeView;

        TextView dateView;

        TextView themeView;

        ImageView expiredView;

        TextView totalFeeView;

        TextView voucherView;

        /**
         * 绑定各个控件
         */
        public ViewHolder(View convertView) {
            this.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            this.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            this.statusView = (TextView) convertView.findViewById(R.id.tv_activity_status);
            this.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            // If the layout has no iv_cover, the cover image is looked for as iv_icon inside the
            // iv_portrait view.
            if (coverView == null && convertView.findViewById(R.id.iv_portrait) != null) {
                this.coverView = (ImageView) convertView.findViewById(R.id.iv_portrait).findViewById(R.id.iv_icon);
            }
            this.hLineView = (ImageView) convertView.findViewById(R.id.iv_h_line);
            this.expiredView = (ImageView) convertView.findViewById(R.id.iv_expired);
            this.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            this.seeButton = (Button) convertView.findViewById(R.id.bt_see);
            this.editButton = (Button) convertView.findViewById(R.id.bt_edit);
            this.checkButton = (Button) convertView.findViewById(R.id.bt_check);

            this.themeView = (TextView) convertView.findViewById(R.id.tv_theme);
            this.movementMsgView = (TextView) convertView.findViewById(R.id.tv_movement_msg);
            this.feeView = (TextView) convertView.findViewById(R.id.tv_fee);
            this.totalFeeView = (TextView) convertView.findViewById(R.id.tv_total_fee);
            this.paymentView = (TextView) convertView.findViewById(R.id.tv_payment);
            this.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            this.voucherView = (TextView) convertView.findViewById(R.id.tv_voucher_text);
            this.collectView = (ImageView) convertView.findViewById(R.id.iv_collect);
            this.dividerView = convertView.findViewById(R.id.divider);
        }
    }
}
