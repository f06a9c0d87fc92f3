/*
 * Static HTTP helpers over two shared OkHttp clients. defaultClient (20 s connect, 60 s read)
 * serves GETs, downloads, the HttpRequest-based posts and the async calls, while longClient (30 s
 * connect, 120 s read) serves executePost and so postText, postFile and postMultipart. Each call
 * builds a Request and sets a base header set from a params map through buildHeaders, which reuses
 * one cached Headers object while the map's values stay the same; extraHeaders are then appended.
 * For HttpRequest calls the base headers come from getQueryParams, and buildRequestBody turns the
 * request's form, binary, JSON and file content into one body. Sync methods block the caller,
 * while getAsync and postAsync enqueue and report through the OkHttp Callback.
 */
package app.http;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import hk.taldazo.common.log.LogUtil;
import hk.taldazo.common.tool.EncryptTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Http访问工具类<br/>
 */
public class OkHttpUtils {
    private static final String TAG = "OKHttpClientUtils";

    private static final MediaType MEDIA_TYPE_TEXT_UTF8 = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
    private static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final MediaType MEDIA_TYPE_FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded");
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    // 短超时的client
    private static final OkHttpClient defaultClient;
    // 长超时的client
    private static final OkHttpClient longClient;

    static {
        // Both clients are built once at class load, and every call in this class goes through one
        // of these two instances.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);
        OkHttpClient.Builder longBuilder = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(2 * 60, TimeUnit.SECONDS);
        defaultClient = builder.build();
        longClient = longBuilder.build();
    }

    private static SSLSocketFactory createTrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = SSLContext.getInstance("TLS");
        TrustManager[] trustAllCerts =
                new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType)
                            throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType)
                            throws CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }
                }};
        sc.init(null, trustAllCerts, null);
        return sc.getSocketFactory();
    }

    /**
     * builder.headers replaces every header already on the builder with the cached set, so it has
     * to run before the extras are added. Extras go through addHeader, which appends, so a name
     * present in both maps ends up with both values. A null or empty params map leaves the
     * builder's headers untouched.
     */
    private static  void addHeaders(Request.Builder builder, Map<String, String> params, Map<String, String> extraHeaders) {
        if (params != null && params.size() > 0) {
            Headers headers = buildHeaders(params);
            builder.headers(headers);
        }
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    // 缓存header对象
    private static volatile Headers cachedHeaders = null;

    /**
     * This is a double-checked rebuild. The lock, taken on the defaultClient instance, is entered
     * only when params differ from the cached set. The check is repeated inside the lock so that
     * two threads arriving with the same new map build it once. The volatile field makes a
     * finished Headers visible to other threads.
     */
    private static Headers buildHeaders(Map<String, String> params) {
        if (!sameHeaders(cachedHeaders, params)) {
            synchronized (defaultClient) {
                if (!sameHeaders(cachedHeaders, params)) {
                    if (params != null) {
                        Headers.Builder hb = new Headers.Builder();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            hb.add(entry.getKey(), entry.getValue());
                        }
                        cachedHeaders = hb.build();
                    }
                }
            }
        }

        return cachedHeaders;
    }

    /**
     * Two sets are the same when they have the same entry count and, for each params key, the
     * header value under that name matches (TextUtils.equals, so two nulls match). Take a cached
     * a=1, b=2 against params {a=1, b=3}: both sizes are 2, but b differs, so this returns false
     * and the set is rebuilt.
     */
    private static boolean sameHeaders(Headers headers, Map<String, String> params) {
        if (headers == null || params == null || headers.size() != params.size()) {
            return false;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.equals(entry.getValue(), headers.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The request's query params serve as the base header set here; they are not appended to the
     * URL.
     */
    private static void addRequestHeaders(Request.Builder builder, HttpRequest request) {
        Map<String, String> queries = request.getQueryParams();
        addHeaders(builder, queries, request.getExtraHeaders());
    }

    /**
     * Plain GET on defaultClient that returns the body whatever the HTTP status. The body is
     * handed back unread, and each caller decides how to consume it.
     */
    private static ResponseBody execute(String url, Map<String, String> params, Map<String, String> extraHeaders) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, params, extraHeaders);
        Request request = builder.build();

        return defaultClient.newCall(request).execute().body();
    }

    /**
     * 执行http Get请求，并返回服务器返回的二进制数据
     * @param url 请求url
     * @param params 公共请求头信息
     * @param extraHeaders 请求的扩展请求头信息
     * @return 响应的二进制数据
     * @throws IOException
     */
    public static byte[] getBytes(String url, Map<String, String> params, Map<String, String> extraHeaders) throws IOException {
        // bytes() reads the whole body into memory and closes it.
        return execute(url, params, extraHeaders).bytes();
    }

    /**
     * 执行http Get请求，并返回服务器返回的文本数据
     * @param url 请求url
     * @param params 公共请求头信息
     * @param extraHeaders 请求的扩展请求头信息
     * @return 响应的文本数据
     * @throws IOException
     */
    public static String getString(String url, Map<String, String> params, Map<String, String> extraHeaders) throws IOException {
        return execute(url,  params, extraHeaders).string();
    }

    /**
     * 执行http Get请求，并返回服务器返回的二进制数据流
     * @param url 请求url
     * @param params 公共请求头信息
     * @param extraHeaders 请求的扩展请求头信息
     * @return 响应的二进制数据流
     * @throws IOException
     */
    public static InputStream getStream(String url, Map<String, String> params, Map<String, String> extraHeaders) throws IOException {
        // The stream stays open on the live response, so the caller must read and close it to
        // release the connection.
        InputStream is = execute(url, params, extraHeaders).byteStream();
        return is;
    }

    /**
     *下载文件（同步）<br/>
     *
     * @param url 请求url
     * @param destFile 目标文件
     * @return 下载好的文件大小，失败返回0
     * @throws IOException
     */
    public static int downloadFile(String url, String destFile) throws IOException {
        // Delegates with no headers and no progress listener.
        return downloadFile(url,null, null, destFile, null);
    }

    /**
     *下载文件（同步）<br/>
     *
     * @param url 请求url
     * @param params 公共请求头信息
     * @param extraHeaders 请求的扩展请求头信息
     * @param destFile 目标文件
     * @return 下载好的文件大小，失败返回0
     * @throws IOException
     */
    public static int downloadFile(String url, Map<String, String> params, Map<String, String> extraHeaders,  String destFile) throws IOException {
        return downloadFile(url,  params, extraHeaders, destFile, null);
    }

    /**
     *下载文件（同步）<br/>
     *
     * @param url 请求url
     * @param params 公共请求头信息
     * @param extraHeaders 请求的扩展请求头信息
     * @param destFile 目标文件
     * @param listener 进度监听
     * @return 下载好的文件大小，失败返回0
     * @throws IOException
     */
    public static int downloadFile(String url, Map<String, String> params, Map<String, String> extraHeaders, String destFile, ProgressListener listener) throws IOException {
        // When response.contentLength() is not positive, no file is created and 0 is returned. Otherwise the
        // listener first gets (0, len) and then the running total after each chunk. total is an
        // int, so the count is exact only up to Integer.MAX_VALUE bytes.
        ResponseBody response = execute(url, params, extraHeaders);
        long len = response.contentLength();
        if (len > 0) {
            InputStream is = response.byteStream();
            int total = 0;
            if (is != null) {
                FileOutputStream os = new FileOutputStream(destFile);
                if (listener != null) {
                    listener.onProgress(0, len);
                }
                // Copies in chunks of up to 2048 bytes. For len 5000 and reads of 2048, 2048 and
                // 904 bytes, the listener sees (0,5000), (2048,5000), (4096,5000) and (5000,5000).
                // read() returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[2048];
                int read;
                while ((read = is.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                    total += read;
                    if (listener != null) {
                        listener.onProgress(total, len);
                    }
                }
                os.close();
                is.close();
                // Returns the bytes actually written, which can differ from contentLength if the
                // stream ends early.
                return total;
            }
        }
        return 0;
    }

    /**
     * Runs on longClient and returns the body as text. body may be null here, from postText with
     * an empty form or postFile with a null file; an empty body is sent then.
     */
    private static String executePost(String url, Map<String, String> params, Map<String, String> extraHeaders, RequestBody body) throws IOException {
        Request.Builder builder = new Request.Builder().post(body != null ? body : RequestBody.create(null, new byte[0])).url(url);
        addHeaders(builder, params, extraHeaders);
        Request request = builder.build();

        return longClient.newCall(request).execute().body().string(); // 使用长超时的client
    }

    /**
     * 以Post请求的方式提交表单
     * @param url 请求的Url
     * @param params 公共请求头信息
     * @param extraHeaders 请求的扩展请求头信息
     * @param form 表单数据，使用 key1=value1&amp;key2=value2...形式
     * @return 服务器返回的数据
     */
    public static String postText(String url, Map<String, String> params, Map<String, String> extraHeaders, String form) throws IOException {
        RequestBody body = null;
        // TextUtils.isEmpty treats null and an empty string alike, so either one leaves body null.
        if (!TextUtils.isEmpty(form)) {
            body = RequestBody.create(MEDIA_TYPE_FORM_URLENCODED, form);
        }
        return executePost(url, params, extraHeaders, body);
    }

    /**
     * 以Post请求的方式提交数据，使用二进制请求体
     * @param url 请求的Url
     * @param params 公共请求头信息
     * @param extraHeaders 请求的扩展请求头信息
     * @param file 请求的二进制数据文件
     * @param fileKey 文件数据对应的Key
     * @return 服务器返回的数据
     */
    public static String postFile(String url, Map<String, String> params, Map<String, String> extraHeaders, File file, String fileKey) throws IOException {
        RequestBody body = null;
        // The raw file content is the whole body, sent as application/octet-stream with no
        // multipart wrapper.
        if (file != null) {
            body = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file);
        }
        return executePost(url, params, extraHeaders, body);
    }

    /**
     *  以Post请求的方式提交数据<br/>
     *
     * @param request http请求体
     * @param listener 进度监听，当前未使用
     * @return 服务器返回的二进制数据
     */
    public static byte[] postForBytes(HttpRequest request, final ProgressListener listener) throws IOException {
        // Unlike the form and file posts, this goes through defaultClient with its shorter read
        // timeout.
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        addRequestHeaders(builder, request);
        RequestBody body = buildRequestBody(request, listener);

        builder.post(body);
        Request okReq = builder.build();

        return defaultClient.newCall(okReq).execute().body().bytes();
    }

    /**
     *  以Post请求的方式提交数据<br/>
     *
     * @param request http请求体
     * @return 服务器返回的文本内容
     */
    public static String post(HttpRequest request) throws IOException {
        // Delegates with no progress listener.
        return postForString(request, null);
    }

    /**
     *  以Post请求的方式提交数据<br/>
     *
     * @param request http请求体
     * @param listener 进度监听，当前未使用
     * @return 服务器返回的文本内容
     */
    public static String postForString(HttpRequest request, final ProgressListener listener) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        addRequestHeaders(builder, request);
        final RequestBody body = buildRequestBody(request, listener);

        builder.post(body);
        Request okReq = builder.build();

        return defaultClient.newCall(okReq).execute().body().string();
    }

    /**
     * Builds a GET with headers only, so any body content on the request is ignored. enqueue
     * returns at once, and OkHttp calls responseCallback on its own worker thread rather than the
     * caller's.
     */
    public static void getAsync(Context context, HttpRequest request, Callback responseCallback) {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        addRequestHeaders(builder, request);
        Request okReq = builder.build();

        LogUtil.verbose(TAG, "doAsyncHttpGet#url=" + request.getUrl());

        defaultClient.newCall(okReq).enqueue(responseCallback);
    }

    public static void postAsync(Context context, HttpRequest request, ProgressListener listener, Callback responseCallback) {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        addRequestHeaders(builder, request);
        // The body is built before the cache check so that answerFromCache receives the full
        // Request, body included.
        final RequestBody body = buildRequestBody(request, listener);

        builder.post(body);
        Request okReq = builder.build();

        LogUtil.verbose(TAG, "doAyncHttpPost#url=" + request.getUrl());

        // A callback that answers from the cache first decides whether the request still goes out.
        if (responseCallback instanceof CacheFirstCallback && ((CacheFirstCallback) responseCallback).answerFromCache(okReq)) {
            return;
        }
        defaultClient.newCall(okReq).enqueue(responseCallback);
    }

    /**
     * In the multipart case, every kind of content the request holds is added as parts. Otherwise
     * only one kind is sent, chosen in this order: form params, then the first binary part, then
     * the JSON body, then the first multipart part, else an empty body.
     */
    private static RequestBody buildRequestBody(HttpRequest request, ProgressListener listener) {
        // body is assigned once on each path that falls through to the end; the binary and
        // single-file paths return directly.
        final RequestBody body;
        if (request.isMultipart()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // All form params are URL-encoded into one key=value&... string and added as a single
            // unnamed part. Only values are encoded and keys go in as they are; for example, {q=a
            // b} gives q=a+b, since URLEncoder turns spaces into plus signs.
            if(request.getFormParams() != null && request.getFormParams().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : request.getFormParams().entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
                }
                RequestBody formNode = RequestBody.create(MEDIA_TYPE_FORM_URLENCODED, sb.toString());
                builder.addPart(formNode);
            }
            // Entries of getHeaders become text form fields named by their keys, not HTTP headers.
            if (request.getHeaders() != null && request.getHeaders().size() > 0) {
                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                    RequestBody item = RequestBody.create(MEDIA_TYPE_TEXT, entry.getValue());
                    builder.addFormDataPart(entry.getKey(), null, item);
                }
            }
            // Each binary entry becomes a named octet-stream field with no filename.
            if (request.getBinaryParts() != null && request.getBinaryParts().size() > 0) {
                for (Map.Entry<String, byte[]> entry : request.getBinaryParts().entrySet()) {
                    RequestBody item = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, entry.getValue());
                    builder.addFormDataPart(entry.getKey(), null, item);
                }
            }

            // The JSON goes in a field named param. A cacheable request sends content.getBytes()
            // (platform default charset) as a file part named param after EncryptTool.encrypt has
            // run on the array, so the bytes sent are the array as that call leaves it. Otherwise
            // the JSON is sent as a plain text field.
            if (request.getJsonBody() != null) {
                String content = request.getJsonBody().toString();
                LogUtil.verbose(TAG, "buildRequestBody#url=" + request.getUrl() + ";content=" + content);
                if (request.isCacheable()) {
                    byte[] buf = content.getBytes();
                    EncryptTool.encrypt(buf);
                    RequestBody fileBody = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, buf);
                    builder.addFormDataPart("param", "param", fileBody);
                } else {
                    RequestBody item = RequestBody.create(MEDIA_TYPE_TEXT, content);
                    builder.addFormDataPart("param", null, item);
                }
            } else {
                LogUtil.verbose(TAG, "buildRequestBody#url=" + request.getUrl());
            }
            if (request.getMultipartParts() != null) {
                for (HttpRequest.FormPart part : request.getMultipartParts()) {
                    RequestBody filePart;
                    String name = part.fileName;
                    // A part with no file sends an empty octet-stream body under its given
                    // fileName, which may stay null. With a file, a null fileName falls back to
                    // the file's own name.
                    if (part.file == null) {
                        // create empty part
                        filePart = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, new byte[0]);
                    } else {
                        if (name == null) {
                            name = part.file.getName();
                        }
                        filePart = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, part.file);
                    }
                    builder.addFormDataPart(part.name, name, filePart);
                }
            }
            body = builder.build();
        } else if (request.getFormParams() != null && request.getFormParams().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : request.getFormParams().entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
            }

            body = RequestBody.create(MEDIA_TYPE_FORM_URLENCODED, sb.toString());
        } else {
            // Only the first entry in the map's iteration order is sent, labelled form-urlencoded,
            // and its key is dropped. The early return skips the JSON and file checks.
            if (request.getBinaryParts() != null && request.getBinaryParts().size() > 0) {
                Iterator<Map.Entry<String, byte[]>> it = request.getBinaryParts().entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, byte[]> entry = it.next();
                    return RequestBody.create(MEDIA_TYPE_FORM_URLENCODED, entry.getValue());
                }
            }
            if (request.getJsonBody() != null) {
                String content = request.getJsonBody().toString();
                LogUtil.verbose(TAG, "buildRequestBody#url=" + request.getUrl() + ";content=" + content);
                // Same cacheable choice as the multipart branch, but here the encrypted bytes or
                // the JSON text form the whole body.
                if(request.isCacheable()) {
                    byte[] buf = content.getBytes();
                    LogUtil.verbose(TAG, "buildRequestBody#url=" + request.getUrl() + ";content=" + content);
                    EncryptTool.encrypt(buf);
                    body  = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, buf);
                } else {
                    body = RequestBody.create(MEDIA_TYPE_JSON, content);
                }
            } else {
                // Only the first part's content is sent, and its name and fileName are dropped.
                if (request.getMultipartParts() != null && !request.getMultipartParts().isEmpty()) {
                    RequestBody filePart;
                    HttpRequest.FormPart part = request.getMultipartParts().get(0);
                    if (part.file == null) {
                        // create empty part
                        filePart = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, new byte[0]);
                    } else {
                        filePart = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, part.file);
                    }
                    return filePart;
                } else {
                    // An empty body with no media type, so builder.post always receives a non-null
                    // body.
                    body = RequestBody.create(null, new byte[0]);
                }
            }
        }
        return body;
    }

    /**
     * 同步上传表单数据
     * @param url 服务器地址
     * @param params  公共请求头信息
     * @param formData 上传的表单数据
     * @return 服务器响应的结果数据
     */
    public static String postFormData(String url, Map<String, String> params, Map<String, Object> formData) throws IOException {
        // Delegates to postMultipart with no listener, and the formData values keep their types.
        return postMultipart(url, params, formData, null);
    }

    /**
     * 同步上传multipart数据
     * @param url 服务器地址
     * @param params  公共请求头信息
     * @param formData 上传的数据
     * @param listener 进度监听，当前未使用
     * @return 服务器响应的结果数据
     */
    public static String postMultipart(String url, Map<String, String> params, Map<String, Object> formData, ProgressListener listener) throws IOException {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each value's runtime type picks its part: a String becomes a text field, while byte[]
        // and File become octet-stream file parts whose filename is the key itself. Any other
        // value, null included, is skipped. Parts follow the key order of formData.
        for (String key : formData.keySet()) {
            Object data = formData.get(key);
            if (data instanceof String) {
                RequestBody body = RequestBody.create(MEDIA_TYPE_TEXT, (String)data);
                builder.addFormDataPart(key, null, body);
            } else if (data instanceof byte[]) {
                RequestBody body = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, (byte[])data);
                builder.addFormDataPart(key, key, body);
            } else if (data instanceof File) {
                RequestBody body = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, (File)data);
                builder.addFormDataPart(key, key, body);
            }
        }
        // 这里使用长超时
        return executePost(url, params, null, builder.build());
    }
}
