// The user an IM connection logs in as; the class is in src/main/java.
package cc.velroro.im.core;

parcelable IUserParameter;
