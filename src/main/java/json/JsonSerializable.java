package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that reads its fields from, and writes them to, a JSON object under the same keys.
 */
public interface JsonSerializable {

    void readFromJson(JSONObject json) throws JSONException;

    void writeToJson(JSONObject json) throws JSONException;
}
