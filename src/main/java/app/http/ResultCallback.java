package app.http;

/**
 * 服务器请求结果解析接口，解析结果为{@link ParsedResult}
 */
public interface ResultCallback<T extends ParsedResult> extends JsonParser<T>{

}
