/*
 * Wraps the article endpoints as blocking calls: creating and editing articles and paragraphs,
 * updating tag and activity, deleting, listing, fetching detail and praising. Each method joins
 * its path to ApiConfig.getBaseUrl, sets that same path as the request key and fills a JSONObject
 * body. Some methods also add an icon file or text part. Each returns what
 * RequestHelper.sendSecureRequest gives back for the chosen parser. Every method catches Exception
 * and returns null in that case, so callers must handle a null result. createArticle and
 * createParagraph share one endpoint and tell create from update through the option field.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.RequestResult;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.ArticlePageListEntry;
import com.zebra.android.bo.ArticleResult;
import com.zebra.android.util.ApiConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章API。
 */
public class ArticleApi {

	/** createArticleUrl:新建文章。 */
	private static final String createArticleUrl = "/Application/Article/createArticle.do";
	/** deleteArticleUrl:删除文章。 */
	private static final String deleteArticleUrl = "/Application/Article/deleteArticle.do";
	/** articleListUrl:拉取文章列表。 */
	private static final String articleListUrl = "/Application/Article/getArticleList.do";
	/** editParagraphUrl:修改文章段落。 */
	private static final String editParagraphUrl = "/Application/Article/editParagraph.do";
	/** updateArticleUrl:更新文章标签、活动。 */
	private static final String updateArticleUrl = "/Application/Article/updateArticle.do";
	/** deleteParagraphUrl:删除文章段落。 */
	private static final String deleteParagraphUrl = "/Application/Article/deleteParagraph.do";
	/** articleDetailUrl:查看文章详情。 */
	private static final String articleDetailUrl = "/Application/Article/getArticleDetail.do";
	/** articlePraiseUrl:点赞或取消赞。 */
	private static final String articlePraiseUrl = "/Application/Article/articlePraise.do";
	
	/**
	 * 新建/修改文章、主标签、活动。
	 * @param context
	 * @param userId           用户id
	 * @param articleId        文章id
	 * @param paragraphId      段落id
	 * @param activityId       活动id
	 * @param imgNumber        上传图片数量
	 * @param type             文章主标签
	 * @param text             文字文本
	 * @param file             上传图片文件
	 * @param imgUrl           图片url 
	 */
	public static RequestResult createArticle(Context context, String userId, String articleId, int paragraphId,
			String activityId, int imgNumber, int type, String text, File file, String imgUrl) {
		
		// Null until sendSecureRequest returns; any Exception thrown while building or sending the
		// request leaves it null.
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			
			json.put("userId", userId);
			// A non-null articleId marks an edit, so the id is sent with option 2. With a null
			// articleId no id is sent and option is 1, for a new article.
			if (articleId != null) {
				json.put("articleId", articleId);
				json.put("option", 2);
			} else {
				json.put("option", 1);
			}
			
			// paragraphId, imgNumber and type are sent only when set: paragraphId when above 0,
			// imgNumber and type when non-zero. A negative imgNumber would still be sent, since
			// only 0 is excluded.
			if (paragraphId > 0) {
				json.put("paragraphId", paragraphId);
			}
			
			if (activityId != null) {
				json.put("activityId", activityId);
			}
			
			if (imgNumber != 0) {
				json.put("imgNumber", imgNumber);
			}
			
			// sortNumber is fixed at 0 for this call; createParagraph takes it as a parameter
			// instead.
			json.put("sortNumber", 0);
			
			if (type != 0) {
				json.put("type", type);
			}
			
			// text is put unconditionally here, unlike editParagraph, which omits empty text.
			json.put("text", text);
			
			if (imgUrl != null) {
				json.put("imgUrl", imgUrl);
			}
			
			
			// filename records the file's name in the JSON, and the same file is attached below as
			// the icon part, so the two checks of file must stay in step.
			if (file != null) {
				json.put("filename", file.getName());
			}
			
			HttpRequest request = new HttpRequest(url.concat(createArticleUrl));
			request.setRequestKey(createArticleUrl);
			request.setJsonBody(json);

			if (file != null) {
				request.addFilePart("icon", file, null, null);
			} else {
				// Without a file, an icon text part is added instead, so the request still carries
				// an icon part.
				request.addTextPart("icon", null, "file");
			}

			requestResult = RequestHelper.sendSecureRequest(context, request, ArticleResult.jsonParser);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
	}
	
	/**
	 * Adds or updates one paragraph of an existing article through the createArticle endpoint and
	 * request key. articleId is always sent. A paragraphId above 0 selects option 2 with that id;
	 * otherwise option is 1. Unlike createArticle, it sends no activityId, imgNumber or type, and
	 * takes sortNumber from the caller. Returns null if an Exception is caught.
	 */
	public static RequestResult createParagraph(Context context, String userId, String articleId, int paragraphId,
			String text, int sortNumber, File file, String imgUrl) {
		
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();

			json.put("userId", userId);
			json.put("articleId", articleId);
			
			if (paragraphId > 0) {
				json.put("paragraphId", paragraphId);
				json.put("option", 2);
			} else {
				json.put("option", 1);
			}
			
			json.put("text", text);
			json.put("sortNumber", sortNumber);
			
			if (imgUrl != null) {
				json.put("imgUrl", imgUrl);
			}
			
			if (file != null) {
				json.put("filename", file.getName());
			}
			
			HttpRequest request = new HttpRequest(url.concat(createArticleUrl));
			request.setRequestKey(createArticleUrl);
			request.setJsonBody(json);

			// Same icon handling as createArticle: a file part when a file is given, otherwise a
			// text part.
			if (file != null) {
				request.addFilePart("icon", file, null, null);
			} else {
				request.addTextPart("icon", null, "file");
			}
	
			requestResult = RequestHelper.sendSecureRequest(context, request, ArticleResult.jsonParser);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
	}
	
	/**
	 * 删除文章。
	 * @param context
	 * @param userId                  用户id
	 * @param articleId               文章id
	 * @return                        返回类型
	 */
	public static RequestResult deleteArticle(Context context, String userId, String articleId) {
		
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("articleId", articleId);

			HttpRequest request = new HttpRequest(url.concat(deleteArticleUrl));
			request.setRequestKey(deleteArticleUrl);
			request.setJsonBody(json);
			
			// Passes null as the parser, as updateArticle and deleteParagraph also do.
			requestResult = RequestHelper.sendSecureRequest(context, request, null);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
	}
	
	/**
	 * 拉取文章列表。
	 * @param context
	 * @param userId           用户id
	 * @param type             文章类型
	 * @param lastId           上次加载id
	 * @param pageSize         上拉加载数量
	 * @return                 返回文章列表信息（分页）
	 */
	public static RequestResult getArticleList(Context context, String userId, int type, long lastId, int pageSize) {

		RequestResult requestResult = null;

		try {
			
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("type", type);
			// lastId is put as a long and, together with pageSize, pages the list; results parse
			// with ArticlePageListEntry.jsonParser.
			json.put("lastId", lastId);
			json.put("pageSize", pageSize);

			HttpRequest request = new HttpRequest(url.concat(articleListUrl));
			request.setRequestKey(articleListUrl);
			request.setJsonBody(json);
			
			requestResult = RequestHelper.sendSecureRequest(context, request, ArticlePageListEntry.jsonParser);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
	}
	
	/** 解析响应中的imgUrl。 */
	private static JsonParser<String> imgUrlParser = new JsonParser<String>() {

		@Override
		public String parse(JSONObject json) throws JSONException {
			// optString yields an empty string rather than throwing when imgUrl is absent, so a
			// missing key does not fail the parse.
			return json.optString("imgUrl");
		}
	};
	
	/**
	 * 修改文章段落。
	 * @param context
	 * @param userId             用户id
	 * @param paragraphId        段落id
	 * @param text               文字内容
	 * @param sortNumber         顺序号
	 * @param file               图片文件
	 * @param imgUrl             图片
	 * @return                   返回类型
	 */
	public static RequestResult editParagraph(Context context, String userId, int paragraphId,
			String text, int sortNumber, File file, String imgUrl) {
		
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();

			json.put("userId", userId);
			json.put("paragraphId", paragraphId);
			
			// Text is sent only when non-empty, so an edit with empty text leaves that field out
			// of the body. imgUrl and filename likewise appear only when non-null.
			if (!TextUtils.isEmpty(text)) {
				json.put("text", text);
			}
			
			if (imgUrl != null) {
				json.put("imgUrl", imgUrl);
			}
			
			if (file != null) {
				json.put("filename", file.getName());
			}
			
			// sortNumber and paragraphId are always sent, even when 0.
			json.put("sortNumber", sortNumber);
			
			HttpRequest request = new HttpRequest(url.concat(editParagraphUrl));
			request.setRequestKey(editParagraphUrl);
			request.setJsonBody(json);

			if (file != null) {
				request.addFilePart("icon", file, null, null);
			} else {
				request.addTextPart("icon", null, "file");
			}
			
			// The response is parsed with imgUrlParser, which reads only imgUrl.
			requestResult = RequestHelper.sendSecureRequest(context, request, imgUrlParser);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
	}
	
	/**
	 * 更新文章标签、活动。
	 * @param context
	 * @param userId                   用户id
	 * @param articleId                文章id
	 * @param updateType               true:更新标签 false:不更新标签
	 * @param activityId               更新活动id
	 * @param updateActivity           true:更新活动 false:不更新活动
	 * @return                         返回类型
	 */
	public static RequestResult updateArticle(Context context, String userId, String articleId,
			boolean updateType, String activityId, boolean updateActivity) {
		
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("articleId", articleId);
			// When updateType is true, type is always sent as 1, so no other tag value can be
			// chosen here; when false, type is left out.
			if (updateType) {
				json.put("type", 1);
			}
			
			// When updateActivity is true, a non-null activityId is sent with activityOption 1,
			// and a null one sends activityOption 2 with no id. When updateActivity is false,
			// neither key is sent and activityId is ignored. For example, updateActivity=true with
			// activityId=null gives activityOption=2 only.
			if (updateActivity) {
				if (activityId != null) {
					json.put("activityId", activityId);
					json.put("activityOption", 1);
				} else {
					json.put("activityOption", 2);
				}
			}
			
			HttpRequest request = new HttpRequest(url.concat(updateArticleUrl));
			request.setRequestKey(updateArticleUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, null);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
		
	}
	
	/**
	 * 删除文章段落。
	 * @param context
	 * @param userId                用户id
	 * @param paragraphId           段落id
	 */
	public static RequestResult deleteParagraph(Context context, String userId, int paragraphId) {
		
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();

			json.put("userId", userId);
			// paragraphId is an int here and is sent even when 0 or negative.
			json.put("paragraphId", paragraphId);
			
			HttpRequest request = new HttpRequest(url.concat(deleteParagraphUrl));
			request.setRequestKey(deleteParagraphUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, null);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
	}
	
	/**
	 * 查看文章详情。
	 * @param context
	 * @param userId               用户id
	 * @param articleId            文章id
	 * @return                     文章详情
	 */
	public static RequestResult getArticleDetail(Context context, String userId, String articleId) {

		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			
			// userId is optional for detail and praise: a null or empty id is left out of the
			// body.
			if(!TextUtils.isEmpty(userId)){
				json.put("userId", userId);
			}
			
			json.put("articleId", articleId);

			HttpRequest request = new HttpRequest(url.concat(articleDetailUrl));
			request.setRequestKey(articleDetailUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, Article.jsonParser);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
	}
	
	/**
	 * 点赞或取消赞。
	 * @param context
	 * @param articleId                     文章id
	 * @param userId                        点赞用户id
	 * @return                              返回点赞或取消赞文章信息
	 */
	public static RequestResult praiseArticle(Context context, int articleId, String userId) {
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();

			// articleId is an int in this call and is put as a JSON number, whereas the other
			// article calls put a String id.
			json.put("articleId", articleId);
			
			if(!TextUtils.isEmpty(userId)){
				json.put("userId", userId);
			}
			
			HttpRequest request = new HttpRequest(url.concat(articlePraiseUrl));
			request.setRequestKey(articlePraiseUrl);
			request.setJsonBody(json);

			// Praise parses with Article.jsonParser, the same parser getArticleDetail uses.
			requestResult = RequestHelper.sendSecureRequest(context, request, Article.jsonParser);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return requestResult;
	}
}
