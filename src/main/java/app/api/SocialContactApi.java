/*
 * Client calls for address-book upload and the buddy features: friend list, buddy requests and
 * replies, deletion, blacklist, remarks and nearby users. Each method appends a fixed path to
 * AppConfig's base URL, builds a JSON body and sends it through RequestHelper. Most return the
 * RequestResult, or null after printing an exception. uploadContacts uses the
 * Handler/ResponseListener callback form, and getNearbyFriends uses requestPlain without a body.
 * Most bodies use the lowercase key "userid"; getFriendList and getNearbyFriendsPage send
 * "userId". Calls that change state pass a null parser.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zebra.android.bo.Contact;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserPageListEntry;
import com.zebra.android.util.AppConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.HttpRequest;
import app.http.RequestResult;
import app.http.ResponseListener;

public class SocialContactApi {
    private static final String uploadPath = "/Auth/contact/upload.do";
    private static final String uploadV3Path = "/Auth/contact/uploadv3.do";
    private static final String uploadV4Path = "/Auth/contact/uploadv4.do";
    private static final String friendListPath = "/Auth/social/im/getfriendList.do";
    private static final String deleteBuddyPath = "/Auth/social/im/delBuddy.do";
    private static final String buddyReqPath = "/Auth/social/im/buddyReq.do";
    private static final String buddyRespPath = "/Auth/social/im/buddyResp.do";
    private static final String mobBlacklistPath = "/Auth/social/im/mobBlacklist.do";
    private static final String blacklistPath = "/Auth/social/im/getBlacklist.do";
    private static final String remarkPath = "/Auth/social/im/remark.do";
    private static final String nearbyFriendsPath = "/Auth/social/im/getNearbyFriends.do";

    /**
     * The map is keyed by phone number: each entry is sent as {name, number}, with the number
     * taken from the key and only the name taken from the Contact. inform is added only when it is
     * non-empty. The reply goes to the listener through the handler, with no parser.
     */
    public static void uploadContacts(Context context, String userId, String telNumber,
            String inform, Map<String, Contact> map, Handler handler, ResponseListener listener) {
        try {
            String baseUrl = AppConfig.getBaseUrl(context);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);
            jsonBody.put("telnumber", telNumber);

            if (!TextUtils.isEmpty(inform)) {
                jsonBody.put("inform", inform);
            }

            JSONArray array = new JSONArray();

            // Array order follows the map's keySet iteration. A key mapped to null throws inside
            // the try, so nothing is sent.
            for (String key : map.keySet()) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("name", map.get(key).getName());
                itemObj.put("number", key);
                array.put(itemObj);
            }

            jsonBody.put("contact_list", array);

            String url = baseUrl.concat(uploadPath);

            HttpRequest request = new HttpRequest(url);
            request.setRequestKey(uploadPath);
            request.setJsonBody(jsonBody);
            RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike uploadContacts, this takes a List and reads each number from the Contact itself, so
     * duplicate numbers are all sent. The reply is parsed with ContactUser.PARSER under the name
     * "user_list".
     */
    public static RequestResult uploadContactsV4(Context context, String userId, String telNumber,
            List<Contact> contacts, boolean increment, boolean inform) {
        RequestResult result = null;

        try {
            String baseUrl = AppConfig.getBaseUrl(context);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);
            jsonBody.put("telnumber", telNumber);
            // Each flag adds a field only when it is true. For example, increment true and inform
            // false gives "incre_flag":"Y" and no "inform" field.
            if (increment) {
                jsonBody.put("incre_flag", "Y");
            }
            if (inform) {
                jsonBody.put("inform", "yes");
            }

            JSONArray array = new JSONArray();

            for (Contact contact : contacts) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("name", contact.getName());
                itemObj.put("number", contact.getNumber());
                array.put(itemObj);
            }

            jsonBody.put("contact_list", array);

            String url = baseUrl.concat(uploadV4Path);

            HttpRequest request = new HttpRequest(url);
            request.setRequestKey(uploadV4Path);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context, request,
                    ContactUser.PARSER, "user_list");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends camel-case "userId", unlike the lowercase "userid" in the buddy calls below, and
     * parses "friend_list" entries with ContactUser.PARSER.
     */
    public static RequestResult getFriendList(Context context, String userId) {
        RequestResult result = null;

        try {
            String url = AppConfig.getBaseUrl(context);
            url = url.concat(friendListPath);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userId", userId);
            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context, request,
                    ContactUser.PARSER, "friend_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Shares buddyRespPath with rejectFriendRequest; the two differ only in the "action" value.
     * Note the argument order (requestId, userId) when calling.
     */
    public static RequestResult acceptFriendRequest(Context context,
            String requestId, String userId) {
        RequestResult result = null;

        try {
            String serverUrl = AppConfig.getBaseUrl(context);
            String url = serverUrl.concat(buddyRespPath);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);
            jsonBody.put("requestid", requestId);
            jsonBody.put("action", "accept");

            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context, request, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Mirror of acceptFriendRequest with "action" set to "reject".
     */
    public static RequestResult rejectFriendRequest(Context context,
            String requestId, String userId) {
        RequestResult result = null;

        try {
            String serverUrl = AppConfig.getBaseUrl(context);
            String url = serverUrl.concat(buddyRespPath);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);
            jsonBody.put("requestid", requestId);
            jsonBody.put("action", "reject");

            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context, request, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * friendId is sent under "requestid", the same key the reply calls use for requestId. userName
     * and authText are sent as given.
     */
    public static RequestResult sendBuddyRequest(Context context,
            String userId, String friendId, String userName, String authText) {
        RequestResult result = null;

        try {
            String serverUrl = AppConfig.getBaseUrl(context);
            String url = serverUrl.concat(buddyReqPath);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);
            jsonBody.put("requestid", friendId);
            jsonBody.put("user_name", userName);
            jsonBody.put("authtext", authText);

            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context, request, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends only the two ids to deleteBuddyPath. A null parser means the result carries no parsed
     * object from this code.
     */
    public static RequestResult deleteBuddy(Context context,
            String userId, String buddyId) {
        RequestResult result = null;
        try {
            String serverUrl = AppConfig.getBaseUrl(context);
            String url = serverUrl.concat(deleteBuddyPath);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);
            jsonBody.put("buddyid", buddyId);

            HttpRequest request = new HttpRequest(url);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context, request, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adding and removing use one endpoint: addBlack true sends "add" and false sends "delete".
     */
    public static RequestResult updateBlacklist(Context context,
            String userId, String blackUserId, boolean addBlack) {
        RequestResult result = null;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);
            jsonBody.put("blackid", blackUserId);
            if (addBlack) {
                jsonBody.put("action", "add");
            } else {
                jsonBody.put("action", "delete");
            }

            String baseUrl = AppConfig.getBaseUrl(context);
            String apiUrl = baseUrl.concat(mobBlacklistPath);

            HttpRequest request = new HttpRequest(apiUrl);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context, request, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the reply with User.jsonCreator under the name "blacklist".
     */
    public static RequestResult getBlacklist(Context context, String userId) {
        RequestResult result = null;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);

            String baseUrl = AppConfig.getBaseUrl(context);
            String apiUrl = baseUrl.concat(blacklistPath);
            HttpRequest request = new HttpRequest(apiUrl);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context,
                    request, User.jsonCreator, "blacklist");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * remark is put as given, so an empty string is sent as an empty value.
     */
    public static RequestResult setRemark(Context context,
            String userId, String buddyId, String remark) {
        RequestResult result = null;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", userId);
            jsonBody.put("buddyid", buddyId);
            jsonBody.put("remark", remark);

            String baseUrl = AppConfig.getBaseUrl(context);
            String apiUrl = baseUrl.concat(remarkPath);
            HttpRequest request = new HttpRequest(apiUrl);
            request.setJsonBody(jsonBody);
            result = RequestHelper.sendSecureRequest(context, request, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends no JSON body and has no try block, so failures propagate to the caller. The key is
     * cityId, plus "_" and the userId when one is given. For example, cityId 10 and a null userId
     * give "10".
     */
    public static RequestResult getNearbyFriends(Context context, String userId, int cityId) {
        String apiUrl = AppConfig.getBaseUrl(context).concat(nearbyFriendsPath);
        String key = String.valueOf(cityId);
        if (userId != null) {
            key += "_" + userId;
        }
        RequestResult result = RequestHelper.requestPlain(context, apiUrl,
                UserPageListEntry.entryCreator, key);
        return result;

    }


    /**
     * Every optional field is left out rather than sent empty: userId when it is null, coordinates
     * when locationInfo is null or a coordinate string is empty, cityId when it is not positive,
     * and lastId when it is not positive. pageSize is always sent.
     */
    public static RequestResult getNearbyFriendsPage(Context context, String userId,
            LocationInfo locationInfo, int cityId, long lastUserId, int pageSize) {

        RequestResult result = null;
        try {
            String baseUrl = AppConfig.getBaseUrl(context);

            JSONObject jsonObject = new JSONObject();
            if (userId != null) {
                jsonObject.put("userId", userId);
            }

            if (locationInfo != null) {
                if (!TextUtils.isEmpty(locationInfo.getLongitude())) {
                    jsonObject.put("longitude", locationInfo.getLongitude());
                }
                if (!TextUtils.isEmpty(locationInfo.getLatitude())) {
                    jsonObject.put("latitude", locationInfo.getLatitude());
                }
            }

            // A cityId of 0 is left out of the body but still starts the key. For example, 0 with
            // userId "u7" gives the key "0_u7".
            if (cityId > 0) {
                jsonObject.put("cityId", cityId);
            }

            if (lastUserId > 0) {
                jsonObject.put("lastId", lastUserId);
            }

            jsonObject.put("pageSize", pageSize);

            HttpRequest request = new HttpRequest(baseUrl.concat(nearbyFriendsPath));
            request.setRequestKey(nearbyFriendsPath);
            request.setJsonBody(jsonObject);

            // This key is built from cityId, as in getNearbyFriends. For example, cityId 10 with
            // userId "u7" gives "10_u7", so pages from different cities keep separate keys.
            String key = String.valueOf(cityId);
            if (userId != null) {
                key += "_" + userId;
            }

            // The flag is true only when lastUserId is exactly 0. For example, 0 sends no lastId
            // and true; 55 sends lastId 55 and false; -1 sends no lastId and false.
            result = RequestHelper.sendSecureRequest(context, request, UserPageListEntry.entryCreator, key,
                    lastUserId == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
