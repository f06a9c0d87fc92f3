/*
 * Builds and sends the battle requests to the app server and parses their replies. Each method
 * that builds an HttpRequest turns its arguments into a JSONObject body, often leaving out
 * optional fields that are empty, null or not positive. It points the request at the server URL
 * plus a fixed path and hands it to RequestHelper together with a reply parser. Three parsers here
 * turn replies into a MatchFilter, a battle id string or an image entry; other calls use the
 * Match, MatchPageListEntry and ScoreInfo parsers or pass null. Synchronous methods return the
 * RequestResult, while the Async variants pass a Handler and ResponseListener and return nothing.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Match;
import com.zebra.android.bo.MatchFilter;
import com.zebra.android.bo.MatchPageListEntry;
import com.zebra.android.bo.MatchSportsType;
import com.zebra.android.bo.MatchState;
import com.zebra.android.bo.ScoreInfo;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.ParsedResult;
import app.http.RequestResult;
import app.http.ResponseListener;
import app.http.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对战API
 *
 */
public class BattleApi
{
	/**
	 * Every path is appended to the server URL from AppConfig and also set on the request through
	 * setRequestKey, so the two must stay in step.
	 */
	private static final String SEARCH_BATTLE_PATH = "/Application/battle/searchBattle.do";
	private static final String BATTLE_TYPE_PATH = "/Application/battle/getBattleType.do";
	private static final String CREATE_BATTLE_PATH = "/Application/battle/createBattle.do";
	private static final String SET_BATTLE_IMG_PATH = "/Application/battle/setBattleImg.do";
	private static final String BATTLE_INFO_PATH = "/Application/battle/getBattleInfo.do";
	private static final String DELETE_BATTLE_PATH = "/Application/battle/deleteBattle.do";
	private static final String OUT_OF_BATTLE_PATH = "/Application/battle/outOfBattle.do";
	private static final String APPLY_BATTLE_PATH = "/Application/battle/applyForBattle.do";
	private static final String BATTLE_LIST_BY_USER_PATH = "/Application/battle/getBattleListByUser.do";
	private static final String SET_BATTLE_RESULT_PATH = "/Application/battle/setBattleResult.do";
	private static final String BATTLE_SCORE_LIST_PATH = "/Application/battle/getBattleScoreList.do";
	private static final String AGREE_BATTLE_PATH = "/Application/battle/agreeBattle.do";
	private static final String AGREE_APPLY_PATH = "/Application/battle/agreeApply.do";
	private static final String UPDATE_RESULT_STATUS_PATH = "/Application/battle/updateResultStatus.do";
	
	
	/**
	 * Parses the reply for both getBattleTypes and fetchBattleTypes; parse only forwards to
	 * parseBattleFilter, which returns a MatchFilter (so MatchFilter must be a ParsedResult).
	 */
	public static ResultCallback BATTLE_FILTER_PARSER = new ResultCallback()
	{
		@Override
		public Object parse(JSONObject obj) throws JSONException
		{
			return parseBattleFilter(obj);
		}
	
		public ParsedResult parseBattleFilter(JSONObject obj) throws JSONException
		{
			MatchFilter filter = new MatchFilter();
			// optJSONArray gives null when "typeList" is absent or not an array; setSportsTypes is
			// then never called and the filter keeps its default.
			JSONArray typeArray = obj.optJSONArray("typeList");
			if (typeArray != null)
			{
				int typeCount = typeArray.length();
				List<MatchSportsType> typeList = new ArrayList<MatchSportsType>();
				for (int i = 0; i < typeCount; ++i)
				{
					// getJSONObject throws JSONException if an element is not an object, which
					// aborts the whole parse rather than skipping that element.
					JSONObject obj1 = typeArray.getJSONObject(i);
					// The element parser's result is cast to MatchSportsType; list order follows
					// the reply array.
					typeList.add((MatchSportsType) MatchSportsType.jsonParser.parse(obj1));
				}
				filter.setSportsTypes(typeList);
			}
			
			// Handled independently of typeList, so a reply with only "statusList" yields a filter
			// with states set and sports types untouched.
			JSONArray stateArray = obj.optJSONArray("statusList");
			if (stateArray != null)
			{
				int stateCount = stateArray.length();
				List<MatchState> stateList = new ArrayList<MatchState>();
				for (int i = 0; i < stateCount; ++i)
				{
					JSONObject obj1 = stateArray.getJSONObject(i);
					stateList.add((MatchState) MatchState.jsonParser.parse(obj1));
				}
				filter.setStates(stateList);
			}
			
			return filter;
		}
	};
	
	
	/**
	 * Reads the new battle's id from the createBattle reply; that id is what setBattleImage and
	 * the other battle calls take as battleId.
	 */
	public static JsonParser<String> BATTLE_ID_PARSER = new JsonParser()
	{
		@Override
		public Object parse(JSONObject jsonObject) throws JSONException
		{
			return parseBattleId(jsonObject);
		}
	
		public String parseBattleId(JSONObject jsonObject) throws JSONException
		{
			// optString does not throw when the key is missing (it returns an empty string) and
			// turns a number into text, so a reply of 57 becomes "57".
			String result = jsonObject.optString("battleId");
			return result;
		}
	};
	
	/**
	 * Private, so only setBattleImage in this class uses it to read back the uploaded image's id
	 * and URL.
	 */
	private static ResultCallback BATTLE_IMAGE_PARSER = new ResultCallback()
	{
		@Override
		public Object parse(JSONObject jsonObject) throws JSONException
		{
			return parseBattleImage(jsonObject);
		}
	
		public ParsedResult parseBattleImage(JSONObject jsonObject) throws JSONException
		{
			// Reuses ActivityApi's image entry type; both fields are read with optString, so
			// missing keys do not fail the parse.
			ActivityApi.ActivityImageEntry entry = new ActivityApi.ActivityImageEntry();
			entry.imgId = jsonObject.optString("imgId");
			entry.imgUrl = jsonObject.optString("imgUrl");
			return entry;
		}
	};
	
	
	/**
	 * 搜索对战列表
	 */
	public static RequestResult searchBattles(Context context, String keyword)
	{
		RequestResult result = null;
		
		// No try block here, so an exception from AppConfig or requestPlain reaches the caller
		// instead of being printed; the keyword is passed as requestPlain's last argument, not put
		// into a JSON body.
		result = RequestHelper.requestPlain(context, 
					AppConfig.getServerUrl(context).concat(SEARCH_BATTLE_PATH), 
					MatchPageListEntry.jsonParser, 
					keyword);
		
		return result;
	}
	

	/**
	 * 搜索对战列表
	 */
	public static RequestResult searchBattlesByFilter(Context context, LocationInfo location, 
		String type, String status, String keyword, int cityId, int pageNo, int pageSize)
		{
		RequestResult result = null;
		try
		{
			// type and status arrive as strings here, unlike searchBattlesNearby, which takes ints
			// and compares them with zero.
			String serverURL = AppConfig.getServerUrl(context);	
			JSONObject requestObj = new JSONObject();
			
			// TextUtils.isEmpty is true for null and for "", so either leaves the key out of the
			// body.
			if (!TextUtils.isEmpty(keyword))
			{
				requestObj.put("text", keyword);
			}
			if (location != null)
			{
				// Each coordinate is checked on its own, so a location with only a longitude sends
				// only "longitude".
				if (!TextUtils.isEmpty(location.getLongitude()))
				{
					requestObj.put("longitude", location.getLongitude());
				}
				if (!TextUtils.isEmpty(location.getLatitude()))
				{
					requestObj.put("latitude", location.getLatitude());
				}
			}
			if (!TextUtils.isEmpty(type))
			{
				requestObj.put("type", type);
			}
			if (!TextUtils.isEmpty(status))
			{
				requestObj.put("status", status);
			}
			// cityId of 0 or below is left out; for example 0 sends no "cityId" while 12 sends
			// "cityId": 12.
			if (cityId > 0)
			{
				requestObj.put("cityId", cityId);
			}
			
			// Paging fields are always sent, with no range check on pageNo or pageSize.
			requestObj.put("pageNo", pageNo);
			requestObj.put("pageSize", pageSize);
			
			HttpRequest request = new HttpRequest(serverURL.concat(SEARCH_BATTLE_PATH));
			request.setRequestKey(SEARCH_BATTLE_PATH);
			request.setJsonBody(requestObj);

			// The type string goes as the fourth argument and pageNo == 1 as the fifth, so page 1
			// passes true and page 2 passes false.
			result = RequestHelper.sendSecureRequest(context, request, MatchPageListEntry.jsonParser, type, (pageNo == 1));
		}
		catch (Exception e)
		{
			// Any exception from building the body, the request or the send is only printed;
			// result stays null, so callers must treat null as failure.
			ThrowableExtension.printStackTrace(e);;
		}
		
		return result;
	}
	
	
	/**
	 * 获取对战类别、状态
	 */
	public static RequestResult getBattleTypes(Context context)
	{
		RequestResult result = null;
		
		// Goes through requestPlain with a null last argument and no try block, whereas
		// fetchBattleTypes sends the same path through sendSecureRequest.
		result = RequestHelper.requestPlain(context, 
					AppConfig.getServerUrl(context).concat(BATTLE_TYPE_PATH), 
					BATTLE_FILTER_PARSER, 
					null);
		
		return result;
	}	

	
	/**
	 * 联网获取对战类别、状态
	 */
	public static RequestResult fetchBattleTypes(Context context)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			// The body stays an empty JSON object; the path alone selects the data, which
			// BATTLE_FILTER_PARSER reads.
			JSONObject requestObj = new JSONObject();
			
			HttpRequest request = new HttpRequest(serverURL.concat(BATTLE_TYPE_PATH));
			request.setRequestKey(BATTLE_TYPE_PATH);
			request.setJsonBody(requestObj);

			// Passes a null fourth argument and true as the fifth, the same flag value that page-1
			// searches pass.
			result = RequestHelper.sendSecureRequest(context, request, BATTLE_FILTER_PARSER, null, true);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);;
		}
		
		return result;
	}	
	
	
	/**
	 * 创建对战
	 */
	public static RequestResult createBattle(Context context, String userID, 
		Match battle, String subjectId)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			// These fields are copied from the Match without null checks, unlike objectId and
			// introduction below.
			requestObj.put("theme", battle.getTheme());
			requestObj.put("type", battle.getType());
			requestObj.put("startingTime", battle.getStartingTime());
			requestObj.put("endTime", battle.getEndTime());
			requestObj.put("closeTime", battle.getCloseTime());
			requestObj.put("area", battle.getArea());
			requestObj.put("address", battle.getAddress());
			requestObj.put("longitude", battle.getLongitude());
			requestObj.put("latitude", battle.getLatitude());
			
			requestObj.put("budget", battle.getBudget());
			requestObj.put("subjectType", battle.getSubjectType());
			requestObj.put("subjectId", battle.getSubjectId());
			// objectId and introduction are put only when non-null, so a battle without an
			// opponent sends no "objectId" key.
			if (battle.getObjectId() != null)
			{
				requestObj.put("objectId", battle.getObjectId());
			}
			
			requestObj.put("userId", userID);
			if (battle.getIntroduction() != null)
			{
				requestObj.put("introduction", battle.getIntroduction());
			}
			// Only the image count is sent here: three images give 3, a null list gives 0; the
			// files themselves go one per call through setBattleImage.
			requestObj.put("imgNumber", 
					battle.getImages() != null ? battle.getImages().size() : 0);
			requestObj.put("onlineOrTheLine",
					battle.getOnlineOrTheLine());
			
			// The subjectId parameter is sent as "rankListId" and is separate from
			// battle.getSubjectId(), which is sent as "subjectId" above.
			if (subjectId != null)
			{
				requestObj.put("rankListId", subjectId);
			}
			
			HttpRequest request = new HttpRequest(serverURL.concat(CREATE_BATTLE_PATH));
			request.setRequestKey(CREATE_BATTLE_PATH);
			request.setJsonBody(requestObj);

			// The reply is read with BATTLE_ID_PARSER, so on success the parsed value is the
			// battleId string.
			result = RequestHelper.sendSecureRequest(context, request, BATTLE_ID_PARSER);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);;
		}
		
		return result;
	}	
	
	
	/**
	 * 设置对战图片
	 */
	public static RequestResult setBattleImage(Context context, String fileName, String battleId, int count)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			// battleId should come from a successful createBattle; count is sent as "imgNumber"
			// next to the file.
			requestObj.put("battleId", battleId);	
			requestObj.put("imgNumber", count);	
			
			HttpRequest request = new HttpRequest(serverURL.concat(SET_BATTLE_IMG_PATH));
			request.setRequestKey(SET_BATTLE_IMG_PATH);
			request.setJsonBody(requestObj);
			// Adds one file under part name "icon"; new File does not check that the path exists,
			// so a bad path fails only when the request is built or sent, and that failure is
			// printed below.
			request.addFilePart("icon", new File(fileName), null, null);
	
			result = RequestHelper.sendSecureRequest(context, request, BATTLE_IMAGE_PARSER);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);;
		}
		return result;
	}	
	
	
	/**
	 * 获取对战详情
	 */
	public static RequestResult getBattleDetail(Context context, String battleId)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			requestObj.put("battleId", battleId);
			
			HttpRequest request = new HttpRequest(serverURL.concat(BATTLE_INFO_PATH));
			request.setRequestKey(BATTLE_INFO_PATH);
			request.setJsonBody(requestObj);

			// The fourth argument is "getMatchDetail_" plus the id, for example battleId "17"
			// gives "getMatchDetail_17", with true as the fifth; the reply is parsed by
			// Match.jsonParser.
			result = RequestHelper.sendSecureRequest(context, request, Match.jsonParser, "getMatchDetail_" + battleId, true);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);;
		}
		
		return result;
	}	
	
	
	/**
	 * 退出对战
	 */
	public static RequestResult quitBattle(Context context,
								String matchId, String userID)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);	
			JSONObject requestObj = new JSONObject();
			
			// The matchId parameter is sent under the key "battleId"; both keys are sent even when
			// the values are null.
			requestObj.put("battleId", matchId);
			requestObj.put("userId", userID);
			
			HttpRequest request = new HttpRequest(serverURL.concat(OUT_OF_BATTLE_PATH));
			request.setRequestKey(OUT_OF_BATTLE_PATH);
			request.setJsonBody(requestObj);
			
			// Passes null as the parser, so no reply object is built here; callers look only at
			// the RequestResult itself.
			result = RequestHelper.sendSecureRequest(context, request, null);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}
	

	/**
	 * 异步退出对战
	 */
	public static void quitBattleAsync(Context context, 
		String matchId, String userID, Handler handler, ResponseListener listener)
	{
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			// Builds the same body as quitBattle; the two must stay in step if the server fields
			// change.
			requestObj.put("battleId", matchId);	
			requestObj.put("userId", userID);	
			
			HttpRequest request = new HttpRequest(serverURL.concat(OUT_OF_BATTLE_PATH));
			request.setRequestKey(OUT_OF_BATTLE_PATH);
			request.setJsonBody(requestObj);
			
			// Handler and listener are forwarded as given; if an exception is thrown before this
			// call runs, the listener gets nothing from this method and the error is only printed.
			RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}	
	}
	
	
	/**
	 * 删除对战
	 */
	public static RequestResult deleteBattle(Context context,
								String matchId, String userID)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			// Same body shape as quitBattle (battleId plus userId) but sent to the delete path.
			requestObj.put("battleId", matchId);
			requestObj.put("userId", userID);
			
			HttpRequest request = new HttpRequest(serverURL.concat(DELETE_BATTLE_PATH));
			request.setRequestKey(DELETE_BATTLE_PATH);
			request.setJsonBody(requestObj);
			
			result = RequestHelper.sendSecureRequest(context, request, null);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}
	

	/**
	 * 异步删除对战
	 */
	public static void deleteBattleAsync(Context context, 
		String matchId, String userID, Handler handler, ResponseListener listener)
	{
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
				
			requestObj.put("battleId", matchId);	
			requestObj.put("userId", userID);	
			
			HttpRequest request = new HttpRequest(serverURL.concat(DELETE_BATTLE_PATH));
			request.setRequestKey(DELETE_BATTLE_PATH);
			request.setJsonBody(requestObj);
			
			// Mirrors deleteBattle but hands the reply to the listener through the Handler instead
			// of returning it.
			RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}	
	}
	
	
	/**
	 * 报名对战
	 */
	public static RequestResult applyForBattle(Context context,
			String matchId, String userID, String circleId)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			requestObj.put("battleId", matchId);
			requestObj.put("userId", userID);
			// circleId is optional; null or "" leaves it out, so the apply is sent for the user
			// alone.
			if (!TextUtils.isEmpty(circleId))
			{
				requestObj.put("circleId", circleId);
			}
			
			HttpRequest request = new HttpRequest(serverURL.concat(APPLY_BATTLE_PATH));
			request.setRequestKey(APPLY_BATTLE_PATH);
			request.setJsonBody(requestObj);
			
			result = RequestHelper.sendSecureRequest(context, request, null);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}
	

	/**
	 * 异步报名对战
	 */
	public static void applyForBattleAsync(Context context, 
		String matchId, String userID, String circleId, Handler handler, ResponseListener listener)
	{
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			requestObj.put("battleId", matchId);	
			requestObj.put("userId", userID);	
			// Same optional circleId rule as applyForBattle, which keeps the two bodies identical.
			if (!TextUtils.isEmpty(circleId))
			{
				requestObj.put("circleId", circleId);
			}
			
			HttpRequest request = new HttpRequest(serverURL.concat(APPLY_BATTLE_PATH));
			request.setRequestKey(APPLY_BATTLE_PATH);
			request.setJsonBody(requestObj);
			
			RequestHelper.sendSecureRequestCallback(context, request, null, handler, listener);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}	
	}
	
	
	/**
	 * 应约邀请
	 */
	public static RequestResult agreeBattle(Context context,
			String matchId, String userID, boolean option)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			requestObj.put("battleId", matchId);
			requestObj.put("userId", userID);
			// The boolean becomes a number: true sends 1 and false sends 0.
			requestObj.put("option", 
					option ? 1 : 0);
			
			HttpRequest request = new HttpRequest(serverURL.concat(AGREE_BATTLE_PATH));
			request.setRequestKey(AGREE_BATTLE_PATH);
			request.setJsonBody(requestObj);		
			
			result = RequestHelper.sendSecureRequest(context, request, null);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}
	
	
	/**
	 * 应约报名
	 */
	public static RequestResult agreeApply(Context context,
			int applyId, String userID, boolean option)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			// Targets an application by its int applyId rather than a battle id, and encodes
			// option as 1 or 0 like agreeBattle.
			requestObj.put("applyId", applyId);
			requestObj.put("userId", userID);
			requestObj.put("option", 
					option ? 1 : 0);
			
			HttpRequest request = new HttpRequest(serverURL.concat(AGREE_APPLY_PATH));
			request.setRequestKey(AGREE_APPLY_PATH);
			request.setJsonBody(requestObj);
			
			result = RequestHelper.sendSecureRequest(context, request, null);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}
	
	
	/**
	 * 更新结果状态
	 */
	public static RequestResult updateResultStatus(Context context,
			int resultId, String userID, boolean option)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			// resultId names a result record, not a battle; option again maps true to 1 and false
			// to 0.
			requestObj.put("resultId", resultId);
			requestObj.put("userId", userID);
			requestObj.put("option", 
					option ? 1 : 0);
			
			HttpRequest request = new HttpRequest(serverURL.concat(UPDATE_RESULT_STATUS_PATH));
			request.setRequestKey(UPDATE_RESULT_STATUS_PATH);
			request.setJsonBody(requestObj);
			
			result = RequestHelper.sendSecureRequest(context, request, null);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}
	
	
	/**
	 * 获取用户的赛事列表
	 */
	public static RequestResult getBattleListByUser(Context context,
									String userId, int type, int pageNo, int pageSize)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			// type is always sent, even 0, unlike searchBattlesNearby, which drops types of 0 or
			// less.
			requestObj.put("type", type);
			requestObj.put("userId", userId);
			requestObj.put("pageNo", pageNo);
			requestObj.put("pageSize", pageSize);
			
			HttpRequest request = new HttpRequest(serverURL.concat(BATTLE_LIST_BY_USER_PATH));
			request.setRequestKey(BATTLE_LIST_BY_USER_PATH);
			request.setJsonBody(requestObj);

			// The fourth argument is built from the user id, for example userId "42" gives
			// "RELESAEACTIVITY_42".
			String tag = "RELESAEACTIVITY_" + userId;
			// pageNo == 1 is passed as the flag, so only the first page sends true.
			result = RequestHelper.sendSecureRequest(context, request, MatchPageListEntry.jsonParser, tag, pageNo == 1);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}
	
	
	/**
	 * 设置赛事结果
	 */
	public static RequestResult setBattleResult(Context context,
								String battleId, int subjectResult, int objectResult,
								String userId, String scoreDesc)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			requestObj.put("battleId", battleId);		
			// Both scores are sent exactly as given, with no range or sign check; "description" is
			// added only when scoreDesc is non-empty.
			requestObj.put("subjectResult", subjectResult);		
			requestObj.put("objectResult", objectResult);		
			requestObj.put("userId", userId);
			if (!TextUtils.isEmpty(scoreDesc))
			{
				requestObj.put("description", scoreDesc);
			}
			
			HttpRequest request = new HttpRequest(serverURL.concat(SET_BATTLE_RESULT_PATH));
			request.setRequestKey(SET_BATTLE_RESULT_PATH);
			request.setJsonBody(requestObj);
			
			result = RequestHelper.sendSecureRequest(context, request, null);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}
	
	
	/**
	 * 获取赛事积分列表
	 */
	public static RequestResult getBattleScoreList(Context context,
									int subjectType, String subjectId, int battleType,
									int pageNo, int pageSize)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			// All five fields are sent unconditionally, including a null subjectId.
			requestObj.put("subjectType", subjectType);
			requestObj.put("subjectId", subjectId);
			requestObj.put("battleType", battleType);
			requestObj.put("pageNo", pageNo);
			requestObj.put("pageSize", pageSize);
			
			HttpRequest request = new HttpRequest(serverURL.concat(BATTLE_SCORE_LIST_PATH));
			request.setRequestKey(BATTLE_SCORE_LIST_PATH);
			request.setJsonBody(requestObj);

			// Unlike the other paged calls, the flag is true for every page, not just page 1.
			result = RequestHelper.sendSecureRequest(context, request, ScoreInfo.jsonParser, "", true);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}

	
	public static RequestResult searchBattlesPaged(Context context, String keyword, 
		int pageNo, int type, int status, int pageSize, int cityId)
	{
		// Same search as searchBattlesNearby with no location; the remaining arguments keep the
		// same order, so keyword, pageNo, type, status, pageSize and cityId map one to one.
		return searchBattlesNearby(context, keyword, pageNo, type, status, pageSize, cityId, null);
	}
	

	/**
	 * 搜索附近的对战列表
	 */
	public static RequestResult searchBattlesNearby(Context context, 
		String keyword, int pageNo, int type, int status, int pageSize,
		int cityId, LocationInfo location)
	{
		RequestResult result = null;
		try
		{
			String serverURL = AppConfig.getServerUrl(context);
			JSONObject requestObj = new JSONObject();
			
			if (!TextUtils.isEmpty(keyword))
			{
				// The keyword goes under "text", the same key searchBattlesByFilter uses on this
				// path.
				requestObj.put("text", keyword);			
			}
			requestObj.put("pageNo", pageNo);	
			requestObj.put("pageSize", pageSize);
			
			if (cityId > 0)
			{
				requestObj.put("cityId", cityId);			
			}
			// type and status of 0 or below are left out; for example type 0 and status 2 send
			// only "status": 2.
			if (type > 0)
			{
				requestObj.put("type", type);
			}
			if (status > 0)
			{
				requestObj.put("status", status);
			}
			// Unlike searchBattlesByFilter, both coordinates are put whenever location is
			// non-null, without checking either for emptiness.
			if (location != null)
			{
				requestObj.put("latitude", location.getLatitude());
				requestObj.put("longitude", location.getLongitude());
			}

			HttpRequest request = new HttpRequest(serverURL.concat(SEARCH_BATTLE_PATH));
			request.setRequestKey(SEARCH_BATTLE_PATH);
			request.setJsonBody(requestObj);

			// Uses the three-argument form, so this search passes neither the extra string nor the
			// page-1 flag that searchBattlesByFilter passes for the same path.
			result = RequestHelper.sendSecureRequest(context, request, MatchPageListEntry.jsonParser);
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);;
		}
		
		return result;
	}
}
