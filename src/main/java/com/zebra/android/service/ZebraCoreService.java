/*
 * Runs as a started, unbound Android service that keeps an IM connection open and turns incoming
 * messages into side effects and alerts. Messages arrive from the connection listener (tagged IM)
 * or from start-intent extras (tagged PUSH). Both paths go through handleMessage or
 * handleMessages, which first run dispatchIMMessage for contact updates, dialogs and sounds, then
 * pass the messages to the XmppMessageHandler. The session, dispatcher, notifier and main-thread
 * Handler are set up in onCreate and shared by every path. A system message whose body is
 * "exclusivelogin" logs the user out and stops the service.
 */
package com.zebra.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import cc.velroro.im.ConnectEventListener;
import cc.velroro.im.IMServiceHelper;
import cc.velroro.im.core.IExceptionHolder;
import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.IXMPPMessage.MessageKind;
import cc.velroro.im.xmpp.ReceiveType;

import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.CircleDataHelper;
import com.zebra.android.ui.DialogActivity;
import com.zebra.android.xmpp.XmppMessageHandler;

import app.api.CircleApi;
import app.account.ContactRepository;
import app.account.SessionManager;
import app.account.SessionManager2;

import session.Session;

import executor.BackgroundExecutor;

import fw.AlarmScheduler;
import common.ScreenUtils;

import hk.taldazo.common.log.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that keeps the IM connection and dispatches incoming messages.
 */
public class ZebraCoreService extends Service {

	private static final String TAG = "ZebraCoreService";

	private static final int REQUEST_CODE = 18882;

	/**
	 * Session loaded in onCreate; read on every dispatch and again in onDestroy to decide whether
	 * to disconnect and cancel the alarm.
	 */
	protected Session account;

	private final Handler mainHandler = new Handler();
	/**
	 * Broadcast to ZebraReceiver with action "<package>.action.IM". It is scheduled in onCreate
	 * and cancelled in onDestroy only when the session has no user.
	 */
	private Intent keepAliveIntent;
	private PowerManager powerManager;
	private final BroadcastReceiver zebraReceiver = new ZebraReceiver();

	private XmppMessageHandler messageDispatcher;
	private MessageNotifier messageNotifier;
    private IMServiceHelper imConnection;
	private String lastKey;

	@Override
	public void onCreate(){
		super.onCreate();
		this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		this.account = SessionManager.getSession(this);
		// The dispatcher is built before connect() because the listener's callbacks route every
		// message through it.
		this.messageDispatcher = new XmppMessageHandler(this, account);
        this.keepAliveIntent = new Intent(this, ZebraReceiver.class);
        String action = this.getPackageName()+ ".action.IM";
        keepAliveIntent.setAction(action);
        // 180 * 1000 = 180000 ms, so the value passed to the scheduler is three minutes.
        AlarmScheduler.schedule(this, keepAliveIntent, 180*1000);
        this.imConnection = IMServiceHelper.create(this, imEventListener);
        this.imConnection.connect();
        BackgroundExecutor.execute(new Runnable(){
            public void run() {
            }
        });
        IntentFilter intentFilter = new IntentFilter();
		// Listens for connectivity changes through zebraReceiver; onDestroy unregisters it.
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(zebraReceiver,intentFilter);
		messageNotifier = new MessageNotifier(ZebraCoreService.this, account);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.verbose(TAG, "onStartCommand: ");
		// The three keys are checked independently, so one intent can carry a message under each
		// single-message key plus a list, and each is handled as PUSH.
		if (intent != null && intent.getExtras()!=null){
			Bundle bundle = intent.getExtras();
			//处理单条推送消息
			IXMPPMessage msg = bundle.getParcelable("XMPP_DATA");
			if(msg!=null){
				handleMessage(msg, ReceiveType.PUSH);
			}
			msg = bundle.getParcelable("cloudconstant_data");
			if (msg != null){
				handleMessage(msg, ReceiveType.PUSH);
			}
			//处理消息列表
			List<IXMPPMessage> msgs = bundle.getParcelableArrayList("XMPP_DATA_ARRAY");
			if(msgs!=null){
				handleMessages(msgs, ReceiveType.PUSH);
			}
		}
		// START_STICKY lets the system restart the service after it is killed, possibly with a
		// null intent, which the check above allows for.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		messageNotifier.release();
		if (imConnection != null){
			// The argument is true only when the session no longer has a user.
			imConnection.disconnect(!SessionManager2.hasUser(account));
            imConnection = null;
        }
		// While a user is still logged in, the alarm stays scheduled after the service is
		// destroyed.
		if(!SessionManager2.hasUser(account)) {
			AlarmScheduler.cancel(this, this.keepAliveIntent);
		}
		unregisterReceiver(zebraReceiver);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 关闭连接 */
	public void shutdown(final boolean releaseConnection) {
		// Posted through mainHandler, which is bound to the looper of the thread that created the
		// service, so logout, the dialog and stopSelf run there.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (imConnection != null) {
						// The exclusivelogin path passes false, so the connection is not released
						// here; stopSelf leads to onDestroy, which disconnects it.
						if(releaseConnection){
							imConnection.release();
						}
					}
					SessionManager2.logout(ZebraCoreService.this, account);
					SessionManager2.showDialog(ZebraCoreService.this);
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void handleMessages(List<IXMPPMessage> messages, ReceiveType receiveType){
		LogUtil.verbose(TAG, "CloudIMConnectEventListener#onMutilMessageReceived#messageReceiveType=" + receiveType);
		// Each message is dispatched on its own for alerts, then the whole list goes to the
		// handler in one call.
		for (IXMPPMessage message:messages){
			this.dispatchIMMessage(message, receiveType);
		}
		messageDispatcher.handleMessages(messages, receiveType);
	}

	private void handleMessage(IXMPPMessage message, ReceiveType receiveType){
		LogUtil.verbose(TAG, "CloudIMConnectEventListener#onMessageReceived#messageReceiveType=" +receiveType);
		this.dispatchIMMessage(message, receiveType);
		messageDispatcher.handleMessage(message, receiveType);
	}

	private ConnectEventListener imEventListener = new ConnectEventListener() {
		
		@Override
		public void onMessageReceived(IXMPPMessage message) {
			// Only this single-message IM path drops messages with a null or empty body; pushed
			// and batched messages are not filtered here.
			if(message.getBody()==null||message.getBody().isEmpty()){
				return;
			}
			handleMessage(message, ReceiveType.IM);
		}

		@Override
		public void onMultiMessageReceived(List<IXMPPMessage> messages) {
			handleMessages(messages, ReceiveType.IM);
		}

		@Override
		public void onConnected() {

		}

		@Override
		public void onLoginResponse(boolean success, IExceptionHolder exceptionHolder) {
			LogUtil.verbose(TAG, "CloudIMConnectEventListener#onLoginResponsed");
		}

		@Override
		public void onDisconnected(IExceptionHolder exceptionHolder) {

			LogUtil.verbose(TAG, "CloudIMConnectEventListener#onServiceDisconnected");
		}
		
	};
	
	/**
	 * Decides whether the message should notify, applies contact changes for accepted
	 * verifications, then picks a notification, a dialog or a sound based on the screen state and
	 * the message type.
	 */
	protected void dispatchIMMessage(IXMPPMessage msg, ReceiveType receiveType) {
		LogUtil.verbose(TAG, "onIMMessageHandled:" );
		boolean notify = false;
		// A system message either stops the session (exclusivelogin), is consumed by the
		// dispatcher (returns true), or always notifies.
		if (MessageKind.SYSTEM == msg.getKind()){
			if ("exclusivelogin".equals(msg.getBody())){
				this.shutdown(false);
				return;
			}
			if (messageDispatcher.handleSystemMessage(msg, receiveType)){
				return;
			}
			notify = true;
		}else{
			notify = messageDispatcher.processMessage(msg, receiveType);
		}
		// An empty string stands in for a null body, so startsWith and the dialog text never see
		// null.
		String key = msg.getBody() == null? "": msg.getBody();
		// For an accepted verification, the cached contact's relation is set to 0 and the contact
		// is re-synced for the sender.
		if (msg.getKind() == MessageKind.VERIFY && key.startsWith("#Accept#")){
			String userId = msg.getFromId();
			final ContactUser user = ContactDataHelper.getContactUser(this,
					account, userId);
			if (user != null){
				user.setRelation(0);
			}
			ContactRepository.syncContact(this, account, userId);
		}

		// True when the screen is off or locked. In that case, and for any system message, only
		// the notifier is used and no dialog is shown.
		boolean showDialog = (!this.powerManager.isScreenOn() || ScreenUtils.isScreenLocked(this));
		if (showDialog || MessageKind.SYSTEM == msg.getKind()){
			if (notify){
				this.messageNotifier.notifyMessage(msg);
			}
		}else{
			// "level" messages show a dialog when the screen is on. If the top activity is
			// unknown, they fall back to a notification; over the two named activities, the dialog
			// is delayed by 2000 ms.
			if("level".equals(msg.getMessageType())){
				String activityName = ScreenUtils.getTopActivityName(this);
				if (activityName == null){
					if (notify){
						this.messageNotifier.notifyMessage(msg);
					}
				}else if (activityName.contains("PostMovementActivity")
						|| activityName.contains("CircleCreateActivity")){
					this.mainHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							DialogActivity.show(ZebraCoreService.this, key);
						}
					}, 2000);
				}else{
					DialogActivity.show(this, key);
				}
			}else{
				// Other messages sound an alert only if the notifier accepts them, notify is set,
				// and sound or vibration is enabled.
				if (messageNotifier.isNotifiable(msg)){
					this.messageNotifier.prepareAlert();
					if (notify && (account.isSoundEnabled() || (account.isVibrateEnabled()))){
						String userId = SessionManager2.getUserId(this.account);
						if (userId != null){
							if (msg.getCircleId() != null){
								// A dynamic whose JSON "userid" matches the current user returns
								// with no alert. A body that fails to parse is logged, and the
								// circle check still runs.
								if ("dynamic".equals(msg.getMessageType())){
									try {
										JSONObject json = new JSONObject(msg.getBody());
										String member = json.optString("userid");
										// skip dynamics posted by the current user
										if (userId.equals(member)){
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								final CircleInfo circle = ContactDataHelper.getCircleInfo(
										this, account, msg.getCircleId());
								if (circle != null){
									// For example, pushSetting 1 with a dynamic message and
									// dynamicPushSetting 0 gives no alert, while a non-dynamic
									// message with pushSetting 1 alerts.
									if (circle.getPushSetting() == 1 && (!"dynamic".equals(msg.getMessageType()) || circle.getDynamicPushSetting() == 1)){
										messageNotifier.playAlert();
									}
								}else{
									// circle not cached locally: load it in the background before alerting
									BackgroundExecutor.execute(new Runnable(){
										public void run() {
											String userId = SessionManager2.getUserId(account);
											if (userId != null){
                                                CircleInfo c = CircleDataHelper.getCircleInfo(ZebraCoreService.this, userId, msg.getCircleId());
												if (c==null || !c.isComplete()){
                                                    app.http.RequestResult r = CircleApi.getCircleInfo(ZebraCoreService.this, userId, msg.getCircleId(), null);
                                                    c = r != null && r.isSuccess() ? (CircleInfo) r.getData() : null;
                                                }
												if (c==null || c.getPushSetting() == 1 && (!"dynamic".equals(msg.getMessageType()) || c.getDynamicPushSetting() == 1)){
													messageNotifier.playAlert();
												}
                                            }
                                        }
                                    });
								}
							}else{
                                // A message with no circle id alerts without any circle setting
                                // check.
                                messageNotifier.playAlert();
							}
						}
					}
				}
			}
		}
	}
}
