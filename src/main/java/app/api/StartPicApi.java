/*
 * Requests the launch-screen advertisement for a city by posting cityId and a fixed picSize "S" to
 * a path on AppConfig's server URL, and parses the reply with AdvInfo.jsonFactory.
 */
package app.api;

import android.content.Context;

import com.zebra.android.bo.AdvInfo;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;

import org.json.JSONObject;

/**
 * 启动页Api
 */
public class StartPicApi {

	private final static String startPicUrlPath = "/Application/Activity/getStartPicUrl.do";

	/**
	 * 启动页广告地址
	 */
	public static RequestResult loadStartPic(Context context, int cityId) {
		RequestResult requestResult = null;
		try {
			String serverUrl = AppConfig.getServerUrl(context);

			JSONObject jsonBody = new JSONObject();
			// Unlike the city filter in HotSearchApi, cityId is sent even when it is 0 or
			// negative.
			jsonBody.put("cityId", cityId);
			jsonBody.put("picSize", "S");
			HttpRequest request = new HttpRequest(serverUrl + startPicUrlPath);
			request.setJsonBody(jsonBody);
			requestResult = RequestHelper.sendSecureRequest(context, request, AdvInfo.jsonFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when any step above throws, because the exception is only printed.
		return requestResult;
	}

}
