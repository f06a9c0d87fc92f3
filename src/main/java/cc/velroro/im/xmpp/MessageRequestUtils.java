/*
 * Builds multipart requests to an IM notification service and turns its JSON replies into result
 * objects. Each request appends a fixed action path to the caller's base url, fills a parameter
 * map, and hands it with the headers to OkHttpUtils.postMultipart. A non-null reply is wrapped in
 * SendResult or RequestResult, and a null reply gives a null result. The two send methods either
 * post each message field as its own form part or, when encryption is on, collect the fields in
 * one JSON object whose bytes go through EncryptTool.encrypt and are sent as the single part
 * "param". The three fetch methods repeat one parsing loop that keeps only non-system entries
 * addressed to the requesting user and attaches them to the result as incoming messages.
 */
package cc.velroro.im.xmpp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.http.OkHttpUtils;
import app.http.ProgressListener;
import app.http.RequestResult;

import cc.velroro.im.core.MessageParser;

import hk.taldazo.common.tool.EncryptTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constant strings and static methods; each call builds its own map and result, so no
 * call depends on an earlier one.
 */
public class MessageRequestUtils
{
    private static final String TAG = "MessageRequestUtils";
    /**
     * Action paths are appended to the caller's base url by String.concat with nothing in between,
     * so the base must already end with whatever separator the server expects. The query part
     * selects the action on the notification, login or session endpoint.
     */
    private static final String SEND_PATH = "notification.do?action=send";
    private static final String READ_PATH = "notification.do?action=read";
    private static final String GET_MSG_BY_THREAD_LIST_PATH = "notification.do?action=getMsgByThreadList";
    private static final String GET_MSG_BY_THREAD_PATH = "notification.do?action=getMsgByThread";
    private static final String GET_MSG_BY_ID_PATH = "notification.do?action=getMsgById";
    private static final String SET_LANGUAGE_PATH = "login.do?action=setlanguage";
    private static final String LOGOUT_PATH = "session.do?action=loginOut";

    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    
    /**
     * Same as uploadFileWithProgress with no listener and no user data, so the upload runs without
     * progress callbacks.
     */
    public static SendResult uploadFile(Context context, String url, Map<String, String> headers, boolean enableEncrypt,
                                IXMPPMessage mes) throws Exception
    {
        return uploadFileWithProgress(context, url, headers, enableEncrypt,
                mes, null, null);
    }

    /**
     * Sends a message and attaches its local file when the message has a file path. Progress is
     * reported only when both a listener and a file are present. A body that is not a JSON object
     * makes the JSONObject constructor throw JSONException, which reaches the caller.
     */
    public static SendResult uploadFileWithProgress(Context context, String url,
            Map<String, String> headers, boolean enableEncrypt,
            IXMPPMessage mes, UploadProgressListener listener, Object userData)
            throws JSONException, IOException
    {
        SendResult adapter = null;
        String postUrl = url.concat(SEND_PATH);
        Log.i(TAG, "uploadFile#IM Url=" + postUrl);
        File file = null;
        // LinkedHashMap keeps insertion order, so the form parts are written in the order the
        // fields are added below, with "file" last.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        ProgressListener multipartListener = null;

        // Only a null path is skipped; the path is not checked for existence here, and an empty
        // string still yields a File object.
        if (mes.getFilePath() != null)
            file = new File(mes.getFilePath());

        // In encrypted mode the server receives one opaque "param" part instead of separate fields
        // and must decrypt it before any field can be read.
        if (enableEncrypt)
        {
            JSONObject json = new JSONObject();
            json.put("receiver", mes.getReceiver());
            json.put("sender", mes.getFromId());
            json.put("receiverName", mes.getReceiverName());
            json.put("senderName", mes.getSenderName());
            // The flag is sent as 1 or 0 rather than true or false, in both modes.
            json.put("isVip", mes.isVip() ? 1 : 0);

            if (mes.getSenderIconUrl() != null)
                json.put("senderIconUrl", mes.getSenderIconUrl());
            json.put("title", mes.getTitle());
            // Enum values are sent as decimal strings; getFileType() and getKind() must not return
            // null, or this line throws NullPointerException.
            json.put("fileType", String.valueOf(mes.getFileType().getValue()));
            json.put("type", String.valueOf(mes.getKind().getValue()));
            json.put("duration", String.valueOf(mes.getDuration()));
            // Zero or a negative value means no timer, so the key is left out entirely rather than
            // sent as "0".
            if (mes.getZapSecond() > 0) {
            	json.put("zapSecond", String.valueOf(mes.getZapSecond()));
            }
            
            if(!TextUtils.isEmpty(mes.getLanguage()))
                json.put("language", mes.getLanguage());
            
            if (mes.getMessageType() != null) {
                json.put("messageType",mes.getMessageType());
            }
            String discribe = mes.getBody();
            if(!TextUtils.isEmpty(discribe))
                json.put("message", discribe);
            
            Log.i(TAG, "IM Message Request:" + json);
            // The JSON text becomes bytes in the platform default charset. The array passed to
            // EncryptTool.encrypt is the same one placed under "param", and the call's return
            // value is not used.
            byte[] encryptData = json.toString().getBytes();
            EncryptTool.encrypt(encryptData);
            params.put("param", encryptData);
        }
        else
        {
            // Plain mode sends the same keys as the JSON branch, one form part each; a field added
            // to one branch has to be added to the other to reach the server in both modes.
            params.put("receiver", mes.getReceiver());
            params.put("sender", mes.getFromId());
            params.put("receiverName", mes.getReceiverName());
            params.put("senderName", mes.getSenderName());
            params.put("isVip", mes.isVip() ? 1 : 0);

            if (mes.getSenderIconUrl() != null)
                params.put("senderIconUrl", mes.getSenderIconUrl());
            params.put("title", mes.getTitle());
            params.put("fileType", String.valueOf(mes.getFileType().getValue()));
            params.put("type", String.valueOf(mes.getKind().getValue()));
            params.put("duration", String.valueOf(mes.getDuration()));
            if (mes.getZapSecond() > 0) {
            	params.put("zapSecond", String.valueOf(mes.getZapSecond()));
            }
            if(!TextUtils.isEmpty(mes.getLanguage()))
                params.put("language", mes.getLanguage());
            if (mes.getMessageType() != null) {
            	params.put("messageType", mes.getMessageType());
            }
            String discribe = mes.getBody();
            if(!TextUtils.isEmpty(discribe))
                params.put("message", discribe);
            if (mes.getFileType() != IXMPPMessage.FileType.VIDEO) {
            }
        }
        // Added after either branch, so in both modes the file goes as its own part next to the
        // text fields or "param".
        if (file != null){
            params.put("file", file);
        }

        String json = null;
        // The bridge is built only when there is a file whose upload can be measured. With a
        // listener but no file, postMultipart gets a null listener and no callbacks fire.
        if(listener != null && file != null) {
            multipartListener = new ProgressBridge(userData, listener);
            json = OkHttpUtils.postMultipart(postUrl, headers, params, multipartListener);
        } else {
            // The cast gives the null argument the static type ProgressListener, which fixes which
            // postMultipart signature the compiler picks.
            json = OkHttpUtils.postMultipart(postUrl, headers, params, (ProgressListener)null);
        }
        Log.i(TAG, "uploadFile#json=" + json);
        // A null reply gives a null result rather than an exception, so callers must handle null.
        // The result's code is not checked here.
        if (json != null)
        {
            JSONObject jsObj = new JSONObject(json);
            adapter = new SendResult(jsObj);
        }
        return adapter;
    }
    
    /**
     * Adapts the HTTP layer's ProgressListener to the caller's UploadProgressListener and passes
     * the caller's userData back on each callback, so one listener can tell several uploads apart.
     */
    private static class ProgressBridge implements ProgressListener {
        private final UploadProgressListener listener;
        private final Object userData;
        private ProgressBridge(Object userData, UploadProgressListener listener) {
            this.listener = listener;
            this.userData = userData;
        }
        @Override
        public void onProgress(long totalBytes, long writtenBytes) {
            // The two interfaces order their arguments differently. The incoming order is (total,
            // written) and the outgoing order is (userData, written, total). For example, 4096 of
            // 10240 bytes arrives as (10240, 4096) and is forwarded as (userData, 4096, 10240).
            listener.onProgress(userData, writtenBytes, totalBytes);
        }
	}

    /**
     * Sends a message like uploadFile but without uploading any file. The file path and the
     * original-file value go as plain text values, so no File part is built and no progress is
     * reported.
     */
    public static SendResult transferMessage(Context context, String url, Map<String, String> headers, boolean enableEncrypt,
            IXMPPMessage mes) throws JSONException, IOException
    {
        SendResult adapter = null;
        String postUrl = url.concat(SEND_PATH);
        Log.i(TAG, "tranferMessage#IM Url=" + postUrl);
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (enableEncrypt)
        {
            JSONObject json = new JSONObject();
            json.put("receiver", mes.getReceiver());
            json.put("sender", mes.getFromId());
            json.put("receiverName", mes.getReceiverName());
            json.put("senderName", mes.getSenderName());
            json.put("isVip", mes.isVip() ? 1 : 0);
            if (mes.getSenderIconUrl() != null)
                json.put("senderIconUrl", mes.getSenderIconUrl());
            json.put("title", mes.getTitle());
            json.put("fileType", String.valueOf(mes.getFileType().getValue()));
            json.put("type", String.valueOf(mes.getKind().getValue()));
            json.put("duration", String.valueOf(mes.getDuration()));
            if (mes.getZapSecond() > 0) {
            	json.put("zapSecond", String.valueOf(mes.getZapSecond()));
            }
            if(!TextUtils.isEmpty(mes.getLanguage()))
                json.put("language", mes.getLanguage());

            // Null and empty paths are both skipped by TextUtils.isEmpty, while uploadFile tests
            // the path only for null.
            if(!TextUtils.isEmpty(mes.getFilePath())){
                json.put("file", mes.getFilePath());
            }
            
            if(!TextUtils.isEmpty(mes.getOriginalFile())){
                json.put("originalfile", mes.getOriginalFile());
            }

            if(mes.getMessageType() != null){
                json.put("messageType", mes.getMessageType());
            }
            
            String discribe = mes.getBody();
            if(!TextUtils.isEmpty(discribe))
                json.put("message",discribe);

            Log.i(TAG, " IM Message Request:" + json);
            byte[] encryptData = json.toString().getBytes();
            EncryptTool.encrypt(encryptData);
            params.put("param", encryptData);
        }
        else
        {
            // Same keys as the JSON branch, each sent as a separate part.
            params.put("receiver", mes.getReceiver());
            params.put("sender", mes.getFromId());
            params.put("receiverName", mes.getReceiverName());
            params.put("senderName", mes.getSenderName());
            params.put("isVip", mes.isVip() ? 1 : 0);
            if (mes.getSenderIconUrl() != null)
                params.put("senderIconUrl", mes.getSenderIconUrl());
            params.put("title", mes.getTitle());
            params.put("fileType", String.valueOf(mes.getFileType().getValue()));
            params.put("type", String.valueOf(mes.getKind().getValue()));
            params.put("duration", String.valueOf(mes.getDuration()));
            if (mes.getZapSecond() > 0) {
            	params.put("zapSecond", String.valueOf(mes.getZapSecond()));
            }
            if(!TextUtils.isEmpty(mes.getLanguage()))
                params.put("language", mes.getLanguage());
            
            if(!TextUtils.isEmpty(mes.getFilePath())){
                params.put("file", mes.getFilePath());
            }
            
            if(!TextUtils.isEmpty(mes.getOriginalFile())){
                params.put("originalfile", mes.getOriginalFile());
            }
            
            if(mes.getMessageType() != null){
                params.put("messageType", mes.getMessageType());
            }
            String discribe = mes.getBody();
            if(!TextUtils.isEmpty(discribe))
                params.put("message", discribe);
            
            if (mes.getFileType() != IXMPPMessage.FileType.VIDEO) {
            }
        }
        
        // Always posts with a null listener, since no file bytes are part of this request.
        String json = OkHttpUtils.postMultipart(postUrl, headers, params, (ProgressListener)null);
        Log.i(TAG, "tranferMessage#json=" + json);
        if (json != null)
        {
            JSONObject jsObj = new JSONObject(json);
            adapter = new SendResult(jsObj);
        }
        return adapter;
    }

    /**
     * Posts an id string and a receive type to the read action. idList is sent unchanged, so an
     * empty or null value goes through as given. Callers that start from message objects use the
     * two wrappers below, which build the string.
     */
    public static SendResult updateMessageStatus(Context context, String url,
            Map<String, String> headers,
            String idList, ReceiveType type)
            throws IOException, JSONException
    {
        SendResult adapter = null;
        // HashMap leaves the part order unspecified, unlike the LinkedHashMap used by the send
        // methods.
        Map<String, Object> params = new HashMap<String, Object>();
        String path = READ_PATH;
        params.put("id", idList);
        // type must not be null; its numeric value is sent as a decimal string.
        params.put("receiveType", String.valueOf(type.getValue()));
        String postUrl = url.concat(path);
        String json = OkHttpUtils.postMultipart(postUrl, headers, params, (ProgressListener)null);
        Log.i(TAG, "updateMessage#result=" + json + ";url=" + postUrl + ";idList=" + idList);
        if (json != null)
        {
            JSONObject jsObj = new JSONObject(json);
            adapter = new SendResult(jsObj);
        }
        return adapter;
    }

    /**
     * Joins the ids of the given messages and delegates to updateMessageStatus. A null or empty
     * list sends no request and returns null, so here null can also mean there was nothing to
     * send.
     */
    public static SendResult updateMessageStatusList(Context context, String url,
            Map<String, String> headers,
            List<IXMPPMessage> list, ReceiveType type)
            throws IOException, JSONException
    {
        SendResult adapter = null;
        if (list != null && list.size() != 0)
        {
            StringBuilder idList = new StringBuilder();
            for (IXMPPMessage mes : list)
            {
                // A comma goes only between ids. Messages with ids 7, 9 and 12 give "7,9,12", with
                // no leading or trailing comma.
                if (idList.length() > 0)
                    idList.append(",");
                idList.append(mes.getId());
            }
            adapter = MessageRequestUtils.updateMessageStatus(context, url, headers,
                    idList.toString(), type);
        }
        return adapter;
    }

    /**
     * Array form of updateMessageStatusList. It joins ids the same way and returns null without a
     * request for a null or empty array.
     */
    public static SendResult updateMessageStatusArray(Context context, String url,
            Map<String, String> headers,
            IXMPPMessage[] mesList, ReceiveType type)
            throws IOException, JSONException
    {
        SendResult adapter = null;
        if (mesList != null && mesList.length != 0)
        {
            StringBuilder idList = new StringBuilder();
            for (IXMPPMessage mes : mesList)
            {
                if (idList.length() > 0)
                    idList.append(",");
                idList.append(mes.getId());
            }
            adapter = MessageRequestUtils.updateMessageStatus(context, url, headers,
                    idList.toString(), type);
        }
        return adapter;
    }

    /**
     * Fetches messages for several threads at once for userId. threadIdList is sent only when
     * non-null and num only when positive, so a zero or negative num leaves the count to the
     * server. On code 200 the "multimessages" array is parsed into incoming messages and set on
     * the result. Any other code returns the result without messages.
     */
    public static SendResult getMsgByThreadList(Context context, String url, Map<String, String> headers,
            String userId, String threadIdList,
            int num) throws IOException, JSONException
    {
        SendResult adapter = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reqaccount", userId);
        if(threadIdList != null)
            params.put("threadidlist", threadIdList);
        if (num > 0)
        {
            params.put("num", String.valueOf(num));
        }
        String path = GET_MSG_BY_THREAD_LIST_PATH;
        String postUrl = url.concat(path);
        String json = OkHttpUtils.postMultipart(postUrl, headers, params, (ProgressListener)null);
        Log.i(TAG, "getMsgByThreadList#url=" + postUrl + ";idList=" + threadIdList
                + ";result=" + json);
        if (json != null)
        {
            JSONObject jsObj = new JSONObject(json);
            adapter = new SendResult(jsObj);
            if (adapter.getCode() == 200)
            {
                // getJSONArray throws JSONException when the key is missing or not an array, so a
                // 200 reply without "multimessages" fails the whole call instead of yielding an
                // empty list.
                JSONArray mesArray = jsObj.getJSONArray("multimessages");
                if (mesArray != null)
                {
                    List<IXMPPMessage> mesList = new ArrayList<IXMPPMessage>(
                            mesArray.length());
                    for (int i = 0; i < mesArray.length(); ++i)
                    {
                        JSONObject entry = mesArray.getJSONObject(i);
                        String type = entry.optString("type");
                        // optString returns "" for a missing key. Entries whose "type" is missing,
                        // empty or not all digits are therefore skipped without error. A digit
                        // string too large for an int makes parseInt throw NumberFormatException,
                        // which this loop does not catch.
                        if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type))
                        {
                        	IXMPPMessage.MessageKind smsType = IXMPPMessage.MessageKind.fromValue(Integer.parseInt(type));
                            String receiver = entry.getString("receiver");
                            // Keeps only entries that are not system messages and whose receiver
                            // equals userId, so every kept message is built with Direction.IN.
                            // getString throws JSONException if an entry lacks "receiver".
                            if (IXMPPMessage.MessageKind.SYSTEM != smsType
                                    && receiver.equals(userId))
                            {
                                long timestamp = 0;
                                // The lower-case key is used when present; otherwise the
                                // camel-case key is read. optLong yields 0 for a missing or
                                // non-numeric value, and any value not above zero falls back to
                                // the current time. For example, "createTimestamp": 0 gives now,
                                // while 5000 gives new Date(5000).
                                if (entry.has("createtimestamp"))
                                {
                                    timestamp = entry.optLong("createtimestamp");
                                }
                                else
                                {
                                    timestamp = entry.optLong("createTimestamp");
                                }
                                Date createTime = timestamp > 0 ? new Date(
                                        timestamp) : new Date();
                                IXMPPMessage mes = new IXMPPMessage(IXMPPMessage.Direction.IN, createTime);
                                // The entry goes to MessageParser.applyJson only after the
                                // constructor has set the direction and creation time.
                                MessageParser.applyJson(mes, entry);
                                mesList.add(mes);
                            }
                        }
                    }
                    // setMessages is called even with an empty list, so a 200 reply whose entries
                    // were all filtered out still sets a list.
                    adapter.setMessages(mesList);
                }
            }
        }
        return adapter;
    }

    /**
     * Return history messages.
     * @param url IM service address
     * @param headers request headers
     * @param userId current userid
     * @param chatUri chat uri
     * @param num query number
     */
    public static SendResult getMsgByThread(Context context, String url, Map<String, String> headers,
            String userId, String chatUri, boolean isGroupChat,
            String lastChatId, boolean queryAll, boolean queryLast, int num, Date timestamp)
            throws IOException, JSONException
    {
        // chatUri goes under "groupid" or "targetaccount" depending on isGroupChat, so one method
        // serves both kinds of history. lastmsgid is sent only when non-null, and num only when
        // positive.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reqaccount", userId);
        if (isGroupChat)
        {
            params.put("groupid", chatUri);
        }
        else
        {
            params.put("targetaccount", chatUri);
        }
        if (lastChatId != null)
        {
            params.put("lastmsgid", lastChatId);
        }
        if (num > 0)
        {
            params.put("num", String.valueOf(num));
        }

        // queryall and querylast are always sent, as "1" or "0", unlike the optional keys above.
        if (queryAll)
        {
            params.put("queryall", "1");
        }
        else
        {
            params.put("queryall", "0");
        }
        if (queryLast)
        {
            params.put("querylast", "1");
        }
        else
        {
            params.put("querylast", "0");
        }
        SendResult adapter = null;
        String path = GET_MSG_BY_THREAD_PATH;
        String postUrl = url.concat(path);
        String json = OkHttpUtils.postMultipart(postUrl, headers, params, (ProgressListener)null);
        Log.i(TAG, "getMsgByThread#result=" + json + ";url=" + postUrl
                + ";userId=" + userId + ";chatUri=" + chatUri
                + ";lastChatId=" + lastChatId
                + ";queryAll=" + queryAll + ";queryLast=" + queryLast);
        if (json != null)
        {
            JSONObject jsObj = new JSONObject(json);
            adapter = new SendResult(jsObj);
            // Parsing matches getMsgByThreadList except for how each message's creation time is
            // chosen.
            if (adapter.getCode() == 200)
            {
                JSONArray mesArray = jsObj.getJSONArray("multimessages");
                if (mesArray != null)
                {
                    List<IXMPPMessage> mesList = new ArrayList<IXMPPMessage>(
                            mesArray.length());
                    for (int i = 0; i < mesArray.length(); ++i)
                    {
                        JSONObject entry = mesArray.getJSONObject(i);
                        String type = entry.optString("type");
                        if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type))
                        {
                            IXMPPMessage.MessageKind smsType = IXMPPMessage.MessageKind.fromValue(Integer.parseInt(type));
                            String receiver = entry.getString("receiver");
                            if (IXMPPMessage.MessageKind.SYSTEM != smsType
                                    && receiver.equals(userId))
                            {
                                Date createTime;
                                // A non-null timestamp argument becomes the creation time of every
                                // returned message and overrides the entry's own time. The same
                                // Date object is passed to each constructor. Only a null argument
                                // leads to reading the entry's timestamp keys.
                                if (timestamp != null)
                                    createTime = timestamp;
                                else
                                {
                                    long timestampLong = 0;
                                    if (entry.has("createtimestamp"))
                                    {
                                        timestampLong = entry.optLong("createtimestamp");
                                    }
                                    else
                                    {
                                        timestampLong = entry.optLong("createTimestamp");
                                    }
                                    createTime = timestampLong > 0 ? new Date(
                                            timestampLong) : new Date();
                                }
                                IXMPPMessage mes = new IXMPPMessage(IXMPPMessage.Direction.IN, createTime);
                                MessageParser.applyJson(mes, entry);
                                mesList.add(mes);
                            }
                        }
                    }
                    adapter.setMessages(mesList);
                }
            }
        }
        return adapter;
    }

    /**
     * Fetches specific messages by id for userId, sending msgIdList only when non-null. Parsing
     * and filtering follow getMsgByThreadList, but no timestamp key is read from the entries.
     */
    public static SendResult getMsgById(Context context, String url, Map<String, String> headers,
            String userId, String msgIdList)
            throws IOException, JSONException
    {
        SendResult adapter = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reqaccount", userId);
        if (msgIdList != null)
        {
            params.put("msgidlist", msgIdList);
        }
        String path = GET_MSG_BY_ID_PATH;
        String postUrl = url.concat(path);
        String json = OkHttpUtils.postMultipart(postUrl, headers, params, (ProgressListener)null);
        Log.i(TAG, "getMsgByThread#result=" + json + ";url=" + postUrl
                + ";msgsIds=" + msgIdList);
        if (json != null)
        {
            JSONObject jsObj = new JSONObject(json);
            adapter = new SendResult(jsObj);
            if (adapter.getCode() == 200)
            {
                JSONArray mesArray = jsObj.getJSONArray("multimessages");
                if (mesArray != null)
                {
                    List<IXMPPMessage> mesList = new ArrayList<IXMPPMessage>(
                            mesArray.length());
                    for (int i = 0; i < mesArray.length(); ++i)
                    {
                        JSONObject entry = mesArray.getJSONObject(i);
                        String type = entry.optString("type");
                        if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type))
                        {
                        	IXMPPMessage.MessageKind smsType = IXMPPMessage.MessageKind.fromValue(Integer.parseInt(type));
                            String receiver = entry.getString("receiver");
                            if (IXMPPMessage.MessageKind.SYSTEM != smsType
                                    && receiver.equals(userId))
                            {
                                // The creation time is the moment of parsing, so messages fetched
                                // in one call get nearly equal times whatever their entries hold.
                                Date createTime = new Date();
                                IXMPPMessage mes = new IXMPPMessage(IXMPPMessage.Direction.IN, createTime);
                                MessageParser.applyJson(mes, entry);
                                mesList.add(mes);
                            }
                        }
                    }
                    adapter.setMessages(mesList);
                }
            }
        }
        return adapter;
    }

    /**
     * Posts the account and device id to the session logout action. Any reply is wrapped in
     * SendResult without its code being checked, and a null reply gives null.
     */
    public static SendResult logout(Context context, String url, Map<String, String> headers,
            String deviceId, String userId)
            throws JSONException, IOException
    {
        SendResult adapter = null;
        String path = LOGOUT_PATH;
        String postUrl = url.concat(path);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", userId);
        params.put("deviceid", deviceId);

        String json = OkHttpUtils.postMultipart(postUrl, headers, params, (ProgressListener)null);
        Log.i(TAG, "logout#json=" + json);
        if (json != null)
        {
            JSONObject jsObj = new JSONObject(json);
            adapter = new SendResult(jsObj);
        }
        return adapter;
    }

    /**
     * Sends the user's language to the login endpoint. Unlike the other methods it returns a
     * RequestResult built from the whole reply JSON, or null when there is no reply.
     */
    public static RequestResult setLanguage(Context context, String url,
            Map<String, String> headers,
            String language, String userId)
            throws JSONException, IOException
    {
        RequestResult adapter = null;
        String path = SET_LANGUAGE_PATH;
        String postUrl = url.concat(path);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", userId);
        params.put("language", language);
        String json = OkHttpUtils.postMultipart(postUrl, headers, params, (ProgressListener)null);
        Log.i(TAG, "setLanguage#json=" + json);
        if (json != null)
        {
            JSONObject jsObj = new JSONObject(json);
            adapter = new RequestResult(jsObj);
        }
        return adapter;
    }
}
