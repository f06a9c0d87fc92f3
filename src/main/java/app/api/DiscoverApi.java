/*
 * Fetches discover-page content: settings, rotating banners, advertisements and pushed activity
 * lists, each from a path joined to AppConfig's server URL. Several endpoints have two entry
 * points. One hands only the URL to RequestHelper.requestPlain or requestWithSuffix with no body.
 * The other builds a JSON body and goes through sendSecureRequest inside try/catch, returning null
 * on any exception. Paged variants set the final flag of sendSecureRequest to true only when
 * lastId is 0.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.zebra.android.bo.DiscoverAdvertisement;
import com.zebra.android.bo.DiscoverPushPageListEntry;
import com.zebra.android.bo.DiscoverRotate;
import com.zebra.android.bo.DisplaySwitches;
import com.zebra.android.bo.MovementOperationPageListEntry;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;

import org.json.JSONObject;

public class DiscoverApi {

	private static final String DISCOVER_SETTING_PATH = "/Application/discover/getDiscoverSetting.do";
	private static final String ROTATE_LIST_PATH = "/Application/discover/getRotateList.do";
	private static final String ADVERTISEMENT_PATH = "/Application/Activity/getAdviertisement.do";
	private static final String ACTIVITY_OPERATION_PUSH_PATH = "/Application/Activity/getActivityOperationPush.do";
	private static final String DISCOVER_PAGE_PUSH_PATH = "/Application/Activity/getDiscoverPagePush.do";

	public static RequestResult getDiscoverSetting(Context context) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(DISCOVER_SETTING_PATH);
			// An empty JSON object is still set as the body, so the request carries "{}" rather
			// than no body.
			JSONObject args = new JSONObject();
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, DisplaySwitches.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getRotateList(Context context) {
		String url = AppConfig.getServerUrl(context).concat(ROTATE_LIST_PATH);
		// No body is built here; the same rotateList argument is passed as in getRotateListByCity,
		// with a null in place of a cache name.
		return RequestHelper.requestWithSuffix(context, url, DiscoverRotate.PARSER, "rotateList", null);
	}

	public static RequestResult getRotateListByCity(Context context, int cityId) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(ROTATE_LIST_PATH);
			JSONObject args = new JSONObject();
			// cityId 0 is sent; only a negative value leaves the key out.
			if (cityId >= 0) {
				args.put("cityId", cityId);
			}
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			// The final flag is fixed to true here, unlike the paged calls, where it depends on
			// lastId.
			result = RequestHelper.sendSecureRequest(context, request, DiscoverRotate.PARSER, "rotateList", null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getAdvertisement(Context context) {
		String url = AppConfig.getServerUrl(context).concat(ADVERTISEMENT_PATH);
		return RequestHelper.requestPlain(context, url, DiscoverAdvertisement.PARSER, null);
	}

	public static RequestResult getCachedAdvertisement(Context context) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(ADVERTISEMENT_PATH);
			JSONObject args = new JSONObject();
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			// Same endpoint as getAdvertisement, but sent as a secure request with an empty body
			// and the final flag true.
			result = RequestHelper.sendSecureRequest(context, request, DiscoverAdvertisement.PARSER, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getActivityOperationPush(Context context) {
		String url = AppConfig.getServerUrl(context).concat(ACTIVITY_OPERATION_PUSH_PATH);
		return RequestHelper.requestPlain(context, url, MovementOperationPageListEntry.jsonParser, null);
	}

	public static RequestResult getActivityOperationPushPage(Context context, long lastId, int num) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(ACTIVITY_OPERATION_PUSH_PATH);
			JSONObject args = new JSONObject();
			// lastId is left out only when negative; 0 is sent and also sets the final flag to
			// true for the first page.
			if (lastId >= 0) {
				args.put("lastId", lastId);
			}
			args.put("pageSize", num);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, MovementOperationPageListEntry.jsonParser, null, lastId == 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getDiscoverPagePush(Context context) {
		String url = AppConfig.getServerUrl(context).concat(DISCOVER_PAGE_PUSH_PATH);
		return RequestHelper.requestPlain(context, url, DiscoverPushPageListEntry.PARSER, null);
	}

	public static RequestResult getDiscoverPagePushPage(Context context, int activityClassId, String activityLabelIds, long lastId, int num) {
		RequestResult result = null;
		try {
			String url = AppConfig.getServerUrl(context).concat(DISCOVER_PAGE_PUSH_PATH);
			JSONObject args = new JSONObject();
			// activityClassId is sent only when positive and activityLabelIds only when non-empty;
			// 0 or "" leaves the key out.
			if (activityClassId > 0) {
				args.put("activityClassId", activityClassId);
			}
			if (!TextUtils.isEmpty(activityLabelIds)) {
				args.put("activityLabelIds", activityLabelIds);
			}
			// lastId is always sent here, even when negative, unlike getActivityOperationPushPage.
			args.put("lastId", lastId);
			args.put("pageSize", num);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, DiscoverPushPageListEntry.PARSER, null, lastId == 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
