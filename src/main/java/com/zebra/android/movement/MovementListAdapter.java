/*
 * Renders a list of movements in a row style fixed at construction by the type value: default
 * message rows, rows for posts the user made (plus a manage variant), joined rows with fees and
 * status, and search rows. getView inflates the layout for that type, caches its widgets in a
 * ViewHolder, then sends the holder to one bind method, which sets text, colors, visibility and
 * cover alpha. In posted rows the adapter itself handles clicks on the edit, see and check buttons
 * and the edit icon. Each of these carries its movement as a tag, and clicks go to an
 * OnMovementActionListener, except the edit icon, which opens the post screen directly.
 * bindSearchMovement is public and static and takes its own activity, so it can bind any holder
 * built from the search layout.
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

import java.math.BigDecimal;
import java.util.List;
import session.Session;
import com.zebra.android.util.MovementViewHelper;

public class MovementListAdapter extends BaseAdapter implements View.OnClickListener {

    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_MY_POST = 1;
    public final static int TYPE_JOINED = 2;
    public final static int TYPE_MY_POST_MANAGE = 3;
    public final static int TYPE_SEARCH = 4;

    /**
     * ImageView alpha runs from 0 to 255. Dimmed covers use 150, roughly 59 percent opacity.
     */
    private static final int OPAQUE_ALPHA = 0xFF;
    private static final int DIMMED_ALPHA = 150;

    /**
     * Request code for the edit screen opened from the edit icon; the hosting activity gets it
     * back in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 100;

    private final Activity activity;
    private final List<Movement> movements;
    private final int type;

    private OnMovementActionListener listener;

    public MovementListAdapter(Activity activity, List<Movement> movements) {
        this(activity, movements, TYPE_DEFAULT);
    }

    public MovementListAdapter(Activity activity, List<Movement> movements, int type) {
        this.activity = activity;
        this.movements = movements;
        this.type = type;
    }

    public void setListener(OnMovementActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return movements.size();
    }

    @Override
    public Object getItem(int position) {
        return movements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each adapter inflates only one layout, so the holder on a recycled convertView always
        // matches the current type.
        if (convertView == null) {
            View inflatedView;
            if (type == TYPE_SEARCH) {
                inflatedView = View.inflate(activity, R.layout.item_movement_search, null);
            } else if (type == TYPE_MY_POST || type == TYPE_MY_POST_MANAGE) {
                inflatedView = View.inflate(activity, R.layout.item_movement_i_post_backup, null);
            } else if (type == TYPE_JOINED) {
                inflatedView = View.inflate(activity, R.layout.item_movement_joined, null);
            } else {
                inflatedView = View.inflate(activity, R.layout.item_movement_mes, null);
            }

            holder = new ViewHolder(inflatedView);
            inflatedView.setTag(holder);
            convertView = inflatedView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == TYPE_MY_POST || type == TYPE_MY_POST_MANAGE) {
            bindMyPostMovement(holder, position, movements.get(position));
        } else if (type == TYPE_JOINED) {
            bindJoinedMovement(holder, position, movements.get(position));
        } else if (type == TYPE_SEARCH) {
            // Passes a null session, which bindSearchMovement never reads.
            bindSearchMovement(this.activity, position, holder, movements.get(position), null);
        } else {
            bindMessageMovement(holder, position, movements.get(position));
        }

        return convertView;
    }

    /**
     * 绑定活动数据的基本显示内容，包括图片、标题、日期
     *
     * @param activity 活动界面
     * @param position 活动位置
     * @param holder 显示控件集
     * @param movement 数据实体对象
     */
    private static void bindBasicInfo(Activity activity, int position, ViewHolder holder, Movement movement) {
        String remotePath = movement.getHomeImgUrl();
        // A size suffix is added to the cover URL before loading.
        remotePath = ImageLoaderHelper.appendSizeSuffix(remotePath, true);

        ImageLoaderHelper.displayMovementFallback(activity, holder.ivCover, remotePath, position);

        holder.tvTitle.setText(movement.getTitle());

        String time = DateTextFormatter.formatPeriodSlash(activity, movement.getStartTime(), movement.getEndTime());
        holder.tvDate.setText(time);
    }

    /**
     * 绑定已报名活动的显示内容
     *
     * @param holder 显示控件集
     * @param position 活动位置
     * @param movement 数据实体对象
     */
    private void bindJoinedMovement(ViewHolder holder, int position, Movement movement) {
        // Joined rows do not call bindBasicInfo. The date comes from MovementViewHelper and the
        // title goes into tvTheme instead of tvTitle.
        String remotePath = movement.getHomeImgUrl();
        remotePath = ImageLoaderHelper.appendSizeSuffix(remotePath, true);

        ImageLoaderHelper.displayMovementFallback(activity, holder.ivCover, remotePath, position);

        holder.tvDate.setText(MovementViewHelper.getDateRange(activity, movement));

        holder.tvNumber.setText("x" + movement.getSignUpNumber());
        // The budget is parsed from text, so a string that is not a decimal number makes
        // BigDecimal throw NumberFormatException.
        BigDecimal budget = new BigDecimal(movement.getBudgetText());
        StringBuffer feeText = new StringBuffer();
        feeText.append(activity.getString(R.string.movement_total_fee));
        feeText.append(" ");
        if (budget.compareTo(BigDecimal.ZERO) > 0) {
            // Total is budget times sign-ups, minus one budget when a voucher is used. E.g. budget
            // 50, three sign-ups and a voucher give 150 - 50 = 100; one sign-up with a voucher
            // gives 0, which shows the free text.
            BigDecimal totalCost = budget.multiply(new BigDecimal(movement.getSignUpNumber()));
            if (movement.isUseVoucher()) {
                totalCost = totalCost.subtract(budget);
            }
            // Currency type 3 selects the HK-dollar string resource; every other value uses the
            // RMB resource.
            if (movement.getCurrencyType() == 3) {
                holder.tvFee.setText(activity.getString(R.string.money_hkdollar_string, budget.toString()));
                if (totalCost.compareTo(BigDecimal.ZERO) > 0) {
                    feeText.append(activity.getString(R.string.money_hkdollar_string, totalCost.toString()));
                } else {
                    feeText.append(activity.getString(R.string.free_of_charge));
                }
            } else {
                holder.tvFee.setText(activity.getString(R.string.money_rmb_string, budget.toString()));
                if (totalCost.compareTo(BigDecimal.ZERO) > 0) {
                    feeText.append(activity.getString(R.string.money_rmb_string, totalCost.toString()));
                } else {
                    feeText.append(activity.getString(R.string.free_of_charge));
                }
            }

            feeText.append(" ");
            // A payment value of 0 shows the online-payment text and any other value the offline
            // text.
            holder.tvPayment.setText(activity.getString(movement.getOnlineOrTheLine() == 0 ?
                    R.string.movement_online_payment : R.string.movement_offline_payment));
            holder.tvFee.setVisibility(View.VISIBLE);
            holder.tvPayment.setVisibility(View.VISIBLE);
        } else {
            // A zero or negative budget shows free for both the unit fee and the total, and hides
            // the payment text.
            holder.tvFee.setText(activity.getString(R.string.free_of_charge));
            feeText.append(activity.getString(R.string.free_of_charge));
            holder.tvPayment.setVisibility(View.GONE);
        }
        holder.tvTotalFee.setText(feeText);

        holder.tvTheme.setText(movement.getTitle());


        // The voucher line shows minus one unit budget, in the same currency choice, matching the
        // single budget subtracted from the total above.
        if (movement.isUseVoucher()) {
            StringBuffer voucherText = new StringBuffer();
            voucherText.append("-");
            if (movement.getCurrencyType() == 3) {
                voucherText.append(activity.getString(R.string.money_hkdollar_string, budget.toString()));
            } else {
                voucherText.append(activity.getString(R.string.money_rmb_string, budget.toString()));
            }

            voucherText.append(" ").append(activity.getString(R.string.movement_coupon));
            holder.tvVoucher.setText(voucherText);
            holder.tvVoucher.setVisibility(View.VISIBLE);
        } else {
            holder.tvVoucher.setVisibility(View.GONE);
        }

        // Activity status 2 overrides the code status. Otherwise code status 3 gives grey
        // "unsignup", 0 green "ready", 1 green "success" and 2 grey "end"; any other value leaves
        // tvStatus unchanged.
        if (movement.getActivityStatus() != 2) {

            if (movement.getCodeStatus() == 3) {

                holder.tvStatus.setTextColor(
                        activity.getResources().getColor(R.color.text_color_gery));
                holder.tvStatus.setText(activity.getString(R.string.movement_status_unsignup));
            } else if (movement.getCodeStatus() == 0) {
                holder.tvStatus.setTextColor(
                        activity.getResources().getColor(R.color.text_color_green));
                holder.tvStatus.setText(activity.getString(R.string.movement_status_ready));

            } else if (movement.getCodeStatus() == 1) {
                holder.tvStatus.setTextColor(
                        activity.getResources().getColor(R.color.text_color_green));
                holder.tvStatus.setText(activity.getString(R.string.movement_status_success));
            } else if (movement.getCodeStatus() == 2) {
                holder.tvStatus.setTextColor(
                        activity.getResources().getColor(R.color.text_color_gery));
                holder.tvStatus.setText(activity.getString(R.string.movement_status_end));
            }

        } else {
            holder.tvStatus.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));
            holder.tvStatus.setText(activity.getString(R.string.i_activity_status_2));
        }
        // This runs after the status block, so a refund status of 1, 2 or 3 replaces whatever
        // status text and color was set above.
        if (movement.getRefundStatus() == 1) {
            holder.tvStatus.setTextColor(
                    activity.getResources().getColor(R.color.text_color_red));
            holder.tvStatus.setText(activity.getString(R.string.refunding));
        }else if (movement.getRefundStatus() == 2) {
            holder.tvStatus.setTextColor(
                    activity.getResources().getColor(R.color.text_color_green));
            holder.tvStatus.setText(activity.getString(R.string.refund_success));
        }else if (movement.getRefundStatus() == 3) {
            holder.tvStatus.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));
            holder.tvStatus.setText(activity.getString(R.string.refund_fail));
        }
    }

    /**
     * 绑定普通活动的显示内容
     *
     * @param holder 显示控件集
     * @param position 活动位置
     * @param movement 数据实体对象
     */
    private void bindMessageMovement(ViewHolder holder, int position, Movement movement) {
        // Activity status 0 shows the expired badge and grey text. Expired rows or status 2 get
        // grey text without the badge, and all others get normal colors. Only the first two cases
        // dim the cover.
        boolean isDimmed;

        bindBasicInfo(activity, position, holder, movement);
        holder.tvStatus.setVisibility(View.GONE);
        if (movement.getActivityStatus() == 0) {
            holder.ivExpired.setVisibility(View.VISIBLE);
            holder.tvDate.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));
            holder.tvTitle.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));
            isDimmed = true;
        } else if (movement.isExpired() || movement.getActivityStatus() == 2) {
            holder.ivExpired.setVisibility(View.GONE);
            holder.tvDate.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));
            holder.tvTitle.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));
            isDimmed = true;
        } else {
            holder.ivExpired.setVisibility(View.GONE);
            holder.tvDate.setTextColor(
                    activity.getResources().getColor(R.color.text_color_deep_gery));
            holder.tvTitle.setTextColor(
                    activity.getResources().getColor(R.color.text_color_black));
            isDimmed = false;
        }

        if (isDimmed) {
            holder.ivCover.setAlpha(DIMMED_ALPHA);
        } else {
            holder.ivCover.setAlpha(OPAQUE_ALPHA);
        }
    }

    /**
     * 绑定活动搜索的结果显示内容
     *
     * @param activity 活动界面
     * @param position 活动位置
     * @param holder 显示控件集
     * @param movement 数据实体对象
     */
    public static void bindSearchMovement(Activity activity, int position, ViewHolder holder,
            Movement movement, Session session) {
        // Search rows put the title in tvTheme, show date range, four spaces and sign-up count in
        // tvMessage, show detail text in tvFee, and hide the collect icon.
        holder.tvTheme.setText(movement.getTitle());

        MovementViewHelper.loadMovementImage(activity, holder.ivCover, movement, position);

        StringBuffer sb = new StringBuffer();
        String time = MovementViewHelper.getDateRange(activity, movement);
        sb.append(time);
        sb.append("    ");
        sb.append(activity.getString(R.string.movement_number_signup,
                Integer.valueOf(movement.getSignUpNumber())));

        holder.tvMessage.setText(sb);
        holder.ivCollect.setVisibility(View.GONE);
        holder.tvFee.setText(MovementViewHelper.buildDetailText(activity, movement));
    }

    /**
     * 绑定用户已发布（我发布的）活动的显示内容
     *
     * @param holder 显示控件集
     * @param position 活动位置
     * @param movement 数据实体对象
     */
    private void bindMyPostMovement(ViewHolder holder, int position, Movement movement) {
        // Every flag starts false and the branches below turn some on. They are applied after the
        // branching, so each bind resets the button state a recycled row may carry.
        boolean showCheck = false;
        boolean enableSee = false;
        boolean enableEdit = false;
        boolean enableCheck = false;

        boolean isDimmed = false;

        // Shared defaults come first: bottom bar and divider shown, badge hidden, normal colors,
        // status hidden, edit icon shown. The branches then change only what differs.
        bindBasicInfo(activity, position, holder, movement);
        holder.llBottom.setVisibility(View.VISIBLE);
        holder.ivLine.setVisibility(View.VISIBLE);

        holder.ivExpired.setVisibility(View.GONE);

        holder.tvDate.setTextColor(
                activity.getResources().getColor(R.color.text_color_deep_gery));
        holder.tvTitle.setTextColor(
                activity.getResources().getColor(R.color.text_color_black));
        holder.tvStatus.setVisibility(View.GONE);

        holder.ivRight.setVisibility(View.GONE);
        holder.ivEdit.setVisibility(View.VISIBLE);
        holder.btEdit.setTag(null);

        // Status 0 shows its status text in grey and an edit label, or the date-publish label when
        // expired. The cover is dimmed, while edit and see stay disabled and check stays hidden.
        if (movement.getActivityStatus() == 0) {

            holder.btEdit.setText(R.string.i_bt_edit);

            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(movement.getStatusText(activity));
            holder.tvDate.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));
            holder.tvTitle.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));


            if (movement.isExpired()) {
                holder.btEdit.setText(R.string.i_bt_edit_date_publish);

            }
            isDimmed = true;
        } else if (movement.getActivityStatus() == 2) {

            // Status 2 shows "more" and hides the edit icon. When expired, the text turns grey,
            // the label becomes date-publish and edit is enabled; otherwise check is shown but
            // disabled. See is enabled either way.
            holder.btEdit.setText(R.string.more);

            holder.ivEdit.setVisibility(View.GONE);

            if (movement.isExpired()) {
                holder.tvDate.setTextColor(
                        activity.getResources().getColor(R.color.text_color_gery));
                holder.tvTitle.setTextColor(
                        activity.getResources().getColor(R.color.text_color_gery));


                holder.btEdit.setText(R.string.i_bt_edit_date_publish);
                isDimmed = true;
                enableEdit = true;
            } else {
                showCheck = true;
            }
            enableSee = true;

        } else {
            // A non-null post status marks a post being sent or one that failed. A failed but
            // locked post enables edit and see; check is shown but stays disabled.
            if (movement.getPostStatus() != null) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.ivEdit.setVisibility(View.GONE);

                holder.btEdit.setText(R.string.more);

                if (ActivityObject.PostStatus.POSTING == movement.getPostStatus()) {
                    holder.tvStatus.setText(R.string.status_is_posting);
                } else if (ActivityObject.PostStatus.FAILED == movement.getPostStatus()) {
                    if (movement.isLocked()) {
                        holder.tvStatus.setText(R.string.status_modify_fail);
                        enableEdit = true;
                        enableSee = true;
                    } else {
                        holder.tvStatus.setText(R.string.status_fail);
                        enableEdit = false;
                        enableSee = false;
                    }
                } else {
                    holder.tvStatus.setText("");
                }
                showCheck = true;
            } else {
                // A normal published post that has expired shows the badge in grey with edit and
                // see enabled, and shows check only in manage rows. A live post enables all three
                // buttons.
                if (movement.isExpired()) {
                    holder.ivExpired.setVisibility(View.VISIBLE);

                    holder.ivEdit.setVisibility(View.GONE);

                    holder.tvDate.setTextColor(
                            activity.getResources().getColor(R.color.text_color_gery));
                    holder.tvTitle.setTextColor(
                            activity.getResources().getColor(R.color.text_color_gery));

                    holder.btEdit.setText(R.string.i_bt_edit_date_publish);


                    isDimmed = true;

                    enableSee = true;
                    enableEdit = true;

                    showCheck = type == TYPE_MY_POST_MANAGE ? true : false;
                } else {
                    holder.tvStatus.setVisibility(View.GONE);
                    holder.tvStatus.setText("");
                    holder.btEdit.setText(R.string.more);

                    enableSee = true;
                    enableEdit = true;
                    enableCheck = true;
                    showCheck = true;
                }
            }
        }

        // 管理中的活动样式
        if (type == TYPE_MY_POST_MANAGE) {
            holder.btEdit.setVisibility(View.GONE);
            holder.ivEdit.setVisibility(View.GONE);
        } else {
            holder.btEdit.setVisibility(View.VISIBLE);
            if (enableEdit) {
                holder.btEdit.setTextColor(
                        activity.getResources().getColor(R.color.text_color_green));
                holder.btEdit.setEnabled(true);
            } else {
                // A disabled edit button also hides the edit icon beside it.
                holder.ivEdit.setVisibility(View.GONE);
                holder.btEdit.setTextColor(
                        activity.getResources().getColor(R.color.text_color_gery));
                holder.btEdit.setEnabled(false);
            }

        }

        if (enableSee) {
            holder.btSee.setTextColor(
                    activity.getResources().getColor(R.color.text_color_green));
            holder.btSee.setEnabled(true);
        } else {
            holder.btSee.setTextColor(
                    activity.getResources().getColor(R.color.text_color_gery));
            holder.btSee.setEnabled(false);
        }

        if (showCheck) {
            holder.btCheck.setVisibility(View.VISIBLE);
            if (enableCheck) {
                holder.btCheck.setTextColor(
                        activity.getResources().getColor(R.color.text_color_green));
                holder.btCheck.setEnabled(true);
            } else {
                holder.btCheck.setTextColor(
                        activity.getResources().getColor(R.color.text_color_gery));
                holder.btCheck.setEnabled(false);
            }
        } else {
            holder.btCheck.setVisibility(View.GONE);
        }

        if (isDimmed) {
            holder.ivCover.setAlpha(DIMMED_ALPHA);
        } else {
            holder.ivCover.setAlpha(OPAQUE_ALPHA);
        }

        // Listeners and tags are set again on each bind, so a recycled row always forwards its
        // current movement.
        holder.btEdit.setOnClickListener(this);
        holder.btEdit.setTag(movement);

        holder.btSee.setOnClickListener(this);
        holder.btSee.setTag(movement);

        holder.btCheck.setOnClickListener(this);
        holder.btCheck.setTag(movement);

        holder.ivEdit.setOnClickListener(this);
        holder.ivEdit.setTag(movement);

        if (type != TYPE_MY_POST_MANAGE && showCheck) {
            // Counts above 999 use the brief see-string resource, e.g. 1200 takes the brief form
            // and 999 the normal one. This applies only to non-manage rows that show check.
            if (movement.getSignUpNumber() > 999) {
                holder.btSee.setText(activity.getString(R.string.i_bt_see_bief, movement.getSignUpNumber()));
            } else {
                holder.btSee.setText(activity.getString(R.string.i_bt_see, movement.getSignUpNumber()));
            }
        } else {
            holder.btSee.setText(
                    activity.getString(R.string.i_bt_see, movement.getSignUpNumber()));
        }
    }

    @Override
    public void onClick(View view) {
        // Cases are picked by view id. The local movement declared in the bt_see case stays in
        // scope for the cases after it.
        switch (view.getId()) {
            case R.id.bt_edit:
                if (listener != null) {
                    Movement movement = (Movement) view.getTag();
                    listener.onEdit(movement);
                }
                break;

            case R.id.bt_see:
                Movement movement = (Movement) view.getTag();
                if (listener != null) {
                    listener.onSee(movement);
                }
                break;

            case R.id.bt_check:
                movement = (Movement) view.getTag();
                if (listener != null) {
                    listener.onCheck(movement);
                }
                break;

            case R.id.iv_edit_movement:
                // The edit icon skips the listener and opens the post screen in edit mode, titled
                // with the edit string, under REQUEST_CODE_EDIT.
                movement = (Movement) view.getTag();
                // 进入活动编辑页面
                MovementPostActivity.launchFromActivity(activity, movement, true,
                        activity.getString(R.string.movement_edit), REQUEST_CODE_EDIT);
                break;
        }
    }

    public interface OnMovementActionListener {

        void onEdit(Movement movement);

        void onSee(Movement movement);

        void onCheck(Movement movement);
    }

    /**
     * Caches widget lookups for one row. Fields whose id is absent from the inflated layout stay
     * null, and each bind method touches only the fields its layout holds.
     */
    public static class ViewHolder {

        TextView tvTitle, tvDate, tvStatus;
        ImageView ivCover, ivLine, ivExpired;
        public View divider;
        LinearLayout llBottom;
        Button btSee, btEdit, btCheck;

        TextView tvTheme, tvMessage, tvFee, tvTotalFee, tvPayment;

        public ImageView ivCollect;

        TextView tvNumber;

        TextView tvVoucher;

        ImageView ivRight;

        ImageView ivEdit;

        public ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvStatus = (TextView) view.findViewById(R.id.tv_activity_status);


            ivCover = (ImageView) view.findViewById(R.id.iv_cover);
            // If a layout has no iv_cover, the cover falls back to iv_icon inside iv_portrait.
            if (ivCover == null && view.findViewById(R.id.iv_portrait) != null) {
                ivCover = (ImageView) view.findViewById(R.id.iv_portrait).findViewById(R.id.iv_icon);
            }

            ivLine = (ImageView) view.findViewById(R.id.iv_h_line);
            ivExpired = (ImageView) view.findViewById(R.id.iv_expired);

            llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
            btSee = (Button) view.findViewById(R.id.bt_see);
            btEdit = (Button) view.findViewById(R.id.bt_edit);

            btCheck = (Button) view.findViewById(R.id.bt_check);

            tvTheme = (TextView) view.findViewById(R.id.tv_theme);
            tvMessage = (TextView) view.findViewById(R.id.tv_movement_msg);
            tvFee = (TextView) view.findViewById(R.id.tv_fee);
            tvTotalFee = (TextView) view.findViewById(R.id.tv_total_fee);
            tvPayment = (TextView) view.findViewById(R.id.tv_payment);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            tvVoucher = (TextView) view.findViewById(R.id.tv_voucher_text);

            ivCollect = (ImageView) view.findViewById(R.id.iv_collect);
            ivRight = (ImageView) view.findViewById(R.id.iv_right);

            ivEdit = (ImageView) view.findViewById(R.id.iv_edit_movement);

            divider = view.findViewById(R.id.divider);
        }
    }
}
