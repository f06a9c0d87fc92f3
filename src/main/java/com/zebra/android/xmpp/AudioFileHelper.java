package com.zebra.android.xmpp;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import session.Session;

/**
 * The local states of a chat message's delivery and of its media file (voice, photo, video), kept
 * in XMPPMessageWapper. Each state is stored as its value (SendStatus) or its name
 * (FileDownloadOrUploadStatus). Also where voice messages are kept, and what a group notice tells.
 */
public final class AudioFileHelper {

	private AudioFileHelper() {
	}

	/**
	 * Delivery of an outgoing message. Unknown values read as NONE.
	 */
	public enum SendStatus {
		NONE(0),
		SENDING(1),
		SENDED(2),
		/** The server did not take it; it can be sent again. */
		FAILED(3);

		private final int value;

		SendStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static SendStatus fromInt(int value) {
			for (SendStatus status : values()) {
				if (status.value == value) {
					return status;
				}
			}
			return NONE;
		}
	}

	/**
	 * Transfer of a message's media file; NONE while no transfer has started.
	 */
	public enum FileDownloadOrUploadStatus {
		NONE,
		UPLOADING,
		DOWNLOADING,
		FINISHED,
		FAILED
	}

	/** The prefix of a group notice that members were added: "#NotifyCircle#Add" and a JSON object of id to name. */
	public static final String NOTIFY_CIRCLE_ADD = "#NotifyCircle#Add";

	/** What a group notice tells: its action and the members it names, by id (name as value). */
	public static class NotifyInfo {
		public String circleId;
		public String action;
		public Map<String, String> members;
	}

	/**
	 * Reads a group notice ("#NotifyCircle#" then the action, then a JSON object of the members'
	 * ids and names). Returns null for any other text; members stays null when none are named.
	 */
	public static NotifyInfo getNotifyInfo(Context context, Session session, String userId, String circleId, String body) {
		if (body == null || !body.startsWith("#NotifyCircle#")) {
			return null;
		}
		NotifyInfo info = new NotifyInfo();
		info.circleId = circleId;
		String rest = body.substring("#NotifyCircle#".length());
		int json = rest.indexOf('{');
		info.action = json >= 0 ? rest.substring(0, json) : rest;
		if (json >= 0) {
			try {
				JSONObject object = new JSONObject(rest.substring(json));
				info.members = new LinkedHashMap<String, String>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String id = keys.next();
					info.members.put(id, object.optString(id));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	private static File audioDir(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "audio");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/**
	 * A new file path for a recorded voice message (AMR), or null when no folder can be made.
	 */
	public static String createAudioPath(Context context) {
		File dir = audioDir(context);
		return dir == null ? null : new File(dir, "VOICE_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
	}

	/**
	 * A new file path for a voice message that is being downloaded, or null.
	 */
	public static String getAudioPath(Context context) {
		File dir = audioDir(context);
		return dir == null ? null : new File(dir, "RECV_" + System.nanoTime() + ".amr").getAbsolutePath();
	}
}
