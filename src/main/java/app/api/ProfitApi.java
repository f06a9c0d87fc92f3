/*
 * Fetches profit data through RequestHelper.sendSecureRequest: one call gets a level's page list
 * and one gets the detail for a target user. Each returns the parsed RequestResult, or null when
 * an exception is caught and printed.
 */
package app.api;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.ProfitLevelPageListEntry;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;

import org.json.JSONObject;

public class ProfitApi {
	
	private static final String PROFIT_LIST_PATH = "/Application/Profit/getProfitPageList.do";
	private static final String PROFIT_DETAIL_PATH = "/Application/Profit/getProfitDetail.do";
	
	/**
	 * A null lastId goes to org.json's put, which removes a name mapped to null, so the body then
	 * carries no lastId key.
	 */
	public static RequestResult getProfitPageList(Context context, String userId, int level, Long lastId, int pageSize) {
		RequestResult rs = null;
		
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			String url = baseUrl.concat(PROFIT_LIST_PATH);
			
			JSONObject obj = new JSONObject();
			obj.put("userId", userId);
			obj.put("level", level);
			// Because lastId is a Long, this call binds to put(String, Object) rather than a
			// numeric overload.
			obj.put("lastId", lastId);
			obj.put("pageSize", pageSize);
			
			
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(obj);
			
			rs = RequestHelper.sendSecureRequest(context, request, ProfitLevelPageListEntry.jsonParser);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		return rs;
	}
	
	public static RequestResult getProfitDetail(Context context, String userId, String targetUserId, int level, Long lastId, int pageSize) {
		RequestResult rs = null;
		
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			String url = baseUrl.concat(PROFIT_DETAIL_PATH);
			
			JSONObject obj = new JSONObject();
			obj.put("userId", userId);
			obj.put("targetUserId", targetUserId);
			obj.put("level", level);
			obj.put("lastId", lastId);
			obj.put("pageSize", pageSize);
			
			
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(obj);
			
			// The detail reply is parsed with MovementPageListEntry's parser, not the profit-level
			// parser used for the list.
			rs = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		return rs;
	}

}
