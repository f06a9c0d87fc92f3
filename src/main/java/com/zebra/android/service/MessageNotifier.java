package com.zebra.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cc.velroro.im.xmpp.IXMPPMessage;

import com.zebra.android.R;
import com.zebra.android.xmpp.XMPPMessageWapper;

import app.account.SessionManager2;

import session.Session;

/**
 * Tells the user about new messages: a status bar notification while the app is not in front,
 * and the alert sound and vibration while it is. Sound and vibration follow the session's
 * settings.
 */
public class MessageNotifier {

	private static final String CHANNEL_ID = "messages";
	/** Alerts closer together than this play once. */
	private static final long ALERT_INTERVAL_MS = 2000;
	private static final long VIBRATE_MS = 200;

	private final Context context;
	private final Session session;
	private final NotificationManager notificationManager;
	private Ringtone ringtone;
	private long lastAlertTime;

	public MessageNotifier(Context context, Session session) {
		this.context = context.getApplicationContext();
		this.session = session;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.new_message), NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Whether the message is worth an alert: one from somebody else, with text or a file.
	 */
	public boolean isNotifiable(IXMPPMessage msg) {
		if (msg == null) {
			return false;
		}
		String me = SessionManager2.getUserId(session);
		if (me != null && me.equals(msg.getFromId())) {
			return false;
		}
		return !TextUtils.isEmpty(msg.getBody()) || msg.getFileType() != IXMPPMessage.FileType.MESSAGE;
	}

	/** The id of the one message notification, which the chat screens cancel when shown. */
	public static final int NOTIFICATION_ID = 1001;

	private static final String CHAT_ACTIVITY = "com.zebra.android.xmpp.ChatActivity";

	/**
	 * Posts the new message notification; a newer message replaces the older one. Tapping it opens
	 * the message's conversation (ChatActivity), or the app for other messages.
	 */
	public void notifyMessage(IXMPPMessage msg) {
		if (notificationManager == null || msg == null) {
			return;
		}
		String title = !TextUtils.isEmpty(msg.getSenderName()) ? msg.getSenderName()
				: context.getString(R.string.app_name);
		String text = msg.getFileType() != IXMPPMessage.FileType.MESSAGE
				? context.getString(R.string.new_file_message)
				: !TextUtils.isEmpty(msg.getBody()) ? msg.getBody() : context.getString(R.string.new_message);
		int defaults = 0;
		if (session != null && session.isSoundEnabled()) {
			defaults |= NotificationCompat.DEFAULT_SOUND;
		}
		if (session != null && session.isVibrateEnabled()) {
			defaults |= NotificationCompat.DEFAULT_VIBRATE;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setDefaults(defaults);
		Intent launch = chatIntent(msg);
		if (launch == null) {
			launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/** The intent that opens the message's conversation, or null for a message of no chat. */
	private Intent chatIntent(IXMPPMessage msg) {
		if (msg.getKind() == IXMPPMessage.MessageKind.SYSTEM
				|| XMPPMessageWapper.TYPE_ACTIVITY.equals(msg.getMessageType())) {
			return null;
		}
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), CHAT_ACTIVITY);
		if (msg.getCircleId() != null) {
			intent.putExtra("group_chat", true);
			intent.putExtra("cloudconstant_id", msg.getCircleId());
			intent.putExtra("cloudconstant_name", msg.getReceiverName());
		} else if (msg.getFromId() != null) {
			intent.putExtra("cloudconstant_userid", msg.getFromId());
			intent.putExtra("cloudconstant_name", msg.getSenderName());
		} else {
			return null;
		}
		intent.putExtra("cloudconstant_from_notification", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	/**
	 * Loads the notification sound, if sound is on, so that playAlert can start it at once.
	 */
	public synchronized void prepareAlert() {
		if (ringtone == null && session != null && session.isSoundEnabled()) {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (uri != null) {
				ringtone = RingtoneManager.getRingtone(context, uri);
			}
		}
	}

	/**
	 * Plays the sound and vibrates, each if the session has it on.
	 */
	public synchronized void playAlert() {
		long now = SystemClock.elapsedRealtime();
		if (lastAlertTime > 0 && now - lastAlertTime < ALERT_INTERVAL_MS) {
			return;
		}
		lastAlertTime = now;
		if (session != null && session.isSoundEnabled()) {
			prepareAlert();
			if (ringtone != null && !ringtone.isPlaying()) {
				ringtone.play();
			}
		}
		if (session != null && session.isVibrateEnabled()) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null && vibrator.hasVibrator()) {
				vibrator.vibrate(VIBRATE_MS);
			}
		}
	}

	/**
	 * Stops a sound that is still playing. The notifier can be used again afterwards.
	 */
	public synchronized void release() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}
}
