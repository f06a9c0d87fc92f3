package com.zebra.android.xmpp;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.MessageRequestUtils;
import cc.velroro.im.xmpp.ReceiveType;
import cc.velroro.im.xmpp.SendResult;

import com.zebra.android.bo.User;
import com.zebra.android.data.user.ChatMessageStore;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.util.ApiConfig;

import app.account.SessionManager2;

import hk.taldazo.common.log.LogUtil;

import session.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The conversation that ChatActivity shows: loads its stored messages, marks the received ones
 * read (on the device and with the IM server's read action), and sends the user's messages
 * (text, expressions, pictures, voice, locations, forwards and friend-request answers) through the
 * IM server's send action. A sent message shows at once as sending; its result comes back to the
 * screen through the chat handler (MSG_REFRESH, and MSG_SEND_RESULT for a failure or an answer to
 * a friend request). Every message is stored with its conversation.
 */
class ChatSession {

	private static final String TAG = "ChatSession";

	/** How many stored messages a conversation shows when it opens. */
	static final int HISTORY_SIZE = 50;

	private final ChatActivity activity;
	private final Session account;
	private final User user;
	private final Executor executor;
	private final List<XMPPMessageWapper> messages;
	private final Handler handler;

	private ChatAdapter adapter;
	private ListView listView;
	private String targetId;
	private String targetName;
	private int contactId;
	private boolean group;
	private String sessionId = UUID.randomUUID().toString();

	ChatSession(ChatActivity activity, Session account, User user, Executor executor,
			List<XMPPMessageWapper> messages, Handler handler) {
		this.activity = activity;
		this.account = account;
		this.user = user;
		this.executor = executor;
		this.messages = messages;
		this.handler = handler;
	}

	void bindListView(ListView listView) {
		this.listView = listView;
	}

	/** An id of this sitting of the conversation, kept with verification messages. */
	String getSessionId() {
		return sessionId;
	}

	void setTarget(String targetId, String targetName, boolean group) {
		this.targetId = targetId;
		this.targetName = targetName;
		this.group = group;
	}

	void saveState(Bundle outState) {
		outState.putString("session_target", targetId);
		outState.putString("session_name", targetName);
		outState.putBoolean("session_group", group);
		outState.putInt("session_contact", contactId);
		outState.putString("session_id", sessionId);
	}

	void restoreState(Bundle savedState) {
		targetId = savedState.getString("session_target");
		targetName = savedState.getString("session_name");
		group = savedState.getBoolean("session_group");
		contactId = savedState.getInt("session_contact");
		if (savedState.getString("session_id") != null) {
			sessionId = savedState.getString("session_id");
		}
	}

	/**
	 * Shows the conversation with the adapter: loads its stored messages when load is set (a fresh
	 * start, not a restored list), marks them read, then forwards the given messages and sends the
	 * fast reply, if any.
	 */
	void attach(ChatAdapter adapter, String targetId, int contactId, String targetName, boolean group,
			int unreadCount, boolean load, final List<XMPPMessageWapper> forwardList, final String fastReplyContent) {
		this.adapter = adapter;
		this.contactId = contactId;
		setTarget(targetId, targetName, group);
		final String chatId = targetId;
		final boolean isGroup = group;
		final boolean loadHistory = load;
		final String me = user.getUserId();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (loadHistory) {
					final List<XMPPMessageWapper> history = ChatMessageStore.load(activity, me, chatId, isGroup, HISTORY_SIZE);
					handler.post(new Runnable() {
						@Override
						public void run() {
							showHistory(chatId, history);
						}
					});
				}
				markRead(me, chatId, isGroup);
			}
		});
		if (forwardList != null && !forwardList.isEmpty()) {
			forwardMessages(forwardList);
		}
		if (!TextUtils.isEmpty(fastReplyContent)) {
			sendText(fastReplyContent, fastReplyContent, 0);
		}
	}

	private void showHistory(String chatId, List<XMPPMessageWapper> history) {
		if (!TextUtils.equals(chatId, targetId) || adapter == null) {
			return;
		}
		List<XMPPMessageWapper> fresh = new ArrayList<XMPPMessageWapper>();
		for (XMPPMessageWapper message : history) {
			if (!messages.contains(message)) {
				fresh.add(adapter.prepareMessage(message));
			}
		}
		messages.addAll(0, fresh);
		adapter.notifyDataSetChanged();
		if (listView != null && !messages.isEmpty()) {
			listView.setSelection(messages.size() - 1);
		}
	}

	/**
	 * Marks the conversation's received messages read on the device, and with the server for
	 * those it knows by id. Blocking.
	 */
	private void markRead(String me, String chatId, boolean isGroup) {
		try {
			List<XMPPMessageWapper> unread = ChatMessageStore.loadUnread(activity, me, chatId, isGroup);
			List<IXMPPMessage> known = new ArrayList<IXMPPMessage>();
			for (XMPPMessageWapper message : unread) {
				if (!TextUtils.isEmpty(message.getXmppMessage().getId())) {
					known.add(message.getXmppMessage());
				}
			}
			ChatMessageStore.markRead(activity, me, chatId, isGroup);
			if (isGroup) {
				UnreadCountStore.clearGroupUnread(activity, me, chatId);
			} else {
				UnreadCountStore.clearContactUnread(activity, me, chatId);
			}
			if (!known.isEmpty()) {
				MessageRequestUtils.updateMessageStatusList(activity, ApiConfig.getImServerUrl(), headers(),
						known, ReceiveType.IM);
			}
		} catch (Exception e) {
			LogUtil.verbose(TAG, "markRead#error=" + e);
		}
	}

	private Map<String, String> headers() {
		Map<String, String> headers = new HashMap<String, String>();
		String token = SessionManager2.getSessionIdOf(account);
		headers.put("authtoken", token == null ? "" : token);
		return headers;
	}

	/** A new outgoing message of this conversation, from the signed-in user. */
	private XMPPMessageWapper newMessage(IXMPPMessage.FileType fileType, String messageType) {
		Date now = new Date();
		XMPPMessageWapper wapper = new XMPPMessageWapper(IXMPPMessage.Direction.OUT, now);
		IXMPPMessage message = wapper.getXmppMessage();
		message.setCreateTime(now);
		message.setFromId(user.getUserId());
		message.setSenderName(user.getUserName());
		message.setSenderIconUrl(user.getUserIconUrlSmall());
		message.setVip(user.isVip());
		message.setReceiver(targetId);
		message.setReceiverName(targetName);
		if (group) {
			message.setKind(IXMPPMessage.MessageKind.GROUPSEND);
			message.setCircleId(targetId);
		} else {
			message.setKind(IXMPPMessage.MessageKind.NORMAL);
		}
		message.setFileType(fileType);
		message.setMessageType(messageType);
		wapper.setSessionId(sessionId);
		return wapper;
	}

	/**
	 * Sends a text; fastReplyContent names the fast reply it came from, if any.
	 */
	void sendText(String text, String fastReplyContent, int zapSecond) {
		XMPPMessageWapper wapper = newMessage(IXMPPMessage.FileType.MESSAGE,
				ExpressionResources.hasExpressions(text) ? XMPPMessageWapper.TYPE_EXPRESSION : XMPPMessageWapper.TYPE_TEXT);
		wapper.getXmppMessage().setBody(text);
		wapper.getXmppMessage().setZapSecond(zapSecond);
		send(wapper, true, false);
	}

	/** Sends one of the large expressions as a message of its own. */
	void sendExpression(String code) {
		XMPPMessageWapper wapper = newMessage(IXMPPMessage.FileType.MESSAGE, XMPPMessageWapper.TYPE_EXPRESSION);
		wapper.getXmppMessage().setBody(code);
		send(wapper, true, false);
	}

	/**
	 * Sends a place: its description ("name(address)") is the title, and the body a JSON object
	 * of the address and the coordinates.
	 */
	void sendLocation(String description, String longitude, String latitude, int zapSecond) {
		XMPPMessageWapper wapper = newMessage(IXMPPMessage.FileType.MESSAGE, XMPPMessageWapper.TYPE_LOCATION);
		JSONObject json = new JSONObject();
		try {
			json.put("address", description);
			json.put("longitude", longitude);
			json.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		wapper.getXmppMessage().setTitle(description);
		wapper.getXmppMessage().setBody(json.toString());
		wapper.getXmppMessage().setZapSecond(zapSecond);
		send(wapper, true, false);
	}

	/** Sends each picture as a message; original is kept with the message. */
	void sendPictures(List<String> paths, boolean original, int zapSecond) {
		for (String path : paths) {
			XMPPMessageWapper wapper = newMessage(IXMPPMessage.FileType.PHOTO, null);
			IXMPPMessage message = wapper.getXmppMessage();
			message.setFilePath(path);
			message.setZapSecond(zapSecond);
			if (original) {
				message.setOriginalFile(path);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth > 0 && options.outHeight > 0) {
				message.putField("photoSize", options.outWidth + "," + options.outHeight);
				wapper.setPhotoWidth(options.outWidth);
				wapper.setPhotoHeight(options.outHeight);
			}
			wapper.setMediaPath(path);
			wapper.setFileSize(new File(path).length());
			send(wapper, true, false);
		}
	}

	/** Sends a recorded voice message of that many seconds. */
	void sendVoice(String path, int seconds, int zapSecond) {
		XMPPMessageWapper wapper = newMessage(IXMPPMessage.FileType.VOICE, null);
		wapper.getXmppMessage().setFilePath(path);
		wapper.getXmppMessage().setDuration(seconds);
		wapper.getXmppMessage().setZapSecond(zapSecond);
		wapper.setMediaPath(path);
		wapper.setAudioPlayed(true);
		send(wapper, true, false);
	}

	/**
	 * Sends copies of the messages to this conversation; a file travels by its server address.
	 */
	void forwardMessages(List<XMPPMessageWapper> list) {
		for (XMPPMessageWapper source : list) {
			IXMPPMessage from = source.getXmppMessage();
			XMPPMessageWapper wapper = newMessage(from.getFileType(), from.getMessageType());
			IXMPPMessage message = wapper.getXmppMessage();
			message.setBody(from.getBody());
			message.setTitle(from.getTitle());
			message.setDuration(from.getDuration());
			message.setFilePath(from.getFilePath());
			message.setOriginalFile(from.getOriginalFile());
			if (from.getPhotoSize() != null) {
				message.putField("photoSize", from.getPhotoSize());
			}
			wapper.setPhotoWidth(source.getPhotoWidth());
			wapper.setPhotoHeight(source.getPhotoHeight());
			wapper.setMediaPath(source.getMediaPath());
			send(wapper, true, false);
		}
	}

	/** Sends a message again that failed. */
	void resend(XMPPMessageWapper wapper) {
		send(wapper, false, false);
	}

	/**
	 * Sends a text without showing it first; a verification (a friend request or its answer, such
	 * as "#Accept#") goes as such. The result comes back as MSG_SEND_RESULT, and the screen shows
	 * the message then.
	 */
	void sendMessage(String fastReplyContent, String content, boolean verification) {
		XMPPMessageWapper wapper = newMessage(IXMPPMessage.FileType.MESSAGE, XMPPMessageWapper.TYPE_TEXT);
		if (verification) {
			wapper.getXmppMessage().setKind(IXMPPMessage.MessageKind.VERIFY);
			wapper.getXmppMessage().setCircleId(null);
		}
		wapper.getXmppMessage().setBody(content);
		send(wapper, false, true);
	}

	/**
	 * Stores the message as sending and sends it in the background; show puts it on screen first.
	 * The screen hears of the result with MSG_REFRESH, and with MSG_SEND_RESULT when report is set
	 * or the send failed.
	 */
	private void send(final XMPPMessageWapper wapper, boolean show, final boolean report) {
		wapper.setSendStatus(AudioFileHelper.SendStatus.SENDING);
		if (show) {
			activity.addMessage(wapper, true);
		}
		final String me = user.getUserId();
		final String chatId = targetId;
		final String chatName = targetName;
		final boolean isGroup = group;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// an answer to a friend request is kept only once it went out
				boolean verification = wapper.getXmppMessage().getKind() == IXMPPMessage.MessageKind.VERIFY;
				if (!verification) {
					save(me, chatId, chatName, isGroup, wapper);
				}
				boolean sent = upload(wapper);
				wapper.setSendStatus(sent ? AudioFileHelper.SendStatus.SENDED : AudioFileHelper.SendStatus.FAILED);
				if (!verification || sent) {
					save(me, chatId, chatName, isGroup, wapper);
				}
				handler.sendEmptyMessage(ChatActivity.ChatHandler.MSG_REFRESH);
				if (report || !sent) {
					Message result = handler.obtainMessage(ChatActivity.ChatHandler.MSG_SEND_RESULT);
					result.obj = wapper;
					result.sendToTarget();
				}
			}
		});
	}

	private void save(String me, String chatId, String chatName, boolean isGroup, XMPPMessageWapper wapper) {
		try {
			wapper.setReadFlag(true);
			if (isGroup) {
				UnreadCountStore.saveGroupMessage(activity, account, me, sessionId, wapper, chatId, chatName);
			} else {
				UnreadCountStore.saveChatMessage(activity, account, me, sessionId, wapper, 0, chatName);
			}
		} catch (Exception e) {
			LogUtil.verbose(TAG, "save#error=" + e);
		}
	}

	/**
	 * Posts the message to the IM server's send action: a local file goes with it as a part (its
	 * progress reaches the screen), a file the server has already goes by its address. Blocking;
	 * returns whether the server took it.
	 */
	private boolean upload(XMPPMessageWapper wapper) {
		IXMPPMessage message = wapper.getXmppMessage();
		String url = ApiConfig.getImServerUrl();
		try {
			SendResult result;
			String path = message.getFilePath();
			if (path != null && !new File(path).isFile()) {
				result = MessageRequestUtils.transferMessage(activity, url, headers(), true, message);
			} else {
				if (path != null) {
					wapper.setFileTransferStatus(AudioFileHelper.FileDownloadOrUploadStatus.UPLOADING);
				}
				result = MessageRequestUtils.uploadFileWithProgress(activity, url, headers(), true, message,
						activity, wapper);
			}
			boolean sent = result != null && result.getCode() == 200;
			if (path != null) {
				wapper.setFileTransferStatus(sent ? AudioFileHelper.FileDownloadOrUploadStatus.FINISHED
						: AudioFileHelper.FileDownloadOrUploadStatus.FAILED);
			}
			return sent;
		} catch (Exception e) {
			LogUtil.verbose(TAG, "upload#error=" + e);
			wapper.setFileTransferStatus(AudioFileHelper.FileDownloadOrUploadStatus.FAILED);
			return false;
		}
	}
}
