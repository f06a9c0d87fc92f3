/*
 * Builds album photo requests for listing, uploading and deleting. Each call joins a path to
 * ApiConfig.getBaseUrl, puts its parameters in a JSONObject body and hands the HttpRequest to
 * RequestHelper. Listing and uploading each have a callback form and a blocking form. The callback
 * form passes a Handler and ResponseListener to sendSecureRequestCallback. The blocking form
 * returns the RequestResult from sendSecureRequest. Deleting has only the callback form:
 * deleteAlbumPhotos collapses a photo list into a comma-separated id string with joinPhotoIds, and
 * deleteAlbumPhotoIds sends that string. No state is shared between calls beyond the constant
 * paths.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.http.HttpRequest;
import app.http.RequestResult;
import app.http.ResponseListener;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.bo.AlbumInfo;
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.util.ApiConfig;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册API。
 */
public class AlbumPhotoApi {

	/** albumPhotoListUrl:拉取相册图片。 */
	private static final String albumPhotoListUrl = "/Application/Activity/getAlbumPhotoList.do";
	/** uploadAlbumPhotoUrl:上传图片到相册。 */
	private static final String uploadAlbumPhotoUrl = "/Application/Activity/UploadAlbumPhoto.do";
	/** delAlbumPhotoUrl:删除相册里的图片。 */
	private static final String delAlbumPhotoUrl = "/Application/Activity/delAlbumPhoto.do";
	
	/**
	 * 异步拉取相册图片列表。
	 * @param context
	 * @param albumId      相册id
	 * @param pageNo       第几页数据
	 * @param pageSize     一页拉取多少数据
	 * @param forceRefresh 为false时传给请求的标志为true
	 * @param handler      Handler
	 * @param listener     结果回调
	 */
	public static void requestAlbumPhotoList(Context context, String albumId, int pageNo, int pageSize,
			boolean forceRefresh, Handler handler, ResponseListener listener) {

		// Only JSONException is caught here, so any other exception, such as one from ApiConfig or
		// RequestHelper, reaches the caller. The other methods in this class catch Exception or
		// Throwable instead.
		try {
			String baseUrl = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("albumId", albumId);
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
			
			HttpRequest request = new HttpRequest(baseUrl.concat(albumPhotoListUrl));
			request.setJsonBody(json);
			// The flag argument is the negation of forceRefresh, so forceRefresh=true passes
			// false. This form parses with AlbumInfo.PARSER and passes the string
			// getAlbumPhotoList, while the blocking form parses with AlbumPhoto.jsonFactory under
			// photoList.
			RequestHelper.sendSecureRequestCallback(context, request, AlbumInfo.PARSER, handler, listener, "getAlbumPhotoList", !forceRefresh, true);
			
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * 拉取相册图片列表。
	 * @param context
	 * @param albumId      相册id
	 * @param pageNo       第几页数据
	 * @param pageSize     一页拉取多少数据
	 */
	public static RequestResult getAlbumPhotoList(Context context, String albumId, int pageNo, int pageSize) {
		
		// Stays null when anything is thrown before sendSecureRequest returns, because the catch
		// swallows every Throwable, so callers must check for null.
		RequestResult requestResult = null;
		
		try {
			String baseUrl = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("albumId", albumId);
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
			
			HttpRequest request = new HttpRequest(baseUrl.concat(albumPhotoListUrl));
			request.setJsonBody(json);
			requestResult = RequestHelper.sendSecureRequest(context, request, AlbumPhoto.jsonFactory, "photoList");
			
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		return requestResult;
	}
	
	/**
	 * 异步上传图片到相册。
	 * @param context
	 * @param userId       用户id
	 * @param albumId      相册id
	 * @param targetId     活动id或圈子id
	 * @param uploadType   1=圈子，2=活动
	 * @param description  图片说明
	 * @param photoUuid    图片uuid
	 * @param file         图片文件
	 * @param handler      Handler
	 * @param listener     结果回调
	 */
	public static void uploadAlbumPhotoAsync(Context context, String userId, String albumId, String targetId, int uploadType,
			String description, String photoUuid, File file, Handler handler, ResponseListener listener) {

		try {
			String baseUrl = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			
			json.put("userId", userId);
			json.put("albumId", albumId);
			json.put("uploadType", uploadType);
			// targetId is sent only when non-empty, and only under the key that matches
			// uploadType: 2 puts activityId, 1 puts circleId, and any other value drops it while
			// uploadType itself is still sent. For example, uploadType=3 with targetId="9" sends
			// no target key at all.
			if (!TextUtils.isEmpty(targetId)) {
				if (uploadType == 2) {
					json.put("activityId", targetId);
				} else if (uploadType == 1) {
					json.put("circleId", targetId);
				}
			}
			
			// description and photoUuid are left out of the body entirely when null or empty,
			// rather than sent as empty strings.
			if (!TextUtils.isEmpty(description)) {
				json.put("description", description);
			}
			
			if (!TextUtils.isEmpty(photoUuid)) {
				json.put("photoUuid", photoUuid);
			}
			
			HttpRequest request = new HttpRequest(baseUrl.concat(uploadAlbumPhotoUrl));
			request.setJsonBody(json);
			// The image goes as a file part named icon alongside the JSON body.
			request.addFilePart("icon", file, null, null);
			RequestHelper.sendSecureRequestCallback(context, request, AlbumPhoto.jsonFactory, handler, listener);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}
	
	/**
	 * 上传图片到相册。
	 * @param context
	 * @param userId       用户id
	 * @param albumId      相册id
	 * @param targetId     活动id或圈子id
	 * @param uploadType   1=圈子，2=活动
	 * @param description  图片说明
	 * @param photoUuid    图片uuid
	 * @param file         图片文件
	 */
	public static RequestResult uploadAlbumPhoto(Context context, String userId, String albumId, String targetId, int uploadType,
			String description, String photoUuid, File file) {
		
		RequestResult requestResult = null;
		
		try {
			String baseUrl = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			
			json.put("userId", userId);
			json.put("albumId", albumId);
			json.put("uploadType", uploadType);
			// Same key selection as the callback form: 2 gives activityId, 1 gives circleId, and
			// other values omit the target.
			if (!TextUtils.isEmpty(targetId)) {
				if (uploadType == 2) {
					json.put("activityId", targetId);
				} else if (uploadType == 1) {
					json.put("circleId", targetId);
				}
			}
			
			if (!TextUtils.isEmpty(description)) {
				json.put("description", description);
			}
			
			if (!TextUtils.isEmpty(photoUuid)) {
				json.put("photoUuid", photoUuid);
			}
			
			HttpRequest request = new HttpRequest(baseUrl.concat(uploadAlbumPhotoUrl));
			request.setJsonBody(json);
			request.addFilePart("icon", file, null, null);
			// Returns null when an Exception is caught; the JSON body, file part and parser match
			// uploadAlbumPhotoAsync.
			requestResult = RequestHelper.sendSecureRequest(context, request, AlbumPhoto.jsonFactory);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		
		return requestResult;
	}
	
	/**
	 * 从列表中删除图片，最终调用API删除相册图片。
	 * @param context
	 * @param userId
	 * @param albumId      相册id
	 * @param photos       图片列表
	 * @param handler      Handler
	 * @param listener     结果回调
	 * @return             是否有选中图片
	 */
	public static boolean deleteAlbumPhotos(Context context, String userId, String albumId, List<AlbumPhoto> photos, Handler handler, ResponseListener listener) {
		
		boolean selected = false;
		// photos must not be null, because joinPhotoIds calls size() on it and nothing here
		// catches the exception. An empty list, or one whose photos all have ids of 0 or less,
		// gives an empty string, so no request is sent and false is returned.
		String photoIdString = joinPhotoIds(photos);
		if (!TextUtils.isEmpty(photoIdString)) {
			selected = true;
			deleteAlbumPhotoIds(context, userId, albumId, photoIdString, handler, listener);
		}
		
		return selected;
	}
	
	/**
	 * 删除相册图片。
	 * @param context
	 * @param userId       用户id
	 * @param albumId      相册id
	 * @param photoIds     图片id串，多个逗号分开
	 * @param handler      Handler
	 * @param listener     结果回调
	 */
	public static void deleteAlbumPhotoIds(Context context, String userId, String albumId, String photoIds, Handler handler, ResponseListener listener) {
		
		try {
			String baseUrl = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			
			json.put("userId", userId);
			json.put("albumId", albumId);
			json.put("photoIdList", photoIds);
			
			HttpRequest request = new HttpRequest(baseUrl.concat(delAlbumPhotoUrl));
			request.setJsonBody(json);
			// The parser argument is null here, unlike in the list and upload calls.
			RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}
	
	/**
	 * 拼接图片ID大于0的图片的ID。
	 */
	private static String joinPhotoIds(List<AlbumPhoto> photos) {
		StringBuilder builder = new StringBuilder();
		for (int i=0; i<photos.size(); i++) {
			AlbumPhoto photo = photos.get(i);
			// Ids of 0 or below are skipped, and a comma is written only before the second and
			// later kept ids. So ids 0, 5, 12 give "5,12", with no leading or trailing comma.
			if (photo.getPhotoId() > 0) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				
				builder.append(photo.getPhotoId());
			}
		}
		
		return builder.toString();
	}
}
