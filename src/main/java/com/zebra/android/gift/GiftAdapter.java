/*
 * Renders a list of Gift objects in one of four display modes fixed at construction. getView picks
 * a row layout for the mode and fills it through one bind method per mode. Each inflated row
 * carries a ViewHolder in its tag, so recycled rows skip the view lookups. The adapter is also the
 * click listener for each row's tv_button. In gain mode a click starts GainTask, whose success
 * marks the matching gift in the shared gifts list and calls notifyDataSetChanged so the row is
 * bound again. The gifts list is held by reference, so callers that change it must notify the
 * adapter themselves.
 */
package com.zebra.android.gift;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CouponApi;
import app.http.RequestResult;
import session.Session;

import com.zebra.android.R;
import com.zebra.android.bo.Gift;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.util.DateTextFormatter;

import java.util.List;

public class GiftAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Mode is chosen per adapter instance. In getView any value other than GAIN, PAY or DIALOG
     * falls through to the normal layout and binding.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_GAIN = 2;
    public static final int MODE_PAY = 3;
    public static final int MODE_DIALOG = 4;

    /**
     * Row types are used only in pay mode. A gift in state 0 takes the usable layout, and a gift
     * in any other state takes the unusable one.
     */
    public static final int VIEW_TYPE_CAN_USE = 0;
    public static final int VIEW_TYPE_CANT_USE = 1;

    private final Activity activity;
    private final List<Gift> gifts;
    private final List<Gift> extraGifts;
    private final int mode;

    public GiftAdapter(Activity activity, List<Gift> gifts) {
        this.activity = activity;
        this.gifts = gifts;
        this.mode = MODE_NORMAL;
        this.extraGifts = null;
    }

    public GiftAdapter(Activity activity, List<Gift> gifts, int mode) {
        this.activity = activity;
        this.gifts = gifts;
        this.mode = mode;
        this.extraGifts = null;
    }

    public GiftAdapter(Activity activity, List<Gift> gifts, int mode, List<Gift> extraGifts) {
        this.activity = activity;
        this.gifts = gifts;
        this.mode = mode;
        this.extraGifts = extraGifts;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    /**
     * Returns null instead of throwing for positions outside the list, such as -1 or size().
     * bindPayItem and bindGainItem rely on this to detect the first and last rows.
     */
    public Gift getGift(int position) {
        return (position >= gifts.size() || position < 0) ? null : gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // In pay mode the view type follows the gift state, so the ListView only hands back a
        // recycled row built from the matching layout. Other modes use the single default type.
        if (mode == MODE_PAY) {
            Gift gift = getGift(position);
            if (gift == null) {
                return super.getItemViewType(position);
            }
            return gift.getState() == 0 ? VIEW_TYPE_CAN_USE : VIEW_TYPE_CANT_USE;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType: pay mode reports two types, and every other mode
        // reports the default count.
        return mode == MODE_PAY ? 2 : super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gift gift = getGift(position);
        ViewHolder holder;
        View view;
        // A layout is chosen only when inflating, and a recycled convertView is reused as is. This
        // is sound because the mode is final and pay mode separates its two layouts by view type.
        if (convertView == null) {
            if (mode == MODE_GAIN) {
                view = View.inflate(activity, R.layout.item_gift_gain, null);
            } else if (mode == MODE_PAY) {
                if (getItemViewType(position) == VIEW_TYPE_CAN_USE) {
                    view = View.inflate(activity, R.layout.item_gift_pay, null);
                } else {
                    view = View.inflate(activity, R.layout.item_gift_pay_cantuse, null);
                }
            } else if (mode == MODE_DIALOG) {
                view = View.inflate(activity, R.layout.item_gift_dialog, null);
            } else {
                view = View.inflate(activity, R.layout.item_gift_normal, null);
            }

            // The holder is stored as the tag so the recycling branch below can fetch it without
            // new lookups.
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        if (mode == MODE_GAIN) {
            bindGainItem(holder, gift);
        } else if (mode == MODE_PAY) {
            bindPayItem(holder, gift, position);
        } else if (mode == MODE_DIALOG) {
            // Dialog rows use normal binding; bindNormalItem checks the mode itself to skip the
            // status icon handling.
            bindNormalItem(holder, gift);
        } else {
            bindNormalItem(holder, gift);
        }
        return view;
    }

    /**
     * Fills name, price, minimum spend, remark and expiry. It then sets the button and status icon
     * by state: state 0 shows the button, state 1 shows the used icon, and any other state shows
     * the invalid icon.
     */
    private void bindNormalItem(ViewHolder holder, Gift gift) {
        holder.nameText.setText(gift.getName());
        holder.priceText.setText(gift.getShortPrice());
        if (gift.getMinPay() > 0) {
            holder.minPayText.setText(activity.getString(R.string.gift_min_pay, gift.getMinPayAsInt()));
        } else {
            holder.minPayText.setText(activity.getString(R.string.gift_no_min_pay));
        }

        // A non-empty reason takes priority over the remark in the same text view.
        if (!TextUtils.isEmpty(gift.getReason())) {
            holder.remarkText.setText(gift.getReason());
        } else {
            holder.remarkText.setText(gift.getRemark());
        }

        StringBuffer buffer = new StringBuffer();
        // The expiry line is the coupon_time label, a full-width colon, and the end time formatted
        // as a dotted date.
        buffer.append(activity.getString(R.string.coupon_time)).append("：").append(DateTextFormatter.formatDottedDateMillis(gift.getEndTime()));
        holder.dateText.setText(buffer);

        // Outside dialog mode the click listener is attached only while the button is visible and
        // is cleared otherwise. Rows are recycled, so a row would otherwise keep the listener from
        // an earlier gift.
        if (mode != GiftAdapter.MODE_DIALOG) {
            if (gift.getState() == 0) {
                holder.statusIcon.setVisibility(View.INVISIBLE);
                holder.buttonText.setVisibility(View.VISIBLE);
                holder.buttonText.setOnClickListener(this);
            } else {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.buttonText.setVisibility(View.INVISIBLE);
                holder.buttonText.setOnClickListener(null);
                if (gift.getState() == 1) { // 已使用
                    holder.statusIcon.setImageResource(R.drawable.icon_gift_status_used);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.icon_gift_status_invalid);
                }
            }
        } else {
            // Dialog rows keep the button clickable in every state and leave the status icon
            // untouched.
            holder.buttonText.setOnClickListener(this);
        }

        // backgroundIcon is null when the inflated layout has no iv_gift_background, so only
        // layouts that include it get the state 2 background.
        if (holder.backgroundIcon != null) {
            holder.backgroundIcon.setImageResource(gift.getState() == 2 ? R.drawable.icon_gift_background_invalid : R.drawable.icon_gift_background);
        }
    }

    /**
     * Binds a claimable gift. Text fields are filled as in normal mode. A claimed percentage and
     * progress bar appear when the gift has a total. The button's label, background and click
     * target depend on whether the user already holds the gift or none are left.
     */
    private void bindGainItem(ViewHolder holder, Gift gift) {
        holder.nameText.setText(gift.getName());
        holder.priceText.setText(gift.getShortPrice());
        if (gift.getMinPay() > 0) {
            holder.minPayText.setText(activity.getString(R.string.gift_min_pay, gift.getMinPayAsInt()));
        } else {
            holder.minPayText.setText(activity.getString(R.string.gift_no_min_pay));
        }
        holder.remarkText.setText(gift.getRemark());
        StringBuffer buffer = new StringBuffer();
        buffer.append(activity.getString(R.string.coupon_time)).append("：").append(DateTextFormatter.formatDottedDateMillis(gift.getEndTime()));
        holder.dateText.setText(buffer);

        if (gift.getTotalNum() > 0) {
            // Computes the integer percent of claimed against total. A nonzero claim that rounds
            // down to 0 is lifted to 1, so a partial claim never reads 0%. Example: 3 of 400 gives
            // 300/400 = 0, which is shown as 1%; 150 of 400 gives 37.
            int gainPercent = gift.getGiftNum() * 100 / gift.getTotalNum();
            if (gainPercent == 0 && gift.getGiftNum() != 0) {
                gainPercent = 1;
            }

            holder.statusText.setText(activity.getString(R.string.gift_already_gain, gainPercent) + "%");

            holder.progressBar.setVisibility(View.VISIBLE);
            // Progress is capped at gift.getSource() when the percentage exceeds it.
            holder.progressBar.setProgress(gainPercent > gift.getSource() ? gift.getSource() : gainPercent);
        } else {
            // A total of 0 or less is shown as unlimited with the bar hidden, which also keeps the
            // division above from running with a zero divisor.
            holder.statusText.setText(activity.getString(R.string.gift_unlimit));

            holder.progressBar.setVisibility(View.GONE);
        }

        holder.statusIcon.setVisibility(gift.isHasGift() ? View.VISIBLE : View.INVISIBLE);

        // 已领取/立即领取/领完
        if (gift.isHasGift()) {
            // A held gift offers "use". A limited gift whose claimed count equals its total is
            // shown as used up, with no listener and no tag. Otherwise the gift can be claimed.
            // The gift goes into the button tag because onClick reads it back to decide what to
            // do.
            holder.buttonText.setText(activity.getString(R.string.gift_go_use));
            holder.buttonText.setBackground(activity.getResources().getDrawable(R.drawable.shape_border_orange_ellipse_solid));
            holder.buttonText.setOnClickListener(this);
            holder.buttonText.setTag(gift);
        } else if (gift.getTotalNum() > 0 && gift.getGiftNum() == gift.getTotalNum()) {
            holder.buttonText.setText(activity.getString(R.string.gift_gain_over));
            holder.buttonText.setBackground(activity.getResources().getDrawable(R.drawable.shape_border_grey_ellipse_solid));
            holder.buttonText.setOnClickListener(null);
            holder.buttonText.setTag(null);
        } else {
            holder.buttonText.setText(activity.getString(R.string.gift_gain_now));
            holder.buttonText.setBackground(activity.getResources().getDrawable(R.drawable.shape_border_orange_ellipse_solid));
            holder.buttonText.setOnClickListener(this);
            holder.buttonText.setTag(gift);
        }
        // The bottom spacer is visible only on the row with no gift after it. The position is
        // found with indexOf, so equal gifts resolve to the first match.
        holder.emptyBottomView.setVisibility(getGift(gifts.indexOf(gift) + 1) != null ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds a checkout row. A usable gift (state 0) shows a selected or unselected icon from
     * isEnabled, at full opacity. Any other gift shows its reason, no icon, and 48% opacity.
     */
    private void bindPayItem(ViewHolder holder, Gift gift, int position) {
        holder.nameText.setText(gift.getName());
        holder.priceText.setText(gift.getShortPrice());

        if (gift.getMinPay() > 0) {
            holder.minPayText.setText(activity.getString(R.string.gift_min_pay, gift.getMinPayAsInt()));
        } else {
            holder.minPayText.setText(activity.getString(R.string.gift_no_min_pay));
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(activity.getString(R.string.coupon_time)).append("：").append(DateTextFormatter.formatDottedDateMillis(gift.getEndTime()));
        holder.dateText.setText(buffer);

        holder.remarkText.setVisibility(gift.getState() == 0 ? View.GONE : View.VISIBLE);
        holder.reasonTipsView.setVisibility(gift.getState() == 0 ? View.GONE : View.VISIBLE);
        if (gift.getState() == 0) {
            holder.useIcon.setImageResource(gift.isEnabled() ? R.drawable.icon_gift_selected : R.drawable.icon_gift_unselected);
            holder.giftView.setAlpha(1f);
        } else {
            holder.remarkText.setText(gift.getReason());
            holder.useIcon.setImageResource(0);
            holder.giftView.setAlpha(0.48f);
        }

        // Section titles go where the state changes. The first row gets the can-use title if it is
        // usable. The can't-use title appears on the first row, or on an unusable row right after
        // a usable one. Example with states [0, 0, 1, 2]: position 0 gets can-use, position 2 gets
        // can't-use, and positions 1 and 3 get none. The right operand below only runs when the
        // previous gift is non-null, because a null previous gift is caught by the left operand
        // first.
        if (getGift(position - 1) == null && gift.getState() == 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(activity.getString(R.string.gift_pay_can_use));
        } else if ((getGift(position - 1) == null && gift.getState() != 0) || (getGift(position - 1).getState() == 0 && gift.getState() != 0)) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(activity.getString(R.string.gift_pay_cant_use));
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        // The spacer is shown only under the last row.
        holder.emptyBottomView.setVisibility(getGift(position + 1) != null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only tv_button clicks are handled, and pay mode has no branch, so clicks there do
        // nothing. Normal mode opens the main tab and closes the activity. Dialog mode closes the
        // activity only when the session has a user.
        if (v.getId() == R.id.tv_button) {
            if (mode == MODE_NORMAL) {
                ZebraActivity.startWithTab(activity, "TAG_TAB_MAIN");
                activity.finish();
            } else if (mode == MODE_DIALOG) {
                if (SessionManager2.hasUser(SessionManager.getSession(activity))) {
                    activity.finish();
                }
            } else if (mode == MODE_GAIN) {
                // The tag is the gift set in bindGainItem. Rows whose tag is null also have their
                // listener cleared, so this cast always sees a Gift.
                Gift gift = (Gift) v.getTag();
                if (gift.isHasGift()) {
                    ZebraActivity.startWithTab(activity, "TAG_TAB_MAIN");
                    activity.finish();
                } else {
                    // For a gift not yet held, claims it in the background for the current
                    // session's user id.
                    Session session = SessionManager.getSession(activity);
                    String account = SessionManager2.getUserId(session);
                    new GainTask(activity, account, gift.getId()).execute();
                }
            }
        }
    }

    /**
     * Looks up every view id once per inflated row. Ids missing from the chosen layout yield null,
     * so the pay-mode and dialog-mode fields are set only for layouts that contain them.
     */
    class ViewHolder {
        private View giftView;
        private TextView priceText, minPayText, nameText, remarkText, dateText, statusText, buttonText, currencyText;
        private ProgressBar progressBar;
        private ImageView statusIcon;

        //paymodel
        private TextView titleText;
        private ImageView useIcon;
        private View reasonTipsView, emptyBottomView;

        //dialogmodel
        private ImageView backgroundIcon;

        public ViewHolder(View view) {
            giftView = view.findViewById(R.id.view_gift);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            minPayText = (TextView) view.findViewById(R.id.tv_min_pay);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            remarkText = (TextView) view.findViewById(R.id.tv_remark);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            statusText = (TextView) view.findViewById(R.id.tv_status);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_status);
            buttonText = (TextView) view.findViewById(R.id.tv_button);
            statusIcon = (ImageView) view.findViewById(R.id.iv_status);
            currencyText = (TextView) view.findViewById(R.id.tv_currency);

            reasonTipsView = view.findViewById(R.id.ll_reason_tips);
            useIcon = (ImageView) view.findViewById(R.id.iv_use);
            backgroundIcon = (ImageView) view.findViewById(R.id.iv_gift_background);
            emptyBottomView = view.findViewById(R.id.empty_bottom);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Claims one gift through CouponApi.addUserCoupon off the UI thread, then updates the
     * adapter's gifts list on the UI thread.
     */
    private class GainTask extends AsyncTask<Void, Void, RequestResult> {
        private final Activity activity;
        private final String account;
        private final int giftId;

        private GainTask(Activity activity, String account, int giftId) {
            this.activity = activity;
            this.account = account;
            this.giftId = giftId;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return CouponApi.addUserCoupon(activity, account, giftId);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // A null or failed result leaves the list unchanged and tells the user nothing.
            if (result == null || !result.isSuccess()) {
                return;
            }
            // Only the first gift with the matching id is updated. It is marked as held and its
            // claimed count rises by one, so the next bind shows the use button and a higher
            // percentage.
            for (Gift gift : gifts) {
                if (gift.getId() == giftId) {
                    gift.setHasGift(true);
                    gift.setGiftNum(gift.getGiftNum() + 1);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
