package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import common.ScreenUtils;

/**
 * Edits one text field of the movement being posted: the type ("contant_type") says which one,
 * 1 the theme, 2 the address note, 3 the online value ("EXTRA_IS_ONLINE" set: an address to open).
 * The current value comes in "contant_value". Save returns the type and the trimmed value; a
 * theme can't be empty.
 */
public class MovementPostEditActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    public static final String EXTRA_TYPE = "contant_type";
    public static final String EXTRA_VALUE = "contant_value";
    public static final String EXTRA_IS_ONLINE = "EXTRA_IS_ONLINE";

    public static final int TYPE_THEME = 1;
    public static final int TYPE_ADDRESS_DESC = 2;
    public static final int TYPE_ONLINE = 3;

    private static final int THEME_MAX_LENGTH = 30;
    private static final int TEXT_MAX_LENGTH = 100;

    private int type;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_post_edit);
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_THEME);
        TopTitleView titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        input = (EditText) findView(R.id.et_content);
        if (type == TYPE_THEME) {
            titleBar.setTitle(R.string.post_theme);
            input.setHint(R.string.post_theme_hint);
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(THEME_MAX_LENGTH) });
        } else if (type == TYPE_ADDRESS_DESC) {
            titleBar.setTitle(R.string.post_address_des);
            input.setHint(R.string.post_address_des_hint);
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(TEXT_MAX_LENGTH) });
        } else {
            titleBar.setTitle(R.string.post_online);
            input.setHint(R.string.post_online_hint);
            if (getIntent().getBooleanExtra(EXTRA_IS_ONLINE, false)) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            }
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(TEXT_MAX_LENGTH) });
        }
        String value = getIntent().getStringExtra(EXTRA_VALUE);
        if (!TextUtils.isEmpty(value)) {
            input.setText(value);
            input.setSelection(input.length());
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            save();
        }
    }

    private void save() {
        String value = input.getText().toString().trim();
        if (type == TYPE_THEME && TextUtils.isEmpty(value)) {
            ScreenUtils.showToast(this, R.string.theme_empty);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_TYPE, type);
        data.putExtra(EXTRA_VALUE, value);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
