/*
 * Builds JSON request bodies for circle (group) operations on endpoints under
 * /Application/social/confgroup. Each call resolves the base URL through AppConfig. The methods
 * that send a request pass it to RequestHelper.sendSecureRequest and return the RequestResult.
 * Calls to the shared confgroup.do endpoint are told apart by an oper_type field and carry their
 * arguments in a one-element "context" array. Every method is static, shares no state and catches
 * any exception, printing it and leaving the returned value null.
 */
package app.api;

import android.content.Context;

import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.CircleMemberNickName;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.RequestResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleGroupApi {

	/**
	 * oper_type values written into confgroup.do request bodies to choose the operation the server
	 * performs.
	 */
	static final String OPER_ADD = "add";

	static final String OPER_DELETE = "delete";

	static final String OPER_UPDATE = "update";

	static final String OPER_QUERY = "query";

	//私有模式
	static final String OPER_PRIVATE = "private";

	/**
	 * Endpoint paths appended to AppConfig.getServerUrl(context); each starts with a slash because
	 * concat adds no separator between base URL and path.
	 */
	private static final String SET_GROUP_NICKNAME_PATH = "/Application/social/confgroup/mygroupnickname.do";
	private static final String EDIT_GROUP_INFO_PATH = "/Application/social/confgroup/editgroupinfo.do";
	private static final String CONFGROUP_PATH = "/Application/social/confgroup/confgroup.do";
	private static final String GROUP_MEMBER_NICKNAME_PATH = "/Application/social/confgroup/getGroupMemberNickname.do";

	/**
	 * 设置我的圈子昵称
	 *
	 * @param context   上下文
	 * @param userId    登录用户ID，我的userId
	 * @param groupId   圈子ID
	 * @param nickName  我在圈子中的昵称
	 * @return 请求结果
	 */
	public static RequestResult setGroupNickName(Context context, String userId, String groupId, String nickName) {
		// Stays null when building or sending throws, so callers must check for null as well as
		// for a failed result.
		RequestResult result = null;
		try {
			JSONObject args = new JSONObject();
			args.put("group_id", groupId);
			args.put("userid", userId);
			args.put("nick_name", nickName);
			String url = AppConfig.getServerUrl(context).concat(SET_GROUP_NICKNAME_PATH);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取圈子中成员昵称
	 *
	 * @param context   上下文
	 * @param userId    登录用户ID，我的userId
	 * @param groupId   圈子ID
	 * @return 请求结果
	 */
	public static RequestResult getGroupMemberNickNames(Context context, String userId, String groupId, String reqUserId) {
		RequestResult result = null;
		try {
			JSONObject args = new JSONObject();
			args.put("userid", userId);
			// Key spelling differs between fields (reqUserid beside userid and group_id); the
			// server keys must match exactly, case included.
			args.put("reqUserid", reqUserId);
			args.put("group_id", groupId);
			String url = AppConfig.getServerUrl(context).concat(GROUP_MEMBER_NICKNAME_PATH);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			// CircleMemberNickName.PARSER reads the reply, whereas setGroupNickName passes no
			// parser at all.
			result = RequestHelper.sendSecureRequest(context, request, CircleMemberNickName.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 编辑圈子信息（请求只被构建，不会发送）
	 *
	 * @param context      上下文
	 * @param userId       登录用户ID，我的userId
	 * @param circleInfo   圈子信息
	 * @return 始终为null
	 */
	public static RequestResult editGroupInfo(Context context, String userId, CircleInfo circleInfo) {
		try {
			JSONObject args = new JSONObject();
			args.put("userid", userId);
			args.put("group_id", circleInfo.getGroupId());
			args.put("group_name", circleInfo.getGroupName());
			args.put("group_type", circleInfo.getGroupType());
			// The grant key is always written, true or false, so it is present in every edit body
			// whatever isGrant() returns.
			if (circleInfo.isGrant()) {
				args.put("grant", true);
			} else {
				args.put("grant", false);
			}
			String url = AppConfig.getServerUrl(context).concat(EDIT_GROUP_INFO_PATH);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除一个群成员
	 *
	 * @param context    上下文
	 * @param userId     要删除的成员userId
	 * @param groupId    群ID
	 * @return 请求结果
	 */
	public static RequestResult deleteGroupMember(Context context, String userId, String groupId) {
		RequestResult result = null;
		try {
			JSONObject args = new JSONObject();
			// confgroup.do serves several operations: oper_type picks one, and the arguments go in
			// a "context" array that here holds a single object with userid and group_id.
			args.put("oper_type", OPER_DELETE);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userId);
			jsonObject.put("group_id", groupId);
			jsonArray.put(jsonObject);
			args.put("context", jsonArray);
			String url = AppConfig.getServerUrl(context).concat(CONFGROUP_PATH);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除多个群成员
	 *
	 * @param context    上下文
	 * @param userId     要删除的成员userId
	 * @param groupIds   群ID
	 * @return 请求结果
	 */
	public static RequestResult deleteGroupMembers(Context context, String userId, List<String> groupIds) {
		RequestResult result = null;
		try {
			StringBuilder sb = new StringBuilder();
			// Joins ids with commas and no spaces, adding a separator only once something is
			// already in the builder: ["7","9","12"] gives "7,9,12", an empty list gives "", and a
			// null list throws, so the method returns null.
			for (String id : groupIds) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(id);
			}
			JSONObject args = new JSONObject();
			args.put("oper_type", OPER_DELETE);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userId);
			// All group ids travel as one comma string in group_id against a single userid, so one
			// request covers every listed group.
			jsonObject.put("group_id", sb.toString());
			jsonArray.put(jsonObject);
			args.put("context", jsonArray);
			String url = AppConfig.getServerUrl(context).concat(CONFGROUP_PATH);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
			result = RequestHelper.sendSecureRequest(context, request, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询圈子（请求只被构建，不会发送）
	 *
	 * @param context   上下文
	 * @param userId    登录用户ID，我的userId
	 * @return 始终为null
	 */
	public static RequestResult queryGroups(Context context, String userId) {
		try {
			JSONObject args = new JSONObject();
			args.put("oper_type", OPER_QUERY);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userId);
			jsonArray.put(jsonObject);
			args.put("context", jsonArray);
			String url = AppConfig.getServerUrl(context).concat(CONFGROUP_PATH);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获群基本信息列表（请求只被构建，不会发送）
	 *
	 * @param context   上下文
	 * @param userId    登录用户ID，我的userId
	 * @param groupIds  圈子ID
	 * @return 始终为null
	 */
	public static RequestResult queryGroupsByIds(Context context, String userId, List<String> groupIds) {
		try {
			// Each id is wrapped as {"id": id}, so group_id here is an array of objects rather
			// than the comma string used by deleteGroupMembers.
			JSONArray groupIdJsonArray = new JSONArray();
			for (String id : groupIds) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", id);
				groupIdJsonArray.put(jsonObject);
			}
			// An empty id list returns before any request body or URL is built.
			if (groupIdJsonArray.length() == 0) {
				return null;
			}
			JSONObject args = new JSONObject();
			args.put("oper_type", OPER_QUERY);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userId);
			jsonObject.put("group_id", groupIdJsonArray);
			jsonArray.put(jsonObject);
			args.put("context", jsonArray);
			String url = AppConfig.getServerUrl(context).concat(CONFGROUP_PATH);
			HttpRequest request = new HttpRequest(url);
			request.setJsonBody(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
