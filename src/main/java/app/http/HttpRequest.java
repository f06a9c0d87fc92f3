/*
 * Describes one HTTP request: a fixed URL, query and form parameters, headers, a JSON body, binary
 * parts and file or text multipart parts. It also carries client-side tags (request key, payload,
 * list key, cache flags) that HttpConnector copies onto its results. Everything but the URL is
 * changed through setters after construction. Maps and the part list stay null until they are set
 * or added to, apart from query params given to a constructor. isMultipart picks the body encoding
 * from how many body sources are present.
 */
package app.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {
  public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

  private final String url;
  private Map<String, String> queryParams;
  private Map<String, String> formParams;
  private Map<String, String> headers;
  private Map<String, String> extraHeaders;
  private Map<String, byte[]> binaryParts;
  private List<FormPart> multipartParts;
  private JSONObject jsonBody;
  private boolean forceMultipart = false;
  private String requestKey;
  private Object payload;
  private boolean cacheable;
  private boolean forceRefresh;
  private String listKey;

  public HttpRequest(String urlStr) {
    url = urlStr;
    queryParams = null;
    forceMultipart = false;
  }

  public HttpRequest(String urlStr, Map<String, String> params, boolean isMultipart) {
    url = urlStr;
    queryParams = params;
    forceMultipart = isMultipart;
  }

  public HttpRequest(String urlStr, Map<String, String> params) {
    this(urlStr, params, false);
  }

  public String getUrl() {
    return url;
  }

  public Map<String, String> getFormParams() {
    return formParams;
  }

  public void setFormParams(Map<String, String> formParams) {
    this.formParams = formParams;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }
  
  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  public Map<String, byte[]> getBinaryParts() {
    return binaryParts;
  }

  public void setBinaryParts(Map<String, byte[]> binaryParts) {
    this.binaryParts = binaryParts;
  }

  public JSONObject getJsonBody() {
    return jsonBody;
  }

  public void setJsonBody(JSONObject jsonBody) {
    this.jsonBody = jsonBody;
  }

  List<FormPart> getMultipartParts() {
    return multipartParts;
  }

  public String getRequestKey() {
    return requestKey;
  }

  public void setRequestKey(String requestKey) {
    this.requestKey = requestKey;
  }

  public Object getPayload() {
    return payload;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }

  /**
   * One multipart part; a null file marks a text part, whose fields are filled differently by
   * addTextPart.
   */
  static class FormPart {

    public final String name;
    public final File file;
    public final String contentType;
    public final String fileName;

    public FormPart(String name, File file, String contentType, String fileName) {
      this.name = name;
      this.file = file;
      this.contentType = contentType;
      this.fileName = fileName;
    }

  }

  /**
   * A null or nonexistent file is skipped without adding a part; the part list is created on the
   * first add.
   */
  public void addFilePart(String name, File file, String contentType, String fileName) throws FileNotFoundException {
    if (file != null && file.exists()) {
      if (multipartParts == null) {
        multipartParts = new ArrayList<FormPart>();
      }

      multipartParts.add(new FormPart(name, file, contentType, fileName));
    }
  }

  /**
   * Text parts use FormPart with a null file, store the content in the contentType slot and store
   * the encoding in the fileName slot.
   */
  public void addTextPart(String name, String content, String encoding) throws FileNotFoundException {
    if (multipartParts == null) {
      multipartParts = new ArrayList<FormPart>();
    }

    multipartParts.add(new FormPart(name, null, content, encoding));
  }

  /**
   * Counts body sources step by step and returns true once more than one is present, or when at
   * least one is combined with form params. Example: one binary part plus a JSON body gives 2, so
   * true. A JSON body alone, or form params alone, gives false. forceMultipart returns true before
   * any counting.
   */
  public boolean isMultipart() {
    if (forceMultipart) return true;
    int parts = 0;
    parts += binaryParts != null ? binaryParts.size() : 0;
    if (parts > 1) return true;

    parts += jsonBody != null ? 1 : 0;
    if (parts > 1) return true;

    parts += multipartParts != null ? multipartParts.size() : 0;
    if (parts > 1) return true;

    if (parts > 0 && formParams != null && formParams.size() > 0) return true;

    return false;
  }

  public boolean isCacheable() {
    return cacheable;
  }

  public void setCacheable(boolean enabled) {
    cacheable = enabled;
  }

  public boolean isForceRefresh() {
    return forceRefresh;
  }

  public void setForceRefresh(boolean flag) {
    forceRefresh = flag;
  }

  public Map<String, String> getQueryParams() {
    return queryParams;
  }

  public Map<String, String> getExtraHeaders() {
    return extraHeaders;
  }

  public void setExtraHeaders(Map<String, String> params) {
    extraHeaders = params;
  }

  public void setQueryParams(Map<String, String> params) {
    queryParams = params;
  }

  public void setForceMultipart(boolean force) {
    forceMultipart = force;
  }

  public String getListKey() {
    return listKey;
  }

  public void setListKey(String key) {
    listKey = key;
  }
}
