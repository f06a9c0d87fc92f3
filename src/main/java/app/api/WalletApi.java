/*
 * Wraps the wallet endpoints as blocking calls: balance, bank list, payout accounts, statements,
 * withdrawal, pay password and identity submission. Each call builds a JSONObject body, creates an
 * HttpRequest from a base URL plus path, and returns the result of
 * RequestHelper.sendSecureRequest. The calls are independent and share no state beyond the
 * constant paths. Every method catches Exception, prints it and returns null, so callers must
 * handle a null result. Some calls parse the response with a model parser, a few of them under a
 * named key such as bankList; the rest pass null as the parser.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.http.HttpRequest;
import app.http.RequestResult;

import com.zebra.android.bo.Bank;
import com.zebra.android.bo.Wallet;
import com.zebra.android.bo.WalletAccount;
import com.zebra.android.bo.WalletStatementDetail;
import com.zebra.android.bo.WalletStatementPageListEntry;
import com.zebra.android.util.ApiConfig;

import java.io.File;

import org.json.JSONObject;

/**
 * 钱包相关api
 * 
 */
public class WalletApi {

	/**
	 * withdraw, setPayPassword, resetPayPassword and submitIDMessage join their path to
	 * ApiConfig.getSecureBaseUrl. Every other call joins ApiConfig.getBaseUrl. Each path string is
	 * also set as the request key of its call.
	 */
	private static final String queryWalletUrl = "/Application/Wallet/queryWallet.do";
	private static final String bankListUrl = "/Application/Wallet/getBankList.do";
	private static final String payAccountListUrl = "/Application/Wallet/getPayAccountList.do";
	private static final String addPayAccountUrl = "/Application/Wallet/addPayAccount.do";
	private static final String delPayAccountUrl = "/Application/Wallet/delPayAccount.do";
	private static final String walletStatementUrl = "/Application/Wallet/getWalletStatement.do";
	private static final String statementDetailUrl = "/Application/Wallet/getStatementDetail.do";
	private static final String withdrawUrl = "/Application/Wallet/Withdraw.do";
	/**
	 * The three paths under /Auth are the password and identity calls. withdrawUrl stays under
	 * /Application, yet like them it is joined to the secure base URL.
	 */
	private static final String setPayPasswordUrl = "/Auth/Wallet/setPayPassword.do";
	private static final String resetPayPasswordUrl = "/Auth/Wallet/resetPayPassword.do";
	private static final String submitIdMessageUrl = "/Auth/Wallet/submitIDMessage.do";
	
	/**
	 * 钱包余额查询
	 * @param context
	 * @param userId       查询余额钱包的用户id
	 * @return 			      钱包类
	 */
	public static RequestResult queryWallet(Context context, String userId) {
		
		// Null unless sendSecureRequest returns normally.
		RequestResult requestResult = null;
		
		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			
			HttpRequest request = new HttpRequest(url.concat(queryWalletUrl));
			request.setRequestKey(queryWalletUrl);
			request.setJsonBody(json);
			
			// Parses with Wallet.PARSER, the same parser withdraw uses.
			requestResult = RequestHelper.sendSecureRequest(context, request, Wallet.PARSER);
			
		} catch (Exception ex) {
			// Exceptions are printed with printStackTrace directly, where the album and article
			// calls use ThrowableExtension.printStackTrace.
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 获取银行列表
	 * @param context
	 * @return 			       银行列表
	 */
	public static RequestResult getBankList(Context context) {
		
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			// No parameters are put, but an empty JSON object is still set as the body.
			JSONObject json = new JSONObject();
			
			HttpRequest request = new HttpRequest(url.concat(bankListUrl));
			request.setRequestKey(bankListUrl);
			request.setJsonBody(json);
			
			// The extra bankList argument is passed alongside Bank.jsonParser, just as
			// payAccountList is passed for getPayAccountList.
			requestResult = RequestHelper.sendSecureRequest(context, request, Bank.jsonParser, "bankList");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 获取提现列表
	 * @param context
	 * @param userId          查看提现列表用户id
	 * @param currencyType    币种
	 * @return                提现账户列表
	 */
	public static RequestResult getPayAccountList(Context context, String userId, int currencyType) {

		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			// userId and currencyType together pick whose accounts and which currency are listed;
			// currencyType is sent as given, with no range check.
			json.put("currencyType", currencyType);

			HttpRequest request = new HttpRequest(url.concat(payAccountListUrl));
			request.setRequestKey(payAccountListUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, WalletAccount.PARSER, "payAccountList");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}

	/**
	 * 添加提现账户
	 * @param context
	 * @param userId                      添加提现账户用户id
	 * @param bankType       	         账户类型
	 * @param bankId                      银行id
	 * @param accountName                 提现账户姓名
	 * @param accountNumber               提现账号
	 * @param accountLocation             提现账号开户地
	 * @return                            返回类型
	 */
	public static RequestResult addPayAccount(Context context, String userId, int bankType, String bankId,
			String accountName, String accountNumber, String accountLocation) {

		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			// bankId and accountLocation are left out when null or empty, while bankType,
			// accountName, accountNumber and userId are put unconditionally.
			if(!TextUtils.isEmpty(bankId)){
				json.put("bankId", bankId);
			}
			json.put("bankType", bankType);
			json.put("accountName", accountName);
			json.put("accountNumber", accountNumber);
			if(!TextUtils.isEmpty(accountLocation)){
				json.put("accountLocation", accountLocation);
			}
			json.put("userId", userId);

			HttpRequest request = new HttpRequest(url.concat(addPayAccountUrl));
			request.setRequestKey(addPayAccountUrl);
			request.setJsonBody(json);

			// No response parser is supplied, as with delPayAccount and the password calls.
			requestResult = RequestHelper.sendSecureRequest(context, request, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 删除提现账户
	 * @param context
	 * @param userId                   删除提现账户用户id
	 * @param payAccountId             提现账户
	 * @return                         返回类型
	 */
	public static RequestResult delPayAccount(Context context, String userId, int payAccountId) {

		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			// payAccountId is an int sent as a JSON number, matching withdraw.
			json.put("payAccountId", payAccountId);
			json.put("userId", userId);

			HttpRequest request = new HttpRequest(url.concat(delPayAccountUrl));
			request.setRequestKey(delPayAccountUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 余额明细
	 * @param context
	 * @param userId                        查看余额明细用户id
	 * @param type                          明细类型
	 * @param lastId                        上次加载id
	 * @param pageSize                      上拉加载数量
	 * @return                              返回余额明细（分页）
	 */
	public static RequestResult getWalletStatement(Context context, String userId, int type, long lastId, int pageSize) {

		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("type", type);
			// lastId is a long and pageSize an int; together with type they select one page,
			// parsed by WalletStatementPageListEntry.PARSER.
			json.put("lastId", lastId);
			json.put("pageSize", pageSize);

			HttpRequest request = new HttpRequest(url.concat(walletStatementUrl));
			request.setRequestKey(walletStatementUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, WalletStatementPageListEntry.PARSER);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 余额明细详情
	 * @param context
	 * @param userId                  查看详情用户id
	 * @param orderId                 余额明细订单id
	 * @return                        返回明细详情
	 */
	public static RequestResult getStatementDetail(Context context, String userId, String orderId) {

		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("orderId", orderId);

			HttpRequest request = new HttpRequest(url.concat(statementDetailUrl));
			request.setRequestKey(statementDetailUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, WalletStatementDetail.PARSER);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 提现
	 * @param context
	 * @param userId                      提现用户id
	 * @param payAccountId                提现账户
	 * @param password                    支付密码
	 * @param budget                      提现金额
	 * @param currencyType                币种
	 * @param walletType                  钱包类型
	 * @return                            返回类型
	 */
	public static RequestResult withdraw(Context context, String userId, int payAccountId,
			String password, String budget, int currencyType, int walletType) {

		// Null if an Exception is thrown anywhere from reading the secure base URL to sending.
		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getSecureBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("payAccountId", payAccountId);
			// budget is passed as a String and sent as a JSON string, not a number, so no parsing
			// or rounding of the amount happens here.
			json.put("budget", budget);
			json.put("password", password);
			json.put("userId", userId);
			// currencyType and walletType are sent as the given ints; nothing here ties them to
			// the account chosen by payAccountId.
			json.put("currencyType", currencyType);
			json.put("walletType", walletType);

			HttpRequest request = new HttpRequest(url.concat(withdrawUrl));
			request.setRequestKey(withdrawUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, Wallet.PARSER);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 设置支付密码
	 * @param context
	 * @param userId                     设置密码用户id
	 * @param password                   支付密码
	 * @return                           返回类型
	 */
	public static RequestResult setPayPassword(Context context, String userId, String password) {

		RequestResult requestResult = null;

		try {
			// setPayPassword sends only userId and password; resetPayPassword below also sends the
			// phone number, area code and verification code.
			String url = ApiConfig.getSecureBaseUrl(context);
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("password", password);

			HttpRequest request = new HttpRequest(url.concat(setPayPasswordUrl));
			request.setRequestKey(setPayPasswordUrl);
			request.setJsonBody(json);

			// No parser is given, and the result is returned as sendSecureRequest produces it.
			requestResult = RequestHelper.sendSecureRequest(context, request, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 重置支付密码
	 * @param context
	 * @param userId                    重置密码用户id
	 * @param telnumber                 设置手机号码
	 * @param areaCode                  国际区号
	 * @param authCode                  验证码
	 * @param password                  密码
	 * @return                          返回类型
	 */
	public static RequestResult resetPayPassword(Context context, String userId, String telnumber,
			String areaCode, String authCode, String password) {

		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getSecureBaseUrl(context);
			JSONObject json = new JSONObject();
			// All five fields are put without emptiness checks, unlike the optional fields in
			// addPayAccount.
			json.put("telnumber", telnumber);
			json.put("areaCode", areaCode);
			json.put("authCode", authCode);
			json.put("password", password);
			json.put("userId", userId);

			HttpRequest request = new HttpRequest(url.concat(resetPayPasswordUrl));
			request.setRequestKey(resetPayPasswordUrl);
			request.setJsonBody(json);

			requestResult = RequestHelper.sendSecureRequest(context, request, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
	
	/**
	 * 开通提现个人信息认证
	 * @param context
	 * @param name        信息认证姓名
	 * @param idNo        身份证号码
	 * @param userId      信息认证用户id
	 * @param idFile      第一张证件图片
	 * @param idFile2     第二张证件图片
	 * @return            返回类型
	 */
	public static RequestResult submitIdMessage(Context context, String name, String idNo, String userId,
			File idFile, File idFile2) {

		RequestResult requestResult = null;

		try {
			String url = ApiConfig.getSecureBaseUrl(context);
			// Both file names are read before the body is built. A null idFile or idFile2
			// therefore throws NullPointerException here, and the catch turns it into a null
			// result with no request sent.
			String filename = idFile.getName();
			String filename2 = idFile2.getName();
			
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("IDNo", idNo);
			json.put("userId", userId);
			// filename and filename2 name the files attached below as icon and icon2, in that
			// order: the first file pairs with icon and filename, the second with icon2 and
			// filename2.
			json.put("filename", filename);
			json.put("filename2", filename2);

			HttpRequest request = new HttpRequest(url.concat(submitIdMessageUrl));
			request.setRequestKey(submitIdMessageUrl);
			request.setJsonBody(json);

			request.addFilePart("icon", idFile, null, null);
			request.addFilePart("icon2", idFile2, null, null);

			// Returns null rather than throwing on any Exception, including one raised while
			// adding the file parts.
			requestResult = RequestHelper.sendSecureRequest(context, request, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return requestResult;
	}
}
