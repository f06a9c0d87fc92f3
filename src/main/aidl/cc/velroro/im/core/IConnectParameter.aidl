// Connection settings handed to the IM connector; the class is in src/main/java.
package cc.velroro.im.core;

parcelable IConnectParameter;
