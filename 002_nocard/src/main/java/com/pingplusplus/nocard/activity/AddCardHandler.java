package com.pingplusplus.nocard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pingplusplus.nocard.PingppCnp;
import com.pingplusplus.nocard.card.Card;
import com.pingplusplus.nocard.util.CardApi;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.PaySuccessPopWindow;
import com.pingplusplus.nocard.view.SetPasswordPopWindow;
import com.pingplusplus.nocard.view.VerifyCodePopWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理各种UI任务
 */
class AddCardHandler extends Handler {

	final AddCardActivity activity;

	AddCardHandler(AddCardActivity addCardActivity) {
		activity = addCardActivity;
	}

	/**
	 * Worker runnables such as BankCardQueryTask, SmsCodeTask and PaymentTask report back by
	 * posting one of these codes. Codes with no case here are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			Bitmap bitmap = (Bitmap) msg.obj;
			activity.bankIcon.setImageBitmap(bitmap);
			break;
		case 101:
			// msg.obj must be non-null. It is kept in cardId and also sent as the sms_code "code"
			// value.
			activity.cardId = msg.obj.toString();
			JSONObject obj = new JSONObject();
			try {
				// cardBrand holds the token JSON written by SmsCodeTask. Only its sms_code
				// (without object, source, validated and created), its id and the customer id are
				// forwarded.
				JSONObject tmp = new JSONObject(activity.cardBrand);
				if (tmp.has("sms_code")) {
					JSONObject sms = tmp.optJSONObject("sms_code");
					sms.put("code", activity.cardId);
					sms.remove("object");
					sms.remove("source");
					sms.remove("validated");
					sms.remove("created");
					obj.put("sms_code", sms);
				}
				if (tmp.has("id"))
					obj.put("id", tmp.optString("id"));
				obj.put("customer_id", activity.customerId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs even when parsing failed, so obj may be partly filled.
			PingppCnp.paymentHandler.handleCardOperation(0, obj, activity);
			break;
		case 102:
			SetPasswordPopWindow setPasswordPopWindow = new SetPasswordPopWindow(
					activity, activity.handler);
			setPasswordPopWindow.showPopWindow();
			break;
		case 104:
			Card card = (Card) msg.obj;
			activity.cardInfo.setBank(card.getBank());
			activity.cardInfo.setFunding(card.getFunding());
			activity.cardInfo.setDisplayName(card.getDisplayName());
			activity.cardInfo.setBankId(card.getBankId());

			activity.bankCode = card.getDisplayName();
			activity.cardFunding = card.getFunding();
			String funding = CardApi.describeFunding(card.getFunding());
			if (funding != null)
				activity.bankName.setText(card.getDisplayName() + "-" + funding);
			else
				activity.bankName.setText(card.getDisplayName());
			// The icon drawable is named by the lowercased bank. It falls back to the display name
			// when the bank is empty or the literal string "null".
			if (TextUtils.isEmpty(card.getBank())
					|| "null".equals(card.getBank()))
				activity.bankIcon.setImageResource(MResource.getIdByName(
						activity, "drawable", card.getDisplayName()
								.toLowerCase()));
			else
				activity.bankIcon.setImageResource(MResource.getIdByName(
						activity, "drawable", card.getBank().toLowerCase()));

			if (!activity.isSupported(card.getDisplayName(), card.getFunding())) {
				Toast.makeText(activity, "暂不支持信用卡绑卡", Toast.LENGTH_SHORT).show();
				activity.updateCard(false);
			} else {
				activity.updateCard(true);
			}
			break;
		case 106:
			card = (Card) msg.obj;
			// Code 106 comes from BankCardQueryTask. The placeholder label is shown when the bank
			// is empty, or when both bank and display name are "null".
			if (TextUtils.isEmpty(card.getBank())
					|| ("null".equals(card.getBank()) && "null"
							.equals(card.getDisplayName()))) {
				activity.bankName.setText("选择银行卡类型");
			} else {
				// UnionPay cards are labelled by display name, and other brands by brand.
				if ("UnionPay".equals(card.getBrand())) {
					activity.cardInfo.setDisplayName(card.getDisplayName());
					activity.bankName.setText(card.getDisplayName()
							+ "-"
							+ CardApi.describeFunding(card
									.getFunding()));
				} else {
					activity.cardInfo.setDisplayName(card.getBrand());
					activity.bankName.setText(card.getBrand()
							+ "-"
							+ CardApi.describeFunding(card
									.getFunding()));
				}
				activity.updateCard(true);
			}
			// The UnionPay bank name is used as the drawable name without lowercasing. On the
			// other path getBrand() must be non-null.
			if (!TextUtils.isEmpty(card.getBank())
					&& "UnionPay".equals(card.getBrand()))
				activity.bankIcon.setImageResource(MResource.getIdByName(
						activity, "drawable", card.getBank()));
			else
				activity.bankIcon.setImageResource(MResource.getIdByName(
						activity, "drawable", card.getBrand().toLowerCase()));

			activity.cardInfo.setBank(card.getBank());
			activity.cardInfo.setFunding(card.getFunding());
			activity.cardInfo.setBankId(card.getBankId());

			// Unlike case 104, bankCode and cardFunding change only for supported cards.
			if (!activity.isSupported(card.getBrand(), card.getFunding())) {
				Toast.makeText(activity, "暂不支持信用卡绑卡", Toast.LENGTH_SHORT).show();
				activity.updateCard(false);
			} else {
				activity.bankCode = card.getBrand();
				activity.cardFunding = card.getFunding();
			}
			break;
		// Code 108 comes from SmsCodeTask after the token is created. Foreign cards bind at once.
		// Unchecked domestic cards get the verify-code popup, and checked ones only a toast.
		case 108:
			activity.loadingWheel.setVisibility(View.GONE);
			if (activity.foreignCard) {
				activity.bindCard();
				activity.findViewById(
						MResource.getIdByName(activity, "id", "nocard_pay"))
						.setOnClickListener(activity);
			} else if (!activity.checked) {
				activity.cardSelector = new VerifyCodePopWindow(activity,
						activity.handler);
				activity.cardSelector.showPopWindow();
				activity.findViewById(
						MResource.getIdByName(activity, "id", "nocard_pay"))
						.setOnClickListener(activity);
			} else {
				Toast.makeText(activity, "短信验证码发送成功", Toast.LENGTH_SHORT).show();
			}
			break;
		// The pay button listener is attached again so the user can retry.
		case 109:
			activity.loadingWheel.setVisibility(View.GONE);
			Toast.makeText(activity, "绑卡失败", Toast.LENGTH_SHORT).show();
			activity.findViewById(
					MResource.getIdByName(activity, "id", "nocard_pay"))
					.setOnClickListener(activity);
			JSONObject json = new JSONObject();
			try {
				json.put("result", "pay failed!");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 110:
			PaySuccessPopWindow paySuccessPopWindow = new PaySuccessPopWindow(
					activity, activity.handler, true);
			paySuccessPopWindow.showPopWindow();
			break;
		case 111:
			// Code -1 reports failure, with the server response as the result.
			Intent res = new Intent();
			res.putExtra("code", -1);
			res.putExtra("result", activity.json.toString());
			PingppCnp.paymentHandler.handlePaymentResult(res);
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			break;
		case 112:
			activity.cardBank = msg.obj.toString();
			break;
		case 113:
			activity.finish();
			break;
		// checked must be set before submitting, so that a later 108 only shows the toast.
		case 114:
			activity.checked = true;
			activity.submitPayment();
			break;
		default:
			break;
		}
	}
}
