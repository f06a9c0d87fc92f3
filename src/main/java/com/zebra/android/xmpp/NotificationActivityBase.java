/*
 * Base screen that clears the app's chat notification each time it is created, receives a new
 * intent or starts, and keeps a static handle to its newest instance for getCurrent. If the screen
 * was opened with the from-notification extra and ZebraActivity is not on top, leaving it by back
 * or finish starts ZebraActivity. Both exits also start a background lookup of the session's user
 * id for the subclass's onTargetLoaded.
 */
package com.zebra.android.xmpp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.ActivityBase;

import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import executor.BackgroundExecutor;
import common.ScreenUtils;

public abstract class NotificationActivityBase extends ActivityBase {
	/**
	 * Read once in onCreate; onNewIntent does not refresh it.
	 */
	private boolean fromNotification;
	
	private static volatile NotificationActivityBase currentInstance = null;
	
	public static final NotificationActivityBase getCurrent() {
		return currentInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentInstance = this;

		this.fromNotification = getIntent().getBooleanExtra(
				"cloudconstant_from_notification", false);

		cancelNotification();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		cancelNotification();
	}


	@Override
	protected void onStart() {
		super.onStart();

		cancelNotification();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clear the handle only if no newer instance has replaced it, so a late destroy of an
		// older screen does not erase the current one.
		if (currentInstance == this) {
			currentInstance = null;
		}
	}

	private void cancelNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.cancel(1001);
		} catch (Throwable t) {			
			t.printStackTrace();
		}
		
		EventPoster.getInstance().postDismiss();
	}
		
	protected abstract void onTargetLoaded(String targetUserId);
	
	private void loadPendingTarget() {
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				String targetUserId = SessionManager2
						.getUserId(SessionManager.getSession(NotificationActivityBase.this));
				
				if (targetUserId != null) {
					// Runs on the background thread, not the UI thread; a null user id skips the
					// callback.
					onTargetLoaded(targetUserId);	
				}
			}

		});

	}



	@Override
	public void onBackPressed() {
		loadPendingTarget();

		if (fromNotification
				&& !ScreenUtils.isActivityOnTop(this,
						ZebraActivity.class.getName())) {
			Intent intent = new Intent(this, ZebraActivity.class);
			intent.putExtra("EXTRA_SELECT_TAB",
					"TAG_TAB_MSG");
			startActivity(intent);

			// Calls super.finish so the overridden finish does not repeat the lookup and the
			// launch.
			super.finish();
			
		} else {
			super.onBackPressed();
		}
	}


	@Override
	public void finish() {
		loadPendingTarget();

		if (fromNotification
				&& !ScreenUtils.isActivityOnTop(this,
						ZebraActivity.class.getName())) {
			startActivity(new Intent(this, ZebraActivity.class));
			super.finish();
		} else {
			super.finish();
		}
	}

}
