/*
 * Builds circle and sharing requests and runs them off the UI thread. Most public methods fill a
 * JSONObject, form the URL from AppConfig's base URL plus a path constant, and hand both to a
 * RequestTask through executeTask. The task posts the body in doInBackground and reports each
 * result through CircleCallback.onResult on the UI thread, tagged with the caller's id and a
 * SocialRequestType. A JSONException while building a body is printed, and no task is started. The
 * Gender and SearchType enums supply the string and number values placed in request bodies.
 */
package app.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.bo.CirclePrivacyParseResult;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.CircleLabel;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;
import app.http.ResultCallback;

import executor.BackgroundExecutor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleApi2 {

    /**
     * One endpoint serves both read and write, and type "update" selects the write. The id picks
     * the field: 1 sends invite_permit, 2 sends photo_permit, and any other id sends neither, with
     * true mapped to 1 and false to 0. The same id comes back in the callback, so the caller can
     * tell the two settings apart.
     */
    public static void setCirclePrivacy(Context context, int id,
                                        String userid, String circleid, boolean isPermit, CircleCallback callback){
        JSONObject data = new JSONObject();
        try {
            data.put("userid", userid);
            data.put("circle_id", circleid);
            data.put("type", "update");
            if (id == 1) {
                data.put("invite_permit", isPermit ? 1 : 0);
            }
            if (id == 2) {
                data.put("photo_permit", isPermit ? 1 : 0);
            }
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(CIRCLE_PRIVACY_PATH);
            executeTask(new RequestTask(context, id, SocialRequestType.CIRCLE_PRIVACY_SETTING, data, url, callback, CirclePrivacyParseResult.PARSER));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Uses the same endpoint and parser as setCirclePrivacy, but type "query" asks for the current
     * values, and no permit fields are sent.
     */
    public static void queryCirclePrivacy(Context context, int id,
                                          String userid, String circleid, CircleCallback callback){
        JSONObject data = new JSONObject();
        try {
            data.put("userid", userid);
            data.put("circle_id", circleid);
            data.put("type", "query");
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(CIRCLE_PRIVACY_PATH);
            executeTask(new RequestTask(context, id, SocialRequestType.CIRCLE_PRIVACY_REQUEST, data, url, callback, CirclePrivacyParseResult.PARSER));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only supplied fields are sent: an empty name, a null label list or an empty description is
     * left out of the body. No parser is passed to the task.
     */
    public static void updateCircleInfo(Context context, int id,
                                        String userId, String circleId, String circleName,
                                        List<CircleLabel> labels, String description, CircleCallback callback){
        JSONObject data = new JSONObject();
        try {
            data.put("userid", userId);
            data.put("circle_id", circleId);
            if(!TextUtils.isEmpty(circleName)){
                data.put("circle_name", circleName);
            }
            if(labels != null) {
                // labels are sent as "##"-separated lists, split into system and user labels
                String sysLabel = "";
                String userLabel = "";
                // Each label goes to exactly one list. A non-empty system label wins, otherwise
                // the user label is used. For sys "a", user "b", sys "c", the loop builds "a##c##"
                // and "b##".
                for(CircleLabel label: labels){
                    if(!TextUtils.isEmpty(label.getSysLabel())){
                        sysLabel = sysLabel.concat(label.getSysLabel()).concat("##");
                    }else{
                        userLabel = userLabel.concat(label.getUserLabel()).concat("##");
                    }
                }
                // Cuts the trailing "##" left by the loop, giving "a##c" and "b". The length check
                // keeps an empty string from being cut.
                if(sysLabel.length() >= 2) {
                    sysLabel = (String) sysLabel.subSequence(0, sysLabel.length() - 2);
                }
                if(userLabel.length() >= 2){
                    userLabel = (String)userLabel.subSequence(0, userLabel.length() - 2);
                }
                // A kind that got no labels leaves its key out. The keys are spelled sys_lable and
                // user_lable as the server reads them.
                if(!TextUtils.isEmpty(sysLabel)){
                    data.put("sys_lable", sysLabel);
                }
                if(!TextUtils.isEmpty(userLabel)){
                    data.put("user_lable", userLabel);
                }
            }
            if(!TextUtils.isEmpty(description)){
                data.put("description", description);
            }
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(SET_CIRCLE_INFO_PATH);
            executeTask(new RequestTask(context, id, SocialRequestType.CIRCLE_INFO_EDIT, data, url, callback,null));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends only userid and circle_id to the circle-info endpoint, under the same CIRCLE_INFO_EDIT
     * type as updateCircleInfo.
     */
    public static void updateCircleInfoBasic(Context context, int id,
                                        String userId, String circleId, String circleName,
                                        CircleCallback callback){
        JSONObject data = new JSONObject();
        try {
            data.put("userid", userId);
            data.put("circle_id", circleId);
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(SET_CIRCLE_INFO_PATH);
            executeTask(new RequestTask(context, id, SocialRequestType.CIRCLE_INFO_EDIT, data, url, callback,null));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Each field is left out when empty, and appKey is sent under telnumber. The task gets
     * CircleInfo.resultParser and "circle_list" through the eight-argument constructor. That
     * constructor leaves cacheEnabled false, so no cached result is published before the network
     * one.
     */
    public static void getUserCircleList(Context context, int id,
                                        String userId, String appKey, String latitude, String longitude, CircleCallback callback){
        JSONObject data = new JSONObject();
        try {
            if(!TextUtils.isEmpty(userId)) {
                data.put("userid", userId);
            }
            if(!TextUtils.isEmpty(appKey)){
                data.put("telnumber", appKey);
            }
            if(!TextUtils.isEmpty(latitude)){
                data.put("latitude", latitude);
            }
            if(!TextUtils.isEmpty(longitude)){
                data.put("longitude", longitude);
            }
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(USER_CIRCLE_LIST_PATH);
            executeTask(new RequestTask(context, id, SocialRequestType.GET_USER_CIRCLELIST, data, url, callback, CircleInfo.resultParser, "circle_list"));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Collects search filters into a local JSONObject. searchType is written as its number in
     * string form, so CIRCLE becomes "1".
     */
    public static void buildQueryParams(int id,
                                         String userId, String appKey,
                                         SearchType searchType, String circleId, String selectUserId,
                                         String albumId, String startIndex, String selectCount) {
        JSONObject data = new JSONObject();
        try {
            if(!TextUtils.isEmpty(userId)) {
                data.put("userid", userId);
            }
            if(!TextUtils.isEmpty(appKey)){
                data.put("telnumber", appKey);
            }
            if(searchType != null){
            	data.put("select_type", searchType.getValue() + "");
            }
            if(!TextUtils.isEmpty(circleId)){
                data.put("circle_id", circleId);
            }
            if(!TextUtils.isEmpty(selectUserId)){
            	data.put("select_userid", selectUserId);
            }
            if(!TextUtils.isEmpty(albumId)){
            	data.put("albumid", albumId);
            }
            // start_idx and select_count are written as numbers only when the text is all digits:
            // "20" becomes 20, while "-5" or "2.0" is skipped. A digit string too large for int
            // makes parseInt throw NumberFormatException, which the second catch prints.
            if(!TextUtils.isEmpty(startIndex) && TextUtils.isDigitsOnly(startIndex)){
            	data.put("start_idx", Integer.parseInt(startIndex));
            }
            if(!TextUtils.isEmpty(selectCount) && TextUtils.isDigitsOnly(selectCount)){
            	data.put("select_count", Integer.parseInt(selectCount));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Fills the nearby-users body with defaults: a null gender sends "all", a pagesize of 0 or
     * less becomes 15, and a pagenumber of 0 or less becomes 1. userSubKey starts as "NearBy" and
     * appends the user id and chosen gender, so id "42" with MALE gives "NearBy42male".
     */
    public static RequestTask getNearbyUsers(Context context, int id,
                                         String userId, String appKey, Gender searchGender,
                                         double latitude, double longitude, int pagesize,
                                         int pagenumber, CircleCallback callback,
                                         boolean forcehard, boolean withCache) {
        try {
            RequestTask task = null;
            String userSubKey = "NearBy";
            JSONObject data = new JSONObject();
            if(!TextUtils.isEmpty(userId)) {
                data.put("userid", userId);
                userSubKey = userSubKey + userId;
            }
            if(!TextUtils.isEmpty(appKey)){
                data.put("telnumber", appKey);
            }
            if (searchGender == null) {
                data.put("searchGender", Gender.ALL.getGender());
            } else {
                data.put("searchGender", searchGender.getGender());
                userSubKey = userSubKey + searchGender.getGender();
            }
            // org.json rejects NaN and infinite doubles with JSONException, so a bad coordinate
            // lands in the catch and the method returns null.
            data.put("latitude", latitude);
            data.put("longitude", longitude);
            if (pagesize <= 0) {
                data.put("pagesize", 15);
            } else {
                data.put("pagesize", pagesize);
            }
            if (pagenumber <= 0) {
                data.put("pagenumber", 1);
            } else {
                data.put("pagenumber", pagenumber);
            }
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(NEARBY_PATH);
            return task;
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * telnumber is put only inside the userId check, so appKey is sent only when userId is
     * non-empty.
     */
    public static void getShareRecommendInfo(Context context, int id,
                                                 String userId, String appKey, CircleCallback callback) {
        JSONObject data = new JSONObject();
        try {
            if(!TextUtils.isEmpty(userId)) {
                data.put("userid", userId);
                data.put("telnumber", appKey);
            }
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(SHARE_RECOMMEND_PATH);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Clamps paging before building the body: a page below 1 becomes 1 and a negative size becomes
     * 15. A size of 0 is kept, unlike getNearbyUsers, where 0 also maps to 15.
     */
    public static void getRecommendUserList(Context context, int id,
                                            String userId, int pageNumber, int pageSize, CircleCallback callback) {
               JSONObject data = new JSONObject();
        try {
            if(!TextUtils.isEmpty(userId)) {
                data.put("userid", userId);
            }
            if(pageNumber < 1){
                pageNumber = 1;
            }
            if(pageSize < 0){
                pageSize = 15;
            }
            data.put("pagenumber", pageNumber);
            data.put("pagesize", pageSize);
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(RECOMMEND_USER_PATH);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Every field is optional, and empty ones are left out. No parser is passed, and the callback
     * receives the outcome under SEND_SHARE_POINT.
     */
    public static void sendSharePoints(Context context, int id,
    		String user_number, String userid, String platform_code, String platform_name, CircleCallback callback){
        JSONObject data = new JSONObject();
        try {
        	if(!TextUtils.isEmpty(user_number)) {
                data.put("user_number", user_number);
            }
        	if(!TextUtils.isEmpty(userid)) {
                data.put("user_id", userid);
            }
        	if(!TextUtils.isEmpty(platform_code)) {
                data.put("platform_code", platform_code);
            }
        	if(!TextUtils.isEmpty(platform_name)) {
                data.put("platform_name", platform_name);
            }
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(SHARE_POINTS_PATH);
            executeTask(new RequestTask(context, id, SocialRequestType.SEND_SHARE_POINT, data, url, callback, null));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Puts telNumber under telnumber and joins the payment card-list path to the base URL.
     */
    public static void getCardList(Context context, String telNumber, int id, CircleCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("telnumber", telNumber);
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(CARD_LIST_PATH);
            
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * From Honeycomb on, the task runs on BackgroundExecutor's executor. Older releases only offer
     * execute(). The SuppressLint covers executeOnExecutor, which is absent below API 11.
     */
    @SuppressLint("NewApi")
	private static void executeTask(RequestTask task){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[0]);
        }else{
            task.execute(new Void[0]);
        }
    }

    /**
     * Called on the UI thread for each result a RequestTask publishes. result is null when the
     * network step failed or was turned off. A cached result may arrive first, so one request can
     * produce two calls.
     */
    public static interface CircleCallback{
        public void onResult(int id, SocialRequestType type, RequestResult result);
    }

    private final String className = CircleApi2.class.getName();

    private static final String CIRCLE_PRIVACY_PATH = "/Application/circle/circleprivacy.do";
    private static final String CARD_LIST_PATH = "/Payment/card/getcardlist.do";
    private static final String SHARE_POINTS_PATH = "/Auth/share/sendsharepoints.do";
    private static final String RECOMMEND_USER_PATH = "/Auth/share/getrecommenduserlist.do";
    private static final String SHARE_RECOMMEND_PATH = "/Auth/share/getsharerecommendinfo.do";
    private static final String NEARBY_PATH = "/Application/location/getnearby.do";
    private static final String USER_CIRCLE_LIST_PATH = "/Application/circle/getcircleinfolistbyuser.do";
    private static final String SET_CIRCLE_INFO_PATH = "/Application/circle/setcircleinfo.do";

    /**
     * The number is sent as select_type after conversion to a string.
     */
    public static enum SearchType {
        PERSON(0),
        CIRCLE(1);

        private int typenum;

        SearchType(int num){
            typenum = num;
        }

        public int getValue(){
            return typenum;
        }
    }

    /**
     * The string form is what goes in searchGender.
     */
    public static enum Gender {
        FEMALE("female"), 
        MALE("male"), 
        ALL("all");
        
        private String gender;
        
        Gender(String v){
            gender = v;
        }
        public String getGender(){
            return gender;
        }
        /**
         * Matches the stored strings exactly and case-sensitively. "Male", null or any other value
         * throws IllegalArgumentException.
         */
        public static Gender fromGender(String v){
            if(FEMALE.gender.equals(v)){
                return FEMALE;
            } else if(MALE.gender.equals(v)){
                return MALE;
            } else if(ALL.gender.equals(v)){
                return ALL;
            }else{
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Runs one POST off the UI thread and turns its outcome into CircleCallback calls. The Void
     * result type means onPostExecute carries nothing, so all delivery goes through
     * publishProgress.
     */
    public static class RequestTask extends AsyncTask<Void, RequestResult, Void> {

        private final Context context;
        private JSONObject params;
        private String url;
        private ResultCallback responseCallback;
        private SocialRequestType requestType;
        private CircleCallback callback;
        private int type;
        /**
         * Both keys are handed straight to RequestHelper. Whether cacheKeyA is null decides which
         * helper overload is called.
         */
        private final String cacheKeyA, cacheKeyB;
        private final boolean cacheEnabled;
        private final boolean networkEnabled;
        private final boolean cacheOnly;

        /**
         * Same as the next constructor, with cacheKeyA null.
         */
        public RequestTask(Context context, int id, SocialRequestType requestType, JSONObject json, String url, CircleCallback callback, ResultCallback responseCallBack) {
            this(context, id, requestType, json, url, callback, responseCallBack, null);
        }

        /**
         * Both short constructors end here: no cached pre-read, no cacheKeyB, cacheOnly true and
         * the network step on.
         */
        public RequestTask(Context context, int id, SocialRequestType requestType, JSONObject json, String url, CircleCallback callback, ResultCallback responseCallBack, String cacheKeyA) {
            this(context, id, requestType, json, url, callback, responseCallBack, cacheKeyA, false, null, true, true);
        }

        /**
         * Fixes cacheOnly at true and lets the caller choose cacheEnabled and networkEnabled.
         */
        public RequestTask(Context context, int id, SocialRequestType requestType, JSONObject json, String url, CircleCallback callback, ResultCallback responseCallBack, String cacheKeyA, boolean cacheEnabled, String cacheKeyB, boolean networkEnabled) {
            this(context, id, requestType, json, url, callback, responseCallBack, cacheKeyA, cacheEnabled, cacheKeyB, true, networkEnabled);
        }

        /**
         * cacheOnly comes before networkEnabled among the trailing booleans. Swapped arguments
         * still compile but change behaviour.
         */
        public RequestTask(Context context, int id, SocialRequestType requestType, JSONObject json, String url, CircleCallback callback, ResultCallback responseCallBack, String cacheKeyA, boolean cacheEnabled, String cacheKeyB, boolean cacheOnly, boolean networkEnabled) {
            super();
            this.context = context;
            this.type = id;
            this.requestType = requestType;
            this.params = json;
            this.url = url;
            this.callback = callback;
            this.responseCallback = responseCallBack;
            this.cacheKeyA = cacheKeyA;
            this.cacheKeyB = cacheKeyB;
            this.cacheEnabled = cacheEnabled;
            this.cacheOnly = cacheOnly;
            this.networkEnabled = networkEnabled;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // publish a cached result first, then the network result
            if (cacheEnabled && (callback != null) && (requestType != null)) {
                RequestResult cachedResult;
                if (cacheKeyA != null) {
                    cachedResult = RequestHelper.requestWithSuffix(
                        context, url, responseCallback, cacheKeyA, cacheKeyB);
                } else {
                    cachedResult = RequestHelper.requestPlain(
                        context, url, responseCallback, cacheKeyB);
                }
                // A cache miss publishes nothing, so the callback hears only from the network
                // step.
                if (cachedResult != null) {
                    publishProgress(cachedResult);
                }
            }
            if (networkEnabled) {
                try {
                    HttpRequest request = new HttpRequest(url);
                    request.setJsonBody(this.params);
                    RequestResult result;
                    if (cacheKeyA != null) {
                        result = RequestHelper.sendSecureRequest(
                            context, request, responseCallback, cacheKeyA, cacheKeyB, cacheOnly);
                    } else {
                        result = RequestHelper.sendSecureRequest(
                            context, request, responseCallback, cacheKeyB, cacheOnly);
                    }
                    // A null result from the helper is still published as one element, and it
                    // reaches the callback as null.
                    publishProgress(result);
                } catch(Exception e){ 
                    ThrowableExtension.printStackTrace(e);
                    // Publishing with no arguments makes deliverResult report null, so the caller
                    // still learns that the request ended.
                    publishProgress();
                }
            } else {
                // With the network off, the same empty publish ends the request with a null result
                // after any cached one.
                publishProgress();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }
        
        /**
         * Empty hook run from onPostExecute. Subclasses may override it, and its argument is
         * always null.
         */
        protected void handleResult(Void result) { }
        
        @Override
        protected void onProgressUpdate(RequestResult... result) {
            deliverResult(result);
        }

        /**
         * Does nothing when callback or requestType is null. Otherwise it passes the first
         * element, or null for an empty publish, tagged with the caller's id.
         */
        protected void deliverResult(RequestResult... result) {
            if(callback != null && requestType != null){
                if (result.length > 0) {
                    RequestResult toDeliver = result[0];
                    callback.onResult(type, requestType, toDeliver);
                } else {
                    callback.onResult(type, requestType, null);
                }
            }
        }
    }

}
