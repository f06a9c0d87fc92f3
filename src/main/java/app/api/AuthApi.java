/*
 * Wraps the server's account, login, profile, push-registration, feedback, version-check and
 * sign-in endpoints as static calls. Each call reads the base URL from AppConfig, appends one of
 * the path constants below, puts its arguments into a JSONObject body and hands an HttpRequest to
 * RequestHelper, together with a parser for the reply or null. Methods that return RequestResult
 * use sendSecureRequest. The void methods take a Handler and ResponseListener and use
 * sendSecureRequestCallback instead. The phone flows pair a code request made through sendAuthCode
 * with a later call that sends a code field, such as loginByAuthCode, checkAuthCode, bindTelNumber
 * or updateUserTel. Apart from the final constants and the two static parsers, no state is kept
 * between calls.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zebra.android.bo.Credential;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.SignInInfo;
import com.zebra.android.bo.UpdateInfo;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserBackgroundInfo;
import com.zebra.android.bo.UserIconInfo;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.bo.UserPageListEntry;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.JsonParser;
import app.http.RequestResult;
import app.http.ResponseListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆和用户信息API
 */
public class AuthApi {

	// 第三方登录
	private static final String thirdPartyLoginPath = 
			"/Auth/banMaAccount/thirdPartyLogin.do";
	// 获取第三方用户注册信息
	private static final String thirdPartyAccountPath = 
			"/Auth/banMaAccount/getThirdPartyAccount.do";
	// 绑定第三方账户用户手机号码
	private static final String bindTelNumberPath = 
			"/Auth/banMaAccount/bindTelNumber.do";

	// 校验验证码正确性
	private static final String checkAuthCodePath = 
			"/Auth/banMaAccount/checkAuthCode.do";
	
	// 登录或注册类型
	public static final String loginOrRegisterType = "loginorregister"; 
	// 修改手机号码类型
	public static final String updateUserTelType = "updateusertel";
	
	// 三方登录类型
	public static final String thirdLoginOrRegisterType = "thirdloginorregister";
	
	// 登录类型	
	private static final String loginAction = "login";	
	// 替换手机号码	
	private static final String replaceAction = "replace";	
	// 校验手机号码	
	private static final String checkAction = "check";	
	// 找回密码	
	private static final String passwordAction = "password";	
	// 短信
	private static final String smsType = "sms";
	// 语音
	private static final String voiceType = "voice";

	
	// 设置用户的背景图
	private static final String setUserBackgroundPath = 
			"/Auth/banMaAccount/setUserBackground.do";
	// 请求验证码的路径
	private static final String getAuthCodePath = 
			"/Auth/banMaAccount/getAuthCode.do";
	// 验证码登录的路径
	private static final String getLoginPath = 
			"/Auth/banMaAccount/getLogin.do"; 
	// 更新用户信息的路径
	private static final String getUpdateUserInfoPath = 
			"/Auth/banMaAccount/getUpdateUserInfo.do";
	// 获取更新电话
	private static final String getUpdateUserTelPath = 
			"/Auth/banMaAccount/getUpdateUserTel.do";
	// 生成验证凭据的路径
	private static final String getAuthTokenPath = 
			"/Auth/banMaAccount/getAuthToken.do";
	// 取信息的路径 
	private static final String getUserInfoPath = 
			"/Auth/banMaAccount/getUserInfo.do";
	// 搜索用户的路径 
	private static final String searchUserPath = 
			"/Auth/account/searchuser.do";
	// 搜索用户的路径 
	private static final String searchUserListPath = 
			"/Auth/account/searchUserList.do";
	// 添加一个用户的路径
	private static final String getAddUserInfoPath = 
			"/Auth/banMaAccount/getAddUserInfo.do";
	// 直接上传用户头像的路径
	private static final String setUserIconPath = 
			"/Auth/banMaAccount/setUserIcon.do";
	// 清空regeIdAndToken的路径
	private static final String clearRegIdAndTokenPath = 
			"/Application/Activity/clearRegIdAndToken.do";	
	// 推送反登记路径
	private static final String destroyAuthPath = 
			"/Application/Activity/auth/destroy.do";
	// 推送登记路径
	private static final String getRegIdAndTokenPath = 
			"/Application/Activity/getRegIdAndToken.do";
	//发送意见反馈
	private static final String appFeedbackPath = 
			"/Auth/appfeedback.do";
	// 获取最新的版本号
	private static final String latestVersionPath = 
			"/Auth/getlatestversion.do";
	// 签到路径
	private static final String signInPath = 
			"/Application/level/signIn.do";
	
	// 解析JSON并返回token
	private static JsonParser<String> authTokenParser = new JsonParser<String>() {

		// Reads the token field of the reply for getAuthToken; org.json's getString throws
		// JSONException when the key is absent or null, so a reply without a token fails to parse
		// instead of yielding null.
		@Override
		public String parse(JSONObject jsonObject) throws JSONException {
			return jsonObject.getString("token");
		}

	};

	// 解析JSON并返回userId
	private static JsonParser<String> userIdParser = new JsonParser<String>() {

		// Same pattern for the userId field; this parser is shared by addUserInfo and
		// addUserInfoAsync.
		@Override
		public String parse(JSONObject jsonObject) throws JSONException {
			return jsonObject.getString("userId");
		}

	};
	
	// 请求语音登录验证码
	public static RequestResult requestVoiceLoginCode(Context context,
			String areaCode, String telnumber) {
		
		// The six request*Code methods differ only in the reason and type pair they pass to
		// sendAuthCode; this one sends reason "login" with type "voice".
		return sendAuthCode(context, areaCode, telnumber, loginAction, voiceType);
	}
	
	// 请求短信替换验证码
	public static RequestResult requestSmsReplaceCode(Context context,
			String areaCode, String telnumber) {
		
		return sendAuthCode(context, areaCode, telnumber, replaceAction, smsType);
	}

	
	// 请求短信登录验证码
	public static RequestResult requestSmsLoginCode(Context context,
			String areaCode, String telnumber) {
		
		return sendAuthCode(context, areaCode, telnumber, loginAction, smsType);
	}
	// 请求短信校验验证码
	public static RequestResult requestSmsCheckCode(Context context,
			String areaCode, String telnumber) {
		
		return sendAuthCode(context, areaCode, telnumber, checkAction, smsType);
	}
	
	// 请求短信找回密码验证码
	public static RequestResult requestSmsPasswordCode(Context context,
			String areaCode, String telnumber) {
		
		return sendAuthCode(context, areaCode, telnumber, passwordAction, smsType);
	}
	
	// 请求语音替换验证码
	public static RequestResult requestVoiceReplaceCode(Context context,
			String areaCode, String telnumber) {
		
		return sendAuthCode(context, areaCode, telnumber, replaceAction, voiceType);
	}

	// 请求验证码
	private static RequestResult sendAuthCode(Context ctx, String areaCode,
			String tel, String reason, String type) {
		// Stays null if anything fails before or during sending, so callers of every synchronous
		// method here must check for null before reading the result.
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(ctx);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			// areaCode and tel go into the body as given; the number always travels under the key
			// telnumber, the key every phone-related call in this class uses.
			json.put("areaCode", areaCode);
			json.put("telnumber", tel);
			json.put("reason", reason);
			json.put("type", type);

			// 拼装URL
			String url = urlTemplate.concat(getAuthCodePath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			// The request key is the reason string itself, so sms and voice requests for the same
			// action share one key, while different actions get different keys.
			req.setRequestKey(reason);
			req.setJsonBody(json);

			// Called with a null parser, like checkAuthCode, updateUserTel and getRegIdAndToken.
			result = RequestHelper.sendSecureRequest(ctx, req, null);
		} catch (Exception e) {
			// Any exception, whether a JSONException from put or one raised by AppConfig or
			// RequestHelper, is only printed, and the method returns null.
			e.printStackTrace();
		}

		return result;
	}

	// 验证码登录
	public static RequestResult loginByAuthCode(
			Context context, String areaCode, String tel,
			String code) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("areaCode", areaCode);
			json.put("telnumber", tel);
			// Unlike sendAuthCode, the login body carries the code but no reason or type field.
			json.put("code", code);

			// 拼装URL
			String url = urlTemplate.concat(getLoginPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			// Keyed with the public loginOrRegisterType constant; updateUserTel uses
			// updateUserTelType and third-party login uses thirdLoginOrRegisterType in the same
			// way.
			req.setRequestKey(loginOrRegisterType);
			req.setJsonBody(json);
			
			// Parsed with Credential.parser, the same parser as loginWithThirdParty and
			// bindTelNumber, so all three login-related calls produce the same kind of parsed
			// data.
			result = RequestHelper.sendSecureRequest(context, req, Credential.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// 第三方登录
	public static RequestResult loginWithThirdPartyId(
			Context context, String platform,
			String platformUserId, String platformUnionId) {
		// Passing null for areaCode, tel and code makes loginWithThirdParty leave those three keys
		// out of the body, so the request carries only the platform fields.
		return loginWithThirdParty(context, platform, platformUserId, platformUnionId,
				null, null, null);
	}
		
	/**
	 * 第三方登录
	 * @param context context.
	 * @param platform 登录平台.
	 * @param platformUserId 平台id.
	 * @param platformUnionId 平台union id.
	 * @param areaCode 区域码.
	 * @param tel 电话号码.
	 * @param code 验证码.
	 * @return 请求结果.
	 */
	public static RequestResult loginWithThirdParty(
			Context context, String platform,
			String platformUserId, String platformUnionId,
			String areaCode, String tel, String code) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			// These two are put unconditionally; with org.json, putting a null value removes the
			// key, so a null argument simply means the key is absent from the body.
			json.put("platform", platform);
			json.put("platformUserId", platformUserId);

			// union id只有值不为空时才加入
			if (!TextUtils.isEmpty(platformUnionId)) {
				json.put("platformUnionId", platformUnionId);
			}

			// These three use plain null checks, so an empty string is still sent, unlike the
			// union id above. For example, areaCode "" with tel null gives a body with
			// "areaCode":"" and no telnumber key.
			if (areaCode != null) {
				json.put("areaCode", areaCode);			
			}

			if (tel != null) {
				json.put("telnumber", tel);			
			}

			if (code != null) {
				json.put("code", code);	
			}

			// 拼装URL
			String url = urlTemplate.concat(thirdPartyLoginPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			// The key is thirdLoginOrRegisterType whether or not phone fields are present, so the
			// plain and the phone-binding forms of third-party login share one key.
			req.setRequestKey(thirdLoginOrRegisterType);
			req.setJsonBody(json);
			
			result = RequestHelper.sendSecureRequest(context, req, Credential.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	// 获取第三方用户信息
	public static RequestResult getThirdPartyAccount(
			Context context, String platform,
			String platformUserId, String platformUnionId) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("platform", platform);
			json.put("platformUserId", platformUserId);

			// union id只有值不为空时才加入
			if (!TextUtils.isEmpty(platformUnionId)) {
				json.put("platformUnionId", platformUnionId);
			}

			// 拼装URL
			String url = urlTemplate.concat(thirdPartyAccountPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			// Here the request key is the endpoint path itself, as in bindTelNumber, checkAuthCode
			// and getAuthToken.
			req.setRequestKey(thirdPartyAccountPath);
			// This is the only call in the class that sets a list key; it names "userInfo" and is
			// paired with User.jsonCreator.
			req.setListKey("userInfo");
			req.setJsonBody(json);
			
			result = RequestHelper.sendSecureRequest(context, req, User.jsonCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// 绑定手机号码
	public static RequestResult bindTelNumber(
			Context context, String areaCode,
			String tel, String code, String userId) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("areaCode", areaCode);
			json.put("telnumber", tel);
			json.put("code", code);
			// userId and the fixed option value 2 are sent on every call; the option is not a
			// parameter, so every caller gets the same value.
			json.put("userId", userId);
			json.put("option", 2);
			// 拼装URL
			String url = urlTemplate.concat(bindTelNumberPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setRequestKey(bindTelNumberPath);
			req.setJsonBody(json);
			
			// Shares Credential.parser with the login calls.
			result = RequestHelper.sendSecureRequest(context, req, Credential.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 校验验证码正确性
	public static RequestResult checkAuthCode(
			Context context, String areaCode,
			String tel, String code) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("areaCode", areaCode);
			json.put("telnumber", tel);
			json.put("code", code);
			// The literal "check" equals checkAction, the reason requestSmsCheckCode sends when it
			// asks for the code.
			json.put("reason", "check");

			// 拼装URL
			String url = urlTemplate.concat(checkAuthCodePath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			// The key is the path string; the result is returned unparsed through a null parser.
			req.setRequestKey(checkAuthCodePath);
			req.setJsonBody(json);
			
			result = RequestHelper.sendSecureRequest(context, req, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Asynchronous form of updateUserInfo: same path and same body, but the reply goes to listener
	 * through handler and nothing is returned. No request key is set here, so it differs from the
	 * phone calls.
	 */
	public static void updateUserInfoAsync(Context context, String userId,
			String fileName, String fileValue, Handler handler,
			ResponseListener listener) {
		
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("userId", userId);
			// The keys are spelled filed_name and filed_value, and the server receives them under
			// exactly those names; updateUserInfo uses the same spelling.
			json.put("filed_name", fileName);
			json.put("filed_value", fileValue);

			// 拼装URL
			String url = urlTemplate.concat(getUpdateUserInfoPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			RequestHelper.sendSecureRequestCallback(context, req, null,
					handler, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 提交更新用户信息
	public static RequestResult updateUserInfo(Context context, String userId,
			String filedName, String filedValue) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			// One field is updated per call: filedName selects the field and filedValue is its new
			// value as a string. For example, ("x", "1") gives
			// {"userId":…,"filed_name":"x","filed_value":"1"}.
			json.put("userId", userId);
			json.put("filed_name", filedName);
			json.put("filed_value", filedValue);

			// 拼装URL
			String url = urlTemplate.concat(getUpdateUserInfoPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			result = RequestHelper.sendSecureRequest(context, req, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// 根据关键字搜索
	public static RequestResult searchUserByKeyword(Context context,
			String keyword) {
		
		RequestResult result = null;
		try {
			// 构建json请求对象
			JSONObject json = new JSONObject();

			// Only keyword is sent. searchUserByInviteNumber posts to the same searchUserPath with
			// inviteNumber instead, so the two searches differ only in which key the body holds.
			json.put("keyword", keyword);

			String urlTemplate = AppConfig.getServerUrl(context);

			// 拼装URL
			String url = urlTemplate.concat(searchUserPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			// Uses UserInfo.nestedInfoCreator, while searchUserByKeywordAsync parses the same
			// endpoint with UserInfo.infoCreator.
			result = RequestHelper.sendSecureRequest(context, req,
					UserInfo.nestedInfoCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// 根据邀请码搜索
	public static RequestResult searchUserByInviteNumber(Context context,
			String inviteNumber) {
		
		RequestResult result = null;
		try {
			// 构建json请求对象
			JSONObject json = new JSONObject();

			// Same endpoint and parser as searchUserByKeyword; only the body key changes.
			json.put("inviteNumber", inviteNumber);

			String urlTemplate = AppConfig.getServerUrl(context);

			// 拼装URL
			String url = urlTemplate.concat(searchUserPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);

			result = RequestHelper.sendSecureRequest(context, req,
					UserInfo.nestedInfoCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Paged user search: the caller passes the lastId from the previous page and the page size,
	 * and the reply is parsed by UserPageListEntry.entryCreator.
	 */
	public static RequestResult searchUserList(Context context,
			String keyword, long lastId, int pageSize) {
		
		RequestResult result = null;
		try {
			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("keyword", keyword);
			// lastId is added only when positive, so 0 or any negative value asks from the start.
			// For example, lastId 0 with pageSize 20 gives {"keyword":…,"pageSize":20}, and lastId
			// 57 adds "lastId":57.
			if (lastId > 0) {
				json.put("lastId", lastId);
			}
			
			json.put("pageSize", pageSize);

			String urlTemplate = AppConfig.getServerUrl(context);

			// 拼装URL
			String url = urlTemplate.concat(searchUserListPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);

			result = RequestHelper.sendSecureRequest(context, req,
					UserPageListEntry.entryCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// 根据关键字异步搜索
	public static void searchUserByKeywordAsync(Context context,
			String keyword, Handler handler, ResponseListener listener) {
		
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("keyword", keyword);
			
			String url = urlTemplate.concat(searchUserPath);
			
			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			// Parsed with UserInfo.infoCreator rather than the nestedInfoCreator used by the
			// synchronous search.
			RequestHelper.sendSecureRequestCallback(context, req,
					UserInfo.infoCreator, handler, listener);
		} catch (JSONException e) {
			// Only JSONException is caught here, so a runtime exception from AppConfig or
			// RequestHelper reaches the caller, unlike the methods that catch Exception.
			e.printStackTrace();
		}
	}

	// 更新用户真实姓名，支付宝和微信
	public static void updateUserProfileAsync(Context context, String userId,
			String userRealName, String alipayAccount, String weixinAccount,
			Handler handler, ResponseListener listener) {
		
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			// All four keys are put unconditionally, but a null argument leaves its key out under
			// org.json's put. This posts to the same path as updateUserInfo, with a different body
			// shape.
			json.put("userId", userId);
			json.put("userRealName", userRealName);
			json.put("alipayAccount", alipayAccount);
			json.put("weixinAccount", weixinAccount);

			// 拼装URL
			String url = urlTemplate.concat(getUpdateUserInfoPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			RequestHelper.sendSecureRequestCallback(context, req, null,
					handler, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 修改电话信息
	public static RequestResult updateUserTel(
			Context context, String userId,
			String areaCode, String tel,
			String code) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			// No reason field is sent here; the body holds the new number, the user and the code.
			json.put("areaCode", areaCode);

			json.put("telnumber", tel);
			json.put("userId", userId);
			json.put("code", code);
			
			// 拼装URL
			String url = urlTemplate.concat(getUpdateUserTelPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			// updateUserTelType is the public key constant for this call.
			req.setRequestKey(updateUserTelType);
			req.setJsonBody(json);
			
			result = RequestHelper.sendSecureRequest(context, req, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// 获取验证凭据
	public static RequestResult getAuthToken(Context context, String userId) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			// The body holds only userId; the reply's token field is extracted by authTokenParser.
			json.put("userId", userId);

			// 拼装URL
			String url = urlTemplate.concat(getAuthTokenPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setRequestKey(getAuthTokenPath);
			req.setJsonBody(json);
			
			result = RequestHelper.sendSecureRequest(context, req, authTokenParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 获取用户信息
	public static RequestResult getUserInfo(
			Context context, String mUserId,
			String tUserId) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			// mUserId goes under reqUserId and only when non-null, while tUserId always goes under
			// userId, so the argument order and the key names do not line up one to one.
			if (mUserId != null) {
				json.put("reqUserId", mUserId);
			}

			json.put("userId", tUserId);

			// 拼装URL
			String url = urlTemplate.concat(getUserInfoPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			result = RequestHelper.sendSecureRequest(context, req,
					UserInfo.nestedInfoCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static RequestResult getUserInfoPlaceholder(Context context,
			String mUserId, String tUserId) {
		return null;
	}

	/**
	 * Asynchronous form of getUserInfo with the same body rules and the same
	 * UserInfo.nestedInfoCreator parser.
	 */
	public static void getUserInfoAsync(Context context,
			String mUserId, String tUserId, Handler handler,
			ResponseListener listener) {
		
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			if (mUserId != null) {
				json.put("reqUserId", mUserId);
			}

			json.put("userId", tUserId);

			// 拼装URL
			String url = urlTemplate.concat(getUserInfoPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);

			RequestHelper.sendSecureRequestCallback(context, req,
					UserInfo.nestedInfoCreator, handler, listener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 添加用户信息
	public static RequestResult addUserInfo(
			Context context, String areaCode,
			String tel, String userName,
			String gander) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("areaCode", areaCode);
			json.put("telnumber", tel);
			json.put("userName", userName);
			// The gander parameter is sent under the key gender.
			json.put("gender", gander);

			// 拼装URL
			String url = urlTemplate.concat(getAddUserInfoPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			// On success, the new account's id comes from the reply's userId field through
			// userIdParser.
			result = RequestHelper.sendSecureRequest(context, req, userIdParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 异步添加用户信息
	public static void addUserInfoAsync(Context context, String areaCode,
			String tel, String userName, String gander, Handler handler,
			ResponseListener listener) {
			
		try {
			String urlTemplate = AppConfig.getServerUrl(context);

			// 构建json请求对象
			JSONObject json = new JSONObject();

			json.put("areaCode", areaCode);
			json.put("telnumber", tel);
			json.put("userName", userName);
			json.put("gender", gander);

			String url = urlTemplate.concat(getAddUserInfoPath);

			// 构建请求
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);

			// Same body and parser as addUserInfo; the id reaches listener through handler.
			RequestHelper.sendSecureRequestCallback(context, req, userIdParser,
					handler, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// clearRegIdAndToken
	public static void clearRegIdAndToken(Context context, String userId,
			Handler handler, ResponseListener listener) {
			
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			String url = urlTemplate.concat(clearRegIdAndTokenPath);

			JSONObject json = new JSONObject();
			// clearRegIdAndToken and destroyAuth build the same {"userId":…} body and differ only
			// in their path.
			json.put("userId", userId);

			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			RequestHelper.sendSecureRequestCallback(context, req, null,
					handler, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 推送反登记
	public static void destroyAuth(Context context, String userId,
			Handler handler, ResponseListener listener) {
			
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			String url = urlTemplate.concat(destroyAuthPath);

			JSONObject json = new JSONObject();
			// Sent with a null parser, like clearRegIdAndToken.
			json.put("userId", userId);

			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			RequestHelper.sendSecureRequestCallback(context, req, null,
					handler, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// getRegIdAndToken
	public static RequestResult getRegIdAndToken(Context context, String regId,
			String userId) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			String url = urlTemplate.concat(getRegIdAndTokenPath);

			JSONObject json = new JSONObject();
			json.put("userId", userId);
			// The regId argument is sent under the key regIdOrToken.
			json.put("regIdOrToken", regId);

			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			result = RequestHelper.sendSecureRequest(context, req, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 同步上传头像
	public static RequestResult setUserIcon(Context context, String userId,
			File iconFile) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			// The full file name, extension included, is sent here; setUserIconAsync cuts the
			// extension off, so "a.png" goes up as "a.png" here but as "a" there.
			String filename = iconFile.getName();

			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("filename", filename);

			String url = urlTemplate.concat(setUserIconPath);
			
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			// The JSON body and the file travel in the same request, and the file part is named
			// icon.
			req.addFilePart("icon", iconFile, null, null);

			result = RequestHelper.sendSecureRequest(context, req, UserIconInfo.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 异步上传头像
	public static void setUserIconAsync(Context context, File iconFile,
			String userId, Handler handler, ResponseListener listener) {
			
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			// Cuts at the last dot, so "me.photo.jpg" becomes "me.photo".
			String filename = iconFile.getName().substring(0, iconFile.getName().lastIndexOf("."));

			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("filename", filename);

			String url = urlTemplate.concat(setUserIconPath);
			
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			req.addFilePart("icon", iconFile, null, null);

			RequestHelper.sendSecureRequestCallback(context, req,
					UserIconInfo.parser, handler, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same request shape as setUserIcon, including a file part named icon and the full
	 * file name, but posts to setUserBackgroundPath and parses with UserBackgroundInfo.parser.
	 */
	public static RequestResult setUserBackground(Context context,
			String userId, File backgroundFile) {
		RequestResult result = null;
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			String filename = backgroundFile.getName();

			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("filename", filename);

			String url = urlTemplate.concat(setUserBackgroundPath);
			
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			req.addFilePart("icon", backgroundFile, null, null);

			result = RequestHelper.sendSecureRequest(context, req, 
					UserBackgroundInfo.parser);
		} catch (Throwable e) {
			// Catching Throwable means even Errors are only printed, and null is returned.
			e.printStackTrace();
		}

		return result;
	}

	public static void setUserBackgroundAsync(Context context,
			File backgroundFile, String userId, Handler handler,
			ResponseListener listener) {
			
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			// The extension is cut off here as in setUserIconAsync. A name with no dot is sent
			// whole.
			int dotIndex = backgroundFile.getName().lastIndexOf(".");
			// For example, "bg.jpg" gives "bg", "a.b.png" gives "a.b" and "bg" stays "bg".
			String filename = dotIndex < 0 ? backgroundFile.getName()
					: backgroundFile.getName().substring(0, dotIndex);

			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("filename", filename);

			String url = urlTemplate.concat(setUserBackgroundPath);
			
			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			req.addFilePart("icon", backgroundFile, null, null);

			RequestHelper.sendSecureRequestCallback(context, req, 
						UserBackgroundInfo.parser, handler, listener);
		} catch (JSONException e) {
			// Only JSONException and FileNotFoundException are caught; any other exception reaches
			// the caller.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传反馈和GPS信息
	 */
	public static void sendFeedback(Context context, String userId,
			String content, LocationInfo locationInfo,
			Handler handler, ResponseListener listener) {
			
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			String url = urlTemplate.concat(appFeedbackPath);

			JSONObject json = new JSONObject();
			json.put("userId", userId);
			// TextUtils.isEmpty skips both null and "", so empty content is left out; with a null
			// locationInfo and empty content, the body is just {"userId":…}.
			if (!TextUtils.isEmpty(content)) {
				json.put("content", content);
			}

			if (locationInfo != null) {
				// Longitude and latitude are checked separately, so a location with only one of
				// them set sends only that one.
				if (!TextUtils.isEmpty(locationInfo.getLongitude())) {
					json.put("longitude", locationInfo.getLongitude());
				}
				if (!TextUtils.isEmpty(locationInfo.getLatitude())) {
					json.put("latitude", locationInfo.getLatitude());
				}
			}

			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);
			
			RequestHelper.sendSecureRequestCallback(context, req, null,
					handler, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最新的版本号
	 */
	public static void checkLatestVersion(Context context, Handler handler,
			ResponseListener listener) {
			
		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			String url = urlTemplate.concat(latestVersionPath);

			// The body is an empty JSON object, and the reply is parsed by UpdateInfo.parser.
			JSONObject json = new JSONObject();

			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);

			RequestHelper.sendSecureRequestCallback(context, req,
					UpdateInfo.parser, handler, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A synchronous call that posts the userId to signInPath and parses the reply with
	 * SignInInfo.parser; it returns null if anything fails.
	 */
	public static RequestResult signIn(Context context, String userId) {
		RequestResult result = null;

		try {
			String urlTemplate = AppConfig.getServerUrl(context);
			String url = urlTemplate.concat(signInPath);

			JSONObject json = new JSONObject();
			json.put("userId", userId);

			HttpRequest req = new HttpRequest(url);
			req.setJsonBody(json);

			result = RequestHelper.sendSecureRequest(context, req, SignInInfo.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	
}
