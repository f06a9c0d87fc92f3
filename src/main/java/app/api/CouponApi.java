/*
 * Sends coupon requests to /Application/coupon endpoints and returns each RequestResult, or null
 * when any exception is thrown while building or sending. Every request body is built from the
 * user id plus optional fields and goes through RequestHelper.sendSecureRequest. Pool and
 * user-coupon lists are parsed with Gift.PARSER together with the "data" argument, and the state
 * query with GiftListEntry.PARSER. Share replies go through a local parser that unwraps the "data"
 * object into ShareData.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.zebra.android.bo.Gift;
import com.zebra.android.bo.GiftListEntry;
import com.zebra.android.bo.ShareData;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.RequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponApi {

	private static final String COUPON_POOL_LIST_PATH = "/Application/coupon/getCouponPoolList.do";
	private static final String USER_COUPON_LIST_PATH = "/Application/coupon/getUserCouponList.do";
	private static final String ADD_USER_COUPON_PATH = "/Application/coupon/addUserCoupon.do";
	private static final String SHARE_COUPON_PATH = "/Application/coupon/shareCoupon.do";

	/**
	 * giftWay is always sent; a null or empty userId leaves the userId key out instead of sending
	 * it.
	 */
	public static RequestResult getCouponPool(Context context, String userId, int giftWay) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(COUPON_POOL_LIST_PATH);
			JSONObject args = new JSONObject();
			HttpRequest request = new HttpRequest(url);
			if (!TextUtils.isEmpty(userId)) {
				args.put("userId", userId);
			}
			args.put("giftWay", giftWay);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, Gift.PARSER, "data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fixed giftWay 1; getUsedCoupons passes 2 to the same pool endpoint.
	 */
	public static RequestResult getUnusedCoupons(Context context, String userId) {
		return getCouponPool(context, userId, 1);
	}

	public static RequestResult getUsedCoupons(Context context, String userId) {
		return getCouponPool(context, userId, 2);
	}

	public static RequestResult getUserCouponList(Context context, String userId, String activityId, String price) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(USER_COUPON_LIST_PATH);
			JSONObject args = new JSONObject();
			HttpRequest request = new HttpRequest(url);
			args.put("userId", userId);
			// activityId is sent as a number only when it is non-empty and digits only: "42"
			// becomes 42, while "4a" or "" is skipped. A digit string beyond int range makes
			// parseInt throw, so the method returns null.
			if (!TextUtils.isEmpty(activityId) && TextUtils.isDigitsOnly(activityId)) {
				args.put("activityId", Integer.parseInt(activityId));
			}
			// price stays a string under payPrice, unlike activityId, which is converted to int.
			if (!TextUtils.isEmpty(price)) {
				args.put("payPrice", price);
			}
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, Gift.PARSER, "data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same endpoint as getUserCouponList, but filtered by state and parsed with
	 * GiftListEntry.PARSER without the "data" argument.
	 */
	public static RequestResult getUserCouponsByState(Context context, String userId, int status) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(USER_COUPON_LIST_PATH);
			JSONObject args = new JSONObject();
			HttpRequest request = new HttpRequest(url);
			args.put("userId", userId);
			args.put("state", status);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, GiftListEntry.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult addUserCoupon(Context context, String userId, int couponId) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(ADD_USER_COUPON_PATH);
			JSONObject args = new JSONObject();
			HttpRequest request = new HttpRequest(url);
			args.put("userId", userId);
			args.put("couponId", couponId);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult shareCoupon(Context context, String userId, int activityId) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(SHARE_COUPON_PATH);
			JSONObject args = new JSONObject();
			HttpRequest request = new HttpRequest(url);
			args.put("userId", userId);
			// participateId is sent only for a positive activityId, so 0 or a negative value
			// leaves it out; the key name differs from the parameter name.
			if (activityId > 0) {
				args.put("participateId", activityId);
			}
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, shareCouponParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Declared after shareCoupon but read only when that method runs, by which time class
	 * initialisation has set it.
	 */
	private static JsonParser<ShareData> shareCouponParser = new JsonParser<ShareData>() {
		@Override
		public ShareData parse(JSONObject jsonObject) throws JSONException {
			return parseShareData(jsonObject);
		}

		public ShareData parseShareData(JSONObject obj) throws JSONException {
			// getJSONObject throws JSONException when "data" is missing or not an object, so such
			// a reply fails parsing rather than yielding null.
			JSONObject shareCoupon = obj.getJSONObject("data");
			return (ShareData) ShareData.PARSER.parse(shareCoupon);
		}
	};
}
