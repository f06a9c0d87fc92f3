/*
 * Dialog-styled screen that takes a PayPal holder name and account and submits them through
 * PayAccountApi. onCreate only inflates the layout and binds the two text fields; all work happens
 * in onClick, which validates and submits on the OK tap or finishes on the close icon.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;

import common.ScreenUtils;

public class AddPaypalAccountDialogActivity extends ActivityBase
{
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_number)
    EditText et_number;

    /**
     * Started for a result under reqCode; no extras are passed.
     */
    public static void launch(Activity activity, int reqCode)
    {
        Intent i = new Intent(activity, AddPaypalAccountDialogActivity.class);
        activity.startActivityForResult(i, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_add_ppaccount);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.ok, R.id.iv_close})
    public void onClick(View v)
    {
        if (v.getId() == R.id.ok)
        {
            String name = et_name.getText().toString().trim();
            // Both values are trimmed, so input of only spaces counts as blank; the name is
            // checked first and the first blank field stops submission with its own toast.
            if (TextUtils.isEmpty(name))
            {
                ScreenUtils.showToast(activity, R.string.wallet_paypal_name_blank);
                return;
            }
            String number = et_number.getText().toString().trim();
            if (TextUtils.isEmpty(number))
            {
                ScreenUtils.showToast(activity, R.string.wallet_paypal_account_blank);
                return;
            }
            // This method does not finish the activity after submitting.
            PayAccountApi.addPaypalAccount(activity, name, number);
        } else if (v.getId() == R.id.iv_close)
        {
            finish();
        }
    }
}
