/*
 * Parcelable snapshot of one conversation-list row: the contact's name, number and icon, group,
 * last message, unread count, last chat time and several extra columns. loadFromCursor fills it
 * from a database row, looking each column up by name. writeToParcel and the private Parcel
 * constructor carry it between components and must handle the same fields in the same order.
 * Orientation, file type and packet type come only from the cursor and are not written to the
 * parcel, so they are null after unparcelling.
 */
package com.zebra.android.xmpp;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cc.velroro.im.xmpp.IXMPPMessage.Direction;
import cc.velroro.im.xmpp.IXMPPMessage.FileType;
import cc.velroro.im.xmpp.IXMPPMessage.MessageKind;

import java.util.Date;

public class XMPPContactMessage implements Parcelable{
	
	/**
	 * Empty instance, to be filled through setters or loadFromCursor.
	 */
	public XMPPContactMessage()
	{
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; adding, removing or reordering a
	 * field in either place shifts every later read.
	 */
	private XMPPContactMessage(Parcel in)
	{
		rosterName = in.readString();
		rosterNumber = in.readString();
		extCol2 = in.readString();
		extCol3 = in.readString();
		rosterIconUrl = in.readString();
		groupId = in.readString();
		groupName = in.readString();
		unreadCount = in.readInt();
		zapSecond = in.readInt();
		extCol1 = in.readString();
		lastMessage = in.readString();
		draftUnused = in.readString();
		duration = in.readInt();
		messageType = in.readString();
		
		long time = in.readLong();
		// A written 0 stands for no date, so lastChatTime stays null rather than becoming the
		// epoch.
		if (time > 0)
		{
			lastChatTime = new Date(time);
		}
		
		// The flag travels as an int; only 1 reads back as true.
		extCol4Flag = (in.readInt()==1)?true:false;
	}
	private String rosterNumber;
	private String rosterName;
	private String rosterIconUrl;
	private String groupId;
	private String groupName;
	private String extCol1;
	private String extCol2;
	private String extCol3;
	private String draftUnused;
	private String lastMessage;
	private MessageKind packetType;
	private FileType fileType;
	private int unreadCount;
	private Direction orientation;
	private int zapSecond;
	private int duration;
	/**
	 * Default that stays until a setter, the parcel or the cursor replaces it.
	 */
	private String messageType = "text";
	private Date lastChatTime;
	private boolean extCol4Flag;
	
	public String getRosterName() {
		return rosterName;
	}
	public void setRosterName(String rosterName) {
		this.rosterName = rosterName;
	}
	public String getRosterNumber() {
		return rosterNumber;
	}
	public void setRosterNumber(String number) {
		this.rosterNumber = number;
	}
	public String getRosterIconUrl() {
		return rosterIconUrl;
	}
	public void setRosterIconUrl(String iconUrl) {
		this.rosterIconUrl = iconUrl;
	}
	public String getExtCol2() {
		return extCol2;
	}
	public void setExtCol2(String extCol2) {
		this.extCol2 = extCol2;
	}
	public String getExtCol3() {
		return extCol3;
	}
	public void setExtCol3(String extCol3) {
		this.extCol3 = extCol3;
	}
	public Direction getOrientation() {
		return orientation;
	}
	public void setOrientation(Direction orientation) {
		this.orientation = orientation;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getExtCol1() {
		return extCol1;
	}
	public void setExtCol1(String extCol1) {
		this.extCol1 = extCol1;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public int getZapSecond() {
		return zapSecond;
	}
	public void setZapSecond(int zapSecond) {
		this.zapSecond = zapSecond;
	}
	public String getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public MessageKind getPacketType() {
		return packetType;
	}
	public void setPacketType(MessageKind packetType) {
		this.packetType = packetType;
	}
	public FileType getFileType() {
		return fileType;
	}
	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rosterName);
		dest.writeString(rosterNumber);
		dest.writeString(extCol2);
		dest.writeString(extCol3);
		dest.writeString(rosterIconUrl);
		dest.writeString(groupId);
		dest.writeString(groupName);
		dest.writeInt(unreadCount);
		dest.writeInt(zapSecond);
		dest.writeString(extCol1);
		dest.writeString(lastMessage);
		dest.writeString(draftUnused);
		dest.writeInt(duration);
		dest.writeString(messageType);
		
		// Null is encoded as 0, which the Parcel constructor turns back into null.
		if(lastChatTime!=null)
		{
			dest.writeLong(lastChatTime.getTime());
		}
		else
		{
			dest.writeLong(0);
		}
		
		// Booleans are written as 1 or 0 to match the int read in the Parcel constructor.
		int extCol4FlagInt = 0;
		if (extCol4Flag)
		{
			extCol4FlagInt = 1;
		}
		
		dest.writeInt(extCol4FlagInt);
	}
	
	/**
	 * Copies the row at the cursor's current position into this object, resolving each column
	 * index by name on every call, so the caller must move the cursor to a row first.
	 */
	public void loadFromCursor(Cursor c) {
		final int idCol = c.getColumnIndex("_id");
		final int rosterNumberCol = c.getColumnIndex("ROSTERNUMBER");
		final int rosterNameCol = c.getColumnIndex("ROSTERNAME");
		final int rosterIconUrlCol = c.getColumnIndex("ROSTERICONURL");
		final int extCol2Col = c.getColumnIndex("EXTCOL2");
		final int extCol3Col = c.getColumnIndex("EXTCOL3");
		final int groudIdCol = c.getColumnIndex("GROUPID");
		final int groupNameCol = c.getColumnIndex("GROUPNAME");
		final int extCol1Col = c.getColumnIndex("EXTCOL1");
		final int orientationCol = c.getColumnIndex("ORIENTATION");
		final int fileTypeCol = c.getColumnIndex("FILETYPE");
		final int packetTypeCol = c.getColumnIndex("PACKETTYPE");
		final int zapSecondCol = c.getColumnIndex("ZAPSECOND");
		final int durationCol = c.getColumnIndex("DURATION");
		final int messageTypeCol = c.getColumnIndex("MESSAGETYPE");
		final int draftCol = c.getColumnIndex("DRAFT");
		final int lastMessageCol = c.getColumnIndex("LASTMESSAGE");
		final int lastChatTimeCol = c.getColumnIndex("LASTCHATTIME");
		final int unReadMessageCountCol = c
				.getColumnIndex("UNREADMESSAGECOUNT");
		final int extCol4FlagCol = c.getColumnIndex("EXTCOL4");
		
		// ORIENTATION holds an enum constant's name, so a stored "OUT" maps to Direction.OUT.
		Direction direction = Direction.valueOf(c.getString(orientationCol));		
		
		setRosterName(c.getString(rosterNameCol));
		setRosterNumber(c.getString(rosterNumberCol));
		setRosterIconUrl(c.getString(rosterIconUrlCol));
		setExtCol2(c.getString(extCol2Col));
		setExtCol3(c.getString(extCol3Col));
		setGroupId(c.getString(groudIdCol));
		setGroupName(c.getString(groupNameCol));
		setOrientation(direction);
		setExtCol1(c.getString(extCol1Col));
		setLastMessage(c.getString(lastMessageCol));
		draftUnused = c.getString(draftCol);
		setUnreadCount(c.getInt(unReadMessageCountCol));
		// File and packet types are stored as ints and mapped back through each enum's fromValue.
		setFileType(FileType.fromValue(c.getInt(fileTypeCol)));
		setPacketType(MessageKind.fromValue(c.getInt(packetTypeCol)));
		// Unlike the parcel path, a stored 0 here yields a Date at the epoch instead of null.
		lastChatTime = new Date(c.getLong(lastChatTimeCol));
		setMessageType(c.getString(messageTypeCol));
		
		// A null EXTCOL4 counts as false; otherwise only 1 is true, so 2 or -1 also read as false.
		if(c.isNull(extCol4FlagCol)){
			extCol4Flag = false;
		}else{
			extCol4Flag = (c.getInt(extCol4FlagCol)==1)?true:false;
		}
		
		
	}
	
	@SuppressWarnings("hiding")
	public final static Parcelable.Creator<XMPPContactMessage> CREATOR = new Parcelable.Creator<XMPPContactMessage>() {
        public XMPPContactMessage createFromParcel(Parcel in) {
            return new XMPPContactMessage(in);
        }
 
        public XMPPContactMessage[] newArray(int size) {
            return new XMPPContactMessage[size];
        }
    };
    
	public Date getLastChatTime() {
		return lastChatTime;
	}
	public void setLastChatTime(Date lastChatTime) {
		this.lastChatTime = lastChatTime;
	}
	public String getDraftUnused() {
		return draftUnused;
	}
	public void setDraftUnused(String draftUnused) {
		this.draftUnused = draftUnused;
	}
	
	public boolean getExtCol4Flag() {
		return extCol4Flag;
	}
	
	public void setExtCol4Flag(boolean extCol4Flag) {
		this.extCol4Flag = extCol4Flag;
	}
	
	
}
