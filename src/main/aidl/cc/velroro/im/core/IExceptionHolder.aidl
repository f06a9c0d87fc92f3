// Carries an error back from the IM connector; the class is in src/main/java.
package cc.velroro.im.core;

parcelable IExceptionHolder;
