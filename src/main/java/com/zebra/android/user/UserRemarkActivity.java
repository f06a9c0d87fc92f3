package com.zebra.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.FriendDao;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.RequestHelper;
import app.api.SocialContactApi;
import app.http.RequestResult;

import common.ScreenUtils;

import session.Session;

import task.BaseAsyncTask;

/**
 * Edits the remark that the signed-in user keeps on a friend (the user in cloudconstant_data). Save
 * sends it to the server (social/im/remark.do); once the server took it, the stored contact takes
 * it too and the screen closes with the remark in constant_name. An empty remark clears it.
 */
public class UserRemarkActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    private EditText remarkEdit;
    private UserInfo user;
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("cloudconstant_data");
        if (user == null) {
            finish();
            return;
        }
        session = SessionManager.getSession(this);
        setContentView(R.layout.activity_user_remark);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        titleBar.setTitle(R.string.remark);
        titleBar.setRightButtonText(R.string.save);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        if (savedInstanceState == null && user.getRemark() != null) {
            remarkEdit.setText(user.getRemark());
            remarkEdit.setSelection(remarkEdit.getText().length());
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            ScreenUtils.hideSoftInput(this, remarkEdit);
            finish();
        } else if (index == 1) {
            ScreenUtils.hideSoftInput(this, remarkEdit);
            new SetRemarkTask(remarkEdit.getText().toString().trim()).executeTask();
        }
    }

    private class SetRemarkTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private final String remark;

        SetRemarkTask(String remark) {
            super(UserRemarkActivity.this, null, true);
            this.remark = remark;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            String me = SessionManager2.getUserId(session);
            if (me == null) {
                return null;
            }
            RequestResult result = SocialContactApi.setRemark(UserRemarkActivity.this, me,
                    user.getUserId(), remark);
            if (result != null && result.isSuccess()) {
                ContactUser contact = ContactDataHelper.getContactUser(UserRemarkActivity.this,
                        session, user.getUserId());
                if (contact != null) {
                    contact.getUser().setRemark(remark);
                    ContactDataHelper.saveContactUser(UserRemarkActivity.this, session, contact);
                }
                ContactUser friend = FriendDao.getFriend(UserRemarkActivity.this, me, user.getUserId());
                if (friend != null) {
                    friend.getUser().setRemark(remark);
                    FriendDao.saveFriend(UserRemarkActivity.this, me, friend);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isSuccess()) {
                Intent data = new Intent();
                data.putExtra("constant_name", remark);
                setResult(RESULT_OK, data);
                finish();
            } else {
                RequestHelper.showResultError(UserRemarkActivity.this, result);
            }
        }
    }
}
