package app.http;

/**
 * 用于监听HTTP请求数据传输的进度
 */
public interface ProgressListener {
    /**
     * 传输数据时的进度回调
     * @param sent  已传输的数据量
     * @param total 总计数据量
     */
    void onProgress(long sent, long total);
}
