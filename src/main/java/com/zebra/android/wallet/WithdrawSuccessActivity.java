/*
 * Shows the confirmation after a successful withdrawal. Both the bt_left button and the back key
 * finish it with RESULT_OK, which WalletWithdrawActivity takes as the signal to finish with
 * RESULT_OK itself.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;

public class WithdrawSuccessActivity extends ActivityBase {

    public static void start(Activity from, int requestCode) {
        from.startActivityForResult(new Intent(from, WithdrawSuccessActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.bt_left})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_left) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

}
