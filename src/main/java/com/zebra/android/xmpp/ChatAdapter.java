package com.zebra.android.xmpp;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.velroro.im.xmpp.IXMPPMessage;

import com.zebra.android.R;
import com.zebra.android.bo.CircleMember;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.util.ImageLoaderHelper;

import app.account.SessionManager2;

import session.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The rows of a conversation (ChatActivity): the received messages on the left, the user's on the
 * right with their sending state (a failed one offers to send it again), notices in the middle,
 * and the time above a message that comes five minutes or more after the one before. In
 * selection mode each row has a check box, for forwarding. A voice message plays when tapped.
 */
class ChatAdapter extends BaseAdapter {

	/** What the user does with a message. */
	interface MessageListener {
		void onResend(XMPPMessageWapper wapper);

		void onLongClick(XMPPMessageWapper wapper);

		void onSelectionChanged(List<XMPPMessageWapper> list);
	}

	private static final long TIME_GAP_MS = 5 * 60 * 1000;

	private final ChatActivity activity;
	private final Session account;
	private final Executor executor;
	private final List<XMPPMessageWapper> messages;
	private final MessageListener listener;
	private final List<XMPPMessageWapper> selected = new ArrayList<XMPPMessageWapper>();

	private String userId;
	private int contactId;
	private String contactName;
	private boolean group;
	private boolean selectionMode;
	private EditText inputView;
	private MediaPlayer voicePlayer;
	private XMPPMessageWapper playing;

	ChatAdapter(ChatActivity activity, Session account, Executor executor, List<XMPPMessageWapper> messages,
			String userId, int contactId, String contactName, boolean group, MessageListener listener) {
		this.activity = activity;
		this.account = account;
		this.executor = executor;
		this.messages = messages;
		this.listener = listener;
		updateTarget(userId, contactId, contactName, group);
	}

	/** The contact's or group's id of the conversation. */
	String getUserId() {
		return userId;
	}

	void updateTarget(String userId, int contactId, String contactName, boolean group) {
		this.userId = userId;
		this.contactId = contactId;
		this.contactName = contactName;
		this.group = group;
		selected.clear();
	}

	/** Readies a message for its row (the expressions of a text are found once); returns it. */
	XMPPMessageWapper prepareMessage(XMPPMessageWapper wapper) {
		wapper.isExpression();
		return wapper;
	}

	void refreshList() {
		selected.retainAll(messages);
		notifyDataSetChanged();
	}

	/** The edit box of the conversation: tapping a group member's picture mentions the member there. */
	void bindInputView(EditText inputView) {
		this.inputView = inputView;
	}

	List<XMPPMessageWapper> getSelectedMessages() {
		return new ArrayList<XMPPMessageWapper>(selected);
	}

	void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		selected.clear();
		notifyDataSetChanged();
	}

	MediaPlayer getVoicePlayer() {
		return voicePlayer;
	}

	void stopVoice() {
		if (voicePlayer != null) {
			try {
				voicePlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			voicePlayer.release();
			voicePlayer = null;
		}
		playing = null;
	}

	void release() {
		stopVoice();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public XMPPMessageWapper getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return messages.get(position).getMessageId();
	}

	private static final class Side {
		View root;
		ImageView avatar;
		TextView name;
		TextView text;
		ImageView image;
		TextView voice;
	}

	private static final class ViewHolder {
		TextView time;
		TextView notice;
		CheckBox check;
		Side left;
		Side right;
		ProgressBar sending;
		View fail;
	}

	private static Side side(View row, int root, int avatar, int name, int text, int image, int voice) {
		Side side = new Side();
		side.root = row.findViewById(root);
		side.avatar = (ImageView) row.findViewById(avatar);
		side.name = name != 0 ? (TextView) row.findViewById(name) : null;
		side.text = (TextView) row.findViewById(text);
		side.image = (ImageView) row.findViewById(image);
		side.voice = (TextView) row.findViewById(voice);
		return side;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = View.inflate(activity, R.layout.item_chat_message, null);
			holder = new ViewHolder();
			holder.time = (TextView) row.findViewById(R.id.tv_time);
			holder.notice = (TextView) row.findViewById(R.id.tv_notice);
			holder.check = (CheckBox) row.findViewById(R.id.cb_select);
			holder.left = side(row, R.id.ll_left, R.id.iv_left_avatar, R.id.tv_left_name, R.id.tv_left_text,
					R.id.iv_left_image, R.id.tv_left_voice);
			holder.right = side(row, R.id.ll_right, R.id.iv_right_avatar, 0, R.id.tv_right_text,
					R.id.iv_right_image, R.id.tv_right_voice);
			holder.sending = (ProgressBar) row.findViewById(R.id.pb_right_sending);
			holder.fail = row.findViewById(R.id.iv_right_fail);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final XMPPMessageWapper wapper = getItem(position);
		final IXMPPMessage message = wapper.getXmppMessage();

		Date time = wapper.getDisplayTime();
		Date before = position > 0 ? getItem(position - 1).getDisplayTime() : null;
		if (time != null && (before == null || time.getTime() - before.getTime() >= TIME_GAP_MS)) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateUtils.formatDateTime(activity, time.getTime(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		} else {
			holder.time.setVisibility(View.GONE);
		}

		holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
		holder.check.setChecked(selected.contains(wapper));
		row.setOnClickListener(selectionMode ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelection(wapper);
			}
		} : null);
		row.setClickable(selectionMode);

		String notice = noticeText(message);
		if (notice != null) {
			holder.notice.setVisibility(View.VISIBLE);
			holder.notice.setText(notice);
			holder.left.root.setVisibility(View.GONE);
			holder.right.root.setVisibility(View.GONE);
			return row;
		}
		holder.notice.setVisibility(View.GONE);

		boolean out = wapper.getOrientation() == IXMPPMessage.Direction.OUT;
		Side side = out ? holder.right : holder.left;
		holder.left.root.setVisibility(out ? View.GONE : View.VISIBLE);
		holder.right.root.setVisibility(out ? View.VISIBLE : View.GONE);
		bindContent(side, wapper);
		bindSender(side, wapper, out);

		if (out) {
			AudioFileHelper.SendStatus status = wapper.getSendStatus();
			holder.sending.setVisibility(status == AudioFileHelper.SendStatus.SENDING ? View.VISIBLE : View.GONE);
			if (message.getFileType() == IXMPPMessage.FileType.PHOTO && status == AudioFileHelper.SendStatus.SENDING) {
				wapper.setProgressBar(holder.sending);
			} else if (wapper.getProgressBar() == holder.sending) {
				wapper.setProgressBar(null);
			}
			holder.fail.setVisibility(status == AudioFileHelper.SendStatus.FAILED ? View.VISIBLE : View.GONE);
			holder.fail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onResend(wapper);
				}
			});
		}
		return row;
	}

	private void toggleSelection(XMPPMessageWapper wapper) {
		if (!selected.remove(wapper)) {
			selected.add(wapper);
		}
		notifyDataSetChanged();
		listener.onSelectionChanged(getSelectedMessages());
	}

	/** The text of a message shown as a notice in the middle, or null for an ordinary message. */
	private String noticeText(IXMPPMessage message) {
		String body = message.getBody() == null ? "" : message.getBody();
		if (body.startsWith("#NotifyCircle#del")) {
			return activity.getString(R.string.chat_notice_circle_deleted);
		} else if (body.startsWith("#NotifyCircle#beRemove")) {
			return activity.getString(R.string.chat_notice_circle_removed);
		} else if (body.startsWith(AudioFileHelper.NOTIFY_CIRCLE_ADD)) {
			AudioFileHelper.NotifyInfo info = AudioFileHelper.getNotifyInfo(activity, account, null,
					message.getCircleId(), body);
			String names = info != null && info.members != null ? TextUtils.join(", ", info.members.values()) : "";
			return activity.getString(R.string.chat_notice_circle_added, names);
		} else if (body.startsWith("#Accept#")) {
			return activity.getString(R.string.chat_notice_accepted);
		} else if (body.startsWith("#Deny#")) {
			return activity.getString(R.string.chat_notice_denied);
		} else if (body.startsWith("#Request#")) {
			return activity.getString(R.string.chat_notice_request, body.substring("#Request#".length()));
		} else if (message.getKind() == IXMPPMessage.MessageKind.SYSTEM) {
			return body;
		}
		return null;
	}

	private void bindContent(Side side, final XMPPMessageWapper wapper) {
		final IXMPPMessage message = wapper.getXmppMessage();
		side.text.setVisibility(View.GONE);
		side.image.setVisibility(View.GONE);
		side.voice.setVisibility(View.GONE);
		View content;
		if (message.getFileType() == IXMPPMessage.FileType.PHOTO || message.getFileType() == IXMPPMessage.FileType.VIDEO) {
			side.image.setVisibility(View.VISIBLE);
			String local = wapper.getMediaPath();
			String uri = local != null && new File(local).isFile() ? "file://" + local : message.getFilePath();
			ImageLoaderHelper.displayImage(activity, side.image, uri, null);
			content = side.image;
		} else if (message.getFileType() == IXMPPMessage.FileType.VOICE) {
			side.voice.setVisibility(View.VISIBLE);
			side.voice.setText(activity.getString(R.string.chat_voice_length, message.getDuration()));
			side.voice.setSelected(wapper == playing);
			side.voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleVoice(wapper);
				}
			});
			content = side.voice;
		} else {
			side.text.setVisibility(View.VISIBLE);
			side.text.setText(textOf(wapper));
			content = side.text;
		}
		content.setOnLongClickListener(selectionMode ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onLongClick(wapper);
				return true;
			}
		});
	}

	private CharSequence textOf(XMPPMessageWapper wapper) {
		IXMPPMessage message = wapper.getXmppMessage();
		String type = message.getMessageType();
		if (XMPPMessageWapper.TYPE_LOCATION.equals(type)) {
			String address = message.getTitle();
			if (TextUtils.isEmpty(address)) {
				try {
					address = new JSONObject(message.getBody()).optString("address");
				} catch (JSONException e) {
					address = message.getBody();
				}
			}
			return activity.getString(R.string.chat_location, address);
		} else if (XMPPMessageWapper.TYPE_ACTIVITY_SHARE.equals(type)
				|| XMPPMessageWapper.TYPE_ARTICLE_SHARE.equals(type)) {
			return activity.getString(R.string.chat_share, message.getTitle());
		}
		String body = message.getBody() == null ? "" : message.getBody();
		return wapper.isExpression() ? ExpressionResources.toSpannable(activity, body) : body;
	}

	private void bindSender(Side side, XMPPMessageWapper wapper, boolean out) {
		final IXMPPMessage message = wapper.getXmppMessage();
		String iconUrl;
		if (out) {
			User me = SessionManager2.getUser(account);
			iconUrl = me != null ? me.getUserIconUrlSmall() : null;
		} else {
			iconUrl = message.getSenderIconUrl();
			UserInfo info = activity.getContactInfo();
			if (TextUtils.isEmpty(iconUrl) && !group && info != null) {
				iconUrl = info.getUserIconUrlSmall();
			}
		}
		ImageLoaderHelper.displayAvatar(activity, side.avatar, iconUrl);
		if (side.name != null) {
			if (group) {
				final String name = memberName(message);
				side.name.setVisibility(View.VISIBLE);
				side.name.setText(name);
				side.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (inputView != null && !TextUtils.isEmpty(name)) {
							inputView.append("@" + name + " ");
						}
					}
				});
			} else {
				side.name.setVisibility(View.GONE);
				side.avatar.setOnClickListener(null);
			}
		}
	}

	private String memberName(IXMPPMessage message) {
		Map<String, CircleMember> members = activity.getCircleMembers();
		if (members != null && message.getFromId() != null) {
			CircleMember member = members.get(message.getFromId());
			if (member != null && !TextUtils.isEmpty(member.getName())) {
				return member.getName();
			}
		}
		return message.getSenderName();
	}

	/** Plays the voice message, or stops it when it is playing. */
	private void toggleVoice(XMPPMessageWapper wapper) {
		boolean wasPlaying = wapper == playing;
		stopVoice();
		if (wasPlaying) {
			notifyDataSetChanged();
			return;
		}
		String local = wapper.getMediaPath();
		String source = local != null && new File(local).isFile() ? local : wapper.getXmppMessage().getFilePath();
		if (TextUtils.isEmpty(source)) {
			return;
		}
		try {
			MediaPlayer player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(source);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
					notifyDataSetChanged();
				}
			});
			player.prepare();
			player.start();
			voicePlayer = player;
			playing = wapper;
			wapper.setAudioPlayed(true);
		} catch (Exception e) {
			e.printStackTrace();
			stopVoice();
		}
		notifyDataSetChanged();
	}
}
