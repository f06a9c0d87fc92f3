/*
 * Shows the signed-in user's payout accounts of one kind, bank or PayPal, chosen by the int extra
 * "contant_type" that the two start methods set. onCreate restores any saved list, builds the
 * adapter over that same list and starts a load. The three-argument loadData fetches from
 * WalletApi and hands the list to the callback's onProgress, and onDataLoaded copies a received
 * list into accountList. A tap returns the chosen account to the caller and finishes. A long press
 * deletes the account after confirmation through DeleteAccountTask. The footer row opens the add
 * flow, and an OK result from it triggers a reload.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.WalletAccount;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.api.WalletApi;
import app.dialog.DialogBuilder;
import app.http.RequestResult;

import alert.ConfirmDialog;

import task.BaseAsyncTask;
import task.ListDataCallback;

import session.Session;

import executor.BackgroundExecutor;

import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import app.account.SessionManager2;

/**
 * Lists the user's wallet accounts and lets one be chosen, added or deleted.
 */
public class WalletAccountActivity extends ListActivityBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request code for both add flows. onActivityResult doesn't compare it and reloads on any
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD_ACCOUNT = 100;

    /**
     * Values carried in the "contant_type" extra and passed to WalletApi.getPayAccountList.
     * TYPE_BANK is also the fallback when the extra is absent.
     */
    private static final int TYPE_BANK = 2;
    private static final int TYPE_PAYPAL = 3;

    /**
     * One list shared by reference with the adapter, so it is only changed in place (clear,
     * addAll, remove) and followed by notifyDataSetChanged. Assigning a new list here would leave
     * the adapter showing the old one.
     */
    private List<WalletAccount> accountList = new ArrayList<>();

    private AccountListAdapter adapter;

    /**
     * Read once in onCreate. The user id for both the list and delete requests is taken from it.
     */
    private Session session;

    private int contentType = TYPE_BANK;

    /**
     * The second argument goes straight through as the request code, so the caller receives the
     * chosen account in onActivityResult under that code.
     */
    public static void startForBank(Activity activity, int accountId) {
        Intent intent = new Intent(activity, WalletAccountActivity.class);
        intent.putExtra("contant_type", TYPE_BANK);
        activity.startActivityForResult(intent, accountId);
    }

    public static void startForPaypal(Activity activity, int accountId) {
        Intent intent = new Intent(activity, WalletAccountActivity.class);
        intent.putExtra("contant_type", TYPE_PAYPAL);
        activity.startActivityForResult(intent, accountId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        if (getIntent() != null) {
            contentType = getIntent().getIntExtra("contant_type", TYPE_BANK);
        }
        // A saved list is restored before the adapter is built, so the old rows can show at once;
        // the loadData call below still fetches afresh.
        if (savedInstanceState != null) {
            ArrayList<WalletAccount> list = savedInstanceState.getParcelableArrayList("state_listdata");
            if (list != null)
                accountList.addAll(list);
        }
        // The adapter has to exist before setupListView attaches it to the list view.
        adapter = new AccountListAdapter(this, accountList);
        initViews(savedInstanceState);
        loadData(1, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved. The cast holds because the field is only ever assigned
        // an ArrayList.
        if (!accountList.isEmpty())
            outState.putParcelableArrayList("state_listdata", (ArrayList<WalletAccount>) accountList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add_account) {// add account
            // The bank flow first picks a bank in WalletBankActivity. The other type opens the
            // PayPal dialog directly.
            if (contentType == TYPE_BANK) {
                WalletBankActivity.startForResult(this, REQUEST_CODE_ADD_ACCOUNT);
            } else {
                AddPaypalAccountDialogActivity.launch(this, REQUEST_CODE_ADD_ACCOUNT);
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        TopTitleView titleBarLayout = (TopTitleView) findView(R.id.title_bar);
        titleBarLayout.setTitle(R.string.wallet_choose_account_title);
    }

    @Override
    protected void setupListView(ListView listView) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The footer is added as not selectable, so tapping it never reaches onItemClick. Its add
        // row gets its own click listener instead.
        View footerView = View.inflate(this, R.layout.item_wallet_account_footer, null);
        listView.addFooterView(footerView, null, false);
        footerView.findViewById(R.id.ll_add_account).setOnClickListener(this);
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Neither pull-to-refresh nor paging is used, because the whole account list comes in one
        // request.
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected RequestResult loadData(ListDataCallback responseCallback, int page, boolean cache) {
        String userId = SessionManager2.getUserId(session);
        RequestResult result = WalletApi.getPayAccountList(activity, userId, contentType);
        if (result != null && result.isSuccess()) {
            responseCallback.onProgress((List) result.getData());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(int actionId, Object... objects) {
        // objects[0] is the list that loadData passed to onProgress.
        updateList((List<WalletAccount>) objects[0]);
    }

    /**
     * A null list leaves the current rows untouched. Otherwise the contents are replaced, not
     * appended.
     */
    private void updateList(List<WalletAccount> list) {
        if (list != null) {
            accountList.clear();
            accountList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The account is captured as final so that the confirm listener deletes the row that was
        // pressed.
        final WalletAccount account = (WalletAccount) parent.getItemAtPosition(position);
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setText(getString(R.string.wallet_dialog_delete_account));
        dialogBuilder.setTitle("");
        dialogBuilder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                // Only accounts with a positive id are sent for deletion; for any other account,
                // confirming just closes the dialog.
                if (account.getAccountId() > 0) { // delete
                    deleteAccount(account);
                }
            }
        });
        dialogBuilder.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Unlike the first load in onCreate, this reload passes cache as true.
            loadData(1, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // choose account
        WalletAccount walletAccount = (WalletAccount) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // The chosen account goes back in the "constant_data" extra with RESULT_OK; this is the
        // only place a result is set.
        intent.putExtra("constant_data", walletAccount);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void deleteAccount(WalletAccount account) {
        // executeOnExecutor exists only from API 11 (Honeycomb), so older releases fall back to
        // plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DeleteAccountTask(account).executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[0]);
        } else {
            new DeleteAccountTask(account).execute(new Void[0]);
        }
    }

    /**
     * Deletes one account on the server, then removes it from the shared list. runInBackground
     * delegates to deleteInBackground, and onPostExecute passes the result to onDeleteResult.
     */
    private class DeleteAccountTask extends BaseAsyncTask {

        private WalletAccount account;

        public DeleteAccountTask(WalletAccount account) {
            super(WalletAccountActivity.this.activity);
            this.account = account;
        }

        @Override
        protected Object runInBackground(Object[] objects) {
            return deleteInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDeleteResult((RequestResult) o);
        }

        protected RequestResult deleteInBackground(Void... params) {
            String userId = SessionManager2.getUserId(session);
            RequestResult result = WalletApi.delPayAccount(activity, userId, account.getAccountId());
            // Failure text from the server is shown as a toast. A null result shows nothing and is
            // returned as is.
            if (result != null && !result.isSuccess()) {
                ScreenUtils.showToast(activity, result.getText());
            }
            return result;
        }


        protected void onDeleteResult(RequestResult result) {
            // The override of onPostExecute routes here, so the base behaviour is invoked
            // explicitly before the list is updated.
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                try {
                    // The list is updated locally rather than refetched. remove(Object) drops the
                    // first element equal to the captured account.
                    accountList.remove(account);
                    adapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Reads the activity's accountList by reference, so it reflects every in-place change once
     * notified. Item ids are simply positions.
     */
    public class AccountListAdapter extends BaseAdapter {

        private List<WalletAccount> accounts;

        private Activity context;

        public AccountListAdapter(Activity context, List<WalletAccount> accounts) {
            this.accounts = accounts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // The first use inflates the row and stores its holder in the tag. A recycled row
            // reuses that holder and skips the view lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_wallet_account2, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            WalletAccount account = accounts.get(position);
            // Bank type 1 shows the account name, with the number in a formatted line below. Any
            // other type shows the number after a masked prefix, with an empty id line. Both
            // branches set all three texts because a recycled row may still hold text from the
            // other kind.
            if (account.getBankType() == 1) {
                vh.tv_symbol.setText("");
                vh.tv_account.setText(account.getAccountName());
                vh.tv_account_id.setText(context.getString(R.string.wallet_account_number, account.getAccountNumber()));
            } else {
                vh.tv_symbol.setText("**** **** **** ");
                vh.tv_account.setText(account.getAccountNumber());
                vh.tv_account_id.setText("");
            }

            ImageLoaderHelper.displayCoverImage(context, vh.iv_account, account.getImageUrl());

            return convertView;
        }

        /**
         * The fields are filled by ButterKnife.bind from the row's view ids when the holder is
         * built.
         */
        class ViewHolder {
            @BindView(R.id.iv_account)
            ImageView iv_account;

            @BindView(R.id.tv_account)
            TextView tv_account;

            @BindView(R.id.tv_account_id)
            TextView tv_account_id;

            @BindView(R.id.tv_symbol)
            TextView tv_symbol;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
