/*
 * Shows a paged, refreshable list of wallet statements for one content type and opens the detail
 * screen for a tapped row. The base refresh-list class calls requestData with a page number and a
 * refresh flag. requestData picks a cursor, fetches a page from WalletApi and passes it to the
 * callback; the page then arrives in onProgress and addPage. addPage reads the cursor set by that
 * same request to decide whether to replace or append to the shared statements list, which the
 * adapter renders by reference. The list and the last page entry are saved across recreation, so a
 * restore can skip the first load.
 */
package com.zebra.android.wallet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zebra.android.R;
import com.zebra.android.bo.WalletStatement;
import com.zebra.android.bo.WalletStatementPageListEntry;
import com.zebra.android.ui.base.BaseRefreshListFragment;
import com.zebra.android.util.DateTextFormatter;

import task.ListDataCallback;

import session.Session;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.WalletApi;

import app.http.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailTabFragment extends BaseRefreshListFragment
		implements AdapterView.OnItemClickListener {

	private Session session;
	/**
	 * Read from the arguments under the key contant_type, 0 when absent, and sent with every page
	 * request.
	 */
	private int contentType;
	
    /**
     * Shared by reference with the adapter, so it must be changed in place rather than reassigned.
     */
    private final List<WalletStatement> statements = new ArrayList<WalletStatement>();
    private WalletStatementAdapter adapter;
    
	/**
	 * Last page received; its last id becomes the cursor for the next non-refresh request.
	 */
	private WalletStatementPageListEntry pageEntry;
	
	private static final int PAGE_SIZE = 20;
    /**
     * Set by requestData and read by addPage; 0 means the page starts the list.
     */
    private long cursor;
    
    /**
     * Becomes true after the first successful page result and gates the footer update in onResume.
     */
    private boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		session = SessionManager.getSession(getActivity());
		
		if(getArguments()!=null){
			contentType = getArguments().getInt("contant_type",0);
		}
		
		if (savedInstanceState != null) {
			pageEntry = savedInstanceState.getParcelable("state_data");
			ArrayList<WalletStatement> data = savedInstanceState.getParcelableArrayList("state_listdata");
			if (data != null) {
				// The saved rows are added to the existing final list so the adapter created below
				// sees them.
				statements.addAll(data);
			}
		}
		
		adapter = new WalletStatementAdapter(statements);
		// A fresh creation, or a restore with no saved pageEntry, starts the first load. Otherwise
		// the fragment relies on the saved list and the saved pageEntry.
		if (savedInstanceState == null || pageEntry == null) {
			startLoad(1,false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(!statements.isEmpty()){
			// The cast holds because statements is created as an ArrayList and never reassigned.
			outState.putParcelableArrayList("state_listdata", (ArrayList<WalletStatement>) statements);
		}
		if (pageEntry!=null ) {
			outState.putParcelable("state_data", pageEntry);
		}
	}

	@Override
	protected void onListReady(ListView listView) {
		listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (footerLoader != null && loaded) {
            footerLoader.showResult(hasMoreData());
        }
	}
	
	@Override
	protected boolean hasMoreData() {
		return statements.isEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WalletStatement item = (WalletStatement)parent.getItemAtPosition(position);
		WalletDetailStatementActivity.start(getActivity(), item.getOrderId());
	}

	@Override
    protected RequestResult requestData(ListDataCallback callback, int pageNo, boolean forceRefresh) {
		// Example: the first load has no pageEntry, so cursor is 0; after a page whose last id is
		// 57, a non-forced request asks for 20 entries starting from cursor 57.
		if(forceRefresh||pageEntry==null){
			cursor = 0L;
		}else{
			cursor = pageEntry.getLastId();
		}
        final String userId = SessionManager2.getUserId(session);
        
        RequestResult requestResult = WalletApi.getWalletStatement(getActivity(), userId, contentType, cursor, PAGE_SIZE);
        // Only a successful result is forwarded to the callback; the result is returned to the
        // caller either way.
        if (requestResult != null && requestResult.isSuccess()) {
        	callback.onProgress((WalletStatementPageListEntry)requestResult.getData());
        }
        return requestResult;
    }

	@Override
	protected void onPageResult(RequestResult result) {
		if (result == null || !result.isSuccess()) {
			footerLoader.showError();
		}else{
			loaded = true;
		}
	}

	@Override
	protected void onProgress(Object... progress) {
		WalletStatementPageListEntry entry = (WalletStatementPageListEntry) progress[0];
		addPage(entry);
	}

	private void addPage(WalletStatementPageListEntry entry) {
		if (entry != null) {
			// A cursor of 0 means a first or forced load, so the old rows are dropped before the
			// new page is added.
			if (cursor == 0) {
				statements.clear();
			}
			pageEntry = entry;
			if(pageEntry.getStatements()!=null){
				statements.addAll(pageEntry.getStatements());
			}
			// The adapter holds this same list, so notifying it is enough to redraw.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders the list it is given without copying it, so rows added by addPage appear after
	 * notifyDataSetChanged.
	 */
	public class WalletStatementAdapter extends BaseAdapter {

		private List<WalletStatement> statements;

		public WalletStatementAdapter(List<WalletStatement> statements) {
			this.statements = statements;
		}

		public Object getItem(int position) {
			return getStatement(position);
		}

		public int getCount() {
			return this.statements.size();
		}

		public WalletStatement getStatement(int position) {
			return this.statements.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused: a new view is inflated and given a holder only when none is passed
			// in; otherwise the holder comes from the view's tag.
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.item_wallet_statement,
						null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			WalletStatement statement = getStatement(position);
			
			StringBuffer budget = new StringBuffer();
			// The row title depends on walletType and type together; a walletType outside 1 to 3
			// shows the generic other label.
			if(statement.getWalletType()==1){
				if(statement.getType()==1){
					holder.tv_statement_name.setText(getString(R.string.wallet_detail_statement_income));
				}else if(statement.getType()==2){
					holder.tv_statement_name.setText(getString(R.string.wallet_detail_statement_outgo));
				}
			}else if(statement.getWalletType()==2){
				if(statement.getType()==1){
					holder.tv_statement_name.setText(getString(R.string.wallet_detail_incentive_income));
				}else if(statement.getType()==2){
					holder.tv_statement_name.setText(getString(R.string.wallet_detail_incentive_outgo));
				}
			}else if(statement.getWalletType()==3){
				if(statement.getType()==1){
					holder.tv_statement_name.setText(getString(R.string.wallet_detail_invite_income));
				}else if(statement.getType()==2){
					holder.tv_statement_name.setText(getString(R.string.wallet_detail_incentive_outgo));
				}
			}else{
				holder.tv_statement_name.setText(getString(R.string.other));
			}
			
			// Example: type 2 with currency 3 gives a minus sign followed by the HK dollar amount;
			// a currency other than 2 or 3 leaves only the sign.
			if(statement.getType()==1){
				budget.append("+");
			}else if(statement.getType()==2){
				budget.append("-");
			}
			
			if(statement.getCurrencyType()==2){
				budget.append(getString(R.string.wallet_rmb,statement.getBudget()));
			}else if(statement.getCurrencyType()==3){
				budget.append(getString(R.string.wallet_hkdollar,statement.getBudget()));
			}
			
			holder.tv_statement_budget.setText(budget);
			String time = DateTextFormatter.formatFullDateTimeCn(statement.getCreateTime());
			holder.tv_statement_time.setText(time);
			// Status 0 is red and 1 is green; any other value is grey, with 3 shown as success, 4
			// as fail and anything else as withdrawing.
			if(statement.getStatus()==0){
				holder.tv_statement_status.setText(getString(R.string.wallet_statement_status_unsettled));
				holder.tv_statement_status.setTextColor(getResources().getColor(R.color.text_color_red));
			}else if(statement.getStatus()==1){
				holder.tv_statement_status.setText(getString(R.string.wallet_statement_status_settled));
				holder.tv_statement_status.setTextColor(getResources().getColor(R.color.text_color_green));
			}else{
				holder.tv_statement_status.setTextColor(getResources().getColor(R.color.text_color_gery));
				if(statement.getStatus()==3){
					holder.tv_statement_status.setText(getString(R.string.wallet_statement_status_success));
				}else if(statement.getStatus()==4){
					holder.tv_statement_status.setText(getString(R.string.wallet_statement_status_fail));
				}else{
					holder.tv_statement_status.setText(getString(R.string.wallet_statement_status_withdrawing));
				}
			}

			return view;
		}

		class ViewHolder {
			@BindView(R.id.tv_statement_name) TextView tv_statement_name;
			@BindView(R.id.tv_statement_budget) TextView tv_statement_budget;
			@BindView(R.id.tv_statement_time) TextView tv_statement_time;
			@BindView(R.id.tv_statement_status) TextView tv_statement_status;

			public ViewHolder(View view) {
				ButterKnife.bind(this, view);
			}
		}
	}

}
