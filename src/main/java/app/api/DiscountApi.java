/*
 * Sends discount-activity requests to /Application/Discount endpoints through
 * RequestHelper.sendSecureRequest and returns the RequestResult, or null when building or sending
 * throws. Replies are read by two public ResultCallback parsers defined at the end, which other
 * code can also use. Each parser takes its object from a nested key and copies serverTime, and
 * where present hasNext, from the top level. getActivityList and getCachedActivityList compute the
 * same cache name from city and user id, which links the request to the cached read.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.DiscountMovementPageListEntry;
import com.zebra.android.bo.MovementOrder;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.ParsedResult;
import app.http.RequestResult;
import app.http.ResultCallback;
import util.JsonListUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountApi {

	private static final String ACTIVITY_LIST_PATH = "/Application/Discount/getActivityList.do";
	private static final String ACTIVITY_DETAIL_PATH = "/Application/Discount/getActivityDetail.do";
	private static final String SIGN_UP_DETAIL_PATH = "/Application/Discount/getSignUpDetail.do";
	private static final String PARTICIPATE_ACTIVITY_LIST_PATH = "/Application/Discount/getParticipateActivityList.do";
	private static final String CONFIRM_PATH = "/Application/Discount/confirm.do";
	private static final String SET_SECKILL_CLOCK_PATH = "/Application/Discount/setSeckillClock.do";
	private static final String CHECK_SECKILL_PATH = "/Application/Discount/checkSeckill.do";

	public static RequestResult getActivityList(Context context, int cityId, String userId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(ACTIVITY_LIST_PATH);
			JSONObject args = new JSONObject();
			args.put("cityId", cityId);
			// userId is optional: a null or empty value leaves the key out, but it still goes into
			// the cache name below.
			if (!TextUtils.isEmpty(userId)) {
				args.put("userId", userId);
			}
			args.put("lastId", lastId);
			args.put("pageSize", pageSize);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			// Built by string concatenation: cityId 10 and userId "u1" give
			// URL_GETACTIVITYLIST10u1, and a null userId gives URL_GETACTIVITYLIST10null.
			// getCachedActivityList builds the same string, so the two must stay in step.
			String cacheName = "URL_GETACTIVITYLIST" + cityId + userId;
			// The last flag is true only for the first page, when lastId is 0, and false for every
			// later page.
			result = RequestHelper.sendSecureRequest(context, request, activityListParser, cacheName, lastId == 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getCachedActivityList(Context context, int cityId, String userId) {
		String url = AppConfig.getServerUrl(context).concat(ACTIVITY_LIST_PATH);
		String cacheName = "URL_GETACTIVITYLIST" + cityId + userId;
		// requestPlain receives only URL, parser and cache name, with no body carrying cityId or
		// userId. This call has no try/catch, so exceptions reach the caller.
		return RequestHelper.requestPlain(context, url, activityListParser, cacheName);
	}

	public static RequestResult getActivityDetail(Context context, int id, String userId) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(ACTIVITY_DETAIL_PATH);
			JSONObject args = new JSONObject();
			args.put("id", id);
			if (!TextUtils.isEmpty(userId)) {
				args.put("userId", userId);
			}
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, activityDetailParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getSignUpDetail(Context context, String userId, int participantId) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(SIGN_UP_DETAIL_PATH);
			JSONObject args = new JSONObject();
			args.put("userId", userId);
			args.put("participantId", participantId);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			// MovementOrder.jsonParser reads the sign-up reply instead of the parsers defined in
			// this class.
			result = RequestHelper.sendSecureRequest(context, request, MovementOrder.jsonParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getParticipateActivityList(Context context, String userId, long lastId, int num) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(PARTICIPATE_ACTIVITY_LIST_PATH);
			JSONObject args = new JSONObject();
			// onlineOrTheLine is always sent as 0.
			args.put("onlineOrTheLine", 0);
			args.put("userId", userId);
			args.put("lastId", lastId);
			args.put("pageSize", num);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			// Reuses activityListParser, so replies must have the same data, hasNext and
			// serverTime shape as getActivityList; no cache name is passed here.
			result = RequestHelper.sendSecureRequest(context, request, activityListParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult confirmActivity(Context context, String userId, int participantId, int codeId) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(CONFIRM_PATH);
			JSONObject args = new JSONObject();
			args.put("userId", userId);
			args.put("participantId", participantId);
			// codeId is sent only when positive; 0 or a negative value leaves the key out.
			if (codeId > 0) {
				args.put("codeId", codeId);
			}
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult setSeckillClock(Context context, int id, String userId) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(SET_SECKILL_CLOCK_PATH);
			JSONObject args = new JSONObject();
			args.put("userId", userId);
			args.put("activityId", id);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the same body as setSeckillClock, userId plus the id under activityId, and differs
	 * only in endpoint.
	 */
	public static RequestResult checkSeckill(Context context, int id, String userId) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(CHECK_SECKILL_PATH);
			JSONObject args = new JSONObject();
			args.put("userId", userId);
			args.put("activityId", id);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the reply has no "data" key, so callers must handle a null parsed value.
	 */
	public static ResultCallback activityListParser = new ResultCallback() {
		@Override
		public Object parse(JSONObject jsonObject) throws JSONException {
			return parseActivityList(jsonObject);
		}

		public ParsedResult parseActivityList(JSONObject obj) throws JSONException {
			DiscountMovementPageListEntry response = null;
			if (obj.has("data")) {
				JSONObject listEntryJson = obj.getJSONObject("data");
				response = (DiscountMovementPageListEntry) DiscountMovementPageListEntry.PARSER.parse(listEntryJson);
				// hasNext and serverTime are read from the top-level reply, not from "data"; when
				// absent, the opt defaults give false and 0.
				response.setHasNext(obj.optBoolean("hasNext"));
				response.setServerTime(obj.optLong("serverTime"));
			}
			return response;
		}
	};

	public static ResultCallback activityDetailParser = new ResultCallback() {

		@Override
		public Object parse(JSONObject jsonObject) throws JSONException {
			return parseActivityDetail(jsonObject);
		}

		public ParsedResult parseActivityDetail(JSONObject obj) throws JSONException {
			DiscountMovement response = null;
			// Returns null when activityDetailList is missing; otherwise serverTime comes from the
			// top level, as 0 when absent.
			if (obj.has("activityDetailList")) {
				JSONObject listEntryJson = obj.getJSONObject("activityDetailList");
				response = (DiscountMovement) DiscountMovement.PARSER.parse(listEntryJson);
				response.setServerTime(obj.optLong("serverTime"));
				if (obj.has("ticketList")) {
					// Tickets are parsed from the top-level ticketList array into MovementTicket
					// objects via JsonListUtil; without that key the ticket list is set to null
					// rather than an empty list.
					response.setTickets(JsonListUtil.parseList(obj.optJSONArray("ticketList"), MovementTicket.class));
				} else {
					response.setTickets((List) null);
				}
			}
			return response;
		}
	};
}
