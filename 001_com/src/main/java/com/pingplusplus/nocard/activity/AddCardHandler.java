/*
 * Runs on the thread that creates it and turns numbered messages from AddCardActivity's worker
 * tasks and pop-up windows into UI changes and next steps. Card data arriving as 104 or 106 fills
 * activity.card, the bank label, the icon and the fee text, and enables or disables the add button
 * through isSupportedCard. A created token (108) goes straight to binding for a foreign card, and
 * otherwise opens the SMS code window. The entered code (101) goes with the token id to
 * CnpPay.resultCallBack. Payment results (110/111), the password ciphertext (112), closing (113)
 * and a resend (114) complete the flow.
 */
package com.pingplusplus.nocard.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.minterface.PaymentHandler;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.SetPasswordPopWindow;
import com.pingplusplus.nocard.view.PaySuccessPopWindow;
import com.pingplusplus.nocard.view.VerifyCodePopWindow;

import org.json.JSONException;
import org.json.JSONObject;

class AddCardHandler extends Handler {

    final AddCardActivity activity;

     AddCardHandler(AddCardActivity addCardActivity) {
        super();
        this.activity = addCardActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // msg.obj is cast without a check, so whatever posts 100 must send a Bitmap.
                Bitmap bitmap = (Bitmap) msg.obj;
                activity.bankIcon.setImageBitmap(bitmap);
                break;
            case 108:
                // token created
                activity.loadingWheel.setVisibility(View.GONE);
                // A foreign card goes straight to binding. Otherwise the first token opens the SMS
                // dialog, and a resend triggered by 114 (resending set) only shows a toast.
                if (activity.foreignCard) {
                    activity.startBindCard();
                    // The activity becomes the pay button's click listener for a foreign card, a
                    // first SMS token and a failure (109), but not for a resend.
                    activity.findViewById(MResource.getIdByName(activity, "id",
                            "nocard_pay")).setOnClickListener(activity);
                }else{
                    if (!activity.resending) {
                        // The window is stored in activity.resultHandler and given
                        // activity.handler so that it can post messages back to this handler.
                        activity.resultHandler = new VerifyCodePopWindow(activity, activity.handler);
                        activity.resultHandler.show();
                        activity.findViewById(MResource.getIdByName(activity, "id",
                                "nocard_pay")).setOnClickListener(activity);
                    }else{
                        Toast.makeText(activity, "短信验证码发送成功", Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            case 109:
                // token creation failed
                activity.loadingWheel.setVisibility(View.GONE);
                if (activity.foreignCard) {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "绑卡失败", Toast.LENGTH_SHORT).show();
                }
                activity.findViewById(MResource.getIdByName(activity, "id",
                        "nocard_pay")).setOnClickListener(activity);
                // A failed token request also reports a failed payment to CnpPay.resultCallBack,
                // as a JSON object that carries a result text and success set to false.
                try {
                    JSONObject payResult = new JSONObject();
                    payResult.put("result","pay failed!");
                    CnpPay.resultCallBack.payResult(payResult, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                // The password window also gets activity.handler to post back to.
                SetPasswordPopWindow cardVerifyHandler = new SetPasswordPopWindow(activity, activity.handler);
                cardVerifyHandler.show();
                break;
            case 104:
                // Only bank, funding, display name and bank id are copied into activity.card, and
                // its other fields are left as they were.
                Card cardInfo = (Card)msg.obj;
                activity.card.setBank(cardInfo.getBank());
                activity.card.setFunding(cardInfo.getFunding());
                activity.card.setDisplayName(cardInfo.getDisplayName());
                activity.card.setBankId(cardInfo.getBankId());
                activity.updateAmountLabel(cardInfo.getDisplayName());
                activity.setFeeText(cardInfo.getFunding());
                // getFundingStatus may return null, and then the label shows the display name
                // alone, e.g. "X" rather than "X-status".
                String displayStatus = activity.getFundingStatus(cardInfo.getFunding());
                if (null != displayStatus) {
                    activity.bankNameView.setText(cardInfo.getDisplayName() + "-" + displayStatus);
                } else {
                    activity.bankNameView.setText(cardInfo.getDisplayName());
                }
                // An empty bank, or the literal text "null", falls back to the lowercased display
                // name as the drawable name.
                if (!TextUtils.isEmpty(cardInfo.getBank()) && !"null".equals(cardInfo.getBank())) {
                    activity.bankIcon.setImageResource(MResource.getIdByName(activity, "drawable", cardInfo.getBank().toLowerCase()));
                } else {
                    activity.bankIcon.setImageResource(MResource.getIdByName(activity, "drawable", cardInfo.getDisplayName().toLowerCase()));
                }
                // Each lookup sets the add button again: an unsupported card shows a toast and
                // disables it, and any other card enables it.
                if (!activity.isSupportedCard(cardInfo.getDisplayName(), cardInfo.getFunding())) {
                    Toast.makeText(activity, "暂不支持信用卡绑卡", Toast.LENGTH_SHORT).show();
                    activity.setAddCardClickable(false);
                } else {
                    activity.setAddCardClickable(true);
                }
                break;
            case 106:
                // card info query result
                Card cardInfoSuccess = (Card)msg.obj;

                // With no bank, or with both bank and display name equal to "null", the label
                // keeps its prompt and this branch does not enable the button.
                if (TextUtils.isEmpty(cardInfoSuccess.getBank())||("null".equals(cardInfoSuccess.getBank()) && "null".equals(cardInfoSuccess.getDisplayName()))) {
                    activity.bankNameView.setText("选择银行卡类型");

                }else{
                    // UnionPay cards are labelled by display name. Other brands are labelled by
                    // brand, and the brand also becomes activity.card's display name.
                    if ("UnionPay".equals(cardInfoSuccess.getBrand())) {
                        activity.card.setDisplayName(cardInfoSuccess.getDisplayName());
                        activity.bankNameView.setText(cardInfoSuccess.getDisplayName() + "-" + activity.getFundingStatus(cardInfoSuccess.getFunding()));
                    }else{
                        activity.card.setDisplayName(cardInfoSuccess.getBrand());
                        activity.bankNameView.setText(cardInfoSuccess.getBrand() + "-" + activity.getFundingStatus(cardInfoSuccess.getFunding()));
                    }

                    activity.setAddCardClickable(true);
                }
                // The icon is looked up by bank code only for UnionPay, with the bank name used as
                // given and not lowercased as it is in 104. Other cards use the lowercased brand.
                if (!TextUtils.isEmpty(cardInfoSuccess.getBank()) && "UnionPay".equals(cardInfoSuccess.getBrand())) {
                    activity.bankIcon.setImageResource(MResource.getIdByName(activity, "drawable", cardInfoSuccess.getBank()));
                } else {
                    activity.bankIcon.setImageResource(MResource.getIdByName(activity, "drawable", cardInfoSuccess.getBrand().toLowerCase()));
                }
                activity.card.setBank(cardInfoSuccess.getBank());
                activity.card.setFunding(cardInfoSuccess.getFunding());
                activity.card.setBankId(cardInfoSuccess.getBankId());
                // Here support is checked by brand, where 104 uses display name. The amount label
                // and fee text change only for a supported card.
                if (!activity.isSupportedCard(cardInfoSuccess.getBrand(), cardInfoSuccess.getFunding())) {
                    Toast.makeText(activity, "暂不支持信用卡绑卡", Toast.LENGTH_SHORT).show();
                    activity.setAddCardClickable(false);
                } else {
                    activity.updateAmountLabel(cardInfoSuccess.getBrand());
                    activity.setFeeText(cardInfoSuccess.getFunding());
                }
                break;
            case 110:
                PaySuccessPopWindow paySuccess = new PaySuccessPopWindow(activity, activity.handler, true);
                paySuccess.show();
                break;
            case 111:
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                break;
            case 112:
                // The value is kept as text through toString, so any object type is accepted.
                activity.passwordCiphertext = msg.obj.toString();
                break;
            case 113:
                activity.finish();
                break;
            case 114:
                // resending is set before submitCard so that the next 108 shows a toast and does
                // not open a second SMS window. Nothing in this handler clears it again.
                activity.resending = true;
                activity.submitCard();
                break;
            case 101:
                // sms code entered, request the bind token
                activity.smsCodeInput= msg.obj.toString();

                JSONObject requestObj = new JSONObject();

                try {
                    // The request is built from the token: its sms_code object with the entered
                    // code and four keys removed, then the token id and the customer id. E.g.
                    // {"id":"t1","sms_code":{"object":..,"code":""}} becomes
                    // {"sms_code":{"code":"1234"},"id":"t1","customer_id":..}. If tokenJson fails
                    // to parse, requestObj is sent empty.
                    JSONObject token = new JSONObject(activity.tokenJson);
                    if (token.has("sms_code")) {
                        JSONObject smsCode = token.optJSONObject("sms_code");
                        smsCode.put("code", activity.smsCodeInput);
                        smsCode.remove("object");
                        smsCode.remove("source");
                        smsCode.remove("validated");
                        smsCode.remove("created");
                        requestObj.put("sms_code", smsCode);
                    }
                    if (token.has("id")) {
                        requestObj.put("id", token.optString("id"));
                    }
                    requestObj.put("customer_id", activity.customerId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The activity is passed as the CardOperationCallback for the bind outcome.
                CnpPay.resultCallBack.getBindToken(PaymentHandler.PINGPP_CARD_ADD, requestObj, activity);
                break;
        }
    }
}
