/*
 * Shows one wallet statement entry. start() launches the screen with an order id in the intent,
 * and onCreate reads that id and the session. initView then binds the layout's views and starts
 * LoadStatementTask. The task asks WalletApi for the statement detail by user id and order id and
 * passes a successful result to showDetail, which fills the text views and keeps the detail in a
 * field. onSaveInstanceState stores that field and initView reads it back on recreation, but
 * loadDetail still runs each time the views are set up.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zebra.android.R;
import com.zebra.android.bo.WalletStatementDetail;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.DateTextFormatter;

import session.Session;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.WalletApi;

import app.http.RequestResult;

import task.BaseAsyncTask;

import executor.BackgroundExecutor;

import app.api.RequestHelper;

public class WalletDetailStatementActivity extends ActivityBase {

	@BindView(R.id.tv_orderId) TextView tv_orderId;
	@BindView(R.id.tv_type) TextView tv_type;
	@BindView(R.id.tv_budget_title) TextView tv_budget_title;
	@BindView(R.id.tv_budget) TextView tv_budget;
	@BindView(R.id.tv_source_title) TextView tv_source_title;
	@BindView(R.id.tv_source) TextView tv_source;
	@BindView(R.id.tv_time) TextView tv_time;
	@BindView(R.id.tv_status) TextView tv_status;
	@BindView(R.id.tv_remark) TextView tv_remark;
	
	/**
	 * Read in onCreate before initView, so the background task can turn it into a user id.
	 */
	private Session session;
	
	private WalletStatementDetail detail;
	
	/**
	 * Holds the id from the intent extra, or null if the extra is absent; it is both sent with the
	 * request and shown as the order number.
	 */
	private String orderId="";
	
	/**
	 * The extra key must match the one onCreate reads.
	 */
	public static void start(Activity act,String id){
		Intent it = new Intent(act, WalletDetailStatementActivity.class);
		it.putExtra("contant_value", id);
		act.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		session = SessionManager.getSession(this);
		if(getIntent()!=null){
			orderId = getIntent().getStringExtra("contant_value");
		}
		// Runs only after the session and order id are set, because initView starts the load that
		// uses both.
		initView(savedInstanceState);
	}

	void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_statement);
		// Binding must follow setContentView so that the views looked up from the window already
		// exist.
		ButterKnife.bind(this);
		
		if (savedInstanceState != null) {
			detail = savedInstanceState.getParcelable("state_data");
		}
		
		loadDetail();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (detail != null) {
			outState.putParcelable("state_data", detail);
		}
	}
	
	private void showDetail(WalletStatementDetail d){
		if(d!=null){
			detail = d;
			
			tv_orderId.setText(orderId);
			tv_type.setText(detail.getTypeName());
			
			// Type 1 is income; every other type takes the outgoing branch, whose remark names the
			// account number.
			if(detail.getType()==1){//收入
				tv_budget_title.setText(getString(R.string.wallet_statement_income));
				// For income, walletType 1 keeps the source row and names the user; 2 and 3 hide
				// the source row and pick their own remark; any other value hides it and clears
				// the remark.
				if(detail.getWalletType()==1){
					tv_source_title.setText(getString(R.string.wallet_statement_where_income));
					tv_remark.setText(Html.fromHtml(getString(R.string.wallet_statement_remark_income, detail.getUserName(), detail.getActivityTheme())));
				}else if(detail.getWalletType()==2){
					tv_source_title.setVisibility(View.GONE);
					tv_source.setVisibility(View.GONE);
					tv_remark.setText(Html.fromHtml(getString(R.string.wallet_statement_remark_incentive, detail.getActivityTheme())));
				}else if(detail.getWalletType()==3){
					tv_source_title.setVisibility(View.GONE);
					tv_source.setVisibility(View.GONE);
					tv_remark.setText(Html.fromHtml(getString(R.string.wallet_statement_remark_invite, detail.getActivityTheme())));
				}else{
					tv_source_title.setVisibility(View.GONE);
					tv_source.setVisibility(View.GONE);
					tv_remark.setText("");
				}
			}else{
				tv_budget_title.setText(getString(R.string.wallet_statement_outgo));
				tv_source_title.setText(getString(R.string.wallet_statement_where_outgo));
				tv_remark.setText(Html.fromHtml(getString(R.string.wallet_statement_remark_outgo, detail.getAccountNumber())));
			}
			
			
			// Currency 2 selects the RMB format; any other value, 3 included, falls to the HK
			// dollar format.
			tv_budget.setText(getString(detail.getCurrencyType()==2?R.string.wallet_rmb:R.string.wallet_hkdollar,detail.getBudget()));
			tv_source.setText(detail.getType()==1?detail.getUserName():detail.getBankName());
			tv_time.setText(DateTextFormatter.formatFullDateTimeCn(detail.getCreateTime()));
			// Status 0 to 4 map to unsettled, settled, withdrawing, success and fail; any other
			// value leaves tv_status as it was.
			if(detail.getStatus()==0){
				tv_status.setText(getString(R.string.wallet_statement_status_unsettled));
			}else if(detail.getStatus()==1){
				tv_status.setText(getString(R.string.wallet_statement_status_settled));
			}else if(detail.getStatus()==3){
				tv_status.setText(getString(R.string.wallet_statement_status_success));
			}else if(detail.getStatus()==4){
				tv_status.setText(getString(R.string.wallet_statement_status_fail));
			}else if(detail.getStatus()==2){
				tv_status.setText(getString(R.string.wallet_statement_status_withdrawing));
			}
		}
	}

	private void loadDetail() {
		// executeOnExecutor exists only from API 11, so older versions fall back to execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadStatementTask().executeOnExecutor(BackgroundExecutor.getExecutor());
		} else {
			new LoadStatementTask().execute();
		}
	}

	private class LoadStatementTask extends BaseAsyncTask<Void, Object, RequestResult> {

		public LoadStatementTask() {
			super(WalletDetailStatementActivity.this.context);
		}

		@Override
		protected RequestResult runInBackground(Void... params) {

			final String userId = SessionManager2.getUserId(session);
			
			RequestResult result = WalletApi.getStatementDetail(WalletDetailStatementActivity.this.context, userId, orderId);
			// Only a successful, non-null payload reaches showDetail, through publishProgress and
			// onProgressUpdate. A failed or null result goes to showResultError, and the task
			// returns null in every case.
			if (result != null && result.isSuccess()) {
				WalletStatementDetail data = (WalletStatementDetail) result.getData();
				if (data != null) {
					publishProgress(data);
				}
			} else {
				RequestHelper.showResultError(WalletDetailStatementActivity.this.context, result);
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			WalletStatementDetail detail = (WalletStatementDetail) values[0];
			showDetail(detail);
		}
	}
	
}
