/*
 * Collects an account holder name, a region and a card number for a bank passed in by the caller,
 * and submits them through PayAccountApi when the title bar's right-hand button is tapped.
 * onCreate reads the session user and the Bank extra before binding views, and setupViews then
 * fills the bank name row and wires the title bar. Tapping the location row prepares a
 * LocationPicker seeded from the user's area, and a picked province fills that row's right-hand
 * text, which the submit check requires.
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

import com.xw.repo.xedittext.XEditText;
import com.zebra.android.R;
import com.zebra.android.bo.Bank;
import com.zebra.android.bo.User;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.user.LocationPicker;
import com.zebra.android.view.ImageTextItemView;
import com.zebra.android.view.TopTitleView;

import session.Session;

import common.ScreenUtils;

import app.account.SessionManager;
import app.account.SessionManager2;

public class AddBankAccountActivity extends ActivityBase
{
    @BindView(R.id.title_bar)
    TopTitleView mTopTitleView;
    @BindView(R.id.it_iv_name)
    ImageTextItemView it_iv_name;
    @BindView(R.id.et_bank_username)
    EditText et_bank_username;
    @BindView(R.id.it_iv_location)
    ImageTextItemView it_iv_location;
    @BindView(R.id.et_bank_number)
    XEditText et_bank_number;
    /**
     * Created on the first tap of the location row and reused on later taps.
     */
    private LocationPicker locationPicker;
    private Bank bank;

    /**
     * Starts this screen for a result under reqCode, carrying bank under the same "constant_data"
     * key that onCreate reads back.
     */
    public static void launch(Activity activity, Bank bank, int reqCode)
    {
        Intent i = new Intent(activity, AddBankAccountActivity.class);
        i.putExtra("constant_data", bank);
        activity.startActivityForResult(i, reqCode);
    }

    private Session session;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        user = SessionManager2.getUser(session);
        // Read before setupViews runs, because setupViews shows this bank's name.
        bank = getIntent().getParcelableExtra("constant_data");
        setContentView(R.layout.activity_add_bank_account);
        // Binding must follow setContentView so the annotated fields find their views, and
        // setupViews uses them right after.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews()
    {
        mTopTitleView.setRightButtonText(R.string.submit);
        mTopTitleView.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener()
        {
            @Override
            public void onTitleBarClick(TopTitleView view, View v, int which)
            {
                // which 0 is handled as the left button, closing with no result set; 1 is the
                // right button, which was given the submit label above.
                if (which == 0)
                {
                    finish();
                } else if (1 == which)
                {
                    // Fields are checked in screen order and the first blank one stops with its
                    // own toast, so an empty name is reported even when the other two are also
                    // empty.
                    String name = et_bank_username.getText().toString().trim();
                    if (TextUtils.isEmpty(name))
                    {
                        ScreenUtils.showToast(activity, R.string.wallet_bank_input_name);
                        return;
                    }
                    // The location text is set only by the picker listener, so this stays empty
                    // until a province has been picked.
                    if(TextUtils.isEmpty(it_iv_location.getRightTextView().getText()))
                    {
                        ScreenUtils.showToast(activity, R.string.wallet_bank_input_location);
                        return;
                    }
                    String number = et_bank_number.getText().toString().trim();
                    if (TextUtils.isEmpty(number))
                    {
                        ScreenUtils.showToast(activity, R.string.wallet_bank_input_number);
                        return;
                    }
                    // With no bank extra, nothing is submitted and no message is shown.
                    if (bank != null)
                    {
                        // The number is sent with every space removed, so "6222 0200 1234" goes
                        // out as "622202001234"; the name is trimmed and the location text is sent
                        // as shown.
                        PayAccountApi.addBankAccount(activity, String.valueOf(bank.getId()),
                                et_bank_username.getText().toString().trim(), et_bank_number.getText().toString().replace(" ", ""),
                                it_iv_location.getRightTextView().getText().toString());
                    }
                }
            }
        });

        it_iv_name.setRightText(bank.getName());
        // Sets a pattern of eight groups of four for the card number field.
        et_bank_number.setPattern(new int[]{4, 4, 4, 4, 4, 4, 4, 4});
        et_bank_number.setRightMarkerDrawable(null);
    }


    /**
     * 展示地址选择器
     */
    private void showLocationPicker()
    {
        if (locationPicker == null)
        {
            locationPicker = new LocationPicker(this);
        }
        // Reset runs on every tap so a reused picker starts over before it is seeded again.
        locationPicker.reset();
        String[] parts = user.getAreaParts();
        // The user's area is used only when it has at least two parts, and the first two become
        // the starting location; otherwise the picker keeps its reset state.
        if(parts!=null && parts.length>1)
        {
            locationPicker.setLocation(parts[0],parts[1]);
        }
        locationPicker.setListener(new LocationPicker.LocationPickListener()
        {
            @Override
            public void onLocationPicked(String province, String succ)
            {
                // Only the province is shown and the second value is not used; an empty province
                // leaves the previous text in place.
                if(!TextUtils.isEmpty(province))
                {
                    it_iv_location.setRightText(province);
                }
            }
        });
    }

    @OnClick({R.id.it_iv_name, R.id.it_iv_location})
    public void onClick(View v)
    {
        // The name row is bound for clicks but takes no action here.
        if (v.getId() == R.id.it_iv_name)
        {

        } else if (v.getId() == R.id.it_iv_location)
        {
            showLocationPicker();
        }
    }

}
