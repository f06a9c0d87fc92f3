package app.api;

import android.content.Context;

import com.zebra.android.bo.MatchStore;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;

import org.json.JSONObject;

/**
 * Requests of the match ranks: the stores (venues) of a match type in a city.
 */
public class RankApi {

	private static final String STORE_LIST_PATH = "/Application/rank/getStoreList.do";

	/**
	 * The cache key of a store list, the same for the cached copy and the request that writes it:
	 * "STORE_" plus type id, "_" and city id, e.g. "STORE_2_66".
	 */
	private static String storeListKey(int typeId, int cityId) {
		return new StringBuilder("STORE_").append(typeId).append('_').append(cityId).toString();
	}

	/**
	 * The store list that fetchStoreList last cached for this type and city; null when there is
	 * none.
	 */
	public static RequestResult loadStoreList(Context context, int typeId, int cityId) {
		String url = AppConfig.getServerUrl(context).concat(STORE_LIST_PATH);
		return RequestHelper.requestWithSuffix(context, url, MatchStore.PARSER, "storeList", storeListKey(typeId, cityId));
	}

	/**
	 * Asks the server for the stores of a match type (0 for all types) in a city; the data is the
	 * List of MatchStore under "storeList", which is cached for loadStoreList. Null when the
	 * request cannot be built or sent.
	 */
	public static RequestResult fetchStoreList(Context context, int typeId, int cityId) {
		RequestResult result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			if (typeId > 0) {
				jsonObject.put("typeId", typeId);
			}
			jsonObject.put("cityId", cityId);
			HttpRequest request = new HttpRequest(AppConfig.getServerUrl(context).concat(STORE_LIST_PATH));
			request.setJsonBody(jsonObject);
			result = RequestHelper.sendSecureRequest(context, request, MatchStore.PARSER, "storeList",
					storeListKey(typeId, cityId), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
