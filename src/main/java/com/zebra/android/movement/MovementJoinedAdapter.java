/*
 * Lists the events a user has joined, taken from a plain event list or, when that is null, from a
 * coupon list. getView reuses one JoinedViewHolder per row and fills in the cover, dates, theme,
 * area, ticket name, quantity, unit fee and paid total. Coupons also get an original-price line,
 * and every row gets a coloured status label derived from the activity, code and refund statuses.
 * getItem returns null past the end, which marks the last row for its bottom spacer.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.Movement;
import com.zebra.android.util.MovementViewHelper;

import java.math.BigDecimal;
import java.util.List;

public class MovementJoinedAdapter extends BaseAdapter {

	private final List<Movement> movements;

	private final List<DiscountMovement> discountMovements;
	private final Activity           activity;

	public MovementJoinedAdapter(final Activity activity, final List<Movement> movements, List<DiscountMovement> list) {
		this.activity = activity;
		this.movements = movements;
		discountMovements = list;
	}

	@Override
	public int getCount() {
		// movements takes precedence; when it is null, the coupon list must not be null.
		return movements != null ? movements.size() : discountMovements.size();
	}

	@Override
	public Object getItem(final int position) {
		if (movements != null) {
			return position < movements.size() ? movements.get(position) : null;
		} else {
			return position < discountMovements.size() ? discountMovements.get(position) : null;
		}
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		JoinedViewHolder viewHolder;
		View rootView = convertView;
		if (rootView == null) {
			rootView = View.inflate(activity, R.layout.item_movement_joined_new, null);
			viewHolder = new JoinedViewHolder(rootView);
			rootView.setTag(viewHolder);
		} else {
			viewHolder = (JoinedViewHolder) rootView.getTag();
		}
		// Coupons arrive through this cast as Movement; the instanceof check then adds the
		// original-price line only for them.
		Movement movement = (Movement) getItem(position);
		if (movement instanceof DiscountMovement) {
			viewHolder.originFeeView.setVisibility(View.VISIBLE);
			viewHolder.originFeeView.setText(activity.getString(R.string.coupon_origin_price_with_number, ((DiscountMovement) movement).getOriginalPrice()));
		}else{
			viewHolder.originFeeView.setVisibility(View.GONE);
		}
		MovementViewHelper.loadMovementImage(activity,viewHolder.coverView, movement,
				position);
		viewHolder.dateView.setText(MovementViewHelper.getDateRange(activity,movement));
		viewHolder.numberView.setText("x " + movement.getSignUpNumber());
		// The budget text must be a plain decimal string, since BigDecimal throws on anything
		// else; compareTo ignores scale, so "0.00" counts as zero and shows the free-of-charge
		// text.
		BigDecimal b = new BigDecimal(movement.getBudgetText());
		if (b.compareTo(BigDecimal.ZERO) > 0) {
			String format = activity.getString(movement.getCurrencyType() == 3 ? R.string.money_hkdollar_string
					: R.string.money_rmb_string);
			viewHolder.feeView.setText(String.format(format, b.toString()));
		} else {
			viewHolder.feeView.setText(activity.getString(R.string.free_of_charge));
		}
		// The paid total uses the same zero test and currency format as the unit fee.
		BigDecimal paidTotal = new BigDecimal(movement.getPaymentPriceText());
		if (paidTotal.compareTo(BigDecimal.ZERO) > 0) {
			String format = activity.getString(movement.getCurrencyType() == 3 ? R.string.money_hkdollar_string
					: R.string.money_rmb_string);
			viewHolder.totalFeeView.setText(String.format(format, movement.getPaymentPriceText()));
		} else {
			viewHolder.totalFeeView.setText(activity.getString(R.string.free_of_charge));
		}
		viewHolder.themeView.setText(movement.getTheme());

		// Activity status 2 overrides the code status; otherwise code statuses 3, 0, 1 and 2 map
		// to the not-signed-up, ready, success and ended labels, coloured grey, orange, green and
		// grey.
		if(movement.getActivityStatus() != 2){
			if (movement.getCodeStatus() == 3) {
				viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.ticket_text_grey));
				viewHolder.statusView.setText(activity.getString(R.string.movement_status_unsignup));
			} else if (movement.getCodeStatus() == 0) {
				viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.ticket_text_orange));
				viewHolder.statusView.setText(activity.getString(R.string.movement_status_ready));
			} else if (movement.getCodeStatus() == 1) {
				viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.ticket_text_green));
				viewHolder.statusView.setText(activity.getString(R.string.movement_status_success));
			} else if (movement.getCodeStatus() == 2) {
				viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.ticket_text_grey));
				viewHolder.statusView.setText(activity.getString(R.string.movement_status_end));
			}
		}else{
			viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.ticket_text_grey));
			viewHolder.statusView.setText(activity.getString(R.string.i_activity_status_2));
		}

		// This runs after the status above, so refund statuses 1, 2 and 3 replace it with
		// refunding (green), refund succeeded (orange) or refund failed (red).
		if(movement.getRefundStatus() == 1){
			viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.ticket_text_green));
			viewHolder.statusView.setText(activity.getString(R.string.refunding));
		}else if(movement.getRefundStatus() == 2){
			viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.ticket_text_orange));
			viewHolder.statusView.setText(activity.getString(R.string.refund_success));
		}else if(movement.getRefundStatus() == 3){
			viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.ticket_text_red));
			viewHolder.statusView.setText(activity.getString(R.string.refund_fail));
		}
		viewHolder.areaView.setText(movement.getArea());
		viewHolder.ticketNameView.setText(movement.getTicketName());

		// Only the last row, whose next item is null, shows the bottom spacer.
		Movement nextMovement = (Movement) getItem(position + 1);
		viewHolder.emptyBottom.setVisibility(nextMovement == null ? View.VISIBLE : View.GONE);
		return rootView;
	}

	/**
	 * Looks up the row's views once per inflated view, so recycled rows skip the findViewById
	 * calls.
	 */
	public class JoinedViewHolder {

		TextView dateView;
		TextView statusView;
		ImageView coverView;
		TextView themeView;
		TextView feeView;
		TextView totalFeeView;
		TextView numberView;
		public View emptyBottom;
		public TextView ticketNameView;
		public TextView areaView;
		public TextView originFeeView;

		public JoinedViewHolder(final View rootView) {
			dateView = (TextView) rootView.findViewById(R.id.tv_date);
			statusView = (TextView) rootView.findViewById(R.id.tv_activity_status);
			coverView = (ImageView) rootView.findViewById(R.id.iv_cover);
			themeView = (TextView) rootView.findViewById(R.id.tv_theme);
			feeView = (TextView) rootView.findViewById(R.id.tv_fee);
			totalFeeView = (TextView) rootView.findViewById(R.id.tv_total_fee);
			numberView = (TextView) rootView.findViewById(R.id.tv_number);
			emptyBottom = rootView.findViewById(R.id.empty_bottom);
			ticketNameView = (TextView) rootView.findViewById(R.id.tv_ticket_name);
			areaView = (TextView) rootView.findViewById(R.id.tv_area);
			originFeeView = (TextView) rootView.findViewById(R.id.tv_origin_fee);
		}
	}
}
