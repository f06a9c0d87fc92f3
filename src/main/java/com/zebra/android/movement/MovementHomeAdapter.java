/*
 * Feeds a ListView with event rows in one of two modes, chosen by the constructor: events followed
 * by optional extra events, or discount coupons followed by events together with a server
 * timestamp. getItem maps a position onto the primary list and then onto the extras, and
 * getItemViewType picks the coupon layout for DiscountMovement items. getView sends each row to
 * getMovementView or getCouponView; both reuse HomeViewHolder and the shared bindCommon. Clicks on
 * the collect icon and the coupon button reach onClick through view tags set during binding.
 * serverTime drives every coupon state and countdown, and rows only reflect a new value once they
 * are bound again.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AuthActions;
import app.account.SessionManager2;
import app.api.DiscountApi;
import app.http.RequestResult;
import com.zebra.android.R;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.Movement;
import executor.BackgroundExecutor;
import common.ScreenUtils;

import java.util.List;
import session.Session;
import com.zebra.android.util.MovementViewHelper;

public class MovementHomeAdapter extends BaseAdapter implements View.OnClickListener {
	private static final int iconCollected = R.drawable.icon_item_collected;
	private static final int iconCollect = R.drawable.icon_item_collect;
	/**
	 * View type codes returned by getItemViewType; they must stay below the count of 2 that
	 * getViewTypeCount reports.
	 */
	private static final int typeMovement = 0;
	private static final int typeCoupon = 1;
	private final List<Movement> movements;
	private final List<DiscountMovement> coupons;
	/**
	 * Rows shown after the primary list; in coupon mode it holds the events passed alongside the
	 * coupons.
	 */
	private final List<Movement> extraMovements;
	private final Activity       activity;
	private final Session  session;
	/**
	 * Taken from the first holder's day view and reused for every day view, so a width set on it
	 * applies to all of them.
	 */
	private ViewGroup.LayoutParams countdownParams;
	/**
	 * Day-box widths in pixels for countdowns with up to two day digits and with more; only the
	 * coupon constructor sets them (18dp and 24dp), the others leave 0.
	 */
	private final int normalWidth;
	private final int wideWidth;
	private long serverTime;


	public MovementHomeAdapter(final Activity activity, final Session session, final List<Movement> movements) {
		this.activity = activity;
		this.movements = movements;
		this.coupons = null;
		this.extraMovements = null;
		this.session = session;
		normalWidth = 0;
		wideWidth = 0;
	}

	public MovementHomeAdapter(final Activity activity, final Session session, final List<Movement> movements, final List<Movement> extraMovementList) {
		this.activity = activity;
		this.movements = movements;
		this.coupons = null;
		this.extraMovements = extraMovementList;
		this.session = session;
		normalWidth = 0;
		wideWidth = 0;
	}

	public MovementHomeAdapter(Activity activity, Session session, List<DiscountMovement> coupons, List<Movement> movements, long serverTime) {
		this.activity = activity;
		this.movements = null;
		this.coupons = coupons;
		this.extraMovements = movements;
		this.session = session;
		normalWidth = ScreenUtils.dpToPx(this.activity, 18);
		wideWidth = ScreenUtils.dpToPx(this.activity, 24);
		this.serverTime = serverTime;
	}

	@Override
	public int getItemViewType(int position) {
		// Extra events after the coupons fall to typeMovement, so a coupon-mode list mixes both
		// layouts; a null item also counts as a movement.
		Object obj = getItem(position);
		if(obj == null){
			return typeMovement;
		}else if(obj instanceof DiscountMovement){
			return typeCoupon;
		}else{
			return typeMovement;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// Extras count in every mode; the primary list is either movements or coupons, never both,
		// because each constructor leaves one of them null.
		int count = extraMovements == null ? 0 : extraMovements.size();
		if (movements != null) {
			count += movements.size();
		} else if (coupons != null) {
			count += coupons.size();
		}
		return count;
	}

	@Override
	public Object getItem(final int position) {
		// Out-of-range positions return null; the binding code relies on this to find the first
		// and last rows through getItem(position - 1) and getItem(position + 1).
		if (position >= getCount() || position < 0) {
			return null;
		}
		// primary list first, then the extra movements
		if(movements != null){
			if(position < movements.size()){
				return movements.get(position);
			}
			if(extraMovements != null){
				// With 3 movements and 2 extras, position 4 gives extraMovements.get(1); the
				// coupon branch below uses the same offset.
				return extraMovements.get(position - movements.size());
			}
		}
		if(coupons != null){
			if(position < coupons.size()){
				return coupons.get(position);
			}
			if(extraMovements != null){
				return extraMovements.get(position - coupons.size());
			}
		}
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Fills the fields both layouts share; a DiscountMovement is passed here as a Movement, so
	 * coupon rows get the same cover, fee, date, area and collect-icon handling.
	 */
	public void bindCommon(HomeViewHolder holder, Movement movement, int position){
		MovementViewHelper.loadMovementImageNoCache(activity,holder.coverView, movement,position);
		holder.themeView.setText(movement.getTheme());
		// Three fee displays: with hasQi the currency and qi label are shown next to the budget; a
		// zero budget shows the free-of-charge text and hides both; any other budget shows the
		// currency without qi. Currency type 3 gets "HK$", any other type gets the full-width yen
		// sign.
		if (movement.hasQi()) {
			holder.currencyView.setVisibility(View.VISIBLE);
			holder.qiView.setVisibility(View.VISIBLE);
			holder.currencyView.setText(movement.getCurrencyType() == 3 ? "HK$" : "\uffe5");
			holder.feeView.setText(movement.getBudgetText());
		} else {
			if (movement.getBudget() == 0) {
				holder.currencyView.setVisibility(View.GONE);
				holder.qiView.setVisibility(View.GONE);
				holder.feeView.setText(activity.getString(R.string.free_of_charge));
			} else {
				holder.currencyView.setVisibility(View.VISIBLE);
				holder.qiView.setVisibility(View.GONE);
				holder.currencyView.setText(movement.getCurrencyType() == 3 ? "HK$" : "\uffe5");
				holder.feeView.setText(movement.getBudgetText());
			}
		}
		holder.dateView.setText(MovementViewHelper.getDateRange(activity,movement));
		holder.areaView.setText(movement.getArea());
		// The filled icon appears only for a logged-in user whose event is collected; the tag lets
		// onClick find this row's event.
		holder.collectView.setImageResource(SessionManager2.hasUser(session) && movement.isCollected() ? iconCollected : iconCollect);
		holder.collectView.setTag(movement);
		holder.collectView.setOnClickListener(this);

		// Only the last row has no next item, so only it shows the bottom spacer.
		Movement nextMovement = (Movement) getItem(position + 1);
		holder.emptyBottom.setVisibility(nextMovement == null ? View.VISIBLE : View.GONE);
	}

	public View getMovementView(final int position, final View convertView){
		HomeViewHolder homeHolder;
		View view = convertView;
		if (view == null) {
			view = View.inflate(activity, R.layout.item_movement_home, null);
			int width = ScreenUtils.getScreenWidth(activity);
			// The cover height keeps a 171:351 ratio to the screen width, e.g. 1080 px wide gives
			// 1080*171/351 = 526 px after integer division.
			RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(width, (width * 171) / 351);
			homeHolder = new HomeViewHolder(view, imageLayout);
			view.setTag(homeHolder);
		} else {
			homeHolder = (HomeViewHolder) view.getTag();
		}
		Movement movement = (Movement) getItem(position);
		bindCommon(homeHolder, movement, position);
		homeHolder.soldView.setText(activity.getString(R.string.movement_sold_number, movement.getSignUpNumber()));
		// A hidden event shows the section title only when it starts a run of hidden events: at
		// position 0, getItem(-1) is null so the title shows, while a hidden event that follows
		// another hidden one hides it.
		if(movement.isHidden()){
			Movement last = (Movement) getItem(position -1);
			if(last != null && last.isHidden()){
				homeHolder.titleLayout.setVisibility(View.GONE);
			}else{
				homeHolder.titleLayout.setVisibility(View.VISIBLE);
			}
		}else{
			homeHolder.titleLayout.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// The view type decides the layout, so the ListView only hands back a convertView inflated
		// from the same layout, whose holder matches it.
		if(getItemViewType(position) == typeMovement){
			return getMovementView(position, convertView);
		}else{
			return getCouponView(position, convertView);
		}

	}

	@Override
	public void onClick(final View view) {
		int id = view.getId();
		// The button's tag is null for ended, flash-sale-ended, sold-out and already-subscribed
		// non-flash-sale coupons, so clicks on those do nothing.
		if(id == R.id.tv_button){
			DiscountMovement movement = (DiscountMovement) view.getTag();
			if(movement != null){
				if(!SessionManager2.hasUser(session)){
					AuthActions.promptLogin(activity);
				}else{
					// Before a flash sale starts, the button subscribes to a reminder, or shows a
					// toast if the user already subscribed; once it has started, or for an
					// unsubscribed coupon that isn't a flash sale, it opens quick sign-up.
					if(movement.getSecKill()){
						if(movement.getSeckillBeginTime() > serverTime){
							if(!movement.getSubscribe()){
								subscribeCoupon(movement);
							}else{
								ScreenUtils.showToast(activity, R.string.coupon_subscribed_tips);
							}
						}else{
							MovementActivity.launchQuickSign(activity, movement);
						}
					}else{
						if(!movement.getSubscribe()){
							MovementActivity.launchQuickSign(activity, movement);
						}
					}
				}
			}
		}else if(id == R.id.iv_collect){
			final Movement movement = (Movement) view.getTag();
			CollectHelper.CollectIconUpdater updater = new CollectHelper.CollectIconUpdater((ImageView) view, iconCollected, iconCollect);
			CollectHelper.toggleCollect(activity, movement, updater);
		}
	}

	public View getCouponView(final int position, final View convertView){
		HomeViewHolder homeHolder;
		View view = convertView;
		if (view == null) {
			view = View.inflate(activity, R.layout.item_movement_coupon, null);
			int width = ScreenUtils.getScreenWidth(activity);
			RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(width, (width * 171) / 351);
			homeHolder = new HomeViewHolder(view, imageLayout);
			view.setTag(homeHolder);
		} else {
			homeHolder = (HomeViewHolder) view.getTag();
		}
		DiscountMovement movement = (DiscountMovement) getItem(position);
		bindCommon(homeHolder, movement, position);
		// The original-price line is the label, then the currency symbol chosen by the same type-3
		// rule as bindCommon, then the original price text.
		StringBuffer buffer = new StringBuffer();
		buffer.append(activity.getString(R.string.coupon_origin_price)).append(movement.getCurrencyType() == 3 ? "HK$" : "\uffe5").append(movement.getOriginalPriceText());
		homeHolder.originFeeView.setText(buffer);
		// The tag is cleared first so a recycled row never keeps an earlier coupon; only the
		// branches below that set a tag make the button act on click.
		homeHolder.buttonView.setTag(null);
		homeHolder.buttonView.setOnClickListener(this);
		// 活动结束
		if (movement.getEndTime() < serverTime) {
			homeHolder.buttonView.setText(R.string.movement_status_end);
			homeHolder.buttonView.setBackground(activity.getResources().getDrawable(R.drawable.shape_coupon_grey));
			homeHolder.countdownStatusView.setText(activity.getString(R.string.coupon_seckill_end_tips));
		// 秒杀结束
		} else if(movement.getSecKill() && movement.getSeckillEndTime() < serverTime){
			homeHolder.buttonView.setText(R.string.coupon_buy_end);
			homeHolder.buttonView.setBackground(activity.getResources().getDrawable(R.drawable.shape_coupon_grey));
			homeHolder.countdownStatusView.setText(activity.getString(R.string.coupon_seckill_end_tips));
		// 已经卖完
		} else if(movement.getTicketNum() <= 0){
			homeHolder.buttonView.setText(R.string.sold_out);
			homeHolder.buttonView.setBackground(activity.getResources().getDrawable(R.drawable.shape_coupon_grey));
			homeHolder.countdownStatusView.setText(activity.getString(R.string.coupon_seckill_end_tips));
		// 正常的活动
		} else if(movement.getSecKill()){
			// 正常的秒杀开始前
			if(movement.getSeckillBeginTime() > serverTime){
				if(!movement.getSubscribe()){
					homeHolder.buttonView.setText(R.string.coupon_remind_me);
					homeHolder.buttonView.setBackground(activity.getResources().getDrawable(R.drawable.shape_coupon_green));
					homeHolder.buttonView.setTag(movement);
				}else{
					homeHolder.buttonView.setText(R.string.coupon_subscribed);
					homeHolder.buttonView.setBackground(activity.getResources().getDrawable(R.drawable.shape_coupon_orange));
					homeHolder.buttonView.setTag(movement);
				}
				homeHolder.countdownStatusView.setText(activity.getString(R.string.coupon_seckill_start_tips));
				// 秒杀过程中
			}else{
				homeHolder.buttonView.setText(R.string.coupon_buy_now);
				homeHolder.buttonView.setBackground(activity.getResources().getDrawable(R.drawable.shape_coupon_red));
				homeHolder.countdownStatusView.setText(activity.getString(R.string.coupon_seckill_end_tips));
				homeHolder.buttonView.setTag(movement);
			}
		} else {
			if (!movement.getSubscribe()) {
				homeHolder.buttonView.setText(R.string.coupon_buy_now);
				homeHolder.buttonView.setBackground(activity.getResources().getDrawable(R.drawable.shape_coupon_red));
				homeHolder.buttonView.setTag(movement);
			} else {
				homeHolder.buttonView.setText(R.string.coupon_subscribed);
				homeHolder.buttonView.setBackground(activity.getResources().getDrawable(R.drawable.shape_coupon_orange));
			}
		}
		Movement nextMovement = (Movement) getItem(position + 1);
		homeHolder.emptyBottom.setVisibility(nextMovement == null ? View.VISIBLE : View.GONE);
		// INVISIBLE keeps the countdown's space in the row; it becomes visible only for a flash
		// sale that isn't expired and whose end is not before serverTime.
		homeHolder.seckillLayout.setVisibility(View.INVISIBLE);
		if(movement.getSecKill()){
			if(!movement.isExpired() && movement.getSeckillEndTime() >= serverTime) {
				homeHolder.seckillLayout.setVisibility(View.VISIBLE);
				updateCountdown(movement, homeHolder.dayView, homeHolder.hourView, homeHolder.minView, homeHolder.secView);
			}else{
				homeHolder.seckillLayout.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}


	/**
	 * Countdowns and button states read this only during binding, so rows already on screen keep
	 * the old values until they are bound again.
	 */
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * Counts down to the flash-sale start if it hasn't begun, otherwise to its end, splitting the
	 * remaining milliseconds into days, hours, minutes and seconds.
	 */
	private void updateCountdown(DiscountMovement movement, TextView day, TextView hour, TextView min, TextView sec) {
		long now = serverTime;
		if(!movement.isExpired() && now <= movement.getSeckillEndTime()){
			long targetTime = 0;
			if(movement.getSeckillBeginTime() > now){
				targetTime = movement.getSeckillBeginTime();
			}else{
				targetTime = movement.getSeckillEndTime();
			}
			long delta = targetTime - now;
			// E.g. delta 90,061,000 ms = 86,400,000 + 3,600,000 + 60,000 + 1,000 gives 1 day, 1
			// hour, 1 minute and 1 second, shown as 01 01 01 01.
			long d = delta / (24 * 3600 * 1000);
			long h = (delta - (24 * 3600 * 1000) * d) / (3600 * 1000);
			long m = (delta - (24 * 3600 * 1000) * d - (3600 * 1000) * h) / (60 * 1000);
			long s = (delta - (24 * 3600 * 1000) * d - (3600 * 1000) * h - (60 * 1000) * m) / 1000;
			String text = formatTime(d);
			// Three or more day digits, i.e. 100 days or more, need the wider box; because the
			// params are shared, the new width reaches every day view.
			countdownParams.width = text.length()>2 ? wideWidth : normalWidth;
			day.setLayoutParams(countdownParams);
			day.setText(text);
			hour.setText(formatTime(h));
			min.setText(formatTime(m));
			sec.setText(formatTime(s));
		}else{
			// An expired sale, or one past its end, shows 00 in all four boxes.
			day.setText("00");
			hour.setText("00");
			min.setText("00");
			sec.setText("00");
		}
	}

	/**
	 * Pads single digits to two: 5 becomes "05", while 123 stays "123".
	 */
	private String formatTime(long time){
		String text = String.valueOf(time);
		if(text.length() == 1){
			text = "0"+text;
		}
		return text;
	}

	/**
	 * The same holder serves both row layouts; findViewById leaves a field null when the inflated
	 * layout lacks that id.
	 */
	class HomeViewHolder {
		private ImageView coverView;
		private TextView feeView;
		private TextView dateView;
		private TextView areaView;
		private ImageView collectView;
		private TextView originFeeView;
		private TextView buttonView;
		private TextView qiView;
		private TextView currencyView;
		private View emptyBottom;
		private TextView themeView;
		private TextView soldView;
		private View seckillLayout;
		private TextView dayView;
		private TextView hourView;
		private TextView minView;
		private TextView secView;
		private TextView countdownStatusView;
		private View titleLayout;

		HomeViewHolder(final View rootView, final ViewGroup.LayoutParams params) {
			coverView = (ImageView) rootView.findViewById(R.id.iv_movement_cover);
			feeView = (TextView) rootView.findViewById(R.id.tv_fee);
			dateView = (TextView) rootView.findViewById(R.id.tv_date);
			areaView = (TextView) rootView.findViewById(R.id.tv_area);
			collectView = (ImageView) rootView.findViewById(R.id.iv_collect);
			originFeeView = (TextView) rootView.findViewById(R.id.tv_origin_fee);
			buttonView = (TextView) rootView.findViewById(R.id.tv_button);
			qiView = (TextView) rootView.findViewById(R.id.tv_qi);
			currencyView = (TextView) rootView.findViewById(R.id.tv_currency);
			emptyBottom = rootView.findViewById(R.id.empty_bottom);
			themeView = (TextView) rootView.findViewById(R.id.tv_theme);
			soldView = (TextView) rootView.findViewById(R.id.tv_sold);
			seckillLayout = rootView.findViewById(R.id.ll_seckill);
			dayView = (TextView) rootView.findViewById(R.id.tv_countdown_day);
			hourView = (TextView) rootView.findViewById(R.id.tv_countdown_hour);
			minView = (TextView) rootView.findViewById(R.id.tv_countdown_min);
			secView = (TextView) rootView.findViewById(R.id.tv_countdown_sec);
			countdownStatusView = (TextView) rootView.findViewById(R.id.tv_countdown_status);
			titleLayout = rootView.findViewById(R.id.ll_movement_title);
			if (coverView != null && params != null) {
				coverView.setLayoutParams(params);
			}
			// Only the first holder that has a day view supplies countdownParams.
			if(dayView != null && countdownParams == null) {
				countdownParams = dayView.getLayoutParams();
			}
		}
	}

	/**
	 * Sends the reminder request on a background thread; the coupon's activity ID must parse as an
	 * int, or the task throws NumberFormatException.
	 */
	private void subscribeCoupon(final DiscountMovement movement){
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String userId = SessionManager2.getUserId(session);
				int activityId = Integer.parseInt(movement.getActivityId());
				RequestResult result = DiscountApi.setSeckillClock(activity, activityId, userId);
				if(result != null && result.isSuccess()){
					// Only the in-memory flag changes here; the button shows the subscribed state
					// once the row is bound again.
					movement.setSubscribe(true);
				}
			}
		});

	}

}
