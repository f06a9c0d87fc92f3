/*
 * Prepares and sends the app's HTTP requests. Each send method first attaches a user-agent map
 * and, when the request has a JSON body, a block of common device and session parameters under
 * "http_headers", then hands off to HttpConnector. The standard and secure families mirror each
 * other, and the secure one also forces multipart and marks the request cacheable. Synchronous
 * variants pass a non-null result's error number to ServiceErrnoHandler.handleErrno, and most
 * callback variants wrap the listener with ServiceErrnoHandler.wrapListener. The user-agent map
 * and common parameters are built once and kept in static fields, while the session token and
 * language are refreshed on each use.
 */
package app.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.zebra.android.R;
import com.zebra.android.util.AppConfig;

import app.account.SessionManager2;
import app.http.CacheManager;
import app.http.HttpConnector;
import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.RequestResult;
import app.http.ResponseListener;
import util.DeviceInfo;
import util.DeviceUtils;
import common.ScreenUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
	
	/**
	 * Built once under the class lock; later calls update only authtoken and language in place on
	 * this one shared object.
	 */
	private static volatile JSONObject commonParams = null;
	
	/**
	 * Lazily built map holding the single user-agent entry; once set, it is reused for every
	 * request.
	 */
	private static volatile Map<String, String> userAgentHeaders = null;

	/**
	 * Uses double-checked locking on the class so the map is created once. The device id falls
	 * back to the MAC with colons stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". The
	 * value reads "Zebra Client/<version> <model>/<deviceid>".
	 */
	static Map<String, String> buildUserAgentHeaders(Context context) throws JSONException {
		if (userAgentHeaders == null) {
			synchronized (RequestHelper.class) {
				if (userAgentHeaders == null) {
					String mac = DeviceInfo.getMacAddress(context);
					if (mac != null) {
						mac = mac.replace(":", "");
					}
					String deviceid = DeviceInfo.getDeviceId(context);
					if (TextUtils.isEmpty(deviceid)) {
						deviceid = mac;
					}
					
					userAgentHeaders = new HashMap<>();
					
					userAgentHeaders.put("user-agent", "Zebra Client/" + ScreenUtils.getVersionName(context) + " " + Build.MODEL + "/" + deviceid);
				}
			}
		}
		
		return userAgentHeaders;
	}
	
	/**
	 * Device fields are captured only on the first call. authtoken and language are rewritten on
	 * every call, so a new session or language after the first build still reaches later requests.
	 * A missing session id is sent as an empty authtoken.
	 */
	static JSONObject buildCommonParams(Context context) throws JSONException {
		if (commonParams != null) {
			String authToken = SessionManager2.getSessionId(context);
			if (authToken == null) {
				authToken = "";
			}
			commonParams.put("authtoken", authToken);
			commonParams.put("language", context.getString(R.string.language));
			
			return commonParams;
		}
    	
    	// Checks again inside the lock, so two threads that both passed the first check do not
    	// both build the parameters; the second one takes the refresh path.
    	synchronized (RequestHelper.class) {
        	if (commonParams != null) {
        		String authToken = SessionManager2.getSessionId(context);
    			if (authToken == null) {
    				authToken = "";
    			}
    			commonParams.put("authtoken", authToken);
    			commonParams.put("language", context.getString(R.string.language));
    			
    			return commonParams;
        	}
        	
        	// filled completely before it is published to other threads
        	JSONObject params = new JSONObject();
            params.put("devicetype" , "Android");
            
            String mac = DeviceInfo.getMacAddress(context);
            if (mac != null) {
            	mac = mac.replace(":", "");
            }
            // An empty device id falls back to the colon-free MAC. If both are missing, put
            // receives null and deviceid is left out of the parameters.
            String deviceid = DeviceInfo.getDeviceId(context);
            if (TextUtils.isEmpty(deviceid)) {
            	deviceid = mac;
            }
            params.put("deviceid", deviceid);
			
            String devicename = DeviceUtils.formatDeviceName(Build.MODEL);
            params.put("devicename", devicename);
            
            // mac is sent as an empty string when unavailable, rather than being omitted.
            params.put("mac", TextUtils.isEmpty(mac) ? "" : mac);
            params.put("osversion" , Build.VERSION.RELEASE);
            params.put("marketid" , AppConfig.getMarketId(context));
            params.put("appversion" , ScreenUtils.getVersionName(context));
            params.put("protocol" , "1");
            params.put("appkey" , "BanMaBill");
            
            String language = context.getString(R.string.language);
            params.put("language", language);
            
            String authtoken = SessionManager2.getSessionId(context);
            if (authtoken == null) {
            	authtoken = "";
            }
            params.put("authtoken", authtoken);
            
            commonParams = params;
    	}
    	
    	return commonParams;
    }
	
	/**
	 * Goes straight to CacheManager, without the user-agent map or common parameters.
	 */
	public static RequestResult requestPlain(Context context, String url, JsonParser<?> parser, String requestKey) {
		return CacheManager.get(context, url, parser, null, requestKey);
	}
	
	public static RequestResult requestWithSuffix(Context context, String url, JsonParser<?> parser, String urlSuffix, String requestKey) {
		return CacheManager.getWithSuffix(context, url, parser, urlSuffix, requestKey);
	}
	
	
	
	/****************************************
	 *          Standard request routines
	 */
	
	private static void attachHeaders(Context context, HttpRequest request) throws JSONException {
		// The user-agent map is passed as query parameters. A request without a JSON body gets
		// only these and no http_headers block.
		request.setQueryParams(buildUserAgentHeaders(context));
		
		if (request.getJsonBody() != null) {
			JSONObject common = buildCommonParams(context);
			request.getJsonBody().put("http_headers", common);
		}
	}
	
	/**
	 * Posts and parses with the given parser, returning the result directly; a null result skips
	 * the errno check.
	 */
	public static RequestResult sendRequest(Context context, HttpRequest request, JsonParser<?> parser) throws IOException, JSONException {
		attachHeaders(context, request);
		
		RequestResult rs = HttpConnector.postParsed(context, request, parser);
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}
	
	/**
	 * When writeCache is false it posts directly; when true it goes through postCached, keyed by
	 * requestKey.
	 */
	public static RequestResult sendRequest(Context context, HttpRequest request, JsonParser<?> parser, String requestKey, boolean writeCache) throws IOException, JSONException {
		attachHeaders(context, request);
		
		RequestResult rs = null;
		
		if (!writeCache) {
			rs = HttpConnector.postParsed(context, request, parser);
		} else {
			rs = HttpConnector.postCached(context, request, parser, requestKey, writeCache);
		}
		
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}
	
	/**
	 * Passes key to HttpConnector.postList along with the parser.
	 */
	public static RequestResult sendRequest(Context context, HttpRequest request,
			JsonParser<?> parser, String key) throws IOException, JSONException {
		attachHeaders(context, request);
		
		RequestResult rs = HttpConnector.postList(context, request, parser, key);
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}
	
	/**
	 * Runs the same steps as the four-argument sendRequest.
	 */
	public static RequestResult sendRequest2(Context context, HttpRequest request,
			JsonParser<?> parser, String key) throws IOException, JSONException {
		attachHeaders(context, request);
		
		RequestResult rs = HttpConnector.postList(context, request, parser, key);
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}

	/**
	 * The parsed result reaches the wrapped listener through HttpConnector, not through a return
	 * value.
	 */
	public static void sendRequestCallback(Context context, HttpRequest request,
			JsonParser<?> parser, Handler handler, ResponseListener listener) throws JSONException {
		attachHeaders(context, request);
		
		HttpConnector.getAsyncParsed(context, request, parser, handler, ServiceErrnoHandler.wrapListener(context, listener));
	}
	
	public static void sendRequestCallback(Context context, HttpRequest request, JsonParser<?> parser, String key,
			Handler handler, ResponseListener listener) throws IOException, JSONException {
		attachHeaders(context, request);
		
		HttpConnector.getListAsync(context, request, parser, key, handler, ServiceErrnoHandler.wrapListener(context, listener));
	}
	
	/**
	 * Unlike the other callback variants, this one passes the listener to getAsyncCached as given,
	 * without wrapListener; readCache and writeCache are forwarded unchanged.
	 */
	public static void sendRequestCallback(Context context, HttpRequest request, JsonParser<?> parser, Handler handler, ResponseListener listener,
			String requestKey, boolean readCache, boolean writeCache) throws JSONException {
		attachHeaders(context, request);
		
		HttpConnector.getAsyncCached(context, request, parser, handler, listener, requestKey, readCache, writeCache);
	}
	
	public static void sendRequestCallback(Context context, HttpRequest request, JsonParser<?> parser, String key,
			Handler handler, ResponseListener listener, String requestKey, boolean readCache, boolean writeCache) throws JSONException {
		attachHeaders(context, request);
		
        HttpConnector.getListAsyncCached(context, request, parser, key, handler,
        		ServiceErrnoHandler.wrapListener(context, listener), requestKey, readCache, writeCache);
	}

	/**
	 * Always uses postListCached, even when writeCache is false, unlike the five-argument
	 * overload, which switches to postParsed.
	 */
	public static RequestResult sendRequest(Context context, HttpRequest request, JsonParser<?> parser,
			String key, String requestKey, boolean writeCache) throws
			IOException, JSONException {
		attachHeaders(context, request);
		
		RequestResult rs = null;
		
		rs = HttpConnector.postListCached(context, request, parser, key, requestKey, writeCache);
		
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}
	
	/****************************************
	 *          Secure request routines
	 */
	
	private static void attachSecureHeaders(Context context, HttpRequest request) throws JSONException {
		// Both flags are set only when there is a JSON body, in the same step that adds
		// http_headers, so a request without a body is sent as in the standard family.
		request.setQueryParams(buildUserAgentHeaders(context));
		
		if (request.getJsonBody() != null) {
			request.setForceMultipart(true);
			request.setCacheable(true);
			
			JSONObject common = buildCommonParams(context);
			request.getJsonBody().put("http_headers", common);
		}
	}
	
	/**
	 * Follows the same flow as the three-argument sendRequest but with the secure header step; the
	 * api classes' synchronous calls use this overload.
	 */
	public static RequestResult sendSecureRequest(Context context, HttpRequest request, JsonParser<?> parser) throws IOException, JSONException {
		attachSecureHeaders(context, request);
		
		RequestResult rs = HttpConnector.postParsed(context, request, parser);
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}
	
	/**
	 * Chooses postParsed or postCached by writeCache, exactly as the standard five-argument
	 * overload does.
	 */
	public static RequestResult sendSecureRequest(Context context, HttpRequest request, JsonParser<?> parser, String requestKey, boolean writeCache) throws IOException, JSONException {
		attachSecureHeaders(context, request);
		
		RequestResult rs = null;
		
		if (!writeCache) {
			rs = HttpConnector.postParsed(context, request, parser);
		} else {
			rs = HttpConnector.postCached(context, request, parser, requestKey, writeCache);
		}
		
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}
	
	public static RequestResult sendSecureRequest(Context context, HttpRequest request,
			JsonParser<?> parser, String key) throws IOException, JSONException {
		attachSecureHeaders(context, request);
		
		RequestResult rs = HttpConnector.postList(context, request, parser, key);
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}
	
	/**
	 * Runs the same steps as the four-argument sendSecureRequest.
	 */
	public static RequestResult sendSecureRequest2(Context context, HttpRequest request,
			JsonParser<?> parser, String key) throws IOException, JSONException {
		attachSecureHeaders(context, request);
		
		RequestResult rs = HttpConnector.postList(context, request, parser, key);
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}

	public static void sendSecureRequestCallback(Context context, HttpRequest request,
			JsonParser<?> parser, Handler handler, ResponseListener listener) throws JSONException {
		attachSecureHeaders(context, request);
		
		HttpConnector.getAsyncParsed(context, request, parser, handler, ServiceErrnoHandler.wrapListener(context, listener));
	}
	
	public static void sendSecureRequestCallback(Context context, HttpRequest request, JsonParser<?> parser, String key,
			Handler handler, ResponseListener listener) throws IOException, JSONException {
		attachSecureHeaders(context, request);
		
		HttpConnector.getListAsync(context, request, parser, key, handler, ServiceErrnoHandler.wrapListener(context, listener));
	}
	
	/**
	 * Passes the listener unwrapped, as the standard cached callback does.
	 */
	public static void sendSecureRequestCallback(Context context, HttpRequest request, JsonParser<?> parser, Handler handler, ResponseListener listener,
			String requestKey, boolean readCache, boolean writeCache) throws JSONException {
		attachSecureHeaders(context, request);
		
		HttpConnector.getAsyncCached(context, request, parser, handler, listener, requestKey, readCache, writeCache);
	}
	
	public static void sendSecureRequestCallback(Context context, HttpRequest request, JsonParser<?> parser, String key,
			Handler handler, ResponseListener listener, String requestKey, boolean readCache, boolean writeCache) throws JSONException {
		attachSecureHeaders(context, request);
		
        HttpConnector.getListAsyncCached(context, request, parser, key, handler,
        		ServiceErrnoHandler.wrapListener(context, listener), requestKey, readCache, writeCache);
	}

	/**
	 * Always posts through postListCached, whatever writeCache is.
	 */
	public static RequestResult sendSecureRequest(Context context, HttpRequest request, JsonParser<?> parser,
			String key, String requestKey, boolean writeCache) throws
			IOException, JSONException {
		attachSecureHeaders(context, request);
		
		RequestResult rs = null;
		
		rs = HttpConnector.postListCached(context, request, parser, key, requestKey, writeCache);
		
		if (rs != null) {
			ServiceErrnoHandler.handleErrno(context, rs.getErrorNo());
		}

		return rs;
	}

	/**
	 * Shows nothing on success. A null result toasts load_webpage_fail, a failed result with text
	 * toasts that text, and a failed result without text toasts operation_fail.
	 */
	public static void showResultError(Context context, RequestResult result) {
		if (result == null || !result.isSuccess()) {
			if (result != null && result.getText() != null) {
				ScreenUtils.showToast(context, (CharSequence) result.getText());
			} else if (result == null) {
				ScreenUtils.showToast(context, R.string.load_webpage_fail);
			} else {
				ScreenUtils.showToast(context, R.string.operation_fail);
			}
		}
	}
}
