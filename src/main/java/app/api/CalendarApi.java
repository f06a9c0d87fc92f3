/*
 * Builds the two calendar requests. Each method appends its path to the configured base URL, posts
 * a JSON body through RequestHelper.sendSecureRequest and returns the parsed RequestResult on the
 * calling thread. If anything throws, the method returns null instead.
 */
package app.api;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.bo.CalendarInfo;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;

import org.json.JSONObject;

public class CalendarApi {

    private static final String ACTIVITY_CALENDAR_PATH = "/Application/Calendar/getActivityCalendar.do";
    private static final String ACTIVITY_BY_DATE_PATH = "/Application/Calendar/getActivityByDate.do";

    /**
     * Only cityId goes in the body. The reply is parsed with CalendarInfo.jsonParser, and
     * "activityCalendar" is passed to the helper as an extra argument. Any exception, including
     * one from getBaseUrl, is printed and becomes a null return.
     */
    public static RequestResult getActivityCalendar(Context context, int cityid) {
        try {
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(ACTIVITY_CALENDAR_PATH);
            JSONObject jsonObj = new JSONObject();
            HttpRequest request = new HttpRequest(url);
            jsonObj.put("cityId", cityid);
            request.setJsonBody(jsonObj);
            return RequestHelper.sendSecureRequest(
                    context, request, CalendarInfo.jsonParser, "activityCalendar");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Pages one day's activities by cursor: lastId and pageSize go in the body instead of a page
     * number. With Android's org.json, a null id removes the lastId key rather than sending a null
     * value.
     */
    public static RequestResult getActivityByDate(Context context, int cityid, String day, Long id, int pageSize){
        try {
            RequestResult result = null;
            String baseurl = AppConfig.getBaseUrl(context);
            String url = baseurl.concat(ACTIVITY_BY_DATE_PATH);
            JSONObject data = new JSONObject();
            data.put("cityId", cityid);
            data.put("date", day);
            data.put("lastId", id);
            data.put("pageSize", pageSize);
            HttpRequest request = new HttpRequest(url);

            request.setJsonBody(data);
            result = RequestHelper.sendSecureRequest(context, request, MovementPageListEntry.jsonParser);
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

}
