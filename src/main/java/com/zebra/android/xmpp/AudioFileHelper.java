package com.zebra.android.xmpp;

/**
 * The local states of a chat message's delivery and of its media file (voice, photo, video), kept
 * in XMPPMessageWapper. Each state is stored as its value (SendStatus) or its name
 * (FileDownloadOrUploadStatus).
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
		SENDED(2);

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
		NONE
	}
}
