/*
 * Builds JSON request bodies for the concern endpoints and sends them through RequestHelper; each
 * method takes the server base from AppConfig and appends a fixed path. Every request also uses
 * its path as the request key. Three methods send and return the RequestResult, or null when any
 * exception is thrown while the request is built or sent. checkConcernInfo instead hands the
 * request to the callback form with the caller's Handler and ResponseListener and returns nothing.
 * Two shared parsers each turn one numeric response field into a string.
 */
package app.api;

import android.content.Context;
import android.os.Handler;

import com.zebra.android.bo.ConcernPageListEntry;
import com.zebra.android.bo.ConcernUserPageListEntry;
import com.zebra.android.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.RequestResult;
import app.http.ResponseListener;

public class ConcernApi {

    private static final String pagePushPath = "/Application/Concern/getConcernPagePush.do";
    private static final String addConcernPath = "/Application/Concern/addConcern.do";
    private static final String checkConcernPath = "/Application/Concern/checkConcernInfo.do";
    private static final String userListPath = "/Application/Concern/getConcernUserList.do";

    /**
     * Reads "status" with optInt, which gives 0 when the field is missing or not numeric, and
     * returns it as a decimal string. For example, {"status":1} gives "1" and {} gives "0".
     * addConcern uses it.
     */
    private static JsonParser<String> statusParser = new JsonParser<String>() {

        @Override
        public String parse(JSONObject obj) throws JSONException {
            return String.valueOf(obj.optInt("status", 0));
        }

    };

    /**
     * Same shape as statusParser but for "hasNewInfo"; checkConcernInfo passes it to the callback
     * request, so the listener receives "0" or the server's number as a string.
     */
    private static JsonParser<String> hasNewInfoParser = new JsonParser<String>() {

        @Override
        public String parse(JSONObject obj) throws JSONException {
            return String.valueOf(obj.optInt("hasNewInfo", 0));
        }

    };


    /**
     * Pages by lastId and pageSize and parses with ConcernPageListEntry.PARSER. A throw from
     * getBaseUrl, the JSON puts or the send is printed, and the method returns null, so callers
     * must handle a null result.
     */
    public static RequestResult getConcernPagePush(Context context, String userId, long lastId, int pageSize) {
        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("lastId", lastId);
            jsonObject.put("pageSize", pageSize);

            HttpRequest request = new HttpRequest(baseUrl.concat(pagePushPath));
            request.setRequestKey(pagePushPath);
            request.setJsonBody(jsonObject);
            result = RequestHelper.sendSecureRequest(context, request, ConcernPageListEntry.PARSER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Has no return value, so it reports nothing to the caller. If building the body throws, the
     * exception is printed and the request is not sent.
     */
    public static void checkConcernInfo(Context context, Handler handler, ResponseListener listener, String userId) {

        try {
            String baseUrl = AppConfig.getBaseUrl(context);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);

            HttpRequest request = new HttpRequest(baseUrl.concat(checkConcernPath));
            request.setRequestKey(checkConcernPath);
            request.setJsonBody(jsonObject);
            RequestHelper.sendSecureRequestCallback(context, request, hasNewInfoParser, handler, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Follow and unfollow share one endpoint and differ only in operationType: isAdd true sends 1
     * and false sends 2.
     */
    public static RequestResult addConcern(Context context, String userId, String targetUserId, boolean isAdd) {
        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("targetUserId", targetUserId);
            jsonObject.put("operationType", isAdd ? 1 : 2);

            HttpRequest request = new HttpRequest(baseUrl.concat(addConcernPath));
            request.setRequestKey(addConcernPath);
            request.setJsonBody(jsonObject);
            result = RequestHelper.sendSecureRequest(context, request, statusParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sends the same body fields as getConcernPagePush but to userListPath, and parses with
     * ConcernUserPageListEntry.PARSER.
     */
    public static RequestResult getConcernUserList(Context context, String userId, long lastId, int pageSize) {
        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("lastId", lastId);
            jsonObject.put("pageSize", pageSize);

            HttpRequest request = new HttpRequest(baseUrl.concat(userListPath));
            request.setRequestKey(userListPath);
            request.setJsonBody(jsonObject);
            result = RequestHelper.sendSecureRequest(context, request, ConcernUserPageListEntry.PARSER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
