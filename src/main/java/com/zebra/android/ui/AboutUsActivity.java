/*
 * Shows the about screen with a language-dependent version label, opens the agreement page in
 * WebActivity, and reveals a non-cancelable build info dialog after eight quick taps on the
 * portrait. The tap counter and the last tap time are the only state, and both are reset once the
 * dialog opens.
 */
package com.zebra.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.account.Language;
import app.dialog.DialogBuilder;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.xmpp.XmppConfig;

import common.ScreenUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Taps in the current fast run; reset to 1 when a run restarts and to 0 after the dialog
	 * shows.
	 */
	private int clickCount;

	private long lastClickTime;

	private TextView tvProtocol;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		initViews();
	}

	private void initViews() {
		findViewById(R.id.iv_portrait).setOnClickListener(this);
		tvProtocol = (TextView) findViewById(R.id.tv_protocol);
		tvProtocol.setOnClickListener(this);

		TextView version = (TextView) findViewById(R.id.tv_zebra_version);
		Language lang = Language.fromContext(this);
		// English shows the app name, "_v" and the version name; every other language uses "V"
		// with no separator.
		if (lang == Language.EN) {
			version.setText(getString(R.string.app_name)+"_v"+ ScreenUtils.getVersionName(this));
		}else{
			version.setText(getString(R.string.app_name)+"V"+ ScreenUtils.getVersionName(this));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_protocol:
				WebActivity.start(
					AboutUsActivity.this,
					getString(R.string.about_copyright_1),
					getString(R.string.about_official_website_content) + getString(R.string.zebra_agreement_url)
				);
				break;
			case R.id.iv_portrait:
				// 8 quick taps on the portrait show the app info dialog
				long currentTime = System.currentTimeMillis();
				// A zero timestamp or a gap over one second starts a new run; taps at 0, 600 and
				// 1500 ms count 1, 2, 3, while a next tap at 2600 ms restarts at 1.
				if ((lastClickTime == 0) || (currentTime - lastClickTime > 1000)) {
					lastClickTime = currentTime;
					clickCount = 1;
				} else {
					lastClickTime = currentTime;
					++clickCount;
				}

				if (clickCount >= 8) {
					lastClickTime = 0;
					clickCount = 0;
					showAppInfoDialog();
				}

				break;
			default:
				break;
		}
	}
	
	private void showAppInfoDialog() {
		String appVersion = ScreenUtils.getVersionName(this);
		String market = AppConfig.getMarketId(this);
		String channel = AppConfig.getServerUrl(this);
		String imURL = XmppConfig.getImHost(this);
		DialogBuilder db = new DialogBuilder(this);
		db.setText("Version:" + appVersion + "\nMarket:" + market + "\nAPI:" + channel + "\nIM URL:" + imURL + ":8092:18888");
		db.setTitle(getString(R.string.app_name));
		db.makeNotCancelable();
		db.show();
	}
}
