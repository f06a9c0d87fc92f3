/*
 * Wraps the moment endpoints. The network methods form a URL from AppConfig's base URL and a path
 * constant, post a JSON body through RequestHelper, and return the parsed RequestResult on the
 * calling thread, or null after printing any exception. The getCached* methods post nothing. They
 * ask RequestHelper for a result by URL and key, building the same key as their matching network
 * method. addDynamicInfoAsync delivers through a Handler and ResponseListener instead of returning
 * a value.
 */
package app.api;

import android.content.Context;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.bo.CircleDynamic;
import com.zebra.android.bo.CircleDynamicReply;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;
import app.http.ResponseListener;

import java.io.File;

import org.json.JSONObject;

public class DynamicApi {

    private static final String DYNAMIC_LIST_PATH = "/Moment/Dynamic/getDynamiclist.do";
    private static final String ADD_DYNAMIC_PATH = "/Moment/Dynamic/addDynamicInfo.do";
    private static final String DEL_DYNAMIC_PATH = "/Moment/Dynamic/delDynamicInfo.do";
    private static final String ADD_PRAISE_PATH = "/Moment/Dynamic/addDynamicPraise.do";
    private static final String REPLY_LIST_PATH = "/Moment/Dynamic/getDynamicReplyList.do";
    private static final String ADD_REPLY_PATH = "/Moment/Dynamic/addDynamicReply.do";
    private static final String DEL_REPLY_PATH = "/Moment/Dynamic/delDynamicReply.do";
    private static final String DYNAMIC_INFO_PATH = "/Moment/Dynamic/getDynamicInfoById.do";

    /**
     * Builds the key "owner_circle" exactly as getDynamicList does for its first page, under the
     * same "dynamic_list" name. A null owner becomes the text "null" in the key. Exceptions here
     * are not caught.
     */
    public static RequestResult getCachedDynamicList(Context context, String circleOwnerId, String circleId) {
        String baseurl = AppConfig.getBaseUrl(context);
        String url = baseurl.concat(DYNAMIC_LIST_PATH);
        String cachekey = circleOwnerId + "_" + circleId;
        return RequestHelper.requestWithSuffix(
            context, url, CircleDynamic.jsonParser, "dynamic_list", cachekey);
    }

    public static RequestResult getDynamicList(Context context, String circleOwnerId, String circleId, int page, int pageSize) {
        try {
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(DYNAMIC_LIST_PATH);
            JSONObject data = new JSONObject();
            if (circleOwnerId != null) {
                data.put("userid", circleOwnerId);
            }
            data.put("circle_id", circleId);
            // Pages start at 1: page 3 with pageSize 20 sends start_idx 40, and page 1 or below
            // sends no start_idx.
            if (page > 1) {
                data.put("start_idx", (page - 1) * pageSize);
            }
            data.put("select_count", pageSize);
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            // only the first page is cached
            String cachekey = (page > 1) ? null : circleOwnerId + "_" + circleId;
            // The final flag follows the key, so later pages pass a null key and false.
            return RequestHelper.sendSecureRequest(
                context, request, CircleDynamic.jsonParser, "dynamic_list", cachekey, cachekey != null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Sends the JSON fields together with picFile as a multipart part named icon. duanPath becomes
     * description only when non-null, and phototakentime is sent as uploadPhotoTotal.
     */
    public static RequestResult addDynamicInfo(
        Context context, String userId, String albumId, String circleId, String circleName,
        String duanPath, int phototakentime, String tag, File picFile) {
        try {
            RequestResult result = null;
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(ADD_DYNAMIC_PATH);
            JSONObject data = new JSONObject();
            data.put("userId", userId);
            data.put("albumId", albumId);
            data.put("circleId", circleId);
            data.put("circleName", circleName);
            data.put("uploadPhotoTotal", phototakentime);
            data.put("uploadId", tag);
            if (duanPath != null) {
                data.put("description", duanPath);
            }
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            request.addFilePart("icon", picFile, null, null);
            result = RequestHelper.sendSecureRequest(
                context, request, CircleDynamic.jsonParser);
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Builds the same body and file part as addDynamicInfo, but the result goes to listener
     * through handler. If building the request throws, the exception is only printed and the
     * helper is never called, so listener gets nothing from this call.
     */
    public static void addDynamicInfoAsync(
        Context context, String userId, String albumId, String circleId, String circleName,
        String duanPath, int phototakentime, String tag, File picFile,
        Handler handler, ResponseListener listener) {
        try {
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(ADD_DYNAMIC_PATH);
            JSONObject data = new JSONObject();
            data.put("userId", userId);
            data.put("albumId", albumId);
            data.put("circleId", circleId);
            data.put("circleName", circleName);
            data.put("uploadPhotoTotal", phototakentime);
            data.put("uploadId", tag);
            if (duanPath != null) {
                data.put("description", duanPath);
            }
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            request.addFilePart("icon", picFile, null, null);
            RequestHelper.sendSecureRequestCallback(
                context, request, CircleDynamic.jsonParser, handler, listener);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * album_id is sent only when given, and no parser is passed.
     */
    public static RequestResult deleteDynamicInfo(
        Context context, String userid, String cloudalbumId, String circleid, int photoid) {
        try {
            RequestResult result = null;
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(DEL_DYNAMIC_PATH);
            JSONObject data = new JSONObject();
            data.put("userid", userid);
            if (cloudalbumId != null) {
                data.put("album_id", cloudalbumId);
            }
            data.put("circle_id", circleid);
            data.put("photo_id", photoid);
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            result = RequestHelper.sendSecureRequest(context, request, null);
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * isAdd true sends praise_flag 1, false sends 0.
     */
    public static RequestResult addDynamicPraise(
        Context context, String userid, String circleid, int photoid, boolean isAdd) {
        try {
            RequestResult result = null;
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(ADD_PRAISE_PATH);
            JSONObject data = new JSONObject();
            data.put("userid", userid);
            data.put("circle_id", circleid);
            data.put("photo_id", photoid);
            data.put("praise_flag", isAdd ? 1 : 0);
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            result = RequestHelper.sendSecureRequest(context, request, null);
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * photoId is a String here but an int in getDynamicReplyList. Both concatenate to the same
     * text, so user "u" with 7 or "7" gives the key "u_7".
     */
    public static RequestResult getCachedReplyList(Context context, String userId, String photoId) {
        String baseurl = AppConfig.getBaseUrl(context);
        String url = baseurl.concat(REPLY_LIST_PATH);
        String cachekey = userId + "_" + photoId;
        return RequestHelper.requestWithSuffix(
            context, url, CircleDynamicReply.jsonParser, "reply_list", cachekey);
    }

    public static RequestResult getDynamicReplyList(
        Context context, String userid, int photoid) {
        try {
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(REPLY_LIST_PATH);
            JSONObject data = new JSONObject();
            if (userid != null) {
                data.put("userid", userid);
            }
            data.put("photo_id", photoid);
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            // The key is always built and the flag is always true, unlike getDynamicList, which
            // drops the key after the first page.
            String cachekey = userid + "_" + photoid;
            return RequestHelper.sendSecureRequest(
                context, request, CircleDynamicReply.jsonParser, "reply_list", cachekey, true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Appends "_single", so user "u" and photo 7 give "u_7_single". It reads through requestPlain
     * with no list name, matching the five-argument call in getDynamicInfo.
     */
    public static RequestResult getCachedDynamicInfo(Context context, String userId, int photoId) {
        String baseurl = AppConfig.getBaseUrl(context);
        String url = baseurl.concat(DYNAMIC_INFO_PATH);
        String cachekey = userId + "_" + photoId + "_single";
        return RequestHelper.requestPlain(context, url, CircleDynamic.jsonParser, cachekey);
    }

    public static RequestResult getDynamicInfo(
        Context context, String userid, int photoid) {
        try {
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(DYNAMIC_INFO_PATH);
            JSONObject data = new JSONObject();
            if (userid != null) {
                data.put("userid", userid);
            }
            data.put("photo_id", photoid);
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            String cachekey = userid + "_" + photoid + "_single";
            return RequestHelper.sendSecureRequest(
                context, request, CircleDynamic.jsonParser, cachekey, true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * With Android's org.json, a null argument removes its key, so a missing circle name or reply
     * text is simply absent from the body.
     */
    public static RequestResult addDynamicReply(
        Context context, String userid, int photoid, String circleid, String circlename, String replyContent) {
        try {
            RequestResult result = null;
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(ADD_REPLY_PATH);
            JSONObject data = new JSONObject();
            data.put("userid", userid);
            data.put("photo_id", photoid);
            data.put("circle_id", circleid);
            data.put("reply_info", replyContent);
            data.put("circle_name", circlename);
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            result = RequestHelper.sendSecureRequest(context, request, null);
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * The reply is identified by reply_id, sent with userid. No parser is passed.
     */
    public static RequestResult deleteDynamicReply(
        Context context, String userid, String replyid) {
        try {
            RequestResult result = null;
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(DEL_REPLY_PATH);
            JSONObject data = new JSONObject();
            data.put("userid", userid);
            data.put("reply_id", replyid);
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(data);
            result = RequestHelper.sendSecureRequest(context, request, null);
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

}
