/*
 * Shows the about screen and turns a tap on its official message row into a chat with the team
 * account.
 */
package com.zebra.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.account.SessionManager;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.view.TopTitleView;

public class AboutActivity extends ActivityBase implements View.OnClickListener {

	private TopTitleView topTitleView;// 头部

	private LinearLayout officialsendMessageZebra;// 官方zebra留言

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		topTitleView = (TopTitleView) findView(R.id.title_bar);

		officialsendMessageZebra = (LinearLayout) findView(R.id.ll_official__send_message);
		officialsendMessageZebra.setOnClickListener(this);
	}

	/**
	 * Dispatches on the tapped view's id; bt_left closes the screen and any other id not listed
	 * does nothing.
	 */
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.bt_left:
			finish();
			break;
		case R.id.ll_official__send_message:// 跳转到官方zebra留言与我们的兼用消息界面
			// The peer id comes from AppConfig.getTeamUserId, and the zebra_team string is passed
			// along with it.
			SessionManager.openChat(AboutActivity.this, AppConfig.getTeamUserId(this), getString(R.string.zebra_team));
			break;
		default:
			break;
		}
	}
}
