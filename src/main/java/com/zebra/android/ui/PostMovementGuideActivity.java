/*
 * Shows a static guide screen whose three clickable views are bound through ButterKnife to one
 * onClick method. The back view closes the screen. The copy icon puts a fixed address on the
 * clipboard and confirms with a toast. The button opens that same address in an external app, or
 * in the in-app web screen when no app can handle it.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;

import common.ScreenUtils;

public class PostMovementGuideActivity extends ActivityBase {

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, PostMovementGuideActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_guide);
		// Binding must follow setContentView, because it looks up the clickable views in the
		// inflated layout.
		ButterKnife.bind(this);
	
	}
	
	@OnClick({R.id.ll_back, R.id.button, R.id.iv_copy})
	public void onClick(View view) {
		int id = view.getId();
		
		switch(id) {
			case R.id.ll_back:
				finish();
				break;
				
			case R.id.iv_copy: 
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip holds the address as plain text under a fixed label.
				ClipData clipData = ClipData.newPlainText("Label", "u.app.example");
				cmb.setPrimaryClip(clipData);
				ScreenUtils.showToast(this, R.string.movement_guide_copyed);
				
				break;
				
			case R.id.button:
				Intent intents = new Intent();
				intents.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("u.app.example");
				intents.setData(content_url);
				// If some app can handle the VIEW intent, a chooser lets the user pick one;
				// otherwise WebActivity opens an http form of the address, titled with the app
				// name.
				if (intents.resolveActivity(getPackageManager()) != null) {
					Log.w("TAG", "componentName = " + intents.resolveActivity(getPackageManager()).getClassName());
					startActivity(Intent.createChooser(intents, "请选择浏览器"));
				} else {
					WebActivity.start(this, getString(R.string.app_name), "http://u.app.example");
				}
				
				break;
		}
	}
	
}
