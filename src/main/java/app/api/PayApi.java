/*
 * Creates payment orders for an activity sign-up and reports PayPal payments. Each method builds a
 * JSON body and posts it through RequestHelper.sendSecureRequest or its callback form. The three
 * order methods share one body layout (trade number, fee, quantity, ticket details, phone, voucher
 * flag, per-person answers, coupon) and differ in endpoint, fee type and reply parser.
 * PREPAY_PARSER turns the reply's "obj" into a PrepayInfo carrying prepay_id, timestamp, sign and
 * noncestr, while PARTICIPANT_PARSER keeps only the participant id. Every method catches any
 * exception, prints it, and returns null, or nothing for the async one.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.zebra.android.bo.Gift;
import com.zebra.android.bo.MovementAnswer;
import com.zebra.android.bo.MovementSignUpInfo;
import com.zebra.android.bo.MovementTicket;
import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;
import app.http.ParsedResult;
import app.http.RequestResult;
import app.http.ResultCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayApi {
	
	private static final String PREPAY_PATH = "/Application/pay/prepay.do";
	
	private static final String ALIPAY_PREPAY_PATH = "/Application/pay/alipay_prepay.do";
	
	private static final String PAYPAL_PREPAY_PATH = "/Application/pay/paypal_prepay.do";
	
	private static final String PAYPAL_NOTIFY_PATH = "/Application/pay/paypal_notify.do";
	
	/**
	 * Takes an integer totalFee and is the only order method that sends body. It parses the reply
	 * with PREPAY_PARSER, so a successful result carries a PrepayInfo.
	 */
	public static RequestResult createPrepayOrder(Context context, String outTradeNo, String body,
			int totalFee, int quantity, String activityFlowId, String activityId,
			MovementTicket ticket, String telnumber, boolean useVoucher, List<MovementSignUpInfo> multiAnswerList, Gift gift) {
		
		RequestResult rs = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			
			JSONObject obj = new JSONObject();
			obj.put("outTradeNo", outTradeNo);
			obj.put("body", body);
			obj.put("totalFee", totalFee);
			obj.put("quantity", quantity);
			// The userId field is filled from activityFlowId; the Alipay, PayPal and notify
			// methods do the same.
			obj.put("userId", activityFlowId);
			obj.put("activityId", activityId);
			// Ticket fields are sent only when a ticket is given; with a null ticket none of the
			// six keys appear.
			if (ticket != null) {
				obj.put("ticketId", ticket.getTicketId());
				obj.put("name", ticket.getName());
				obj.put("budget", ticket.getBudget());
				obj.put("numerCountLimit", ticket.getCountLimit());
				obj.put("onlineOrTheLine", ticket.getOnlineOrTheLine());
				obj.put("text", ticket.getText());
			}
			
			// A null or empty phone number leaves telnumber out of the body.
			if (!TextUtils.isEmpty(telnumber)) {
			    obj.put("telnumber", telnumber);
            }
			
			obj.put("useVoucher", useVoucher ? 1 : 0);
			
			// Builds one inner array per sign-up entry that has answers. Entries with a null or
			// empty answer list are skipped, and answers with an empty value are dropped from
			// their entry. For example, entries A (two filled answers), B (no answers) and C (one
			// blank answer) yield [[a1, a2], []], because C still adds an empty array. If every
			// entry is skipped, the key is still sent as an empty array.
			if (multiAnswerList != null && !multiAnswerList.isEmpty()) {
				JSONArray multiAnswerArray = new JSONArray();
				for (MovementSignUpInfo info : multiAnswerList) {
					if (info.getAnswers() == null || info.getAnswers().isEmpty()) {
						continue;
					}
					JSONArray answerArray = new JSONArray();
					for (MovementAnswer answer : info.getAnswers()) {
						if (!TextUtils.isEmpty(answer.getValue())) {
							JSONObject answerObj = new JSONObject();
							answerObj.put("questionId", answer.getQuestionId());
							answerObj.put("value", answer.getValue());
							answerArray.put(answerObj);
						}
					}
					multiAnswerArray.put(answerArray);
				}
				obj.put("multiAnswerList", multiAnswerArray);
			}
			if (gift != null) {
				obj.put("couponId", gift.getId());
			}
			
			// accountVersion is fixed at 2 and is sent only by createPrepayOrder.
			obj.put("accountVersion", 2);
			
			HttpRequest request = new HttpRequest(baseUrl.concat(PREPAY_PATH));
			// The endpoint path doubles as the request key.
			request.setRequestKey(PREPAY_PATH);
			request.setJsonBody(obj);
			
			rs = RequestHelper.sendSecureRequest(context, request, PREPAY_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rs;
	}
	
	/**
	 * Differs from createPrepayOrder in four ways. It sends totalFee as a double, omits body and
	 * accountVersion, posts to the Alipay prepay path, and parses the reply with
	 * PARTICIPANT_PARSER, so the result carries only a participant id.
	 */
	public static RequestResult createAlipayOrder(Context context, String outTradeNo, double totalFee,
												  int quantity, String activityFlowId, String activityId,
												  MovementTicket ticket, String telnumber, boolean useVoucher, List<MovementSignUpInfo> multiAnswerList, Gift gift) {
		
		RequestResult rs = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			
			JSONObject obj = new JSONObject();
			obj.put("outTradeNo", outTradeNo);
			obj.put("totalFee", totalFee);
			obj.put("quantity", quantity);
			obj.put("userId", activityFlowId);
			obj.put("activityId", activityId);
			if (ticket != null) {
				obj.put("ticketId", ticket.getTicketId());
				obj.put("name", ticket.getName());
				obj.put("budget", ticket.getBudget());
				obj.put("numerCountLimit", ticket.getCountLimit());
				obj.put("onlineOrTheLine", ticket.getOnlineOrTheLine());
				obj.put("text", ticket.getText());
			}

			if (!TextUtils.isEmpty(telnumber)) {
				obj.put("telnumber", telnumber);
			}
			
			obj.put("useVoucher", useVoucher ? 1 : 0);
			
			if (multiAnswerList != null && !multiAnswerList.isEmpty()) {
				JSONArray multiAnswerArray = new JSONArray();
				for (MovementSignUpInfo info : multiAnswerList) {
					if (info.getAnswers() == null || info.getAnswers().isEmpty()) {
						continue;
					}
					JSONArray answerArray = new JSONArray();
					for (MovementAnswer answer : info.getAnswers()) {
						if (!TextUtils.isEmpty(answer.getValue())) {
							JSONObject answerObj = new JSONObject();
							answerObj.put("questionId", answer.getQuestionId());
							answerObj.put("value", answer.getValue());
							answerArray.put(answerObj);
						}
					}
					multiAnswerArray.put(answerArray);
				}
				obj.put("multiAnswerList", multiAnswerArray);
			}
			if (gift != null) {
                obj.put("couponId", gift.getId());
            }
			
			HttpRequest request = new HttpRequest(baseUrl.concat(ALIPAY_PREPAY_PATH));
			request.setRequestKey(ALIPAY_PREPAY_PATH);
			request.setJsonBody(obj);
			
			rs = RequestHelper.sendSecureRequest(context, request, PARTICIPANT_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rs;
	}
	
	/**
	 * Sends the same body as createAlipayOrder but to the PayPal prepay path, and the reply
	 * likewise yields only a ParticipantInfo.
	 */
	public static RequestResult createPaypalOrder(Context context, String outTradeNo, double totalFee,
												  int quantity, String activityFlowId, String activityId,
												  MovementTicket ticket, String telnumber, boolean useVoucher, List<MovementSignUpInfo> multiAnswerList, Gift gift) {
		
		RequestResult rs = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			
			JSONObject obj = new JSONObject();
			obj.put("outTradeNo", outTradeNo);
			obj.put("totalFee", totalFee);
			obj.put("quantity", quantity);
			obj.put("userId", activityFlowId);
			obj.put("activityId", activityId);
			if (ticket != null) {
				obj.put("ticketId", ticket.getTicketId());
				obj.put("name", ticket.getName());
				obj.put("budget", ticket.getBudget());
				obj.put("numerCountLimit", ticket.getCountLimit());
				obj.put("onlineOrTheLine", ticket.getOnlineOrTheLine());
				obj.put("text", ticket.getText());
			}
			
			if (!TextUtils.isEmpty(telnumber)) {
				obj.put("telnumber", telnumber);
			}
			
			obj.put("useVoucher", useVoucher ? 1 : 0);
			
			if (multiAnswerList != null && !multiAnswerList.isEmpty()) {
				JSONArray multiAnswerArray = new JSONArray();
				for (MovementSignUpInfo info : multiAnswerList) {
					if (info.getAnswers() == null || info.getAnswers().isEmpty()) {
						continue;
					}
					JSONArray answerArray = new JSONArray();
					for (MovementAnswer answer : info.getAnswers()) {
						if (!TextUtils.isEmpty(answer.getValue())) {
							JSONObject answerObj = new JSONObject();
							answerObj.put("questionId", answer.getQuestionId());
							answerObj.put("value", answer.getValue());
							answerArray.put(answerObj);
						}
					}
					multiAnswerArray.put(answerArray);
				}
				obj.put("multiAnswerList", multiAnswerArray);
			}
			if (gift != null) {
                obj.put("couponId", gift.getId());
            }
			
			HttpRequest request = new HttpRequest(baseUrl.concat(PAYPAL_PREPAY_PATH));
			request.setRequestKey(PAYPAL_PREPAY_PATH);
			request.setJsonBody(obj);
			
			rs = RequestHelper.sendSecureRequest(context, request, PARTICIPANT_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rs;
	}
	
	/**
	 * Reports a PayPal payment by trade number and txn_id and waits for the reply, which is parsed
	 * into a ParticipantInfo.
	 */
	public static RequestResult notifyPaypalPayment(Context context, String outTradeNo, String txnId, String activityFlowId, String activityId) {
		
		RequestResult rs = null;
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			
			JSONObject obj = new JSONObject();
			obj.put("outTradeNo", outTradeNo);
			obj.put("txn_id", txnId);
			obj.put("userId", activityFlowId);
			obj.put("activityId", activityId);
			
			HttpRequest request = new HttpRequest(baseUrl.concat(PAYPAL_NOTIFY_PATH));
			request.setRequestKey(PAYPAL_NOTIFY_PATH);
			request.setJsonBody(obj);
			
			rs = RequestHelper.sendSecureRequest(context, request, PARTICIPANT_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rs;
	}
	
	/**
	 * Posts the same body as notifyPaypalPayment through the callback form, with no parser,
	 * handler or listener. The caller gets no result back from this method.
	 */
	public static void notifyPaypalPaymentAsync(Context context, String outTradeNo, String txnId, String activityFlowId, String activityId) {
		
		try {
			String baseUrl = AppConfig.getBaseUrl(context);
			
			JSONObject obj = new JSONObject();
			obj.put("outTradeNo", outTradeNo);
			obj.put("txn_id", txnId);
			obj.put("userId", activityFlowId);
			obj.put("activityId", activityId);
			
			HttpRequest request = new HttpRequest(baseUrl.concat(PAYPAL_NOTIFY_PATH));
			request.setRequestKey(PAYPAL_NOTIFY_PATH);
			request.setJsonBody(obj);
			
			RequestHelper.sendSecureRequestCallback(context, request, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reader for the prepay reply, used only by createPrepayOrder.
	 */
	private static ResultCallback PREPAY_PARSER = new ResultCallback() {

		@Override
		public Object parse(JSONObject jsonBody) throws JSONException {
			return parsePrepay(jsonBody);
		}

		// Returns null when the reply has no "obj" object. Otherwise it returns a PrepayInfo whose
		// absent fields come back as 0 or empty strings from optInt and optString.
		public ParsedResult parsePrepay(JSONObject jsonBody) throws JSONException {
			PrepayInfo result = null;
			
			JSONObject dataObj = jsonBody.optJSONObject("obj");
			if (dataObj != null) {
				result = new PrepayInfo();
				result.participantId = dataObj.optInt("participantId");
				result.prepayId = dataObj.optString("prepay_id");
				result.timestamp = dataObj.optString("timestamp");
				result.sign = dataObj.optString("sign");
				// The reply's lowercase noncestr field is stored as nonceStr.
				result.nonceStr = dataObj.optString("noncestr");
			}
			
			return result;
		}
	};
	
	/**
	 * Reader for the Alipay, PayPal and notify replies. It returns null without an "obj" object,
	 * and otherwise a ParticipantInfo whose participantId is 0 when that field is absent.
	 */
	private static ResultCallback PARTICIPANT_PARSER = new ResultCallback() {
		
		@Override
		public Object parse(JSONObject jsonBody) throws JSONException {
			return parseParticipant(jsonBody);
		}
		
		public ParsedResult parseParticipant(JSONObject jsonBody) throws JSONException {
			ParticipantInfo result = null;
			
			JSONObject dataObj = jsonBody.optJSONObject("obj");
			if (dataObj != null) {
				result = new ParticipantInfo();
				result.participantId = dataObj.optInt("participantId");
			}
			
			return result;
		}
	};
	
	/**
	 * Holds the id read from the reply's participantId field. PrepayInfo extends it, so results
	 * from both parsers expose that id the same way.
	 */
	public static class ParticipantInfo implements ParsedResult {
		
		/**
		 * 活动参与id
		 */
		public int participantId;
		
	}
	
	/**
	 * Adds the prepay_id, timestamp, sign and noncestr values from the prepay reply, stored as
	 * read without checks.
	 */
	public static class PrepayInfo extends ParticipantInfo {
		
		public String prepayId;
		
		public String timestamp;
		
		public String sign;
		
		public String nonceStr;
		
	}

}
