/*
 * Turns a JSON response string into a RequestResult. The whole object first goes through
 * result.parseJson, and the data field is then set either by a JsonParser or, when no parser is
 * given, to the raw JSONObject. parseObject yields one parsed value and parseArray yields a list.
 */
package app.http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseParser {
    private static final String TAG = "HttpConnectorHelper";

    /**
     * If a name is given and that key holds an object, the parser gets that nested object;
     * otherwise it gets the whole response, so a missing or non-object key falls back to the top
     * level without notice.
     */
    static <T>RequestResult parseObject(String strResponse, JsonParser<T> parser, String arrayDataName) {
        RequestResult result = new RequestResult();
        try {
            if (strResponse.startsWith("{")) {
                JSONObject json = new JSONObject(strResponse);
                result.parseJson(json);
                if (parser != null) {
                    JSONObject jsonData = null;
                    if (arrayDataName != null) {
                        jsonData = json.optJSONObject(arrayDataName);
                    }
                    if (jsonData != null) {
                        result.setData(parser.parse(jsonData));
                    } else {
                        result.setData(parser.parse(json));
                    }

                } else {
                    result.setData(json);
                }
            } else {
                // Text that does not start with "{" is never parsed, so parseJson is not run and
                // only the "failed" result is set.
                result.setResult("failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike parseObject there is no leading-character check: text that is not a JSON object
     * throws JSONException, which is printed, and the result comes back with nothing set on it.
     */
    static <T> RequestResult parseArray(String strResponse, JsonParser<T> parser, String arrayDataName) {
        RequestResult result = new RequestResult();
        try {
            JSONObject json = new JSONObject(strResponse);
            result.parseJson(json);
            if (parser != null) {
                JSONArray jsonArray = json.optJSONArray(arrayDataName);
                if (jsonArray != null) {
                    List<T> list = new ArrayList<T>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws on a non-object element, which ends the loop before
                        // setData, so a partly built list is dropped. Elements the parser maps to
                        // null are skipped.
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        T obj = parser.parse(jsonObj);
                        if (obj != null) {
                            list.add(obj);
                        }
                    }
                    result.setData(list);
                }  else {
                    // A missing or non-array key gives an empty list rather than null data.
                    result.setData(new ArrayList<T>(0));
                }
            } else {
                result.setData(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
