package com.zebra.android.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.LevelRankApi;
import app.http.RequestResult;

import com.zebra.android.R;
import com.zebra.android.bo.Voucher;
import com.zebra.android.movement.MovementListActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.view.TopTitleView;

import session.Session;

import task.ListDataCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's vouchers ("voucherList", all types). A voucher still to use opens the movements it
 * pays for; a used one does nothing.
 */
public class UserCouponActivity extends RefreshListActivityBase implements
		AdapterView.OnItemClickListener {

	/** Voucher status of one still to use; any other status is used up. */
	static final int STATUS_UNUSED = 0;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, UserCouponActivity.class);
		activity.startActivity(intent);
	}

	private final List<Voucher> vouchers = new ArrayList<Voucher>();
	private VoucherAdapter adapter;
	private Session account;

	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = SessionManager.getSession(this);
		if (savedInstanceState != null) {
			List<Voucher> list = savedInstanceState.getParcelableArrayList("state_listdata");
			if (list != null) {
				vouchers.addAll(list);
			}
		}
		initViews(savedInstanceState);
		if (savedInstanceState == null || vouchers.isEmpty()) {
			loadPage(1, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!vouchers.isEmpty()) {
			outState.putParcelableArrayList("state_listdata",
					(ArrayList<? extends Parcelable>) vouchers);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.my_coupon);
	}

	@Override
	protected void setupEmptyView(EmptyViewConfig emptyViewConfig) {
		emptyViewConfig.setMessages(R.string.common_loading, R.string.coupon_none);
	}

	@Override
	protected void setupListView(ListView listView) {
		adapter = new VoucherAdapter(vouchers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected boolean isListEmpty() {
		return vouchers.isEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Voucher && ((Voucher) item).getStatus() == STATUS_UNUSED) {
			MovementListActivity.startWithVoucher(this, (Voucher) item);
		}
	}

	@Override
	protected RequestResult loadData(ListDataCallback callback, int page, boolean refresh, Object arg) {
		RequestResult result = LevelRankApi.getAllVouchers(this, SessionManager2.getUserId(account));
		if (result != null && result.isSuccess() && result.getData() != null) {
			callback.onProgress(result.getData());
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDataLoaded(int page, Object arg, Object... data) {
		if (data[0] instanceof List) {
			vouchers.clear();
			vouchers.addAll((List<Voucher>) data[0]);
			adapter.notifyDataSetChanged();
		}
	}

	private class VoucherAdapter extends BaseAdapter {
		private final List<Voucher> items;

		VoucherAdapter(List<Voucher> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(UserCouponActivity.this, R.layout.item_voucher, null);
			}
			Voucher voucher = items.get(position);
			boolean unused = voucher.getStatus() == STATUS_UNUSED;
			TextView name = (TextView) convertView.findViewById(R.id.tv_title);
			TextView date = (TextView) convertView.findViewById(R.id.tv_date);
			TextView state = (TextView) convertView.findViewById(R.id.tv_state);
			name.setText(getString(R.string.voucher_number, voucher.getVoucherId()));
			date.setText(DateFormat.getDateFormat(UserCouponActivity.this).format(new Date(voucher.getCreateTime())));
			state.setText(unused ? R.string.voucher_unused : R.string.voucher_used);
			// A used voucher is dimmed, like an unusable gift.
			convertView.setAlpha(unused ? 1f : 0.5f);
			return convertView;
		}
	}
}
