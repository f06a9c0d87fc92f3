package com.zebra.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.account.SessionManager;
import app.account.SessionManager2;

import hk.taldazo.common.log.LogUtil;

/**
 * Keeps ZebraCoreService running for a signed-in user: the service's keep-alive alarm
 * (<package>.action.IM) and every change of connectivity start it again. The IM connector's
 * messages that no bound client took (<package>.action.IMMESSAGE, with XMPP_DATA or
 * XMPP_DATA_ARRAY) are handed to the service with its start. Without a signed-in user nothing is
 * started.
 */
public class ZebraReceiver extends BroadcastReceiver {

	private static final String TAG = "ZebraReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.verbose(TAG, "onReceive#action=" + action);
		String keepAlive = context.getPackageName() + ".action.IM";
		boolean imMessage = (context.getPackageName() + ".action.IMMESSAGE").equals(action);
		if (!keepAlive.equals(action) && !imMessage
				&& !ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			return;
		}
		if (!SessionManager2.hasUser(SessionManager.getSession(context))) {
			return;
		}
		try {
			Intent service = new Intent(context, ZebraCoreService.class);
			if (imMessage && intent.getExtras() != null) {
				service.putExtras(intent.getExtras());
			}
			context.startService(service);
		} catch (Throwable e) {
			// Background starts can be refused by the system; the next alarm tries again.
			e.printStackTrace();
		}
	}
}
