package com.zebra.android.xmpp;

import android.content.Context;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.IXMPPMessage.MessageKind;
import cc.velroro.im.xmpp.ReceiveType;

import app.account.EventPoster;
import app.account.SessionManager2;

import hk.taldazo.common.log.LogUtil;

import session.Session;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the messages that ZebraCoreService receives on to the app. A message can come both over
 * the IM connection and through push, so each message id counts once. Every message is announced
 * with a ConversationEvent naming its conversation (the circle, else the sender); the screens that
 * show it reload from there.
 */
public class XmppMessageHandler {

	private static final String TAG = "XmppMessageHandler";

	/** How many message ids are remembered for telling repeats apart. */
	private static final int SEEN_LIMIT = 200;

	private static final String ACTION_DELETE_CIRCLE = "deletecircledata";
	private static final String ACTION_REMOVE_FROM_CIRCLE = "removecircledata";

	private final Session session;
	private final Map<String, Boolean> seenIds = new LinkedHashMap<String, Boolean>(16, 0.75f, false) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
			return size() > SEEN_LIMIT;
		}
	};

	public XmppMessageHandler(Context context, Session session) {
		this.session = session;
	}

	public void handleMessage(IXMPPMessage message, ReceiveType receiveType) {
		if (message == null) {
			return;
		}
		LogUtil.verbose(TAG, "handleMessage#type=" + receiveType + ";message=" + message);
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

	private static String getConversationId(IXMPPMessage message) {
		return message.getCircleId() != null ? message.getCircleId() : message.getFromId();
	}
}
