/*
 * Sends the two activity comment requests: a paged fetch keyed by activity and last id, and a post
 * of new comment text. Both build a JSON body, send it with RequestHelper.sendSecureRequest and
 * return its RequestResult; any exception is printed and the method returns null.
 */
package app.api;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.bo.MovementCommentPageListEntry;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;

import org.json.JSONObject;

public class CommentApi
{
	private static final String ACTIVITY_COMMENT_PATH = "/Application/Comment/getActivityComment.do";
	private static final String ADD_ACTIVITY_COMMENT_PATH = "/Application/Comment/addActivityComment.do";
	
	
	/**
	 * 获取活动话语
	 */
	public static RequestResult getActivityComments(Context context,  
		String activityId, long lastId, int pageSize)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			requestObj.put("activityId", activityId);
			// lastId and pageSize are always sent; no check is made on either value.
			requestObj.put("lastId", lastId);
			requestObj.put("pageSize", pageSize);
			
			HttpRequest request = new HttpRequest(serverURL.concat(ACTIVITY_COMMENT_PATH));
			request.setRequestKey(ACTIVITY_COMMENT_PATH);
			request.setJsonBody(requestObj);

			// The reply is parsed by MovementCommentPageListEntry.jsonParser.
			result = RequestHelper.sendSecureRequest(context, request, MovementCommentPageListEntry.jsonParser);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);;
		}
		
		return result;
	}
	
	
	/**
	 * 发表活动评论
	 */
	public static RequestResult addActivityComment(Context context,
								String userID, String activityId,
								int commentId, String comment)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			requestObj.put("userId", userID);
			requestObj.put("activityId", activityId);
			// commentId is sent only when above 0, so 0 or a negative value posts the text with no
			// "commentId" key.
			if (commentId > 0)
			{
				requestObj.put("commentId", commentId);
			}
			requestObj.put("text", comment);
			
			HttpRequest request = new HttpRequest(serverURL.concat(ADD_ACTIVITY_COMMENT_PATH));
			request.setRequestKey(ADD_ACTIVITY_COMMENT_PATH);
			request.setJsonBody(requestObj);
			
			// Passes null as the parser, so no reply object is built; callers check only the
			// RequestResult.
			result = RequestHelper.sendSecureRequest(context, request, null);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);;
		}
		
		return result;
	}
}
