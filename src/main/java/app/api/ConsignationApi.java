/*
 * Wraps the consignation endpoints: listing consigned activities, with or without paging, checking
 * a number code, and listing, adding and deleting an activity's consigners. Each method appends a
 * fixed path to AppConfig's base URL. Every method except getConsignedActivity builds a JSON body,
 * calls RequestHelper.sendSecureRequest, catches any Throwable and then returns null. None of
 * these requests sets a request key. getConsignedActivity and getConsignedActivityPage share a
 * path and a parser; only the paged form sends a body with paging fields.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.MovementSignUpUser;
import com.zebra.android.util.AppConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.RequestResult;

public class ConsignationApi {

    private static final String consignedActivityPath = "/Application/Consignation/getConsignedActivity.do";
    private static final String checkNumberCodePath = "/Application/Consignation/checkNumberCode.do";
    private static final String addConsignerPath = "/Application/Consignation/addActivityConsigner.do";
    private static final String deleteConsignerPath = "/Application/Consignation/deleteActivityConsigner.do";
    private static final String consignerListPath = "/Application/Consignation/getActivityConsignerList.do";

    /**
     * Immutable pair read from a number-code check. The private constructor is used only by
     * numberCheckParser. The public no-argument constructor gives a fixed result with both values
     * set to 1.
     */
    public static class NumberCheckResult {
        private final int codeStatus;
        private final int signUpNumber;

        private NumberCheckResult(int code, int number) {
            codeStatus = code;
            signUpNumber = number;
        }

        public NumberCheckResult() {
            codeStatus = 1;
            signUpNumber = 1;
        }

        public int getCodeStatus() {
            return codeStatus;
        }

        public int getSignUpNumber() {
            return signUpNumber;
        }


    }

    /**
     * Reads the lowercase key "codestatus" and the camel-case key "signUpNumber" with optInt, so a
     * missing field becomes 0. For example, {"codestatus":2} gives codeStatus 2 and signUpNumber
     * 0.
     */
    private final static JsonParser<NumberCheckResult> numberCheckParser =
            new JsonParser<NumberCheckResult>() {
                @Override
                public NumberCheckResult parse(JSONObject jsonObject) throws JSONException {
                    int status = jsonObject.optInt("codestatus");
                    int signUpNumber = jsonObject.optInt("signUpNumber");
                    return new NumberCheckResult(status, signUpNumber);
                }
            };

    /**
     * Has no try block, so an exception from getBaseUrl or requestPlain reaches the caller instead
     * of becoming a null result. userId is the last argument to requestPlain, the same value the
     * paged form passes.
     */
    public static RequestResult getConsignedActivity(Context context, String userId) {
        RequestResult result;
        String baseUrl = AppConfig.getBaseUrl(context);

        String url = baseUrl.concat(consignedActivityPath);
        result = RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, userId);
        return result;
    }

    /**
     * pageNo drives both the body and the first-page flag described below; pageSize is sent
     * unchanged.
     */
    public static RequestResult getConsignedActivityPage(Context context,
            String userId, int pageNo, int pageSize) {
        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);

            HttpRequest request = new HttpRequest(baseUrl.concat(consignedActivityPath));
            request.setJsonBody(jsonObject);
            // Every page passes userId as the key; only the first page passes a true flag.
            // For example, pageNo 1 gives (userId, true) and pageNo 3 gives
            // (userId, false).
            result = RequestHelper.sendSecureRequest(
                    context, request, MovementPageListEntry.jsonParser, userId, pageNo == 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * activityId is left out of the body when it is null or empty, so the server can receive just
     * userId and numberCode. The reply is parsed into a NumberCheckResult by numberCheckParser.
     */
    public static RequestResult checkNumberCode(Context context,
            String userId, String activityId, String numberCode) {
        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            if (!TextUtils.isEmpty(activityId)) {
                jsonObject.put("activityId", activityId);
            }
            jsonObject.put("numberCode", numberCode);

            HttpRequest request = new HttpRequest(baseUrl.concat(checkNumberCodePath));
            request.setJsonBody(jsonObject);
            result = RequestHelper.sendSecureRequest(context, request, numberCheckParser);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses with MovementSignUpUser.compactJsonParser and also passes the name "memberList",
     * which is the same key that addConsigners and deleteConsigners use for their outgoing array.
     */
    public static RequestResult getConsignerList(Context context,
            String userId, String activityId) {
        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("activityId", activityId);

            HttpRequest request = new HttpRequest(baseUrl.concat(consignerListPath));
            request.setJsonBody(jsonObject);

            result = RequestHelper.sendSecureRequest(
                    context, request, MovementSignUpUser.compactJsonParser, "memberList");

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends no parser, so the RequestResult carries no parsed object from this code. A null list
     * throws inside the try, and the method returns null without sending anything.
     */
    public static RequestResult addConsigners(Context context,
            String userId, String activityId, List<MovementSignUpUser> list) {
        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("activityId", activityId);
            JSONArray array = new JSONArray();
            // Each user becomes an object holding only memberId from getUserId; list order is
            // kept. An empty list sends an empty memberList array.
            for (MovementSignUpUser user : list) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("memberId", user.getUserId());
                array.put(itemObj);
            }
            jsonObject.put("memberList", array);

            HttpRequest request = new HttpRequest(baseUrl.concat(addConsignerPath));
            request.setJsonBody(jsonObject);
            result = RequestHelper.sendSecureRequest(context, request, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds exactly the same body as addConsigners; only deleteConsignerPath tells the server to
     * remove the members instead of adding them.
     */
    public static RequestResult deleteConsigners(Context context,
            String userId, String activityId, List<MovementSignUpUser> list) {
        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("activityId", activityId);
            JSONArray array = new JSONArray();
            for (MovementSignUpUser user : list) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("memberId", user.getUserId());
                array.put(itemObj);
            }
            jsonObject.put("memberList", array);

            HttpRequest request = new HttpRequest(baseUrl.concat(deleteConsignerPath));
            request.setJsonBody(jsonObject);
            result = RequestHelper.sendSecureRequest(context, request, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
