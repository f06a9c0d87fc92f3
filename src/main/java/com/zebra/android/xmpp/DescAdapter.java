package com.zebra.android.xmpp;

/**
 * A screen that shows one conversation and wants its new messages as they arrive
 * (XmppMessageHandler.register). onNewMessage may be called off the main thread.
 */
public interface DescAdapter {

	/** The contact's or group's id of the conversation on screen. */
	String getChatUserId();

	void onNewMessage(XMPPMessageWapper message);
}
