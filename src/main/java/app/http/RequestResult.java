/*
 * Holds the outcome of one HTTP call: a status string, a message text, parsed data, an error
 * number and request metadata copied in by the connector. It is filled either from a JSON object
 * through parseJson or through setters, as the connector's failure path does.
 */
package app.http;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResult {

  public final static String SUCCESS = "success";
  public final static String FAILED = "failed";

  private String result;
  private String text;
  private Object data;
  private String requestKey;
  private String requestUrl;
  private Object extra;
  /**
   * In the connector, this is set only for results replayed from cache and stays null for fresh
   * network replies.
   */
  private Date cacheTime;
  private int errorNo = 0;

  public RequestResult() {
  }

  public RequestResult(JSONObject jsonObject) throws JSONException {
    parseJson(jsonObject);
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Only the exact string "success" counts; a missing "result" field gives an empty string from
   * optString, so it reads as not successful.
   */
  public boolean isSuccess() {
    return SUCCESS.equals(result);
  }

  @Override
  public String toString() {
    return "RequestResult [result=" + result + "errorNo=" + errorNo + ", text=" + text + ", requestUrl="
        + requestUrl + ", requestKey=" + requestKey + ", cacheTime=" + cacheTime + "]";
  }

  /**
   * A "message" key takes precedence over "text", and a missing "errno" leaves errorNo at 0
   * through optInt.
   */
  public void parseJson(JSONObject jsonObject) throws JSONException {
    result = jsonObject.optString("result");
    if (jsonObject.has("message")) {
      setText(jsonObject.getString("message"));
    }
    else {
      setText(jsonObject.optString("text"));
    }

    errorNo = jsonObject.optInt("errno");
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public String getRequestKey() {
    return requestKey;
  }

  public void setRequestKey(String requestKey) {
    this.requestKey = requestKey;
  }

  public String getRequestUrl() {
    return requestUrl;
  }

  public void setRequestUrl(String requestUrl) {
    this.requestUrl = requestUrl;
  }

  public Object getExtra() {
    return extra;
  }

  public void setExtra(Object extra) {
    this.extra = extra;
  }

  public Date getCacheTime() {
    return cacheTime;
  }

  public void setCacheTime(Date cacheTime) {
    this.cacheTime = cacheTime;
  }

  public int getErrorNo() {
    return errorNo;
  }

  public void setErrorNo(int errorNo) {
    this.errorNo = errorNo;
  }
}
