package com.zebra.android.xmpp;

import android.content.Context;
import android.text.TextUtils;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.IXMPPMessage.MessageKind;
import cc.velroro.im.xmpp.ReceiveType;

import app.account.EventPoster;
import app.account.SessionManager2;

import com.zebra.android.bo.CircleInfo;
import com.zebra.android.data.MessageStore;
import com.zebra.android.data.user.ChatStateDao;
import com.zebra.android.data.user.CircleDataHelper;
import com.zebra.android.data.user.CircleNoticeStore;
import com.zebra.android.data.user.DynamicNoticeStore;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.data.user.VerifyNoticeStore;

import hk.taldazo.common.log.LogUtil;

import session.Session;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the messages that ZebraCoreService receives on to the app. A message can come both over
 * the IM connection and through push, so each message id counts once. Each message is stored
 * where the app shows it (a chat message in its conversation, unread unless that conversation is
 * on screen; a movement notice with the notifications; a circle notice, a circle's news or a
 * friend request with its kind of notice), handed to the registered chat screens, and announced
 * with a ConversationEvent naming its conversation (the circle, else the sender).
 */
public class XmppMessageHandler {

	private static final String TAG = "XmppMessageHandler";

	/** How many message ids are remembered for telling repeats apart. */
	private static final int SEEN_LIMIT = 200;

	private static final String ACTION_DELETE_CIRCLE = "deletecircledata";
	private static final String ACTION_REMOVE_FROM_CIRCLE = "removecircledata";

	/** The chat screens that want new messages (ChatActivity). */
	private static final List<DescAdapter> LISTENERS = new CopyOnWriteArrayList<DescAdapter>();

	private final Context context;
	private final Session session;
	private final Map<String, Boolean> storedIds = new LinkedHashMap<String, Boolean>(16, 0.75f, false) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
			return size() > SEEN_LIMIT;
		}
	};
	private final Map<String, Boolean> seenIds = new LinkedHashMap<String, Boolean>(16, 0.75f, false) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
			return size() > SEEN_LIMIT;
		}
	};

	public XmppMessageHandler(Context context, Session session) {
		this.context = context.getApplicationContext();
		this.session = session;
	}

	public static void register(DescAdapter listener) {
		if (listener != null && !LISTENERS.contains(listener)) {
			LISTENERS.add(listener);
		}
	}

	public static void unregister(DescAdapter listener) {
		LISTENERS.remove(listener);
	}

	public void handleMessage(IXMPPMessage message, ReceiveType receiveType) {
		if (message == null) {
			return;
		}
		LogUtil.verbose(TAG, "handleMessage#type=" + receiveType + ";message=" + message);
		String id = message.getId();
		if (!TextUtils.isEmpty(id)) {
			synchronized (storedIds) {
				if (storedIds.put(id, Boolean.TRUE) != null) {
					return;
				}
			}
		}
		XMPPMessageWapper wapper = new XMPPMessageWapper(message);
		try {
			store(wapper);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (DescAdapter listener : LISTENERS) {
			listener.onNewMessage(wapper);
		}
		String conversation = getConversationId(message);
		if (conversation != null) {
			EventPoster.getInstance().postConversation(conversation);
		}
	}

	public void handleMessages(List<IXMPPMessage> messages, ReceiveType receiveType) {
		if (messages == null) {
			return;
		}
		for (IXMPPMessage message : messages) {
			handleMessage(message, receiveType);
		}
	}

	/**
	 * Handles the system notices about circles: a deleted circle, or the user removed from one,
	 * is announced with a MemberEvent for the circle. Returns whether the notice was one of these;
	 * any other system message is left to the caller.
	 */
	public boolean handleSystemMessage(IXMPPMessage message, ReceiveType receiveType) {
		if (message == null || message.getKind() != MessageKind.SYSTEM) {
			return false;
		}
		String action = message.getAction();
		if ((ACTION_DELETE_CIRCLE.equals(action) || ACTION_REMOVE_FROM_CIRCLE.equals(action))
				&& message.getCircleId() != null) {
			if (!markSeen(message)) {
				return true;
			}
			EventPoster.getInstance().postGroupId(message.getCircleId());
			return true;
		}
		return false;
	}

	/**
	 * Whether the message should notify the user: not when it was seen before or was sent by the
	 * signed-in user.
	 */
	public boolean processMessage(IXMPPMessage message, ReceiveType receiveType) {
		if (message == null || !markSeen(message)) {
			return false;
		}
		String me = SessionManager2.getUserId(session);
		return me == null || !me.equals(message.getFromId());
	}

	/**
	 * Records the message's id. False when the id was recorded before; messages without an id
	 * always count as new.
	 */
	private boolean markSeen(IXMPPMessage message) {
		String id = message.getId();
		if (id == null || id.length() == 0) {
			return true;
		}
		synchronized (seenIds) {
			return seenIds.put(id, Boolean.TRUE) == null;
		}
	}

	/** Whether a registered chat screen shows the conversation. */
	private static boolean isOnScreen(String chatId) {
		if (chatId == null) {
			return false;
		}
		for (DescAdapter listener : LISTENERS) {
			if (chatId.equals(listener.getChatUserId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the message where the app shows it. System messages are not kept; the circle
	 * notices about deleted circles are handled by handleSystemMessage.
	 */
	private void store(XMPPMessageWapper wapper) {
		IXMPPMessage message = wapper.getXmppMessage();
		String me = SessionManager2.getUserId(session);
		if (me == null || message.getKind() == MessageKind.SYSTEM) {
			return;
		}
		String body = message.getBody() == null ? "" : message.getBody();
		String chatType = message.getField("chatType");
		if (chatType != null && TextUtils.isDigitsOnly(chatType) && message.getFromId() != null) {
			ChatStateDao.saveChatType(context, me, message.getFromId(), Integer.parseInt(chatType));
		}
		if (XMPPMessageWapper.TYPE_ACTIVITY.equals(message.getMessageType())) {
			long time = message.getCreateTime() != null ? message.getCreateTime().getTime()
					: System.currentTimeMillis();
			MessageStore.saveNotification(context, me, message.getFromId(), message.getSenderName(),
					message.getReceiver(), body, message.getMessageType(), time);
			UnreadCountStore.saveActivityNotice(context, me, wapper, 1);
		} else if (message.getKind() == MessageKind.VERIFY && body.startsWith("#Circle")) {
			CircleNoticeStore.save(context, me, wapper);
		} else if (message.getKind() == MessageKind.VERIFY && body.startsWith("#Request#")) {
			VerifyNoticeStore.save(context, me, wapper);
		} else if (XMPPMessageWapper.TYPE_DYNAMIC.equals(message.getMessageType())) {
			DynamicNoticeStore.save(context, me, wapper);
		} else if (message.getCircleId() != null) {
			String circleId = message.getCircleId();
			CircleInfo circle = CircleDataHelper.getCircleInfo(context, me, circleId);
			String groupName = circle != null && !TextUtils.isEmpty(circle.getName()) ? circle.getName()
					: !TextUtils.isEmpty(message.getReceiverName()) ? message.getReceiverName() : circleId;
			wapper.setReadFlag(isOnScreen(circleId));
			UnreadCountStore.saveGroupMessage(context, session, me, null, wapper, circleId, groupName);
		} else if (message.getFromId() != null) {
			boolean onScreen = isOnScreen(message.getFromId());
			wapper.setReadFlag(onScreen);
			UnreadCountStore.saveChatMessage(context, session, me, null, wapper, onScreen ? 0 : 1,
					message.getSenderName());
		}
	}

	private static String getConversationId(IXMPPMessage message) {
		return message.getCircleId() != null ? message.getCircleId() : message.getFromId();
	}
}
