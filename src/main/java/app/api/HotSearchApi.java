/*
 * Builds JSON-body requests for the hot-keyword, hot-activity and global-search endpoints, forming
 * each URL by appending a fixed path to AppConfig.getServerUrl(context), and hands them to
 * RequestHelper with a parser for the result items. Keyword lookups share keyWordParser, activity
 * lookups use Movement.JSON_CREATOR, and global search uses GlobalSearchEntity.PARSER. Methods
 * that build a body themselves catch any exception, print it and return null, so callers must
 * handle a null RequestResult.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.zebra.android.bo.GlobalSearchEntity;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.RequestResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门搜索活动列表，热门关键词列表 && 全局搜索接口
 */
public class HotSearchApi {

	private final static String hotSearchActivityPath = "/Application/Activity/getHotSearchActivity.do";
	private final static String hotKeyWordPath = "/Application/Activity/getHotKeyWord.do";
	private final static String globalSearchPath = "/Application/Activity/globalSearch.do";

	/**
	 * Reduces each item object to its "keyWord" text; org.json's optString yields an empty string
	 * instead of failing when the key is missing.
	 */
	private static JsonParser<String> keyWordParser = new JsonParser<String>() {
		@Override
		public String parse(JSONObject json) throws JSONException {
			return json.optString("keyWord");
		}
	};

	/**
	 * 查询热门搜索关键词列表
	 */
	public static RequestResult loadHotKeyWords(Context context) {
		String serverUrl = AppConfig.getServerUrl(context);
		return RequestHelper.requestWithSuffix(context, serverUrl + hotKeyWordPath, keyWordParser, "keyWordList", null);
	}

	/**
	 * 以空请求体查询热门搜索关键词列表
	 */
	public static RequestResult cacheHotKeyWords(Context context) {
		RequestResult requestResult = null;
		try {
			String serverUrl = AppConfig.getServerUrl(context);
			JSONObject jsonBody = new JSONObject();
			HttpRequest request = new HttpRequest(serverUrl + hotKeyWordPath);
			request.setJsonBody(jsonBody);
			// Passes the same "keyWordList" name and parser as loadHotKeyWords, but with an
			// explicitly empty JSON body.
			requestResult = RequestHelper.sendSecureRequest(context, request, keyWordParser, "keyWordList", null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return requestResult;
	}

	/**
	 * 查询热门搜索活动列表
	 */
	public static RequestResult loadHotSearchActivities(Context context) {
		String serverUrl = AppConfig.getServerUrl(context);
		return RequestHelper.requestWithSuffix(context, serverUrl + hotSearchActivityPath, Movement.JSON_CREATOR, "activityList", null);
	}
	
	/**
	 * 根据用户id、经纬度和城市id查询热门搜索活动列表</br>
	 * <b>注：</b></br>
	 * userId可选 </br>
	 * longitude和latitude可选</br>
	 * cityId 可选</br>
	 */
	public static RequestResult loadActivitiesForUser(Context context,String userId, LocationInfo locInfo,
			int cityId) {
		RequestResult requestResult = null;
		try {
			String serverUrl = AppConfig.getServerUrl(context);

			JSONObject jsonBody = new JSONObject();
			// Each filter is added only when present, so an absent one is left out of the body
			// instead of being sent as null or empty.
			if (userId!=null) {
				jsonBody.put("userId", userId);
			}
			if (locInfo != null) {
				if (!TextUtils.isEmpty(locInfo.getLongitude())) {
					jsonBody.put("longitude", locInfo.getLongitude());
				}
				if (!TextUtils.isEmpty(locInfo.getLatitude())) {
					jsonBody.put("latitude", locInfo.getLatitude());
				}
			}

			// Zero or negative ids count as no city, so with cityId 0 the body has no "cityId" key
			// at all.
			if (cityId > 0) {
				jsonBody.put("cityId", cityId);
			}

			HttpRequest request = new HttpRequest(serverUrl + hotSearchActivityPath);
			// The endpoint path also serves as the request key, here and in
			// searchGlobalWithPageSize.
			request.setRequestKey(hotSearchActivityPath);
			request.setJsonBody(jsonBody);
			requestResult = RequestHelper.sendSecureRequest(context, request, Movement.JSON_CREATOR, "activityList", null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return requestResult;
	}

	/**
	 * 全局搜索
	 */
	public static RequestResult searchGlobal(Context context, String keyword) {
		// A page size of 0 fails the pageSize > 0 test, so the body carries only the keyword.
		return searchGlobalWithPageSize(context, keyword, 0);
	}

	/**
	 * 全局搜索，pageSize大于0时指定每页数量
	 */
	public static RequestResult searchGlobalWithPageSize(Context context, String keyword, int pageSize) {
		RequestResult result = null;
		try {
			String serverUrl = AppConfig.getServerUrl(context);
			JSONObject body = new JSONObject();
			body.put("keyword", keyword);
			// For example, pageSize 20 adds "pageSize":20 beside the keyword, while 0 or less adds
			// nothing.
			if (pageSize > 0) {
				body.put("pageSize", pageSize);
			}
			HttpRequest request = new HttpRequest(serverUrl + globalSearchPath);
			request.setRequestKey(globalSearchPath);
			request.setJsonBody(body);
			result = RequestHelper.sendSecureRequest(context, request, GlobalSearchEntity.PARSER, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
