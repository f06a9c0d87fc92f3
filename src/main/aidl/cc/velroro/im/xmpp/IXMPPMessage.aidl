// One IM message; the class is in src/main/java.
package cc.velroro.im.xmpp;

parcelable IXMPPMessage;
