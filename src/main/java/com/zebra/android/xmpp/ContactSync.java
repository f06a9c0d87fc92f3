package com.zebra.android.xmpp;

import android.content.Context;

import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.util.ApiConfig;

import app.account.SessionManager2;
import app.http.OkHttpUtils;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.SendResult;

import executor.BackgroundExecutor;

import hk.taldazo.common.tool.EncryptTool;

import session.Session;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends chat messages through the IM server's send action, outside the IM connection, and brings
 * the stored contacts in step with the server.
 */
public final class ContactSync {

	private static final String SEND_PATH = "notification.do?action=send";

	private ContactSync() {
	}

	/**
	 * Posts the message to the IM server, blocking: call it off the main thread. The fields go as
	 * one JSON object in a "param" part, transformed by EncryptTool; the text goes as "message".
	 * Returns the server's reply (code 200 is sent), or null when it sent no body.
	 */
	public static SendResult sendMessage(Context context, XMPPMessageWapper messageWapper) throws Exception {
		IXMPPMessage mes = messageWapper.getXmppMessage();
		JSONObject json = new JSONObject();
		json.put("receiver", mes.getReceiver());
		json.put("sender", mes.getFromId());
		json.put("receiverName", mes.getReceiverName());
		json.put("senderName", mes.getSenderName());
		json.put("isVip", mes.isVip() ? 1 : 0);
		if (mes.getSenderIconUrl() != null) {
			json.put("senderIconUrl", mes.getSenderIconUrl());
		}
		json.put("title", mes.getTitle());
		json.put("fileType", String.valueOf(mes.getFileType().getValue()));
		json.put("type", String.valueOf(mes.getKind().getValue()));
		if (mes.getCircleId() != null) {
			json.put("groupId", mes.getCircleId());
		}
		if (mes.getMessageType() != null) {
			json.put("messageType", mes.getMessageType());
		}
		json.put("message", mes.getBody());

		byte[] data = json.toString().getBytes("UTF-8");
		EncryptTool.encrypt(data);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("param", data);

		Map<String, String> headers = new HashMap<String, String>();
		String sessionId = SessionManager2.getSessionId(context);
		headers.put("authtoken", sessionId == null ? "" : sessionId);

		String reply = OkHttpUtils.postMultipart(ApiConfig.getImServerUrl() + SEND_PATH, headers, params, null);
		return reply == null ? null : new SendResult(new JSONObject(reply));
	}

	/**
	 * Reloads the signed-in user's contacts from the server in the background.
	 */
	public static void refreshContacts(Context context, Session session) {
		refreshContacts(context, session, null);
	}

	/**
	 * Reloads the signed-in user's contacts in the background. The server sends the whole friend
	 * list, so the contacts given (null for all) are refreshed with the rest.
	 */
	public static void refreshContacts(Context context, final Session session, List contacts) {
		final Context appContext = context.getApplicationContext();
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ContactDataHelper.sync(appContext, session);
			}
		});
	}
}
