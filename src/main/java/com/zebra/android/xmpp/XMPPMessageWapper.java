/*
 * Wraps one IXMPPMessage with the local state the app tracks around it: the local id, direction,
 * read time, media path, send and file-transfer status and progress, photo size, encryption,
 * session, zap delay and extra strings. To parcel itself, the wrapper writes its own fields around
 * the wrapped message's own parcel data, and the Parcel constructor reads them back in the same
 * order. Structured bodies (dynamic posts, movements, articles) are parsed from the message's JSON
 * body on first request and cached. Equality follows the wrapped message's id, while ordering
 * follows its date and then the local message id.
 */
package com.zebra.android.xmpp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ProgressBar;

import cc.velroro.im.xmpp.EncryptType;
import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.IXMPPMessage.Direction;
import cc.velroro.im.xmpp.IXMPPMessage.FileType;

import com.zebra.android.bo.Article;
import com.zebra.android.bo.Movement;
import com.zebra.android.xmpp.AudioFileHelper.FileDownloadOrUploadStatus;
import com.zebra.android.xmpp.AudioFileHelper.SendStatus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the raw Comparable, so compareTo casts its argument and a non-wrapper throws
 * ClassCastException.
 */
public class XMPPMessageWapper implements Parcelable, Comparable{
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	
	public final static String TYPE_ARTICLE_SHARE = "articleShare";
	/**
	 * Local id used only to break ties between messages with the same date in compareByTimeAndId;
	 * it plays no part in equals.
	 */
	private long messageId;

	private IXMPPMessage xmppMessage;
	private Date readDateTime;
	private boolean audioPlayed;
	private String mediaPath;
	private SendStatus sendStatus = SendStatus.NONE;
	private Boolean hasExpression;
	/**
	 * Both statuses start at NONE rather than null, which writeToParcel relies on when it writes
	 * their value and name.
	 */
	private FileDownloadOrUploadStatus fileTransferStatus = FileDownloadOrUploadStatus.NONE;
	private long fileProgress;
	private long fileSize;
	private int photoWidth;
	private int photoHeight;
	private Direction orientation;
	private EncryptType encryptType;
	private String sessionId;
	private boolean readFlag;
	
	/**
	 * View reference held for progress updates; it is not parcelled.
	 */
	private ProgressBar progressBar;
	
	private int zapDelaySecond;
	private boolean zapped;
	
	/**
	 * Caller-owned object, not parcelled.
	 */
	private Object attachment;
	
	public final static String TYPE_INVITE = "invite";
	
	public final static String TYPE_TEXT = "text";
	public final static String TYPE_EXPRESSION = "expression";
	public final static String TYPE_LOCATION = "location";
	public final static String TYPE_DYNAMIC = "dynamic";
	public final static String TYPE_ACTIVITY = "activity";
	
	public final static String TYPE_BATTLE = "battle";
	public final static String TYPE_CHECK_CODE = "checkCode";
	public final static String TYPE_LEVEL = "level";
	public final static String TYPE_ACTIVITY_SHARE = "activityShare";
	
	private final static long SERIAL_VERSION_UID = -7774095673915284421L;
	
	@Override
	public int compareTo(Object another) {
		XMPPMessageWapper anotherMessage = (XMPPMessageWapper)another;
		return compareByTimeAndId(anotherMessage);
	}
	
	/**
	 * Used only by CREATOR to rebuild a wrapper from a parcel.
	 */
	private XMPPMessageWapper(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Builds a fresh message for the given direction and date; no photo size is parsed on this
	 * path.
	 */
	public XMPPMessageWapper(Direction orientation, Date datetime) {
		this.orientation = orientation;
		xmppMessage = new IXMPPMessage(orientation, datetime);
	}
	
	public XMPPMessageWapper(IXMPPMessage xmppMessage) {
		this.orientation = xmppMessage.getOrientation();
		this.xmppMessage = xmppMessage;
		
		// photo size is stored as "width,height"
		if (xmppMessage.getFileType() == FileType.PHOTO && xmppMessage.getPhotoSize() != null) {
			String[] values = xmppMessage.getPhotoSize().split(",");
			// Only an exact two-part numeric value is used, e.g. "640,480" gives width 640 and
			// height 480, while "640x480" splits into one part and leaves both at 0.
			if (values != null && values.length == 2 && TextUtils.isDigitsOnly(values[0]) && TextUtils.isDigitsOnly(values[1])) {
				this.photoWidth = Integer.parseInt(values[0]);
				this.photoHeight = Integer.parseInt(values[1]);
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must mirror writeToParcel field for field: id, direction name, the message date (0 for
	 * none), the wrapped message's own data, then the wrapper's remaining fields.
	 */
	protected void readFromParcel(Parcel in) {
		this.messageId = in.readLong();
		this.orientation = Direction.valueOf(in.readString());
		
		long dateTime = in.readLong();
		Date date = null;
		if (dateTime > 0) {
			date = new Date(dateTime);
		}
		// The message is constructed from direction and date first, then reads its remaining
		// fields from the same parcel position.
		this.xmppMessage = new IXMPPMessage(this.orientation, date);		
		this.xmppMessage.readFromParcel(in);
		
		// A written 0 comes back as a Date at the epoch, not as null.
		this.readDateTime = new Date(in.readLong());
		this.audioPlayed = in.readInt() == 1;
		this.mediaPath = in.readString();
		this.sendStatus = SendStatus.fromInt(in.readInt());
		// The expression flag has three states, "1", "0" or null for not yet computed, so the
		// cached result of isExpression survives parcelling.
		String hasExpressionString = in.readString();
		if (hasExpressionString == null) {
			this.hasExpression = null;
		} else {
			this.hasExpression = hasExpressionString.equals("1");
		}
		
		this.fileProgress = in.readLong();
		this.fileSize = in.readLong();
		String fileTransferStatusName = in.readString();
		// An empty or null name falls back to NONE; any other name must match a constant or
		// valueOf throws.
		if (TextUtils.isEmpty(fileTransferStatusName)) {
			this.fileTransferStatus = FileDownloadOrUploadStatus.NONE;
		} else {
			this.fileTransferStatus = FileDownloadOrUploadStatus.valueOf(fileTransferStatusName);
		}
		
		this.photoWidth = in.readInt();
		this.photoHeight = in.readInt();
		this.encryptType = EncryptType.fromInt(in.readInt());
		this.sessionId = in.readString();
		this.zapDelaySecond = in.readInt();
		this.zapped = in.readInt() == 1;
		this.extraData = in.readString();
		this.extraInfo = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.messageId);
		dest.writeString(this.orientation.name());
		
		// The date goes before the wrapped message's own data because the reader needs it to
		// construct that message.
		dest.writeLong(this.xmppMessage.getDateTime() != null ? this.xmppMessage.getDateTime().getTime() : 0);
		
		this.xmppMessage.writeToParcel(dest, flags);
		
		dest.writeLong(this.readDateTime != null ? this.readDateTime.getTime() : 0);
		dest.writeInt(this.audioPlayed ? 1 : 0);
		dest.writeString(this.mediaPath);
		dest.writeInt(this.sendStatus.getValue());
		if (this.hasExpression != null) {
			dest.writeString(this.hasExpression ? "1" : "0");
		} else {
			dest.writeString(null);
		}
		
		dest.writeLong(this.fileProgress);
		dest.writeLong(this.fileSize);
		dest.writeString(this.fileTransferStatus.name());
		
		dest.writeInt(this.photoWidth);
		dest.writeInt(this.photoHeight);
		// A null encryption type is written as 0.
		dest.writeInt(this.encryptType == null ? 0 : this.encryptType.getValue());
		dest.writeString(this.sessionId);
		dest.writeInt(this.zapDelaySecond);
		dest.writeInt(this.zapped ? 1 : 0);
		dest.writeString(this.extraData);
		dest.writeString(this.extraInfo);
	}
	
	public IXMPPMessage getXmppMessage()
	{
		return this.xmppMessage;
	}


	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	
	public FileDownloadOrUploadStatus getFileTransferStatus() {
		return fileTransferStatus;
	}
	public void setFileTransferStatus(FileDownloadOrUploadStatus fileTransferStatus) {
		this.fileTransferStatus = fileTransferStatus;
	}
	public long getFileProgress() {
		return fileProgress;
	}
	public void setFileProgress(long fileDownloadOrUploadProgress) {
		this.fileProgress = fileDownloadOrUploadProgress;
	}
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long imageSize) {
		this.fileSize = imageSize;
	}

	public int getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(int imageHeight) {
		this.photoHeight = imageHeight;
	}

	public int getPhotoWidth() {
		return photoWidth;
	}

	public void setPhotoWidth(int imageWidth) {
		this.photoWidth = imageWidth;
	}

	public long getMessageId() {
		return messageId;
	}

	public Direction getOrientation() {
		return this.orientation;
	}

	public void setOrientation(Direction orientation) {
		this.orientation = orientation;
	}
	
	public Date getDisplayTime() {
		if (this.orientation == Direction.OUT) {
			return this.xmppMessage.getDateTime();
		} else {
			return this.xmppMessage.getDateTime();
		}
	}

	/**
	 * Only MESSAGE bodies are scanned for expressions, and every other file type returns false;
	 * the result is cached in hasExpression, so the scan runs once per wrapper.
	 */
	public boolean isExpression() {
		if (this.xmppMessage.getFileType() == FileType.MESSAGE) {
			if (this.hasExpression != null) {
				return this.hasExpression;
			} else {
				this.hasExpression = ExpressionResources.hasExpressions(this.xmppMessage.getBody());
				return this.hasExpression;
			}
		} else {
			return false;
		}
	}

	public SendStatus getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(SendStatus sendStatus) {
		this.sendStatus = sendStatus;
	}
	
	public Date getReadDateTime() {
		return readDateTime;
	}

	public void setReadDateTime(Date readDateTime) {
		this.readDateTime = readDateTime;
	}
	
	/**
	 * Fields of a shared dynamic post, parsed from a JSON body by getDynamicContent.
	 */
	public static class DynamicContent implements Parcelable {
		public String userId;
		public String description;
		public int photoTotal;
		public int photoId;
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Field order here must match createFromParcel below.
			dest.writeString(this.description);
			dest.writeInt(this.photoId);
			dest.writeInt(this.photoTotal);
			dest.writeString(this.userId);
		}
		
		public static final Creator<DynamicContent> CREATOR = new Creator<DynamicContent>() {

			@Override
			public DynamicContent createFromParcel(Parcel source) {
				DynamicContent dynamicContent = new DynamicContent();
				dynamicContent.description = source.readString();
				dynamicContent.photoId = source.readInt();
				dynamicContent.photoTotal = source.readInt();
				dynamicContent.userId = source.readString();
				return dynamicContent;
			}

			@Override
			public DynamicContent[] newArray(int size) {
				return new DynamicContent[size];
			}
			
		};
		
	}
	
	private DynamicContent dynamicContent;
	private Movement movement;
	private Article article;
	
	/**
	 * Parses the JSON body into a DynamicContent on first call and caches it; missing keys read as
	 * empty strings or 0 through optString and optInt, and a body that is not JSON still caches
	 * the new, unfilled object, so later calls do not retry.
	 */
	public DynamicContent getDynamicContent() {
		if (this.dynamicContent != null) {
			return this.dynamicContent;
		} else {
			try {
				this.dynamicContent = new DynamicContent();
				JSONObject jsonObject = new JSONObject(this.xmppMessage.getBody());
				this.dynamicContent.description = jsonObject.optString("description");
				this.dynamicContent.photoTotal = jsonObject.optInt("photo_total");
				this.dynamicContent.photoId = jsonObject.optInt("photo_id");
				this.dynamicContent.userId = jsonObject.optString("userid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this.dynamicContent;
		}
	}
	
	/**
	 * Same lazy parse-and-cache as getDynamicContent, with Movement reading its own fields from
	 * the JSON object.
	 */
	public Movement getMovement() {
        if (this.movement != null) {
            return this.movement;
        } else {
            try {
                this.movement = new Movement();
                JSONObject jsonObject = new JSONObject(this.xmppMessage.getBody());
                this.movement.readFromJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this.movement;
        }
	}

    /**
     * Same lazy pattern for article-share bodies, leaving the field mapping to
     * Article.readFromJson.
     */
    public Article getArticle() {
        if (this.article != null) {
            return this.article;
        } else {
            try {
                this.article = new Article();
                JSONObject jsonObject = new JSONObject(this.xmppMessage.getBody());
                this.article.readFromJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this.article;
        }
    }

	public void setEncryptType(EncryptType encryptType) {
		this.encryptType = encryptType;
	}
	
	public EncryptType getEncryptType() {
		return this.encryptType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isReadFlag() {
		return readFlag;
	}

	public void setReadFlag(boolean readFlag) {
		this.readFlag = readFlag;
	}
	
	public int getZapDelaySecond() {
		return zapDelaySecond;
	}

	public void setZapDelaySecond(int zapDelaySecond) {
		this.zapDelaySecond = zapDelaySecond;
	}

	public boolean isZapped() {
		return zapped;
	}

	public void setZapped(boolean zapped) {
		this.zapped = zapped;
	}

	@SuppressWarnings("hiding")
	public final static Parcelable.Creator<XMPPMessageWapper> CREATOR = new Parcelable.Creator<XMPPMessageWapper>() {
        public XMPPMessageWapper createFromParcel(Parcel in) {
            return new XMPPMessageWapper(in);
        }
 
        public XMPPMessageWapper[] newArray(int size) {
            return new XMPPMessageWapper[size];
        }
    };
    
	public Object getAttachment() {
		return attachment;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}
	
	@Override
	public String toString() {
		return "XMPPMessage [id=" + this.messageId + ",orientation=" + this.orientation + 
				", , mReadDateTime=" + this.readDateTime + ", audioPlayed=" + this.audioPlayed + 
				", mMediaPath=" + this.mediaPath + ", sendStatus=" + this.sendStatus + ", hasExpression=" + this.hasExpression
				 + ", fileDownloadOrUploadStatus=" + this.fileTransferStatus + ", fileProgress=" + this.fileProgress + ", fileSize="
				+ this.fileSize + ", zapDelaySecond=" + this.zapDelaySecond + ", mXMPPMessage=[" + this.xmppMessage + "]]";
	}
	
	public boolean isAudioPlayed() {
		return audioPlayed;
	}

	public void setAudioPlayed(boolean audioPlayed) {
		this.audioPlayed = audioPlayed;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getMediaPath() {
		return mediaPath;
	}
	
	/**
	 * Two wrappers are equal when the wrapped message has a non-empty id and both ids match;
	 * without an id, only the same instance is equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (!(object instanceof XMPPMessageWapper)) {
			return false;
		} else {
			XMPPMessageWapper message = (XMPPMessageWapper)object;
			if (!TextUtils.isEmpty(this.xmppMessage.getId()) ) {
				return (this.xmppMessage.getId().equals(message.xmppMessage.getId()));
			} else {
				return super.equals(object);
			}
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes the same message id that equals compares, so wrappers used as set or map keys
		// group by message id.
		if (this.xmppMessage.getId() != null) {
			return this.xmppMessage.getId().hashCode();
		} else {
			return super.hashCode();
		}
	}
	
	/**
	 * Orders by the wrapped message's date, then by messageId; e.g. two messages at the same
	 * instant with ids 5 and 7 compare as -1, so the smaller id sorts first.
	 */
	public int compareByTimeAndId(XMPPMessageWapper message) {
	    int timeComapreResult = this.xmppMessage.getDateTime().compareTo(message.xmppMessage.getDateTime());
	    if (timeComapreResult == 0) {
            if (this.messageId == message.messageId) {
                return 0;
            } else if (this.messageId > message.messageId) {
                return 1;
            } else {
                return -1;
            }
	    } else {
	        return timeComapreResult;
	    }
	}
	
	/**
	 * Free-form strings carried only through the parcel, written as extraData then extraInfo.
	 */
	private String extraInfo;
	private String extraData; 
	
	
}
