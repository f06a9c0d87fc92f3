package com.zebra.android.user;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zcw.togglebutton.ToggleButton;
import com.zebra.android.R;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.view.ImageTextItemView;

import org.json.JSONObject;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CircleVisibilityApi;
import app.api.CircleVisibilityApi.VisibleType;
import app.http.RequestResult;
import common.ScreenUtils;
import session.Session;

/**
 * 隐私设置, for a signed-in user: what others may see of them and how they may find them, one
 * switch per visibility key of the server, loaded when the screen opens and saved at each change.
 * A change the server refuses flips back. Below, the entry to the blacklist.
 */
public class PrivacyActivity extends DialogActivityBase implements View.OnClickListener {

    /** The blacklist screen, named so that its entry shows once that screen is part of the app. */
    static final String BLACKLIST_ACTIVITY = "com.zebra.android.user.BlackListActivity";

    private static final VisibleType[] TYPES = {VisibleType.ID, VisibleType.NUM, VisibleType.PHOTO,
            VisibleType.CIRCLE, VisibleType.ACTIVITY, VisibleType.LOCATION};
    private static final int[] TOGGLE_IDS = {R.id.tb_visible_id, R.id.tb_visible_num,
            R.id.tb_visible_photo, R.id.tb_visible_circle, R.id.tb_visible_activity,
            R.id.tb_visible_location};

    private final ToggleButton[] toggles = new ToggleButton[TYPES.length];
    private Session session;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        session = SessionManager.getSession(this);
        userId = SessionManager2.getUserId(session);
        if (userId == null) {
            finish();
            return;
        }
        for (int i = 0; i < TYPES.length; i++) {
            toggles[i] = (ToggleButton) findView(TOGGLE_IDS[i]);
            toggles[i].setOnClickListener(this);
            // Off until the server's values are in, and not to be changed before then.
            toggles[i].setEnabled(false);
        }
        ImageTextItemView blacklist = (ImageTextItemView) findViewAndClick(R.id.it_blacklist, this);
        if (blacklistIntent().resolveActivity(getPackageManager()) == null) {
            blacklist.setVisibility(View.GONE);
        }
        load();
    }

    private Intent blacklistIntent() {
        return new Intent().setComponent(new ComponentName(this, BLACKLIST_ACTIVITY));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.it_blacklist) {
            startActivity(blacklistIntent());
            return;
        }
        for (int i = 0; i < TYPES.length; i++) {
            if (v == toggles[i]) {
                save(i, !toggles[i].isToggleOn());
            }
        }
    }

    private void setToggle(int index, boolean on) {
        if (on) {
            toggles[index].toggleOn();
        } else {
            toggles[index].toggleOff();
        }
    }

    private void load() {
        showLoading("");
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                return CircleVisibilityApi.getVisibility(context, userId);
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (result != null && result.isSuccess() && result.getData() instanceof JSONObject) {
                    JSONObject json = (JSONObject) result.getData();
                    for (int i = 0; i < TYPES.length; i++) {
                        // A key the server leaves out counts as visible.
                        setToggle(i, json.optInt(TYPES[i].getKey(), 1) == 1);
                        toggles[i].setEnabled(true);
                    }
                } else {
                    showError(result);
                }
            }
        }.execute();
    }

    /**
     * Shows the new value at once, sends it, and flips back if it was not saved.
     */
    private void save(final int index, final boolean visible) {
        setToggle(index, visible);
        toggles[index].setEnabled(false);
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                return CircleVisibilityApi.setVisibility(context, userId, TYPES[index], visible);
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                if (isFinishing()) {
                    return;
                }
                toggles[index].setEnabled(true);
                if (result == null || !result.isSuccess()) {
                    setToggle(index, !visible);
                    showError(result);
                }
            }
        }.execute();
    }

    private void showError(RequestResult result) {
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            ScreenUtils.showToast(this, result.getText());
        } else {
            ScreenUtils.showToast(this, R.string.operation_fail);
        }
    }
}
