/*
 * Maps one JSON object to a typed value, handed into response parsing.
 */
package app.http;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<T> {
  T parse(JSONObject json) throws JSONException;
}
