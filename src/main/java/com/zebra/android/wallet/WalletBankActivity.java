/*
 * Shows the bank list fetched from WalletApi and, on a tap, opens AddBankAccountActivity for that
 * bank. When the add screen returns RESULT_OK, this screen passes RESULT_OK to its own caller and
 * closes. That result is what makes WalletAccountActivity reload its accounts. The list survives
 * recreation through saved state, and the adapter reads bankList by reference, so updates are made
 * in place.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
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

import com.zebra.android.R;
import com.zebra.android.bo.Bank;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.api.WalletApi;
import app.http.RequestResult;

import task.ListDataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the banks to choose from when adding a bank account.
 */
public class WalletBankActivity extends ListActivityBase implements AdapterView.OnItemClickListener {

    /**
     * Request code for the add-account screen. onActivityResult doesn't compare it.
     */
    private static final int REQUEST_CODE_ADD_BANK = 101;

    private List<Bank> bankList = new ArrayList<Bank>();

    private BankListAdapter adapter;

    /**
     * True only when the screen was started through startForResult.
     */
    private boolean fromResult;

    /**
     * The second argument is used as the request code under which the caller receives this
     * screen's OK result.
     */
    public static void startForResult(Activity activity, int accountId) {
        Intent intent = new Intent(activity, WalletBankActivity.class);
        intent.putExtra("contant_from", true);
        activity.startActivityForResult(intent, accountId);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, WalletBankActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromResult = getIntent().getBooleanExtra("contant_from", false);
        // A saved list is restored before the adapter is created, so the old rows are available at
        // once; loadData below still refetches.
        if (savedInstanceState != null) {
            ArrayList<Bank> list = savedInstanceState.getParcelableArrayList("state_listdata");
            if (list != null)
                bankList.addAll(list);
        }

        adapter = new BankListAdapter(this, bankList);
        setupTitle();
        initViews(savedInstanceState);
        loadData(1, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved. The cast holds because bankList is only ever assigned an
        // ArrayList.
        if (!bankList.isEmpty())
            outState.putParcelableArrayList("state_listdata", (ArrayList<Bank>) bankList);
    }

    private void setupTitle() {
        TopTitleView titleBarLayout = (TopTitleView) findView(R.id.title_bar);
        titleBarLayout.setTitle(R.string.wallet_choose_account_title);
    }

    @Override
    protected void setupListView(ListView listView) {
        // Unlike the account screen, there is no footer, so every position maps to a Bank.
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Pull-to-refresh is off. Load-more is not overridden here.
        return false;
    }

    @Override
    protected RequestResult loadData(ListDataCallback responseCallback, int page, boolean cache) {
        RequestResult result = WalletApi.getBankList(activity);
        if (result != null && result.isSuccess()) {
            responseCallback.onProgress((List) result.getData());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(int actionId, Object... objects) {
        // objects[0] is the list given to onProgress in loadData.
        updateBanks((List<Bank>) objects[0]);
    }

    /**
     * A null list keeps the current rows, but notifyDataSetChanged still runs and redraws them
     * unchanged.
     */
    private void updateBanks(List<Bank> list) {
        if (list != null) {
            bankList.clear();
            bankList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // choose bank
        Bank bank = (Bank) parent.getItemAtPosition(position);
        // The add screen reports back under REQUEST_CODE_ADD_BANK, which is handled in
        // onActivityResult.
        AddBankAccountActivity.launch(activity, bank, REQUEST_CODE_ADD_BANK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is forwarded as this screen's own OK, and the screen closes, handing
        // control back to the account list.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * A static nested class, so it reaches the activity only through the context it is given.
     */
    public static class BankListAdapter extends BaseAdapter {

        private List<Bank> banks;

        private Activity context;

        public BankListAdapter(Activity context, List<Bank> banks) {
            this.banks = banks;
            this.context = context;
        }

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_bank, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Each call sets both the name and the logo, so a recycled row never keeps the
            // previous bank's data.
            Bank bank = banks.get(position);
            vh.tv_bank_name.setText(bank.getName());
            ImageLoaderHelper.displayCoverImage(context, vh.iv_bank, bank.getImgUrl());

            return convertView;
        }

        static class ViewHolder {
            @BindView(R.id.iv_bank)
            ImageView iv_bank;

            @BindView(R.id.tv_bank_name)
            TextView tv_bank_name;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
