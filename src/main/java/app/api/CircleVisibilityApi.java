/*
 * Builds JSON request bodies for visibility settings and sends them through RequestHelper's secure
 * path, which adds device and session parameters before posting. sendVisibleSetting posts a
 * per-circle setting asynchronously, and its outcome goes to the given handler and listener.
 * setVisibility and getVisibility post synchronously to the account setVisible and getVisible
 * endpoints. They return the RequestResult, or null when an exception is caught and printed.
 */
package app.api;

import android.content.Context;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;
import app.http.ResponseListener;

import org.json.JSONObject;

public class CircleVisibilityApi {
	
	private static final String CIRCLE_VISIBLE_PATH = "/Application/circle/visible.do";
	private static final String SET_VISIBLE_PATH = "/Auth/account/setVisible.do";
	private static final String GET_VISIBLE_PATH = "/Auth/account/getVisible.do";

	public static void sendVisibleSetting(Context context, String requestKey,
	                                      String userid, String circleid, int visible,
	                                      Handler handler, ResponseListener listener) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("userid", userid);
			// The module field depends on requestKey: "IS_CIRCLE_VISIBLE" sends "L",
			// "IS_MEMBER_VISIBLE" sends "M", and any other key sends no module. A null requestKey
			// throws at equals, and the catch prints it, so nothing is sent.
			if (requestKey.equals("IS_CIRCLE_VISIBLE")) {
                obj.put("module", "L");
            } else if (requestKey.equals("IS_MEMBER_VISIBLE")) {
                obj.put("module", "M");
            }
			obj.put("circle_id", circleid);
			obj.put("visible", visible);
			
			String baseUrl = AppConfig.getBaseUrl(context);
			String url = baseUrl.concat(CIRCLE_VISIBLE_PATH);
			
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(obj);
			request.setRequestKey(requestKey);
			
			// No parser is given, and the reply reaches the listener through the callback route
			// instead of a return value.
			RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Sends one flag, named by visibleType's key, as 1 or 0. For example, LOCATION with visible
	 * true posts {"userid": userId, "localvisible": 1}.
	 */
	public static RequestResult setVisibility(Context context, String userId, VisibleType visibleType, boolean visible) {
		RequestResult rs = null;
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("userid", userId);
			obj.put(visibleType.getKey(), visible ? 1 : 0);
			
			String baseUrl = AppConfig.getBaseUrl(context);
			
			HttpRequest request = new HttpRequest(baseUrl.concat(SET_VISIBLE_PATH));
			request.setJsonBody(obj);
			
			rs = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		return rs;
	}
	
	public static RequestResult getVisibility(Context context, String userId) {
		RequestResult rs = null;
		
		try {
			JSONObject obj = new JSONObject();
			// A null userId leaves the userid field out of the body.
			if (userId != null) {
				obj.put("userid", userId);
			}
			
			String baseUrl = AppConfig.getBaseUrl(context);
			
			HttpRequest request = new HttpRequest(baseUrl.concat(GET_VISIBLE_PATH));
			request.setJsonBody(obj);
			
			rs = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		return rs;
	}
	
	/**
	 * Each constant holds the exact JSON field name that setVisibility writes for it, and that
	 * name is used verbatim in the body.
	 */
	public static enum VisibleType {
		ID("idvisible"),
		NUM("numvisible"),
		PHOTO("phtotsvisible"),
		CIRCLE("hotroomsvisible"),
		ACTIVITY("activityvisible"),
		LOCATION("localvisible");
		
		private String key;
		
		private VisibleType(String key) {
			this.key = key;
		}
		
		public String getKey() {
			return key;
		}
		
	}

}
