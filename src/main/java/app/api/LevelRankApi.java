/*
 * Builds and sends the level-rank, voucher, invitation and share requests: each method joins
 * AppConfig's server URL with one endpoint path, puts its arguments into a JSON body, and hands
 * the HttpRequest to RequestHelper together with a parser for the response. Most methods block and
 * return a RequestResult, while getInvitedUrl hands its result to a Handler and ResponseListener
 * instead. Methods wrapped in try print any exception and fall through, so callers of the
 * returning ones get null when building or sending fails. The two private parser fields at the
 * bottom are used only by getInvitedUrl and setInviteNumber.
 */
package app.api;

import android.content.Context;
import android.os.Handler;

import com.zebra.android.bo.InvitedPageListEntry;
import com.zebra.android.bo.LevelRank;
import com.zebra.android.bo.LevelRankPageListEntry;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.MovementTicketData;
import com.zebra.android.bo.Voucher;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.RequestResult;
import app.http.ResponseListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员榜所需接口
 *
 * */
public class LevelRankApi {

	/**
	 * Endpoint paths appended to the configured server URL; the rank-list and detail paths each
	 * back a plain and a Sync method, VOUCHER_LIST_PATH serves both getVoucherList and
	 * getAllVouchers, and SHARE_SUCCESS_PATH serves both share reports.
	 */
	private static final String LEVEL_RANK_LIST_PATH = "/Application/level/getLevelRankList.do";
	private static final String LEVEL_RANK_LIST_DETAIL_PATH = "/Application/level/getLevelRankListDetail.do";
	private static final String LEVEL_RANK_PATH = "/Application/level/getLevelRank.do";
	private static final String VOUCHER_LIST_PATH = "/Application/level/getVoucherList.do";
	private static final String VOUCHER_ACTIVITY_LIST_PATH = "/Application/level/getVoucherActivityList.do";
	private static final String INVITED_LIST_PATH = "/Application/level/getInvitedList.do";
	private static final String ACTIVITY_TICKET_LIST_PATH = "/Application/level/getActivityTicketList.do";
	private static final String INVITED_URL_PATH = "/Application/level/getInvitedUrl.do";
	private static final String SHARE_SUCCESS_PATH = "/Application/level/shareSuccess.do";
	private static final String SET_INVITE_NUMBER_PATH = "/Application/level/setInviteNumber.do";

	/**
	 * Leaves body building and sending to RequestHelper.requestWithSuffix with
	 * LevelRank.JSON_CREATOR, the key "rankList" and a null last argument; there is no try block
	 * here, so anything thrown reaches the caller, unlike getLevelRankListSync.
	 */
	public static RequestResult getLevelRankList(Context context) {
		return RequestHelper.requestWithSuffix(context, AppConfig.getServerUrl(context).concat(LEVEL_RANK_LIST_PATH),
				LevelRank.JSON_CREATOR, "rankList" , null);
	}

	/**
	 * Sends an empty JSON body with the same parser, "rankList" key and null argument as
	 * getLevelRankList, plus a trailing true flag; returns null if any step throws.
	 */
	public static RequestResult getLevelRankListSync(Context context) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			String requestURL = AppConfig.getServerUrl(context).concat(LEVEL_RANK_LIST_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, LevelRank.JSON_CREATOR, "rankList", null, true);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same shape as getLevelRankList, but against the detail endpoint with key "memberList",
	 * passing rankListId where the list call passes null.
	 */
	public static RequestResult getLevelRankMembers(Context context, String rankListId) {
		return RequestHelper.requestWithSuffix(context, AppConfig.getServerUrl(context).concat(LEVEL_RANK_LIST_DETAIL_PATH),
				LevelRank.JSON_CREATOR, "memberList",rankListId);
	}
	/**
	 * Unlike getLevelRankListSync, rankListId goes both into the body and as an argument to
	 * sendSecureRequest.
	 */
	public static RequestResult getLevelRankMembersSync(Context context, String rankListId) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("rankListId", rankListId);
			String requestURL = AppConfig.getServerUrl(context).concat(LEVEL_RANK_LIST_DETAIL_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, LevelRank.JSON_CREATOR, "memberList", rankListId, true);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Paging position travels only as lastId plus pageSize in the body, with no page number or
	 * offset; objectType and objectId select what is ranked, and entries are parsed by
	 * LevelRankPageListEntry.JSON_CREATOR.
	 */
	public static RequestResult getLevelRankPage(Context context, int objectType, String objectId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("objectType", objectType);
			jsonObject.put("objectId", objectId);
			jsonObject.put("lastId", lastId);
			jsonObject.put("pageSize", pageSize);
			String requestURL = AppConfig.getServerUrl(context).concat(LEVEL_RANK_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, LevelRankPageListEntry.JSON_CREATOR);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * getAllVouchers hits the same endpoint with the same "voucherList" key but never puts "type"
	 * in the body, so the two requests differ only in that field.
	 */
	public static RequestResult getVoucherList(Context context, String userId, int type) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("type", type);
			String requestURL = AppConfig.getServerUrl(context).concat(VOUCHER_LIST_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, Voucher.JSON_CREATOR, "voucherList");
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getAllVouchers(Context context, String userId) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			String requestURL = AppConfig.getServerUrl(context).concat(VOUCHER_LIST_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, Voucher.JSON_CREATOR, "voucherList");
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * voucherId is sent as an int while userId is a String; the response goes through
	 * MovementPageListEntry.jsonParser rather than a JSON_CREATOR field.
	 */
	public static RequestResult getVoucherActivityPage(Context context, String userId, int voucherId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("voucherId", voucherId);
			jsonObject.put("lastId", lastId);
			jsonObject.put("pageSize", pageSize);
			String requestURL = AppConfig.getServerUrl(context).concat(VOUCHER_ACTIVITY_LIST_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same lastId/pageSize paging as getLevelRankPage, filtered by userId and parsed into
	 * InvitedPageListEntry.
	 */
	public static RequestResult getInvitedPage(Context context, String userId, long lastId, int pageSize) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("lastId", lastId);
			jsonObject.put("pageSize", pageSize);
			String requestURL = AppConfig.getServerUrl(context).concat(INVITED_LIST_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, InvitedPageListEntry.JSON_CREATOR);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getActivityTicketList(Context context, String activityId) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("activityId", activityId);
			String requestURL = AppConfig.getServerUrl(context).concat(ACTIVITY_TICKET_LIST_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MovementTicketData.JSON_CREATOR);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns nothing; the parsed three-element list from INVITED_URL_PARSER reaches callback
	 * through handler. If anything throws before sendSecureRequestCallback runs, callback is never
	 * handed over, so the caller hears nothing back.
	 */
	public static void getInvitedUrl(Context context, Handler handler, ResponseListener callback, String userId) {
		try {
			String requestURL = AppConfig.getServerUrl(context);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			HttpRequest request = new HttpRequest(requestURL.concat(INVITED_URL_PATH));
			// This is the only method in the class that sets a request key, and it uses the
			// endpoint path as that key.
			request.setRequestKey(INVITED_URL_PATH);
			request.setJsonBody(jsonObject);
			RequestHelper.sendSecureRequestCallback(context, request, INVITED_URL_PARSER, handler, callback);
		} catch (final Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Passes null in place of a parser; only userId and platform go in the body.
	 */
	public static RequestResult reportShareSuccess(Context context, String userId, String platform) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("platform", platform);
			String requestURL = AppConfig.getServerUrl(context).concat(SHARE_SUCCESS_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return result;
	}
    /**
     * Same endpoint and body as reportShareSuccess, plus contentType fixed to "activity" and the
     * activityId, so one endpoint receives both plain and activity shares.
     */
    public static RequestResult reportActivityShareSuccess(Context context, String userId, String platform,String activityId) {
        RequestResult result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("platform", platform);
            jsonObject.put("contentType", "activity");
            jsonObject.put("activityId", activityId);
            String requestURL = AppConfig.getServerUrl(context).concat(SHARE_SUCCESS_PATH);
            HttpRequest request = new HttpRequest(requestURL);
            request.setJsonBody(jsonObject);
            result = RequestHelper.sendSecureRequest(context, request, null);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * inviterLegalUserId is sent under the body key "inviteNumber", the same key
     * INVITED_URL_PARSER reads back; the reply is parsed by INVITER_PARSER.
     */
    public static RequestResult setInviteNumber(Context context, String userId, String inviterLegalUserId) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("inviteNumber", inviterLegalUserId);
			String requestURL = AppConfig.getServerUrl(context).concat(SET_INVITE_NUMBER_PATH);
			HttpRequest request = new HttpRequest(requestURL);
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, INVITER_PARSER);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
    }

	/**
	 * Produces a positional list: index 0 is url, 1 is content, 2 is inviteNumber; a missing key
	 * adds null instead of skipping, so the list always has exactly three elements and must be
	 * read by index.
	 */
	private static JsonParser<ArrayList<String>> INVITED_URL_PARSER = new JsonParser<ArrayList<String>>() {

		@Override
		public ArrayList<String> parse(JSONObject jsonObject) throws JSONException {
			return parseInvitedUrl(jsonObject);
		}

		public ArrayList<String> parseInvitedUrl(JSONObject jsonObject) throws JSONException {
			ArrayList<String> invitedUrl = new ArrayList<String>();
			invitedUrl.add(jsonObject.optString("url", null));
			invitedUrl.add(jsonObject.optString("content", null));
			invitedUrl.add(jsonObject.optString("inviteNumber", null));

			return invitedUrl;
		}
	};

	/**
	 * Produces two entries: index 0 is inviterName, null when absent, and index 1 is inviterId as
	 * a string defaulting to "0", so a missing id never yields null in that slot.
	 */
	private static JsonParser<ArrayList<String>> INVITER_PARSER = new JsonParser<ArrayList<String>>() {

		@Override
		public ArrayList<String> parse(JSONObject jsonObject) throws JSONException {
			return parseInviter(jsonObject);
		}

		public ArrayList<String> parseInviter(JSONObject jsonObject) throws JSONException {
			ArrayList<String> inviter = new ArrayList<String>();
			inviter.add(jsonObject.optString("inviterName", null));
			inviter.add(jsonObject.optString("inviterId", "0"));
			return inviter;
		}
	};
}
