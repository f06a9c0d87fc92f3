package cc.velroro.im.xmpp;

/**
 * Progress of a file sent with a message (MessageRequestUtils.uploadFileWithProgress): the
 * userData given to the upload, the bytes written so far and the file's total.
 */
public interface UploadProgressListener {

    void onProgress(Object userData, long completedLength, long totalLength);
}
