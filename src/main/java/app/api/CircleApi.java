/*
 * Builds JSON request bodies for the server's circle and group endpoints and hands them to
 * RequestHelper, which sends them and turns the reply into a RequestResult. Each method follows
 * the same path: the server base URL from AppConfig plus one of the path constants, a JSONObject
 * of parameters, an HttpRequest carrying that object as its body, and then a RequestHelper call
 * with a parser. Some calls also pass a list name, a key and a refresh flag. The getCached methods
 * pass the same URL, list name and key as the matching network method, so both sides must change
 * together. The class holds no mutable state, only constants and one static parser. Every method
 * catches its own exceptions, prints them and returns null (or, for the async variants, returns
 * without calling RequestHelper).
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.CircleLabel;
import com.zebra.android.bo.CircleMember;
import com.zebra.android.bo.CircleMemberPageListEntry;
import com.zebra.android.bo.CircleType;
import com.zebra.android.bo.GroupMember;
import com.zebra.android.bo.IconUrls;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.User;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.ParsedResult;
import app.http.RequestResult;
import app.http.ResponseListener;
import app.http.ResultCallback;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleApi {
    /**
     * Values for the "oper_type" field of the confgroup endpoint; in this class only OPER_DELETE
     * is sent, by deleteGroup and deleteGroupMembers.
     */
    static final String OPER_ADD = "add";
    static final String OPER_UPDATE = "update";
    static final String OPER_DELETE = "delete";
    static final String OPER_QUERY = "query";
    static final String OPER_PRIVATE = "private";

    private static final String PATH_NEARBY = "/Application/circle/getnearby.do";
    private static final String PATH_CIRCLE_INFO = "/Application/circle/getcircleinfo.do";
    private static final String PATH_CIRCLE_TYPE = "/Application/circle/getcircletype.do";
    private static final String PATH_CIRCLE_LABEL = "/Application/circle/getcirclelable.do";
    private static final String PATH_CIRCLE_LIST_BY_USER = "/Application/circle/getcirclelistbyuser.do";
    /**
     * Holds the same path as PATH_CIRCLE_LIST_BY_USER, so the lookup by phone number and the
     * lookup by selected user reach one endpoint and differ only in their body fields.
     */
    private static final String PATH_CIRCLE_LIST_BY_USER_TEL = "/Application/circle/getcirclelistbyuser.do";
    private static final String PATH_RECOMMENDED_LABEL = "/Application/circle/getrecommendedlabel.do";
    private static final String PATH_RECOMMENDED_CIRCLE = "/Application/circle/getrecommendedcircle.do";
    /**
     * Despite the PATH_ prefix, this is never appended to the server URL. It is passed to
     * RequestHelper as the key argument by the three recommended-circle methods.
     */
    private static final String PATH_KEY_RECOMMEND_CIRCLE_LIST = "KEY_RECOMMEND_CIRCLE_LIST";
    private static final String PATH_REPORT_CIRCLE = "/Application/circle/reportcircle.do";
    private static final String PATH_SEARCH_CIRCLE = "/Application/circle/searchcircle.do";
    /**
     * Not a URL path. It is the list name passed alongside CircleInfo.PARSER by every circle-list
     * request here, except getCirclesBySelectedUser and getCirclesByPhone, which pass
     * "circle_list".
     */
    private static final String PATH_CIRCLE_LIST = "circlelist";
    private static final String PATH_APPLY_ADD_CIRCLE = "/Application/circle/applyaddcircle.do";
    private static final String PATH_SET_CIRCLE_NOTIFICATION = "/Application/circle/setcirclenotification.do";
    private static final String PATH_SET_CIRCLE_INFO = "/Application/circle/setcircleinfo.do";
    /**
     * Key string used only by getNearbyCirclesAsync. The synchronous nearby methods build their
     * keys from a number instead.
     */
    private static final String PATH_KEY_CIRCLE_LIST = "KEY_CIRCLE_LIST";
    private static final String PATH_CIRCLE_MEMBER = "/Application/circle/getCircleMember.do";
    private static final String PATH_ADD_GROUP_MEMBER = "/Application/social/confgroup/addgroupmember.do";
    private static final String PATH_ADD_GROUP_MEMBER_LIST = "/Application/social/confgroup/addgroupmemberList.do";
    private static final String PATH_SET_GROUP_ICON = "/Application/social/confgroup/setgroupicon.do";
    private static final String PATH_CREATE_CIRCLE = "/Application/circle/createcircle.do";
    private static final String PATH_GROUP_QUIT = "/Application/social/confgroup/groupquit.do";
    private static final String PATH_CONF_GROUP = "/Application/social/confgroup/confgroup.do";

    /**
     * Parser for the create-circle reply. It unwraps the reply's "circle_data" object and
     * delegates to CircleInfo.PARSER, so the circle fields are parsed the same way as in the list
     * requests.
     */
    private static final ResultCallback CIRCLE_INFO_PARSER = new ResultCallback() {
        @Override
        public Object parse(JSONObject json) throws JSONException {
            return parseCircle(json);
        }

        // Returns null when the reply has no "circle_data" member, so a create call can succeed at
        // the HTTP level and still carry no parsed circle.
        public ParsedResult parseCircle(JSONObject json) throws JSONException {
            ParsedResult result = null;

            if (json.has("circle_data")) {
                JSONObject circleJson = json.getJSONObject("circle_data");
                result = CircleInfo.PARSER.parse(circleJson);
            }

            return result;
        }
    };

    /**
     * Reads back recommended circles using the same URL, list name and key that
     * getRecommendedCircles and getRecommendedCirclesAsync pass when fetching. Nothing is caught
     * here, so an exception from AppConfig or RequestHelper reaches the caller.
     */
    public static RequestResult getCachedRecommendedCircles(Context ctx) {
        String url = AppConfig.getServerUrl(ctx).concat(PATH_RECOMMENDED_CIRCLE);
        RequestResult rst = RequestHelper.requestWithSuffix(ctx, url, CircleInfo.PARSER, PATH_CIRCLE_LIST, PATH_KEY_RECOMMEND_CIRCLE_LIST);

        return rst;
    }

    /**
     * Builds the key the same way as searchCircles and searchCirclesAsync. For example, circleType
     * 3 gives "CIRCLE_3" on both sides, so a change to the key format must be made in all three
     * methods.
     */
    public static RequestResult getCachedCircleSearch(Context ctx, int circleType) {
        String url = AppConfig.getServerUrl(ctx).concat(PATH_SEARCH_CIRCLE);
        String key = "CIRCLE_" + circleType;

        RequestResult rst = RequestHelper.requestWithSuffix(ctx, url, CircleInfo.PARSER, PATH_CIRCLE_LIST, key);
        return rst;
    }

    /**
     * Sends one page of a location-based circle search. It returns null if any step throws, so
     * callers must check for null before reading the result.
     */
    public static RequestResult searchCircles(Context ctx, String userId, int circleType, LocationInfo loc, int pageNum, int pageSize) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_SEARCH_CIRCLE);

            JSONObject params = new JSONObject();
            // Each of userid, latitude and longitude is added only when present. A null
            // LocationInfo, or a null coordinate within it, simply leaves that field out of the
            // body.
            if (userId != null) params.put("userid", userId);
            if (loc != null) {
                if (loc.getLatitude() != null) params.put("latitude", loc.getLatitude());
                if (loc.getLongitude() != null) params.put("longitude", loc.getLongitude());
            }
            // Zero or a negative type omits the filter, and positive types are sent as a string.
            // searchCirclesByText uses a different rule.
            if (circleType > 0) {
                params.put("circle_type", String.valueOf(circleType));
            }

            // Page number and size are sent as strings under lowercase keys. getCircleMembers
            // sends them under other keys.
            params.put("pagenumber", String.valueOf(pageNum));
            params.put("pagesize", String.valueOf(pageSize));

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            String key = "CIRCLE_" + circleType;
            // Only the first page is sent with the refresh flag set. For example, pageNum 1 gives
            // true and pageNum 2 gives false, while the key stays "CIRCLE_" plus the type for
            // every page.
            boolean forceRefresh = pageNum == 1;
            rst = RequestHelper.sendSecureRequest(ctx, req, CircleInfo.PARSER, PATH_CIRCLE_LIST, key, forceRefresh);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Asynchronous form of searchCircles. The reply reaches the listener through the given Handler
     * via RequestHelper. If building the body throws, the exception is only printed and
     * RequestHelper is never called, so the listener gets nothing from this method.
     */
    public static void searchCirclesAsync(Context ctx, String userId, int circleType, LocationInfo loc, int pageNum, int pageSize, boolean reset, Handler handler, ResponseListener callback) {
        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_SEARCH_CIRCLE);

            JSONObject params = new JSONObject();
            if (userId != null) params.put("userid", userId);
            if (loc != null) {
                if (loc.getLatitude() != null) params.put("latitude", loc.getLatitude());
                if (loc.getLongitude() != null) params.put("longitude", loc.getLongitude());
            }
            if (circleType > 0) {
                params.put("circle_type", String.valueOf(circleType));
            }

            params.put("pagenumber", String.valueOf(pageNum));
            params.put("pagesize", String.valueOf(pageSize));

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            // The refresh flag needs both a reset request and the first page. For example, reset
            // true with pageNum 2 gives false, and reset false with pageNum 1 also gives false.
            boolean force = reset && pageNum == 1;
            String key = "CIRCLE_" + circleType;
            RequestHelper.sendSecureRequestCallback(ctx, req, CircleInfo.PARSER, PATH_CIRCLE_LIST, handler, callback, key, force, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text search on the same endpoint as searchCircles. It passes no key or refresh flag, so its
     * results do not share the "CIRCLE_" keys of the other search methods.
     */
    public static RequestResult searchCirclesByText(Context ctx, String userId, String searchText,
                                                     int circleType, LocationInfo loc, int pageNum, int pageSize) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_SEARCH_CIRCLE);

            JSONObject params = new JSONObject();

            if (userId != null) params.put("userid", userId);
            if (loc != null) {
                if (loc.getLatitude() != null) params.put("latitude", loc.getLatitude());
                if (loc.getLongitude() != null) params.put("longitude", loc.getLongitude());
            }
            // Unlike searchCircles, type 0 is included here and the value is sent as a number.
            // Only a negative type leaves the filter out.
            if (circleType >= 0) {
                params.put("circle_type", circleType);
            }
            // With org.json, putting a null value removes the key, so a null searchText sends no
            // "text" field at all.
            params.put("text", searchText);

            params.put("pagenumber", String.valueOf(pageNum));
            params.put("pagesize", String.valueOf(pageSize));

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, CircleInfo.PARSER, PATH_CIRCLE_LIST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Updates a circle's location through the generic set-circle-info endpoint. Latitude and
     * longitude are each sent only when non-null. The reply is not parsed into an object, since
     * the parser argument is null.
     */
    public static RequestResult updateCircleLocation(Context ctx, String userId, String circleId,
                                                     String lon, String lat, String locName) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_SET_CIRCLE_INFO);

            JSONObject params = new JSONObject();

            params.put("userid", userId);
            params.put("circle_id", circleId);
            if (lat != null) {
                params.put("latitude", lat);
            }
            if (lon != null) {
                params.put("longitude", lon);
            }
            // Always written. With org.json a null locName removes the key, so a null name leaves
            // the server's location name out of the body.
            params.put("location_name", locName);

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Sends a single editable field chosen by type.
     */
    public static RequestResult updateCircleField(Context ctx, String userId, String circleId,
                                                  int type, String v) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_SET_CIRCLE_INFO);

            JSONObject params = new JSONObject();

            params.put("userid", userId);
            params.put("circle_id", circleId);

            // type: 0 = name, 1 = description, 2 = website
            if (type == 0) {
                params.put("circle_name", v);
            } else if (type == 1) {
                params.put("description", v);
            } else if (type == 2) {
                params.put("website", v);
            }

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Multi-field form of updateCircleField on the same endpoint. Each null argument is left out
     * of the body, so passing null for a field does not clear it through this body.
     */
    public static RequestResult updateCircleInfo(Context ctx, String userId, String circleId,
                                                 String title, String description, String website) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_SET_CIRCLE_INFO);

            JSONObject params = new JSONObject();

            params.put("userid", userId);
            params.put("circle_id", circleId);
            if (title != null) {
                params.put("circle_name", title);
            }
            if (description != null) {
                params.put("description", description);
            }
            if (website != null) {
                params.put("website", website);
            }

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Passes -1 for the dynamic flag, which setCircleNotificationFlags treats as "leave
     * dynamic_flag out", so only notific_flag is changed.
     */
    public static RequestResult setCircleNotification(Context ctx, String userId, String circleId,
                                                      int notificFlag) {
        return setCircleNotificationFlags(ctx, userId, circleId, notificFlag, -1);
    }

    public static RequestResult setCircleNotificationFlags(Context ctx, String userId, String circleId,
                                                           int notificFlag, int dynaFlag) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_SET_CIRCLE_NOTIFICATION);

            JSONObject params = new JSONObject();

            params.put("userid", userId);
            params.put("circle_id", circleId);
            params.put("notific_flag", notificFlag);
            // A negative dynaFlag omits the field, while 0 and above are sent as given. Callers
            // therefore cannot send a negative dynamic flag.
            if (dynaFlag >= 0) {
                params.put("dynamic_flag", dynaFlag);
            }

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Fetches recommended circles and always sets the refresh flag to true under
     * PATH_KEY_RECOMMEND_CIRCLE_LIST.
     */
    public static RequestResult getRecommendedCircles(Context ctx, String userId, LocationInfo loc, int cityId) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_RECOMMENDED_CIRCLE);

            JSONObject params = new JSONObject();
            if (userId != null) params.put("userid", userId);
            // The city id is a fallback that is sent only when no LocationInfo is given. A
            // LocationInfo whose coordinates are both null sends neither coordinates nor cityid.
            if (loc != null) {
                if (loc.getLatitude() != null) params.put("latitude", loc.getLatitude());
                if (loc.getLongitude() != null) params.put("longitude", loc.getLongitude());
            } else {
                params.put("cityid", cityId);
            }

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, CircleInfo.PARSER, PATH_CIRCLE_LIST, PATH_KEY_RECOMMEND_CIRCLE_LIST, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Unlike getRecommendedCircles, this takes no city id and forwards reset unchanged as the
     * refresh flag. Without a location, the body carries only the optional userid.
     */
    public static void getRecommendedCirclesAsync(Context ctx, String userId, LocationInfo loc, boolean reset, Handler handler, ResponseListener callback) {
        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_RECOMMENDED_CIRCLE);

            JSONObject params = new JSONObject();
            if (userId != null) params.put("userid", userId);

            if (loc != null) {
                if (loc.getLatitude() != null) params.put("latitude", loc.getLatitude());
                if (loc.getLongitude() != null) params.put("longitude", loc.getLongitude());
            }

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            RequestHelper.sendSecureRequestCallback(ctx, req, CircleInfo.PARSER, PATH_CIRCLE_LIST, handler, callback, PATH_KEY_RECOMMEND_CIRCLE_LIST, reset, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key carries the city id. For example, cityId 5 gives "KEY_CIRCLE_LIS_5".
     */
    public static RequestResult getCachedNearbyCircles(Context ctx, int cityId) {
        String url = AppConfig.getServerUrl(ctx).concat(PATH_NEARBY);

        String key = "KEY_CIRCLE_LIS_" + cityId;
        return RequestHelper.requestWithSuffix(ctx, url, CircleInfo.PARSER, PATH_CIRCLE_LIST, key);
    }

    /**
     * Like getRecommendedCircles, cityid is sent only when loc is null.
     */
    public static RequestResult getNearbyCircles(Context ctx, String userId, LocationInfo loc, int cityId, int pageNum, int pageSize) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_NEARBY);

            JSONObject params = new JSONObject();
            if (userId != null) params.put("userid", userId);

            if (loc != null) {
                if (loc.getLatitude() != null) params.put("latitude", loc.getLatitude());
                if (loc.getLongitude() != null) params.put("longitude", loc.getLongitude());
            } else {
                params.put("cityid", cityId);
            }
            params.put("pagenumber", String.valueOf(pageNum));
            params.put("pagesize", String.valueOf(pageSize));

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            // This key is built from pageSize rather than cityId. For example, pageSize 20 gives
            // "KEY_CIRCLE_LIS_20", so it equals the key of getCachedNearbyCircles only when that
            // method is passed the same number.
            String key = "KEY_CIRCLE_LIS_" + pageSize;
            boolean forceRefresh = pageNum == 1;
            rst = RequestHelper.sendSecureRequest(ctx, req, CircleInfo.PARSER, PATH_CIRCLE_LIST, key, forceRefresh);
        } catch (Exception e){
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * The asynchronous nearby request sends no city id and uses the fixed PATH_KEY_CIRCLE_LIST key
     * for every page. The refresh flag is set only for a reset on page 1.
     */
    public static void getNearbyCirclesAsync(Context ctx, String userId, LocationInfo loc, int pageNum, int pageSize, boolean reset, Handler handler, ResponseListener callback) {
        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_NEARBY);

            JSONObject params = new JSONObject();
            if (userId != null) params.put("userid", userId);
            if (loc != null) {
                if (loc.getLatitude() != null) params.put("latitude", loc.getLatitude());
                if (loc.getLongitude() != null) params.put("longitude", loc.getLongitude());
            }
            params.put("pagenumber", String.valueOf(pageNum));
            params.put("pagesize", String.valueOf(pageSize));

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            boolean force = reset && pageNum == 1;
            RequestHelper.sendSecureRequestCallback(ctx, req, CircleInfo.PARSER, PATH_CIRCLE_LIST, handler, callback, PATH_KEY_CIRCLE_LIST, force, true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The circle id itself is the key argument, and the refresh flag is always true.
     * getCachedCircleInfo passes the same URL and id, so the two line up.
     */
    public static RequestResult getCircleInfo(Context ctx, String userId, String circleId, LocationInfo loc){
        RequestResult rst = null;

        try {
            JSONObject params = new JSONObject();
            String url = AppConfig.getServerUrl(ctx).concat(PATH_CIRCLE_INFO);
            params.put("userid", userId);
            params.put("circle_id", circleId);
            if (loc != null){
                if (loc.getLatitude() != null){
                    params.put("latitude", loc.getLatitude());
                }
                if (loc.getLongitude() != null) {
                    params.put("longitude", loc.getLongitude());
                }
            }

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            // No list name is given here, unlike the list requests, which pass CircleInfo.PARSER
            // together with "circlelist".
            rst = RequestHelper.sendSecureRequest(ctx, req, CircleInfo.PARSER, circleId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * Has no request body. It passes only the URL, the parser and the circle id to
     * RequestHelper.requestPlain.
     */
    public static RequestResult getCachedCircleInfo(Context ctx, String circleId) {
        RequestResult rst = null;

        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_CIRCLE_INFO);

            rst = RequestHelper.requestPlain(ctx, url, CircleInfo.PARSER, circleId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * With withLabel false the body is an empty JSON object. With true it carries type "lable",
     * spelled exactly as the server key expects in this code.
     */
    public static RequestResult getCircleTypes(Context ctx, boolean withLabel){
        RequestResult rst = null;

        try {
            JSONObject params = new JSONObject();
            String url = AppConfig.getServerUrl(ctx).concat(PATH_CIRCLE_TYPE);
            if (withLabel){
                params.put("type", "lable");
            }
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            // Type entries are parsed by CircleType.PARSER under the list name "typelist".
            rst = RequestHelper.sendSecureRequest(ctx, req, CircleType.PARSER, "typelist");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    public static RequestResult getRecommendedLabels(Context ctx, String userId, LocationInfo loc){
        RequestResult rst = null;

        try {
            JSONObject params = new JSONObject();

            params.put("userid", userId);
            if (loc != null){
                if (loc.getLatitude() != null) {
                    params.put("latitude", loc.getLatitude());
                }

                if (loc.getLongitude() != null) {
                    params.put("longitude", loc.getLongitude());
                }
            }

            String url = AppConfig.getServerUrl(ctx).concat(PATH_RECOMMENDED_LABEL);
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            // Labels are parsed by CircleLabel.PARSER under the list name "labellist".
            rst = RequestHelper.sendSecureRequest(ctx, req, CircleLabel.PARSER, "labellist");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Lists the circles of another user, identified by selUserId. The caller's own userid is
     * optional here, but select_userid is always written.
     */
    public static RequestResult getCirclesBySelectedUser(Context ctx, String userId, String selUserId, LocationInfo loc){
        RequestResult rst = null;
        try {
            JSONObject params = new JSONObject();
            if (userId != null) params.put("userid", userId);
            params.put("select_userid", selUserId);
            if (loc != null){
                if (loc.getLatitude() != null){
                    params.put("latitude", loc.getLatitude());
                }

                if (loc.getLongitude() != null){
                    params.put("longitude", loc.getLongitude());
                }
            }

            String url = AppConfig.getServerUrl(ctx).concat(PATH_CIRCLE_LIST_BY_USER);
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);
            // Passes "circle_list" with an underscore, unlike the "circlelist" list name used by
            // the search and nearby requests.
            rst = RequestHelper.sendSecureRequest(ctx, req, CircleInfo.PARSER, "circle_list");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Looks up circles by phone number on the same path as getCirclesBySelectedUser, adding
     * "telnumber" to the body.
     */
    public static RequestResult getCirclesByPhone(Context ctx, String userId, String phoneNumber, String selUserId){
        RequestResult rst = null;

        try {
            String serverUrl = AppConfig.getServerUrl(ctx);
            JSONObject params = new JSONObject();
            params.put("userid", userId);
            params.put("telnumber", phoneNumber);
            params.put("select_userid", selUserId);

            HttpRequest req = new HttpRequest(serverUrl.concat(PATH_CIRCLE_LIST_BY_USER_TEL));
            req.setJsonBody(params);
            rst = RequestHelper.sendSecureRequest(ctx, req, CircleInfo.PARSER, "circle_list");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Sends a join request for a circle. The sender fields come from the given User, so a null
     * self throws inside the try, and the method prints the exception and returns null. The
     * address argument is sent as the receiver.
     */
    public static RequestResult applyAddCircle(Context ctx, String circleId, User self, String address, String message){
        RequestResult rst = null;

        try {
            JSONObject params = new JSONObject();
            params.put("circle_id", circleId);
            params.put("sender", self.getUserId());
            params.put("senderName", self.getName());
            params.put("receiver", address);
            params.put("message", message);

            String url = AppConfig.getServerUrl(ctx).concat(PATH_APPLY_ADD_CIRCLE);
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Creates a circle from the fields of a CircleInfo. The reply goes through CIRCLE_INFO_PARSER,
     * so on success the result should carry the circle object from "circle_data".
     */
    public static RequestResult createCircle(Context ctx, String userId, CircleInfo circle) {
        RequestResult rst = null;

        try {
            JSONObject params = new JSONObject();

            params.put("userid", userId);
            params.put("circle_name", circle.getName());
            params.put("latitude", circle.getLatitude());
            params.put("longitude", circle.getLongitude());
            // A missing location name is sent as an empty string rather than dropped. The other
            // fields are put as returned by their getters.
            params.put("location_name", circle.getLocationName() != null ? circle.getLocationName() : "");
            params.put("circle_type", circle.getCircleType());
            params.put("description", circle.getDescription());
            params.put("website", circle.getWebsite());

            String url = AppConfig.getServerUrl(ctx).concat(PATH_CREATE_CIRCLE);

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, CIRCLE_INFO_PARSER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Sends a report with a free-text reason. The reply is not parsed into an object.
     */
    public static RequestResult reportCircle(Context ctx, String userId, String circleId, String reason){
        RequestResult rst = null;

        try {
            JSONObject params = new JSONObject();
            params.put("userid", userId);
            params.put("circle_id", circleId);
            params.put("reason", reason);

            String url = AppConfig.getServerUrl(ctx).concat(PATH_REPORT_CIRCLE);
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Adds the given circle members to a group in a single request and returns null if anything
     * throws. A null members list throws and also yields null.
     */
    public static RequestResult addGroupMembers(Context ctx, String userId, String userName,
                                                String groupId, String groupName, List<CircleMember> members, boolean needApprove) {
        RequestResult rst = null;

        try {
            JSONObject params = new JSONObject();

            params.put("userid", userId);
            params.put("group_id", groupId);

            // TextUtils.isEmpty is true for both null and "", so the "username" field carries the
            // group name when one is given and otherwise falls back to the user's name.
            if (!TextUtils.isEmpty(groupName)) {
                params.put("username", groupName);
            } else {
                params.put("username", userName);
            }
            params.put("type","circle");

            // Maps the boolean onto the server's "Y"/"N" strings.
            if (needApprove) {
                params.put("apply_flag", "Y");
            } else {
                params.put("apply_flag", "N");
            }

            // One object per member, holding id, phone and name. An empty list sends an empty
            // "member" array.
            JSONArray membersJson = new JSONArray();
            for (CircleMember member : members) {
                JSONObject memberJson = new JSONObject();
                memberJson.put("id", member.getUserId());
                memberJson.put("phone", member.getPhone());
                memberJson.put("name", member.getName());

                membersJson.put(memberJson);
            }
            params.put("member", membersJson);

            String urlJson = PATH_ADD_GROUP_MEMBER;
            String url = AppConfig.getServerUrl(ctx).concat(urlJson);

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Batch form of addGroupMembers that covers several groups at once, keyed by group id.
     */
    public static RequestResult addGroupMemberList(Context ctx, String userId, String userName,
                                                   Map<String, List<GroupMember>> addMap) {
        RequestResult rst = null;

        try {
            JSONObject params = new JSONObject();
            params.put("userid", userId);
            params.put("username", userName);

            JSONArray groupListJson = new JSONArray();
            Set<Map.Entry<String, List<GroupMember>>> addSet = addMap.entrySet();
            // One entry is written to group_list per map entry, in the map's own iteration order.
            // Each entry is tagged type "circle" and always has apply_flag "Y". Unlike
            // addGroupMembers, members carry no phone.
            for (Map.Entry<String, List<GroupMember>> entry : addSet) {
                JSONObject groupJson = new JSONObject();
                groupJson.put("group_id", entry.getKey());
                groupJson.put("type","circle");
                groupJson.put("apply_flag", "Y");

                List<GroupMember> members = entry.getValue();
                JSONArray membersJson = new JSONArray();
                for (GroupMember member : members) {
                    JSONObject memberJson = new JSONObject();
                    memberJson.put("id", member.getId());
                    memberJson.put("name", member.getName());

                    membersJson.put(memberJson);
                }
                groupJson.put("member", membersJson);

                groupListJson.put(groupJson);
            }
            params.put("group_list", groupListJson);

            String urlJson = PATH_ADD_GROUP_MEMBER_LIST;
            String url = AppConfig.getServerUrl(ctx).concat(urlJson);

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Uploads an image as a group icon. The URL is built before the try, so an exception from
     * AppConfig reaches the caller instead of being turned into a null result.
     */
    public static RequestResult uploadGroupIcon(Context ctx, String userId, String GroupId, String imagepath) {
        RequestResult rst = null;

        String urlJson = PATH_SET_GROUP_ICON;
        String url = AppConfig.getServerUrl(ctx).concat(urlJson);

        try {
            File file = new File(imagepath);
            // Only the last path segment is sent. For example, "/sdcard/pics/g.png" gives "g.png",
            // while the full file goes in the "icon" part.
            String filename = file.getName();

            JSONObject json = new JSONObject();
            json.put("filename", filename);
            if (userId != null) {
                json.put("userid", userId);
            }
            if (GroupId != null) {
                json.put("groupid", GroupId);
            }

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(json);

            // The JSON body and the file part travel in the same request, and the reply is read by
            // IconUrls.PARSER.
            req.addFilePart("icon", file, null, null);

            rst = RequestHelper.sendSecureRequest(ctx, req, IconUrls.PARSER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Removes several members from a group by sending their ids as a single comma-separated
     * string.
     */
    public static RequestResult quitGroupMembers(Context ctx, String userId, String groupId, List<CircleMember> members){
        RequestResult rst = null;

        try {
            StringBuffer delMembers = new StringBuffer();
            for (CircleMember member : members){
                // The separator goes before every id except the first. For example, ids u1, u2 and
                // u3 give "u1,u2,u3", and an empty list sends "".
                if (delMembers.length() > 0){
                    delMembers.append(",");
                }
                delMembers.append(member.getUserId());
            }

            JSONObject json = new JSONObject();
            json.put("group_id", groupId);
            json.put("delete_userlist", delMembers.toString());
            json.put("userid", userId);

            String url = AppConfig.getServerUrl(ctx).concat(PATH_GROUP_QUIT);
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(json);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Uses the group-quit endpoint with the caller's own id as the whole delete list, so the
     * caller leaves the group.
     */
    public static RequestResult quitGroup(Context ctx, String userId, String groupId){
        RequestResult rst = null;

        try {
            JSONObject json = new JSONObject();
            json.put("userid", userId);
            json.put("delete_userlist", userId);
            json.put("group_id", groupId);

            String url = AppConfig.getServerUrl(ctx).concat(PATH_GROUP_QUIT);
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(json);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e){
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * The confgroup endpoint takes an operation envelope: oper_type plus a "context" array. The
     * delete sends one context object holding the user and group ids.
     */
    public static RequestResult deleteGroup(Context ctx, String userId, String groupId){
        RequestResult rst = null;

        try {
            JSONObject json = new JSONObject();
            json.put("oper_type", OPER_DELETE);

            JSONArray context = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("userid", userId);
            obj.put("group_id", groupId);
            context.put(obj);

            json.put("context", context);

            String url = AppConfig.getServerUrl(ctx).concat(PATH_CONF_GROUP);
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(json);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Uses the same delete envelope as deleteGroup. The given ids are joined with commas and sent
     * in the "group_id" field of the single context object; for example, ["g1", "g2"] gives
     * "g1,g2".
     */
    public static RequestResult deleteGroupMembers(Context ctx, String userId, List<String> members){
        RequestResult rst = null;

        try {
            StringBuilder mylocation = new StringBuilder();
            for(String memberId: members){
                if (mylocation.length() > 0){
                    mylocation.append(",");
                }
                mylocation.append(memberId);
            }

            JSONObject json = new JSONObject();
            json.put("oper_type", OPER_DELETE);

            JSONArray context = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("userid", userId);
            obj.put("group_id", mylocation.toString());
            context.put(obj);

            json.put("context", context);

            String url = AppConfig.getServerUrl(ctx).concat(PATH_CONF_GROUP);
            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(json);

            rst = RequestHelper.sendSecureRequest(ctx, req, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Fetches one page of a circle's members using camelCase "pageNo"/"pageSize" keys, unlike the
     * lowercase paging keys of the other requests. No key or list name is passed, and the page is
     * parsed by CircleMemberPageListEntry.PARSER.
     */
    public static RequestResult getCircleMembers(Context ctx, String circleId, int pageNo, int pageSize){
        RequestResult rst = null;
        try {
            String url = AppConfig.getServerUrl(ctx).concat(PATH_CIRCLE_MEMBER);
            JSONObject params = new JSONObject();
            params.put("circle_id", circleId);
            params.put("pageNo", String.valueOf(pageNo));
            params.put("pageSize", String.valueOf(pageSize));

            HttpRequest req = new HttpRequest(url);
            req.setJsonBody(params);

            rst = RequestHelper.sendSecureRequest(ctx, req, CircleMemberPageListEntry.PARSER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }
}
