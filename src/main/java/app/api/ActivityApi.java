/*
 * Builds and sends the app's activity requests. Each method that takes body arguments fills an
 * org.json JSONObject from them, wraps it in an HttpRequest aimed at AppConfig's base URL plus one
 * of the path constants below, and hands it to RequestHelper with a parser that turns the response
 * into a ParsedResult. Synchronous methods return the RequestResult, Async methods deliver the
 * outcome through a Handler and ResponseListener, and load methods call requestPlain with only a
 * URL, a parser and a key string. Most load methods rebuild the key string that a fetch method on
 * the same path passes to RequestHelper. Nothing here holds mutable state, and exceptions caught
 * while building or sending are printed and leave a null result.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.ActivityObjectIntroduceImage;
import com.zebra.android.bo.CityEntity;
import com.zebra.android.bo.CollectionStatus;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementAlbumList;
import com.zebra.android.bo.MovementAnswer;
import com.zebra.android.bo.MovementClassListEntry;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.bo.MovementOrder;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.MovementQuestion;
import com.zebra.android.bo.MovementSignUpInfo;
import com.zebra.android.bo.MovementSignUpPageList;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.bo.MovementTopicEntry;
import com.zebra.android.bo.ParentLabel;
import com.zebra.android.bo.ShareText;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.ParsedResult;
import app.http.RequestResult;
import app.http.ResponseListener;
import app.http.ResultCallback;
import app.util.StringHelper;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method of this class is static, so callers use it without an instance; the
 * nested ActivityImageEntry is the only type here whose objects carry state.
 */
public class ActivityApi {

	/**
	 * Each path constant is appended to AppConfig.getBaseUrl to form the request URL, and most
	 * body-building methods also pass the same constant to setRequestKey; CIRCLE_ACTIVITY_PATH is
	 * the one path outside the Activity directory.
	 */
	private final static String SET_IMAGE_PATH = "/Application/Activity/setActivityImg.do";

	private final static String SIGN_UP_PATH = "/Application/Activity/getActivitySignUp.do";

	private final static String SIGN_UP_CANCEL_PATH = "/Application/Activity/getActivitySignUpCancel.do";

	private final static String RANDOM_SHARE_TEXT_PATH = "/Application/Activity/getRandomShareText.do";

	private final static String NUMBER_CODE_PATH = "/Application/Activity/getActivityNumberCode.do";

	private final static String SIGN_UP_LIST_PATH = "/Application/Activity/getActivitySignUpList.do";

	private final static String DETAIL_PATH = "/Application/Activity/getActivityDetail.do";

	private final static String CLASS_PATH = "/Application/Activity/getActivityClass.do";

	private final static String HIDDEN_PATH = "/Application/Activity/hiddenActivity.do";

	private final static String QUESTIONS_PATH = "/Application/Activity/getActivityQuestions.do";

	private final static String COLLECT_PATH = "/Application/Activity/collect.do";

	private final static String UPDATE_PATH = "/Application/Activity/getUpdateActivity.do";

	private final static String CANCEL_PATH = "/Application/Activity/getCancelActivity.do";

	private final static String ADD_PATH = "/Application/Activity/getAddActivity.do";

	private final static String CITY_LIST_PATH = "/Application/Activity/getActivityCityList.do";

	private final static String LABEL_PATH = "/Application/Activity/getActivityLabel.do";

	private final static String FAVOURITE_PATH = "/Application/Activity/getFavouriteActivity.do";

	private final static String CITY_HOT_PATH = "/Application/Activity/getCityHotActivity.do";

	private final static String CHOOSE_LIST_PATH = "/Application/Activity/chooseActivityList.do";

	private final static String HOT_PIT_PATH = "/Application/Activity/getHotActivityPit.do";

	private final static String TOPIC_PATH = "/Application/Activity/getTopicActivity.do";

	private final static String COLLECTED_PATH = "/Application/Activity/getCollectedActivity.do";

	private final static String ALBUM_PHOTO_PATH = "/Application/Activity/getAlbumPhotoList.do";

	private final static String RELATED_PATH = "/Application/Activity/getRelatedActivityList.do";

	private final static String LIST_PATH = "/Application/Activity/getActivityList.do";

	private final static String FRIENDS_PATH = "/Application/Activity/getFriendsActivity.do";

	private final static String RELEASE_LIST_PATH = "/Application/Activity/getReleaseActivityList.do";

	private final static String PARTICIPATE_PATH = "/Application/Activity/getParticipateActivityList.do";

	private final static String RECOMMEND_PATH = "/Application/Activity/getRecommendActivity.do";

	private final static String CIRCLE_ACTIVITY_PATH = "/Application/circle/getCircleActivity.do";

	/**
	 * Reads participantId with getString, so a response without that key makes parse throw
	 * JSONException instead of returning a value; submitActivitySignUp is the method that uses it.
	 */
	private static JsonParser<String> participantIdParser = new JsonParser<String>() {

		@Override
		public String parse(JSONObject json) throws JSONException {
			return json.getString("participantId");
		}
	};

	/**
	 * Public so other classes can reuse it; optString does not throw when activityId is absent, so
	 * a response without that key still parses. addActivity uses it to read the id of the activity
	 * it creates.
	 */
	public static JsonParser<String> activityIdParser = new JsonParser<String>() {

		@Override
		public String parse(JSONObject json) throws JSONException {
			return json.optString("activityId");
		}
	};

	/**
	 * Page parser used by both recommend-by-city methods. When the response has no "data" object
	 * it returns null, so callers must allow a missing parsed value; otherwise the data object is
	 * handed to MovementPageListEntry.jsonParser and the result is cast to that type.
	 */
	public static ResultCallback movementPageParser = new ResultCallback() {
		@Override
		public ParsedResult parse(JSONObject json) throws JSONException {
			MovementPageListEntry movementPageListEntry = null;
			if (json.has("data")) {
				JSONObject dataObject = json.getJSONObject("data");
				movementPageListEntry = (MovementPageListEntry) MovementPageListEntry.jsonParser.parse(dataObject);
				// hasNext is read from the top-level response, beside "data" rather than inside
				// it; optBoolean yields false when the flag is missing, which a pager would treat
				// as the last page.
				movementPageListEntry.setHasNext(json.optBoolean("hasNext"));
			}
			return movementPageListEntry;
		}
	};

	/**
	 * Reads imgId and imgUrl straight from the top-level response with optString, so a missing
	 * field leaves that entry field set without failing the parse; both image upload paths use
	 * this parser.
	 */
	private static ResultCallback imageResultParser = new ResultCallback() {

		@Override
		public ParsedResult parse(JSONObject json) throws JSONException {
			ActivityImageEntry entry = new ActivityImageEntry();
			entry.imgId = json.optString("imgId");
			entry.imgUrl = json.optString("imgUrl");
			return entry;
		}
	};

	/**
	 * First page of the participated list: delegates with lastId fixed at 0.
	 */
	public static RequestResult getParticipateActivityList(Context context, String userId, int pageSize) {
		return loadParticipateActivityList(context, userId, 0, pageSize);
	}

	/**
	 * Builds the key userId_lastId_pageSize, e.g. ("u7", 0, 20) gives "u7_0_20", and calls
	 * requestPlain without any JSON body. There is no try/catch here, so an exception from
	 * getBaseUrl or requestPlain reaches the caller.
	 */
	public static RequestResult loadParticipateActivityList(Context context, String userId, int lastId, int pageSize) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(PARTICIPATE_PATH).toString();
		StringBuilder builder = new StringBuilder();
		builder.append(userId);
		builder.append("_");
		builder.append(lastId);
		builder.append("_");
		builder.append(pageSize);
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, builder.toString());
	}

	/**
	 * Fixes type at 1, so the body always carries "type": 1 and the key has "_1_" in its middle.
	 */
	public static RequestResult getParticipateActivityPage(Context context, String userId, int activitySize, int pageNo,
			int pageSize) {
		return fetchParticipateActivityList(context, userId, activitySize, 1, pageNo, pageSize);
	}

	/**
	 * "type" enters the body only when positive, but it is always written into the key, so type 0
	 * still gives "u7_0_20". Unlike most methods here this one catches Throwable rather than
	 * Exception and sets no request key on the HttpRequest; any failure yields a null result.
	 */
	public static RequestResult fetchParticipateActivityList(Context context, String userId, int activitySize, int type,
			int pageNo, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("activitySize", activitySize);
			jsonObject.put("pageSize", pageSize);
			if (type > 0) {
				jsonObject.put("type", type);
			}
			HttpRequest request = new HttpRequest(baseUrl + PARTICIPATE_PATH);
			request.setJsonBody(jsonObject);
			// Every page gets userId_type_pageSize, e.g. "u7_1_20". The flag is true only on
			// page 1.
			String param = new StringBuilder().append(userId).append('_').append(type).append('_')
					.append(pageSize).toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, pageNo == 1);
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Sends an empty JSON object as the body. The key argument is null while the flag passed with
	 * it is true.
	 */
	public static RequestResult getActivityCityList(Context context) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			HttpRequest request = new HttpRequest(baseUrl + CITY_LIST_PATH);
			request.setRequestKey(CITY_LIST_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, CityEntity.PARSER, null, true);

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Same empty-body request as getActivityCityList but asynchronous, with the fixed key
	 * "getActivityCityList". The flag is the negation of isMustRequest, so a caller that must
	 * request passes false down; the final true is passed unconditionally.
	 */
	public static void fetchActivityCityListAsync(Context context, boolean isMustRequest, Handler handler,
			ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			HttpRequest request = new HttpRequest(baseUrl + CITY_LIST_PATH);
			request.setRequestKey(CITY_LIST_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, CityEntity.PARSER, handler, listener,
					"getActivityCityList", !isMustRequest, true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Both this and getAllActivityClassList pass version 0, so no "version" field is sent; they
	 * differ only in whether "filterAll": 1 is added.
	 */
	public static RequestResult getActivityClassList(Context context, int cityId) {
		return fetchActivityClassList(context, cityId, false, 0);
	}

	public static RequestResult getAllActivityClassList(Context context, int cityId) {
		return fetchActivityClassList(context, cityId, true, 0);
	}

	/**
	 * cityId 0 is left out of the body but still appended to the key, so cityId 0 gives
	 * "MOVEMENT_CLASS0" and cityId 12 gives "MOVEMENT_CLASS12". Neither filterAll nor version
	 * enters the key, so filtered and unfiltered lists for one city share a key; the flag is
	 * always true.
	 */
	public static RequestResult fetchActivityClassList(Context context, int cityId, boolean filterAll, int version) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (cityId != 0) {
				jsonObject.put("cityId", cityId);
			}
			if (filterAll) {
				jsonObject.put("filterAll", 1);
			}
			if (version > 0) {
				jsonObject.put("version", version);
			}
			HttpRequest request = new HttpRequest(baseUrl + CLASS_PATH);
			request.setRequestKey(CLASS_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MovementClassListEntry.jsonParser,
					((new StringBuilder()).append("MOVEMENT_CLASS").append(cityId)).toString(), true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Rebuilds exactly the key fetchActivityClassList uses for the same cityId, e.g. 12 gives
	 * "MOVEMENT_CLASS12", and reads it through requestPlain with the class-list parser.
	 */
	public static RequestResult loadActivityClassList(Context context, int cityId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(CLASS_PATH).toString();
		String param = (new StringBuilder("MOVEMENT_CLASS")).append(cityId).toString();
		return RequestHelper.requestPlain(context, url, MovementClassListEntry.jsonParser, param);
	}

	/**
	 * Convenience overload that reads the answer with MovementOrder.jsonParser.
	 */
	public static RequestResult getActivityNumberCode(Context context, String userId, String activityId, int signUpId) {
		return getActivityNumberCode(context, userId, activityId, signUpId, MovementOrder.jsonParser);
	}

	/** The ticket read with the given parser: the e-ticket screen reads it as a Movement. */
	public static RequestResult getActivityNumberCode(Context context, String userId, String activityId, int signUpId,
			ResultCallback parser) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			// A positive signUpId identifies the sign-up on its own and is sent as participantId;
			// otherwise the userId and activityId pair is sent instead. For example signUpId 0
			// with ("u7", "42") sends both strings and no participantId.
			if (signUpId > 0) {
				jsonObject.put("participantId", signUpId);
			} else {
				jsonObject.put("userId", userId);
				jsonObject.put("activityId", activityId);
			}
			HttpRequest request = new HttpRequest(baseUrl + NUMBER_CODE_PATH);
			request.setRequestKey(NUMBER_CODE_PATH);
			request.setJsonBody(jsonObject);
			// Uses the three-argument overload, so no key string or flag is passed for this
			// request.
			result = RequestHelper.sendSecureRequest(context, request, parser);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Builds the same key as getActivityDetail, "getActivityDetail_" plus the activity id, e.g.
	 * "getActivityDetail_42", and reads it with the detail parser.
	 */
	public static RequestResult loadActivityDetail(Context context, String userId, String activityId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(DETAIL_PATH).toString();
		String param = (new StringBuilder("getActivityDetail_")).append(activityId).toString();
		return RequestHelper.requestPlain(context, url, MovementInfo.jsonParser, param);
	}

	public static RequestResult getActivityDetail(Context context, String userId, String activityId) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			// TextUtils.isEmpty is true for null as well as "", so an anonymous caller sends only
			// the activity id under "id".
			if (!TextUtils.isEmpty(userId)) {
				jsonObject.put("userId", userId);
			}
			jsonObject.put("id", activityId);
			HttpRequest request = new HttpRequest(baseUrl + DETAIL_PATH);
			request.setRequestKey(DETAIL_PATH);
			request.setJsonBody(jsonObject);
			// The key carries only the activity id, not the user id, so different users asking for
			// one activity produce the same key; the flag is always true here.
			result = RequestHelper.sendSecureRequest(context, request, MovementInfo.jsonParser,
					(new StringBuilder()).append("getActivityDetail_").append(activityId).toString(), true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Asynchronous twin of getActivityDetail with the same body and key. The expression
	 * isMustRequest ? false : true is just the negation of isMustRequest, and the final true is
	 * passed unconditionally.
	 */
	public static void fetchActivityDetailAsync(Context context, String userId, String activityId,
			boolean isMustRequest, Handler handler, ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (!TextUtils.isEmpty(userId)) {
				jsonObject.put("userId", userId);
			}
			jsonObject.put("id", activityId);
			HttpRequest request = new HttpRequest(baseUrl + DETAIL_PATH);
			request.setRequestKey(DETAIL_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, MovementInfo.jsonParser, handler, listener,
					(new StringBuilder()).append("getActivityDetail_").append(activityId).toString(),
					isMustRequest ? false : true, true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Key is "album_" plus the album id, e.g. "album_9", matching the key getAlbumPhotoList
	 * passes.
	 */
	public static RequestResult loadAlbumPhotoList(Context context, String albumId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(ALBUM_PHOTO_PATH).toString();
		return RequestHelper.requestPlain(context, url, MovementAlbumList.jsonParser,
				(new StringBuilder("album_")).append(albumId).toString());
	}

	public static RequestResult getAlbumPhotoList(Context context, String albumId, int pageNo, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("albumId", albumId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + ALBUM_PHOTO_PATH);
			request.setRequestKey(ALBUM_PHOTO_PATH);
			request.setJsonBody(jsonObject);
			// The flag is true only for page 1, while the key "album_<id>" does not include the
			// page number, so every page of one album shares the same key.
			boolean isMustRequest = pageNo == 1;
			result = RequestHelper.sendSecureRequest(context, request, MovementAlbumList.jsonParser,
					(new StringBuilder("album_")).append(albumId).toString(), isMustRequest);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Same body as getAlbumPhotoList but sent through the short callback overload, so no key or
	 * flag is involved.
	 */
	public static void fetchAlbumPhotoListAsync(Context context, String albumId, int pageNo, int pageSize,
			Handler handler, ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("albumId", albumId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + ALBUM_PHOTO_PATH);
			request.setRequestKey(ALBUM_PHOTO_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, MovementAlbumList.jsonParser, handler, listener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Sends a sign-up order. The body always has userId, signUpNumber, activityId and
	 * paymentPrice; couponId, the chosen ticket's fields, telnumber and the answers are added only
	 * when present. The parsed result, read by participantIdParser, reaches the listener.
	 */
	public static void submitActivitySignUp(Context context, String userId, int signUpNumber, String activityId,
			MovementTicket ticket, double paymentPrice, boolean useVoucher, int couponId, String telNumber,
			List<MovementSignUpInfo> questionList, Handler handler, ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("signUpNumber", signUpNumber);
			jsonObject.put("activityId", activityId);
			// paymentPrice is a double; org.json rejects NaN and infinite doubles with
			// JSONException, which the catch below prints, and then no request is sent from here.
			jsonObject.put("paymentPrice", paymentPrice);

			// 使用的优惠券id
			if (couponId > 0) {
				jsonObject.put("couponId", couponId);
			}

			// The ticket's fields are copied flat into the top-level body, so "name", "budget",
			// "text" and "numerCountLimit" here describe the chosen ticket, with its id under
			// "ticketId".
			if (ticket != null) {
				jsonObject.put("ticketId", ticket.getId());
				jsonObject.put("name", ticket.getName());
				jsonObject.put("budget", ticket.getBudget());
				jsonObject.put("numerCountLimit", ticket.getNumberCountLimit());
				jsonObject.put("onlineOrTheLine", ticket.getOnlineOrTheLine());
				jsonObject.put("text", ticket.getText());
			}
			// 是否使用抵用劵
			jsonObject.put("useVoucher", useVoucher ? 1 : 0);
			if (!TextUtils.isEmpty(telNumber)) {
				jsonObject.put("telnumber", telNumber);
			}

			// multiAnswerList is an array of arrays: one inner array for each sign-up entry whose
			// answer list is non-empty. Answers with an empty value are dropped, yet their inner
			// array is still added even if it ends up empty. Example: entry A with answers (q1
			// "yes", q2 "") and entry B with null answers gives [[{"questionId": q1, "value":
			// "yes"}]].
			if (questionList != null && !questionList.isEmpty()) {
				JSONArray signupObjects = new JSONArray();
				for (MovementSignUpInfo signUpInfo : questionList) {
					if (signUpInfo.getAnswers() != null && !signUpInfo.getAnswers().isEmpty()) {
						JSONArray questionObjects = new JSONArray();
						for (MovementAnswer answer : signUpInfo.getAnswers()) {
							if (!TextUtils.isEmpty(answer.getValue())) {
								JSONObject answerObject = new JSONObject();
								answerObject.put("questionId", answer.getQuestionId());
								answerObject.put("value", answer.getValue());
								questionObjects.put(answerObject);
							}
						}
						signupObjects.put(questionObjects);
					}
				}
				// The key is written only when questionList is non-empty, even if every entry was
				// skipped and the array stays empty.
				jsonObject.put("multiAnswerList", signupObjects);
			}
			HttpRequest request = new HttpRequest(baseUrl + SIGN_UP_PATH);
			request.setRequestKey(SIGN_UP_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, participantIdParser, handler, listener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Uses the same id rule as getActivityNumberCode: a positive signUpId is sent alone as
	 * participantId, otherwise userId and activityId. The null parser means the listener gets no
	 * parsed value from this request.
	 */
	public static void cancelActivitySignUp(Context context, String userId, String activityId, int signUpId,
			Handler handler, ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (signUpId > 0) {
				jsonObject.put("participantId", signUpId);
			} else {
				jsonObject.put("userId", userId);
				jsonObject.put("activityId", activityId);
			}
			HttpRequest request = new HttpRequest(baseUrl + SIGN_UP_CANCEL_PATH);
			request.setRequestKey(SIGN_UP_CANCEL_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Empty-body request parsed with ShareText.jsonParser under the list name "shareContentList".
	 * The key is "RANDOMSHARETEXT" followed by the localized R.string.language value, so each app
	 * language gets its own key; isSyncRequest is passed through as the flag.
	 */
	public static void fetchRandomShareText(Context context, boolean isSyncRequest, Handler handler,
			ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			HttpRequest request = new HttpRequest(baseUrl + RANDOM_SHARE_TEXT_PATH);
			request.setRequestKey(RANDOM_SHARE_TEXT_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, ShareText.jsonParser, "shareContentList",
					handler, listener, (new StringBuilder("RANDOMSHARETEXT")).append(context.getString(R.string.language))
							.toString(), isSyncRequest, true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Sends a full new activity; every field is written whatever its value, unlike the diff-based
	 * updates below. org.json's put removes the key when the value is null, so a null theme or
	 * address is simply absent from the body. The new id is read with activityIdParser.
	 */
	public static RequestResult addActivity(Context context, String userId, Movement activity) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("theme", activity.getTheme());
			jsonObject.put("class", activity.getClassId());
			jsonObject.put("startingTime", activity.getStartingTime());
			jsonObject.put("endTime", activity.getEndTime());
			jsonObject.put("closeTime", activity.getCloseTime());
			jsonObject.put("area", activity.getArea());
			jsonObject.put("address", activity.getAddress());
			jsonObject.put("longitude", activity.getLongitude());
			jsonObject.put("latitude", activity.getLatitude());
			jsonObject.put("numerCountLimit", activity.getNumberCountLimit());
			// The boolean is turned into 1 or 0 because the body carries flags as integers.
			if (activity.isShowMeData()) {
				jsonObject.put("isShowMeData", 1);
			} else {
				jsonObject.put("isShowMeData", 0);
			}
			jsonObject.put("userId", userId);
			jsonObject.put("introduction", activity.getIntroduction());
			// circleId and isBindCircle travel together, only when the activity has a circle id;
			// isBindCircle is again 1 or 0.
			if (activity.getCircleId() != null) {
				jsonObject.put("circleId", activity.getCircleId());
				jsonObject.put("isBindCircle", activity.isBindCircle() ? 1 : 0);
			}
			// currencyType is sent only when positive; zero or negative means the field is left
			// out.
			if (activity.getCurrencyType() > 0) {
				jsonObject.put("currencyType", activity.getCurrencyType());
			}
			if (!TextUtils.isEmpty(activity.getHomeImageUrl())
					&& (activity.getHomeImageUrl().startsWith("http://")
							|| activity.getHomeImageUrl().startsWith("https://"))) {
				// 封面
				jsonObject.put("homeImageUrl", activity.getHomeImageUrl());
			}
			// 详情图片
			String detailImageUrl = joinImageUrls(activity.getIntroduceImages());
			if (!TextUtils.isEmpty(detailImageUrl)) {
				jsonObject.put("detailImageUrl", detailImageUrl);
			}
			// imgNumber is the number of introduction images plus one: three images give 4, while
			// both a null and an empty list give 1.
			jsonObject.put("imgNumber",
					activity.getIntroduceImages() != null ? activity.getIntroduceImages().size() + 1 : 1);
			// New tickets carry no id, only their descriptive fields; the list is sent only when
			// at least one ticket exists.
			if (activity.getTickets() != null && !activity.getTickets().isEmpty()) {
				JSONArray ticketObjects = new JSONArray();
				for (MovementTicket ticket : activity.getTickets()) {
					JSONObject ticketObject = new JSONObject();
					ticketObject.put("name", ticket.getName());
					ticketObject.put("budget", ticket.getBudget());
					ticketObject.put("numerCountLimit", ticket.getNumberCountLimit());
					ticketObject.put("onlineOrTheLine", ticket.getOnlineOrTheLine());
					ticketObject.put("text", ticket.getText());
					ticketObjects.put(ticketObject);
				}
				jsonObject.put("ticketList", ticketObjects);
			}
			HttpRequest request = new HttpRequest(baseUrl + ADD_PATH);
			request.setRequestKey(ADD_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, activityIdParser);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Sends only what differs between oldActivity and currentActivity, plus activityId and userId,
	 * which are always present. Strings are compared with StringHelper.isEqual and the remaining
	 * getters with !=. Both Movement objects must be non-null, since their getters are called
	 * unguarded; a NullPointerException is caught and gives a null result.
	 */
	public static RequestResult updateActivity(Context context, String userId, String activityId,
			List<String> imgIdList, Movement oldActivity, Movement currentActivity, List<String> deleteTickets) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("activityId", activityId);
			jsonObject.put("userId", userId);
			if (imgIdList != null && !imgIdList.isEmpty()) {
				// The image id list is collapsed into one string by StringHelper.join and sent
				// only when it has at least one entry.
				jsonObject.put("imgIds", StringHelper.join(imgIdList));
			}
			if (!StringHelper.isEqual(oldActivity.getTheme(), currentActivity.getTheme())) {
				jsonObject.put("theme", currentActivity.getTheme());
			}
			if (oldActivity.getClassId() != currentActivity.getClassId()) {
				jsonObject.put("class", currentActivity.getClassId());
			}

			if (oldActivity.getStartingTime() != currentActivity.getStartingTime()) {
				jsonObject.put("startingTime", currentActivity.getStartingTime());
			}
			if (oldActivity.getEndTime() != currentActivity.getEndTime()) {
				jsonObject.put("endTime", currentActivity.getEndTime());
			}
			if (oldActivity.getCloseTime() != currentActivity.getCloseTime()) {
				jsonObject.put("closeTime", currentActivity.getCloseTime());
			}

			if (!StringHelper.isEqual(oldActivity.getArea(), currentActivity.getArea())) {
				jsonObject.put("area", currentActivity.getArea());
			}

			if (!StringHelper.isEqual(oldActivity.getAddress(), currentActivity.getAddress())) {
				jsonObject.put("address", currentActivity.getAddress());
			}

			// Budget is sent on every update here, changed or not, while updateActivityAsync sends
			// it only when it changed.
			jsonObject.put("budget", currentActivity.getBudget());
			if (oldActivity.getNumberCountLimit() != currentActivity.getNumberCountLimit()) {
				jsonObject.put("numerCountLimit", currentActivity.getNumberCountLimit());
			}

			if (oldActivity.getShowMeData() != currentActivity.getShowMeData()) {
				jsonObject.put("isShowMeData", currentActivity.getShowMeData());
			}
			if (!StringHelper.isEqual(oldActivity.getIntroduction(), currentActivity.getIntroduction())) {
				jsonObject.put("introduction", currentActivity.getIntroduction());
			}
			// circleId is always present: the current id with its isBindCircle flag, or an empty
			// string when the activity has no circle, in which case isBindCircle is not sent.
			if (currentActivity.getCircleId() != null) {
				jsonObject.put("circleId", currentActivity.getCircleId());
				jsonObject.put("isBindCircle", currentActivity.isBindCircle() ? 1 : 0);
			} else {
				jsonObject.put("circleId", "");
			}
			if (currentActivity.getCurrencyType() > 0) {
				jsonObject.put("currencyType", currentActivity.getCurrencyType());
			}
			if (oldActivity.getLongitude() != currentActivity.getLongitude()) {
				jsonObject.put("longitude", currentActivity.getLongitude());
			}

			if (oldActivity.getLatitude() != currentActivity.getLatitude()) {
				jsonObject.put("latitude", currentActivity.getLatitude());
			}

			if (oldActivity.getOnlineOrTheLine() != currentActivity.getOnlineOrTheLine()) {
				jsonObject.put("onlineOrTheLine", currentActivity.getOnlineOrTheLine());
			}

			if ((currentActivity.getTickets() != null && !currentActivity.getTickets().isEmpty())
					|| (deleteTickets != null && !deleteTickets.isEmpty())) {
				// Tickets are merged into one array: changed or new tickets first with isDelete 0,
				// then one entry per deleted id with isDelete 1. Example: current tickets id 5
				// (unmodified), id 6 (modified), id 0 (new) and deleteTickets ["9"] give three
				// entries: id 6, the new ticket without an id, and {"id": "9", "isDelete": 1}.
				JSONArray ticketObjects = new JSONArray();
				if (currentActivity.getTickets() != null && !currentActivity.getTickets().isEmpty()) {
					for (MovementTicket ticket : currentActivity.getTickets()) {
						// existing tickets are sent only when they were changed
						if (ticket.getId() > 0 && !ticket.isModified()) {
							continue;
						}
						JSONObject ticketObject = new JSONObject();
						// A ticket with a positive id reaches this point only when modified, and
						// only such tickets carry "id"; new tickets are told apart by its absence.
						if (ticket.getId() > 0) {
							ticketObject.put("id", ticket.getId());
						}
						ticketObject.put("name", ticket.getName());
						ticketObject.put("budget", ticket.getBudget());
						ticketObject.put("numerCountLimit", ticket.getNumberCountLimit());
						ticketObject.put("onlineOrTheLine", ticket.getOnlineOrTheLine());
						ticketObject.put("text", ticket.getText());
						ticketObject.put("isDelete", 0);
						ticketObjects.put(ticketObject);
					}
				}
				if (deleteTickets != null && !deleteTickets.isEmpty()) {
					// Deleted ids arrive as strings and are sent as strings, while kept ticket ids
					// are sent as numbers.
					for (String delId : deleteTickets) {
						JSONObject ticketObject = new JSONObject();
						ticketObject.put("id", delId);
						ticketObject.put("isDelete", 1);
						ticketObjects.put(ticketObject);
					}
				}
				// The array can still be empty when every current ticket is an unmodified existing
				// one and nothing is deleted; ticketList is then left out entirely.
				if (ticketObjects.length() > 0) {
					jsonObject.put("ticketList", ticketObjects);
				}
			}
			HttpRequest request = new HttpRequest(baseUrl + UPDATE_PATH);
			request.setRequestKey(UPDATE_PATH);
			request.setJsonBody(jsonObject);
			// Sent with a null parser, so the RequestResult carries no parsed value from the
			// response body.
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Asynchronous update that diffs the same core fields as updateActivity, but sends budget only
	 * when it changed and never sends circle, currency or ticket fields. Callers that edit tickets
	 * or the circle must use the synchronous method.
	 */
	public static void updateActivityAsync(Context context, String userId, String activityId, List<String> imgIdList,
			Movement oldActivity, Movement currentActivity, Handler handler, ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("activityId", activityId);
			jsonObject.put("userId", userId);
			if (imgIdList != null && !imgIdList.isEmpty()) {
				jsonObject.put("imgIds", StringHelper.join(imgIdList));
			}
			if (!StringHelper.isEqual(oldActivity.getTheme(), currentActivity.getTheme())) {
				jsonObject.put("theme", currentActivity.getTheme());
			}
			if (oldActivity.getClassId() != currentActivity.getClassId()) {
				jsonObject.put("class", currentActivity.getClassId());
			}

			if (oldActivity.getStartingTime() != currentActivity.getStartingTime()) {
				jsonObject.put("startingTime", currentActivity.getStartingTime());
			}
			if (oldActivity.getEndTime() != currentActivity.getEndTime()) {
				jsonObject.put("endTime", currentActivity.getEndTime());
			}
			if (oldActivity.getCloseTime() != currentActivity.getCloseTime()) {
				jsonObject.put("closeTime", currentActivity.getCloseTime());
			}

			if (!StringHelper.isEqual(oldActivity.getArea(), currentActivity.getArea())) {
				jsonObject.put("area", currentActivity.getArea());
			}

			if (!StringHelper.isEqual(oldActivity.getAddress(), currentActivity.getAddress())) {
				jsonObject.put("address", currentActivity.getAddress());
			}

			if (oldActivity.getBudget() != currentActivity.getBudget()) {
				jsonObject.put("budget", currentActivity.getBudget());
			}
			if (oldActivity.getNumberCountLimit() != currentActivity.getNumberCountLimit()) {
				jsonObject.put("numerCountLimit", currentActivity.getNumberCountLimit());
			}

			if (oldActivity.getShowMeData() != currentActivity.getShowMeData()) {
				jsonObject.put("isShowMeData", currentActivity.getShowMeData());
			}
			if (!StringHelper.isEqual(oldActivity.getIntroduction(), currentActivity.getIntroduction())) {
				jsonObject.put("introduction", currentActivity.getIntroduction());
			}

			if (oldActivity.getLongitude() != currentActivity.getLongitude()) {
				jsonObject.put("longitude", currentActivity.getLongitude());
			}

			if (oldActivity.getLatitude() != currentActivity.getLatitude()) {
				jsonObject.put("latitude", currentActivity.getLatitude());
			}

			if (oldActivity.getOnlineOrTheLine() != currentActivity.getOnlineOrTheLine()) {
				jsonObject.put("onlineOrTheLine", currentActivity.getOnlineOrTheLine());
			}
			HttpRequest request = new HttpRequest(baseUrl + UPDATE_PATH);
			request.setRequestKey(UPDATE_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Sends userId and activityId with a null parser, so the listener receives no parsed value.
	 */
	public static void cancelActivity(Context context, String userId, String activityId, Handler handler,
			ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("activityId", activityId);
			HttpRequest request = new HttpRequest(baseUrl + CANCEL_PATH);
			request.setRequestKey(CANCEL_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Key is "MovmentList" with no class, or "MovmentList_" plus the class id, e.g. 3 gives
	 * "MovmentList_3"; fetchActivityList builds the same key.
	 */
	public static RequestResult getActivityList(Context context, int activityClassId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(LIST_PATH).toString();
		String param = "MovmentList";
		if (activityClassId > 0) {
			param = (new StringBuilder("MovmentList_")).append(activityClassId).toString();
		}
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * userId is put as given, so a null id leaves the key out. Longitude and latitude are checked
	 * one by one, so a location with only one non-empty coordinate sends just that one.
	 * activityClassId and areaId are sent only when positive, areaId under "activityAreaId", and
	 * the flag is true only for page 1.
	 */
	public static RequestResult fetchActivityList(Context context, String userId, LocationInfo location,
			int activityClassId, int areaId, int pageNo, int activitySize, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}
			if (activityClassId > 0) {
				jsonObject.put("activityClassId", activityClassId);
			}
			if (areaId > 0) {
				jsonObject.put("activityAreaId", areaId);
			}
			jsonObject.put("activitySize", activitySize);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + LIST_PATH);
			request.setRequestKey(LIST_PATH);
			request.setJsonBody(jsonObject);
			String param = "MovmentList";
			if (activityClassId > 0) {
				param = (new StringBuilder("MovmentList_")).append(activityClassId).toString();
			}
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, pageNo != 1 ? false : true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Same body as fetchActivityList, but passes a null key and a false flag.
	 */
	public static RequestResult loadActivityList(Context context, String userId, LocationInfo location,
			int activityClassId, int areaId, int pageNo, int activitySize, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}
			if (activityClassId > 0) {
				jsonObject.put("activityClassId", activityClassId);
			}
			if (areaId > 0) {
				jsonObject.put("activityAreaId", areaId);
			}
			jsonObject.put("activitySize", activitySize);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + LIST_PATH);
			request.setRequestKey(LIST_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					null, false);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is the page size, followed by "_" and the user id when one is given: (20, "u7") gives
	 * "20_u7" and (20, null) gives "20". fetchFavouriteActivityList builds the same key.
	 */
	public static RequestResult loadFavouriteActivityList(Context context, String userId, int pageSize) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(FAVOURITE_PATH).toString();
		String param = String.valueOf(pageSize);
		if (userId != null)
			param = (new StringBuilder()).append(param).append('_').append(userId).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * lastId 0 and above is sent; a negative lastId leaves the field out and also makes the flag
	 * false, since the flag is lastId == 0. City id and coordinates may both be sent, unlike
	 * fetchCityHotActivityList.
	 */
	public static RequestResult fetchFavouriteActivityList(Context context, String userId, LocationInfo location,
			int cityId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}
			if (cityId > 0) {
				jsonObject.put("cityId", cityId);
			}
			if (lastId >= 0) {
				jsonObject.put("lastId", lastId);
			}
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + FAVOURITE_PATH);
			request.setRequestKey(FAVOURITE_PATH);
			request.setJsonBody(jsonObject);
			String param = String.valueOf(pageSize);
			if (userId != null)
				param = (new StringBuilder()).append(param).append('_').append(userId).toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, lastId == 0);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	public static RequestResult loadCityHotActivityList(Context context, String userId, int pageSize) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(CITY_HOT_PATH).toString();
		String param = String.valueOf(pageSize);
		if (userId != null)
			param = (new StringBuilder()).append(param).append('_').append(userId).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * Same shape as the favourite list, but the city id is an else branch: it is sent only when
	 * location is null. A non-null location whose coordinates are both empty therefore sends
	 * neither coordinates nor cityId.
	 */
	public static RequestResult fetchCityHotActivityList(Context context, String userId, LocationInfo location,
			int cityId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			} else if (cityId > 0) {
				jsonObject.put("cityId", cityId);
			}
			if (lastId >= 0) {
				jsonObject.put("lastId", lastId);
			}
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + CITY_HOT_PATH);
			request.setRequestKey(CITY_HOT_PATH);
			request.setJsonBody(jsonObject);
			String param = String.valueOf(pageSize);
			if (userId != null)
				param = (new StringBuilder()).append(param).append('_').append(userId).toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, lastId == 0);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is "0_2_" plus the page size, then "_" and the user id when given, e.g. (20, "u7") gives
	 * "0_2_20_u7"; this is the key fetchChosenActivityList builds for activityClassId 0 and
	 * orderId 2 with no other filters.
	 */
	public static RequestResult loadChosenActivityList(Context context, String userId, int pageSize) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(CHOOSE_LIST_PATH).toString();
		String param = new StringBuilder(String.valueOf("0")).append('_').append('2').append('_').append(pageSize)
				.toString();
		if (userId != null)
			param = (new StringBuilder()).append(param).append('_').append(userId).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * Calls fetchChosenActivityList with activityClassId 0, orderId 2, timeId 1, currencyType 1
	 * and no price bounds. Because timeId and currencyType are non-zero, the key condition there
	 * fails, so this call passes a null key and a false flag.
	 */
	public static RequestResult fetchDefaultChosenActivityList(Context context, String userId, LocationInfo location,
			int cityId, long lastId, int pageSize) {
		return fetchChosenActivityList(context, userId, location, cityId, 0, 2, 1, 1, 0, 0, lastId, pageSize);
	}

	/**
	 * Key is cityId_activityClassId_sort, then "_" and the user id when given: (3, 5, 2, "u7")
	 * gives "3_5_2_u7".
	 */
	public static RequestResult loadChosenActivityListByIds(Context context, String userId, int cityId,
			int activityClassId, int sort) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(CHOOSE_LIST_PATH).toString();
		String param = (new StringBuilder(String.valueOf(cityId))).append('_').append(activityClassId).append('_')
				.append(sort).toString();
		if (userId != null)
			param = (new StringBuilder()).append(param).append('_').append(userId).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * Every numeric filter is sent only when positive, so 0 means no filter; timeId is sent under
	 * "beginTimeId" and orderId under "orderId". lastId 0 and above is always sent.
	 */
	public static RequestResult fetchChosenActivityList(Context context, String userId, LocationInfo location,
			int cityId, int activityClassId, int orderId, int timeId, int currencyType, int minPrice, int maxPrice,
			long lastId, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}
			if (cityId > 0) {
				jsonObject.put("cityId", cityId);
			}
			if (activityClassId > 0) {
				jsonObject.put("activityClassId", activityClassId);
			}
			if (orderId > 0) {
				jsonObject.put("orderId", orderId);

			}
			if (timeId > 0) {
				jsonObject.put("beginTimeId", timeId);

			}

			if (currencyType > 0) {
				jsonObject.put("currencyType", currencyType);
			}

			if (minPrice > 0) {
				jsonObject.put("minPrice", minPrice);
			}

			if (maxPrice > 0) {
				jsonObject.put("maxPrice", maxPrice);
			}

			if (lastId >= 0) {
				jsonObject.put("lastId", lastId);
			}
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + CHOOSE_LIST_PATH);
			request.setRequestKey(CHOOSE_LIST_PATH);
			request.setJsonBody(jsonObject);

			// only the unfiltered first page is cached
			String param = null;
			// The key is built only for the first page with no time, currency or price filter;
			// city and location never enter it. Example: activityClassId 4, orderId 1, pageSize
			// 20, userId "u7" gives "4_1_20_u7" with the flag true, while lastId 30 gives a null
			// key and a false flag.
			if (lastId == 0 && timeId == 0 && currencyType == 0 && minPrice == 0 && maxPrice == 0) {
				param = (new StringBuilder(String.valueOf(activityClassId))).append('_').append(orderId).append('_')
						.append(pageSize).toString();
				if (userId != null)
					param = (new StringBuilder()).append(param).append('_').append(userId).toString();
			}

			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, param != null);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is "RECMMENDMOVEMENT_" plus the page size, e.g. 5 gives "RECMMENDMOVEMENT_5";
	 * fetchRecommendActivityList builds the same key.
	 */
	public static RequestResult loadRecommendActivityList(Context context, int pageSize) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(LIST_PATH).toString();
		String param = (new StringBuilder("RECMMENDMOVEMENT_")).append(pageSize).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * Location wins over area: activityAreaId, sent as a string, is used only when location is
	 * null. activityClassId is fixed at 1. The flag is true only when pageSize is 5, whatever the
	 * page number, and pageNo is not part of the key.
	 */
	public static RequestResult fetchRecommendActivityList(Context context, String userId, LocationInfo location,
			int activityAreaId, int pageNo, int pageSize, int activitySize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			} else if (activityAreaId > 0) {
				jsonObject.put("activityAreaId", String.valueOf(activityAreaId));
			}
			jsonObject.put("activityClassId", 1);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("activitySize", activitySize);
			HttpRequest request = new HttpRequest(baseUrl + LIST_PATH);
			request.setRequestKey(LIST_PATH);
			request.setJsonBody(jsonObject);
			String param = (new StringBuilder("RECMMENDMOVEMENT_")).append(pageSize).toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, pageSize == 5);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is "CLASSMOVEMENT" plus cityId, "_" and classId, e.g. (3, 5) gives "CLASSMOVEMENT3_5".
	 */
	public static RequestResult loadClassActivityList(Context context, int cityId, int classId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(CHOOSE_LIST_PATH).toString();
		String param = new StringBuilder("CLASSMOVEMENT").append(cityId).append('_').append(classId).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * Filters are sent only when set: positive cityId and activityClassId, and lastId of 0 or
	 * more.
	 */
	public static RequestResult fetchClassActivityList(Context context, String userId, LocationInfo location,
			int cityId, int activityClassId, long lastId, int pageSize, boolean removeFirst) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}

			if (cityId > 0) {
				jsonObject.put("cityId", cityId);
			}

			if (activityClassId > 0) {
				jsonObject.put("activityClassId", activityClassId);
			}

			if (lastId >= 0) {
				jsonObject.put("lastId", lastId);
			}

			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + CHOOSE_LIST_PATH);
			request.setRequestKey(CHOOSE_LIST_PATH);
			request.setJsonBody(jsonObject);

			String param = null;
			// The key is built only when lastId is 0 and removeFirst is true, from the class id
			// and page size, e.g. (5, 20) gives "CLASSMOVEMENT5_20"; the flag is true exactly when
			// a key exists.
			if (lastId == 0 && removeFirst) {
				param = (new StringBuilder("CLASSMOVEMENT")).append(activityClassId).append('_').append(pageSize)
						.toString();
			}

			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, param != null);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is "HOTACTIVITYPIT", with "_" and the user id appended when given; the response is read
	 * with MovementTopicEntry.JSON_CREATOR, and fetchHotActivityPit builds the same key.
	 */
	public static RequestResult loadHotActivityPit(Context context, String userId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(HOT_PIT_PATH).toString();
		String param = "HOTACTIVITYPIT";
		if (userId != null)
			param = (new StringBuilder()).append(param).append('_').append(userId).toString();
		return RequestHelper.requestPlain(context, url, MovementTopicEntry.JSON_CREATOR, param);
	}

	/**
	 * Unpaged request: no lastId or pageSize is sent, and the flag is always true.
	 */
	public static RequestResult fetchHotActivityPit(Context context, String userId, LocationInfo location, int cityId) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}

			if (cityId > 0) {
				jsonObject.put("cityId", cityId);
			}

			HttpRequest request = new HttpRequest(baseUrl + HOT_PIT_PATH);
			request.setRequestKey(HOT_PIT_PATH);
			request.setJsonBody(jsonObject);
			String param = "HOTACTIVITYPIT";
			if (userId != null)
				param = (new StringBuilder()).append(param).append('_').append(userId).toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementTopicEntry.JSON_CREATOR,
					param, true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is "TOPIC", or "TOPIC_" followed by the topic string when topic is non-null.
	 */
	public static RequestResult loadTopicActivityList(Context context, String topic) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(TOPIC_PATH).toString();
		String param = "TOPIC";
		if (topic != null)
			param = (new StringBuilder("TOPIC_")).append(topic).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * Paged by lastId like the favourite list; its key is built from the user id, so userId "u7"
	 * gives "TOPIC_u7" and a null user gives "TOPIC".
	 */
	public static RequestResult fetchTopicActivityList(Context context, String userId, LocationInfo location,
			int cityId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}
			if (cityId > 0) {
				jsonObject.put("cityId", cityId);
			}

			if (lastId >= 0) {
				jsonObject.put("lastId", lastId);
			}

			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + TOPIC_PATH);
			request.setRequestKey(TOPIC_PATH);
			request.setJsonBody(jsonObject);
			String param = "TOPIC";
			if (userId != null)
				param = (new StringBuilder("TOPIC_")).append(userId).toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, lastId == 0);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is "COLLECTION", or "COLLECTION_" plus the user id, matching fetchCollectedActivityList.
	 */
	public static RequestResult loadCollectedActivityList(Context context, String userId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(COLLECTED_PATH).toString();
		String param = "COLLECTION";
		if (userId != null)
			param = (new StringBuilder("COLLECTION_")).append(userId).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * The key has no lastId in it, so every page of one user shares it; only the flag, lastId ==
	 * 0, separates the first page.
	 */
	public static RequestResult fetchCollectedActivityList(Context context, String userId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (lastId >= 0) {
				jsonObject.put("lastId", lastId);
			}
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + COLLECTED_PATH);
			request.setRequestKey(COLLECTED_PATH);
			request.setJsonBody(jsonObject);
			String param = "COLLECTION";
			if (userId != null)
				param = (new StringBuilder("COLLECTION_")).append(userId).toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, lastId == 0);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * classId is a string here and is sent only when non-empty. The key is the user id itself, and
	 * onlyCach is true only for a visitor asking for page 1.
	 */
	public static void fetchActivityListAsync(Context context, String userId, LocationInfo location, String classId,
			int areaId, int pageNo, int activitySize, int pageSize, boolean isVisitor, Handler handler,
			ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}
			if (!TextUtils.isEmpty(classId)) {
				jsonObject.put("activityClassId", classId);
			}
			if (areaId > 0) {
				jsonObject.put("activityAreaId", areaId);
			}
			jsonObject.put("activitySize", activitySize);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + LIST_PATH);
			request.setRequestKey(LIST_PATH);
			request.setJsonBody(jsonObject);
			boolean onlyCach = (isVisitor && pageNo == 1);
			RequestHelper.sendSecureRequestCallback(context, request, MovementPageListEntry.jsonParser, handler,
					listener, userId, onlyCach, true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * activityAreaId is always sent, even when cityId is 0, and the request uses the short
	 * overload with no key or flag.
	 */
	public static RequestResult fetchActivityListByTheme(Context context, String activityTheme, int pageNo,
			int activitySize, int pageSize, int cityId) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("activityTheme", activityTheme);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("activityAreaId", cityId);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("activitySize", activitySize);
			HttpRequest request = new HttpRequest(baseUrl + LIST_PATH);
			request.setRequestKey(LIST_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * The city id is a string here; a null id is dropped by org.json's put, while an empty string
	 * is still sent.
	 */
	public static void fetchActivityListByThemeAsync(Context context, String activityTheme, int pageNo,
			int activitySize, int pageSize, String cityId, Handler handler, ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("activityTheme", activityTheme);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("activityAreaId", cityId);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("activitySize", activitySize);
			HttpRequest request = new HttpRequest(baseUrl + LIST_PATH);
			request.setRequestKey(LIST_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, MovementPageListEntry.jsonParser, handler,
					listener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Key is "FRIENDACTIVITY_" plus user id, "_" and page size, e.g. "FRIENDACTIVITY_u7_20".
	 */
	public static RequestResult loadFriendsActivityList(Context context, String userId, int pageSize) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(FRIENDS_PATH).toString();
		String param = new StringBuilder("FRIENDACTIVITY_").append(userId).append('_').append(pageSize).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	public static RequestResult fetchFriendsActivityList(Context context, String userId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (lastId >= 0) {
				jsonObject.put("lastId", lastId);
			}
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + FRIENDS_PATH);
			request.setRequestKey(FRIENDS_PATH);
			request.setJsonBody(jsonObject);
			String param = null;
			// A key exists only on the first page. StringBuilder writes a null user id as the text
			// "null", so a null user gives "FRIENDACTIVITY_null_20" even though userId is left out
			// of the body.
			if (lastId == 0) {
				param = (new StringBuilder("FRIENDACTIVITY_")).append(userId).append('_').append(pageSize).toString();
			}
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, param != null);

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * The weekend, nearby and little-age pairs differ only in their prefix and label id; each load
	 * method uses the same prefix as its fetch twin, so its key matches the one the fetch builds
	 * for lastId 0.
	 */
	public static RequestResult loadWeekendActivityList(Context context, String userId, int pageSize) {
		return loadTaggedActivityList(context, userId, pageSize, "WEEKENDACTIVITY");
	}

	public static RequestResult fetchWeekendActivityList(Context context, String userId, LocationInfo location,
			int cityId, long lastId, int pageSize) {
		return fetchTaggedActivityList(context, userId, location, cityId, lastId, pageSize, 61, "WEEKENDACTIVITY");
	}

	public static RequestResult loadNearbyActivityList(Context context, String userId, int pageSize) {
		return loadTaggedActivityList(context, userId, pageSize, "NEARBYACTIVITY");
	}

	public static RequestResult fetchNearbyActivityList(Context context, String userId, LocationInfo location,
			int cityId, long lastId, int pageSize) {
		return fetchTaggedActivityList(context, userId, location, cityId, lastId, pageSize, 62, "NEARBYACTIVITY");
	}

	public static RequestResult loadLittleAgeActivityList(Context context, String userId, int pageSize) {
		return loadTaggedActivityList(context, userId, pageSize, "LITTLEAGEACTIVITY");
	}

	public static RequestResult fetchLittleAgeActivityList(Context context, String userId, LocationInfo location,
			int cityId, long lastId, int pageSize) {
		return fetchTaggedActivityList(context, userId, location, cityId, lastId, pageSize, 63, "LITTLEAGEACTIVITY");
	}

	/**
	 * Reuses the param argument for the full key, prefix_userId_pageSize, e.g. ("u7", 20,
	 * "WEEKENDACTIVITY") gives "WEEKENDACTIVITY_u7_20".
	 */
	public static RequestResult loadTaggedActivityList(Context context, String userId, int pageSize, String param) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(CHOOSE_LIST_PATH).toString();
		param = (new StringBuilder(String.valueOf(param))).append('_').append(userId).append('_').append(pageSize)
				.toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * activityLabelId is always sent from the caller's label id, and cityId only when positive. On
	 * lastId 0 the key is prefix_userId_pageSize with the flag true; later pages pass a null key
	 * and a false flag.
	 */
	public static RequestResult fetchTaggedActivityList(Context context, String userId, LocationInfo location,
			int cityId, long lastId, int pageSize, int labelId, String param) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			if (lastId >= 0) {
				jsonObject.put("lastId", lastId);
			}
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}
			if (cityId > 0) {
				jsonObject.put("cityId", cityId);
			}
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("activityLabelId", labelId);
			HttpRequest request = new HttpRequest(baseUrl + CHOOSE_LIST_PATH);
			request.setRequestKey(CHOOSE_LIST_PATH);
			request.setJsonBody(jsonObject);
			String requestParam = null;
			if (lastId == 0) {
				requestParam = (new StringBuilder(String.valueOf(param))).append('_').append(userId).append('_')
						.append(pageSize).toString();
			}
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					requestParam, requestParam != null);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * The user id itself is the key, the same string fetchRelatedActivityList passes.
	 */
	public static RequestResult loadRelatedActivityList(Context context, String userId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(RELATED_PATH).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, userId);
	}

	/**
	 * Key is the bare user id and the flag is true only for page 1; the page number does not enter
	 * the key.
	 */
	public static RequestResult fetchRelatedActivityList(Context context, String userId, int pageNo, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + RELATED_PATH);
			request.setRequestKey(RELATED_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					userId, pageNo == 1);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * onlyCach is true only for a visitor on page 1; it is passed with the user id as key and a
	 * fixed true.
	 */
	public static void fetchRelatedActivityListAsync(Context context, String userId, int pageNo, int pageSize,
			boolean isVisitor, Handler handler, ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + RELATED_PATH);
			request.setRequestKey(RELATED_PATH);
			request.setJsonBody(jsonObject);
			boolean onlyCach = isVisitor && pageNo == 1;
			RequestHelper.sendSecureRequestCallback(context, request, MovementPageListEntry.jsonParser, handler,
					listener, userId, onlyCach, true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * First page of released activities: delegates with lastId 0, e.g. ("u7", 20) gives
	 * "RELESAEACTIVITY_u7_0_20".
	 */
	public static RequestResult loadReleaseActivityList(Context context, String userId, int pageSize) {
		return loadReleasedActivityPage(context, userId, 0, pageSize);
	}

	/**
	 * Key is "RELESAEACTIVITY_" then userId, lastId and pageSize joined by underscores.
	 */
	public static RequestResult loadReleasedActivityPage(Context context, String userId, int lastId, int pageSize) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(RELEASE_LIST_PATH).toString();
		StringBuilder builder = new StringBuilder();
		builder.append("RELESAEACTIVITY_");
		builder.append(userId);
		builder.append("_");
		builder.append(lastId);
		builder.append("_");
		builder.append(pageSize);
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, builder.toString());
	}

	/**
	 * Passes type 0, so no "type" is sent and the key's middle part is 0: ("u7", 20) gives
	 * "RELESAEACTIVITY_u7_0_20", the same string loadReleaseActivityList builds.
	 */
	public static RequestResult loadReleaseActivityListByType(Context context, String userId, int activitySize,
			int pageNo, int pageSize) {
		return fetchReleaseActivityList(context, userId, activitySize, 0, pageNo, pageSize);
	}

	/**
	 * "type" enters the body only when positive but always enters the key; the flag is true only
	 * for page 1.
	 */
	public static RequestResult fetchReleaseActivityList(Context context, String userId, int activitySize, int type,
			int pageNo, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("activitySize", activitySize);
			jsonObject.put("pageSize", pageSize);
			if (type > 0) {
				jsonObject.put("type", type);
			}
			HttpRequest request = new HttpRequest(baseUrl + RELEASE_LIST_PATH);
			request.setRequestKey(RELEASE_LIST_PATH);
			request.setJsonBody(jsonObject);
			String param = (new StringBuilder()).append("RELESAEACTIVITY_").append(userId).append('_').append(type)
					.append('_').append(pageSize).toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, pageNo == 1);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is "SignUpList" followed directly by the activity id, with no separator, e.g.
	 * "SignUpList42".
	 */
	public static RequestResult loadSignUpList(Context context, String activityId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(SIGN_UP_LIST_PATH).toString();
		StringBuilder builder = new StringBuilder();
		builder.append("SignUpList");
		builder.append(activityId);
		return RequestHelper.requestPlain(context, url, MovementSignUpPageList.jsonParser, builder.toString());
	}

	public static RequestResult fetchSignUpList(Context context, String activityId, int pageNo, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("activityId", activityId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + SIGN_UP_LIST_PATH);
			request.setRequestKey(SIGN_UP_LIST_PATH);
			request.setJsonBody(jsonObject);
			// Only the first page gets a key, and only then is the flag true; later pages pass
			// null and false.
			String param = pageNo == 1 ? ("SignUpList" + activityId) : null;
			result = RequestHelper.sendSecureRequest(context, request, MovementSignUpPageList.jsonParser,
					param, pageNo == 1);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Plain images are uploaded with type 0 and covers with type 1; all four public upload methods
	 * funnel into the two private helpers below.
	 */
	public static RequestResult uploadActivityImage(Context context, String filePath, String activityId, int fileNumber) {
		return postActivityImage(context, 0, filePath, activityId, fileNumber);
	}

	public static void uploadActivityImageAsync(Context context, String filePath, String activityId, int fileNumber,
			Handler handler, ResponseListener listener) {
		postActivityImageAsync(context, 0, filePath, activityId, fileNumber, handler, listener);
	}

	public static RequestResult uploadActivityCover(Context context, String filePath, String activityId, int fileNumber) {
		return postActivityImage(context, 1, filePath, activityId, fileNumber);
	}

	public static void uploadActivityCoverAsync(Context context, String filePath, String activityId, int fileNumber,
			Handler handler, ResponseListener listener) {
		postActivityImageAsync(context, 1, filePath, activityId, fileNumber, handler, listener);
	}

	/**
	 * Sends the JSON body together with a multipart file part named "icon". new File(null) throws
	 * NullPointerException, so a null filePath lands in the catch and yields a null result; the
	 * response is read with imageResultParser.
	 */
	private static RequestResult postActivityImage(Context context, int type, String filePath, String activityId,
			int fileNumber) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", type);
			jsonObject.put("activityId", activityId);
			jsonObject.put("imgNumber", fileNumber);
			HttpRequest request = new HttpRequest(baseUrl + SET_IMAGE_PATH);
			request.setRequestKey(SET_IMAGE_PATH);
			request.setJsonBody(jsonObject);
			request.addFilePart("icon", new File(filePath), null, null);
			result = RequestHelper.sendSecureRequest(context, request, imageResultParser);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Same request as postActivityImage, delivered through the handler and listener; if building
	 * it throws, only the stack trace is printed and the listener is not called from here.
	 */
	private static void postActivityImageAsync(Context context, int type, String filePath, String activityId,
			int fileNumber, Handler handler, ResponseListener listener) {
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", type);
			jsonObject.put("activityId", activityId);
			jsonObject.put("imgNumber", fileNumber);
			HttpRequest request = new HttpRequest(baseUrl + SET_IMAGE_PATH);
			request.setRequestKey(SET_IMAGE_PATH);
			request.setJsonBody(jsonObject);
			request.addFilePart("icon", new File(filePath), null, null);
			RequestHelper.sendSecureRequestCallback(context, request, imageResultParser, handler, listener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Joins the non-empty image URLs with commas, in list order. A null or empty list gives null,
	 * and a list whose URLs are all empty gives "".
	 */
	private static String joinImageUrls(List<ActivityObjectIntroduceImage> images) {
		StringBuilder builder = null;
		if (images != null && images.size() > 0) {
			builder = new StringBuilder();
			ActivityObjectIntroduceImage naviImage = null;
			String url = null;
			for (int i = 0; i < images.size(); i++) {
				naviImage = images.get(i);
				url = naviImage.getImgUrl();
				// While nothing has been appended, a URL is added without a comma, so leading
				// empty URLs leave no stray separator: ["", "a", "", "b"] gives "a,b".
				if (builder.length() == 0) {
					if (StringHelper.isNotEmpty(url)) {
						builder.append(url);
					}
				} else if (StringHelper.isNotEmpty(url)) {
					builder.append(",");
					builder.append(url);
				}
			}
		}
		String urlStr = null;
		if (builder != null) {
			urlStr = builder.toString();
		}
		return urlStr;
	}

	/**
	 * The circle id itself is the key, as in fetchCircleActivityList.
	 */
	public static RequestResult loadCircleActivityList(Context context, String circleId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(CIRCLE_ACTIVITY_PATH).toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, circleId);
	}

	public static RequestResult fetchCircleActivityList(Context context, String circleId, int pageNo, int pageSize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			// This endpoint takes the id under the snake-case name "circle_id", unlike the
			// camel-case fields elsewhere in this class.
			jsonObject.put("circle_id", circleId);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + CIRCLE_ACTIVITY_PATH);
			request.setRequestKey(CIRCLE_ACTIVITY_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					circleId, pageNo == 1);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * type is passed through unchanged as "option", and the answer is read with
	 * CollectionStatus.PARSER.
	 */
	public static RequestResult collectActivity(Context context, String userId, String activityId, int type) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("activityId", activityId);
			jsonObject.put("option", type);

			HttpRequest request = new HttpRequest(baseUrl + COLLECT_PATH);
			request.setRequestKey(COLLECT_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, CollectionStatus.PARSER);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * The activity id is an int here, unlike the string ids elsewhere. The four-argument overload
	 * passes the name "signUpQuestionList" with the parser and no key or flag.
	 */
	public static RequestResult loadActivityQuestions(Context context, int activityId) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("activityId", activityId);

			HttpRequest request = new HttpRequest(baseUrl + QUESTIONS_PATH);
			request.setRequestKey(QUESTIONS_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MovementQuestion.jsonParser,
					"signUpQuestionList");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Empty-body request parsed with ParentLabel.JSON_CREATOR under the name "parentLabelList".
	 */
	public static RequestResult loadParentLabelList(Context context) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			HttpRequest request = new HttpRequest(baseUrl + LABEL_PATH);
			request.setRequestKey(LABEL_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, ParentLabel.JSON_CREATOR, "parentLabelList");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	public static RequestResult hideActivity(Context context, String userId, String activityId, boolean isShow) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("activityId", activityId);
			// option is 0 when isShow is true and 1 otherwise, so hideActivity(..., true) sends 0
			// and hideActivity(..., false) sends 1.
			jsonObject.put("option", isShow ? 0 : 1);
			HttpRequest request = new HttpRequest(baseUrl + HIDDEN_PATH);
			request.setRequestKey(HIDDEN_PATH);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Key is "URL_GETACTIVITY" followed directly by the user id, then "_" and the theme, e.g.
	 * ("u7", "run") gives "URL_GETACTIVITYu7_run".
	 */
	public static RequestResult loadActivityListCached(Context context, String userId, String activityTheme) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(LIST_PATH).toString();
		String param = (new StringBuilder()).append("URL_GETACTIVITY").append(userId).append('_').append(activityTheme)
				.toString();
		return RequestHelper.requestPlain(context, url, MovementPageListEntry.jsonParser, param);
	}

	/**
	 * activityTheme and activityClassId are put as given, so null values are dropped; areaId is
	 * sent as a string and only when positive.
	 */
	public static RequestResult fetchActivityListByClass(Context context, String userId, String activityTheme,
			LocationInfo location, String activityClassId, int areaId, int pageNo, int pageSize, int activitySize) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("activityTheme", activityTheme);
			if (location != null) {
				if (!TextUtils.isEmpty(location.getLongitude())) {
					jsonObject.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude())) {
					jsonObject.put("latitude", location.getLatitude());
				}
			}

			if (areaId > 0) {
				jsonObject.put("activityAreaId", String.valueOf(areaId));
			}
			jsonObject.put("activityClassId", activityClassId);

			jsonObject.put("pageNo", pageNo);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("activitySize", activitySize);

			HttpRequest request = new HttpRequest(baseUrl + LIST_PATH);
			request.setRequestKey(LIST_PATH);
			request.setJsonBody(jsonObject);
			// This key ends with the class id, not the theme, e.g. ("u7", "5") gives
			// "URL_GETACTIVITYu7_5"; the flag is true only for page 1.
			String param = (new StringBuilder("URL_GETACTIVITY")).append(userId).append('_').append(activityClassId)
					.toString();
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser,
					param, pageNo != 1 ? false : true);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * cityId and lastId are always sent, even when zero or negative, and userId only when
	 * non-empty. This request sets no request key, catches Throwable, and passes removeFirst
	 * directly as the flag.
	 */
	public static RequestResult fetchRecommendActivityByCity(Context context, int cityId, String userId, long lastId,
			int pageSize, boolean removeFirst) {
		RequestResult result = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cityId", cityId);
			if (!TextUtils.isEmpty(userId)) {
				jsonObject.put("userId", userId);
			}
			jsonObject.put("lastId", lastId);
			jsonObject.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(baseUrl + RECOMMEND_PATH);
			request.setJsonBody(jsonObject);
			// The key starts with the whole path constant, then the user id and city id; a null
			// user id becomes the text "null", e.g.
			// "/Application/Activity/getRecommendActivity.do_null_3".
			String param = (new StringBuilder(RECOMMEND_PATH)).append('_').append(userId).append('_').append(cityId)
					.toString();
			result = RequestHelper.sendSecureRequest(context, request, movementPageParser, param,
					removeFirst);
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Builds the same key as fetchRecommendActivityByCity and reads it with movementPageParser, so
	 * the result may hold a null parsed value when "data" is absent.
	 */
	public static RequestResult loadRecommendActivityByCity(Context context, int cityId, String userId) {
		String url = new StringBuilder(AppConfig.getBaseUrl(context)).append(RECOMMEND_PATH).toString();
		String param = (new StringBuilder(RECOMMEND_PATH)).append('_').append(userId).append('_').append(cityId)
				.toString();
		return RequestHelper.requestPlain(context, url, movementPageParser, param);
	}

	/**
	 * Result of an image upload, filled only by imageResultParser; its public fields are set
	 * directly, and toString prints both of them.
	 */
	public static class ActivityImageEntry implements ParsedResult {
		public String imgId;
		public String imgUrl;

		@Override
		public String toString() {
			return "MovementPhotoResutlEntity{" + "imgId='" + imgId + '\'' + ", imgUrl='" + imgUrl + '\'' + '}';
		}
	}
}
