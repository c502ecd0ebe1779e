/*
 * Handler that drives the SMS-verified payment flow on its Looper's thread. Worker threads store
 * their results in its package-visible fields and then post message codes, which handleMessage
 * turns into UI steps. The sequence is: startTokenRequest; then 108 on token success, which shows
 * the code popup; then 101 carrying the entered code, which starts payment; then 110 or 111 with
 * the result. Message 114 asks for a new SMS code using the saved order. Fields are written
 * off-thread before each message is posted, so they are read only once the matching message
 * arrives.
 */
package com.pingplusplus.nocard.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.view.PaySuccessPopWindow;
import com.pingplusplus.nocard.view.VerifyCodePopWindow;

import org.json.JSONObject;

/**
 * 
 * 卡操作switch分支处理类
 *
 */
public class CardBindHandler extends Handler {

	
	private Context context;
	private Card card;
	
	
	String tokenJson;
	int amount;
	String orderNo;
	boolean resending;
	String smsCodeInput;
	VerifyCodePopWindow loadingDialog;
	JSONObject payResult;


	public CardBindHandler(Context context) {
		this.context = context;
		
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		//获取短信验证码成功
		case 108:
			// Only message 114 sets resending, and nothing here clears it, so after one resend
			// every later 108 shows a toast instead of a new popup.
			if(!resending){
				loadingDialog = new VerifyCodePopWindow(context, this);
                loadingDialog.show();
                break;
            }
            //重新获取短信验证码
            Toast.makeText(context,"短信验证码发送成功",Toast.LENGTH_SHORT).show();
			break;
			
		//获取tokenId失败
		case 109:
			Toast.makeText(context, "获取tokenId失败", Toast.LENGTH_SHORT).show();
			break;
            
        // 交易请求成功
  		case 110:
  			CnpPay.resultCallBack.payResult(payResult, true);
  			new PaySuccessPopWindow(context, this, false).show();
  			break;
  			
  		// 交易请求失败
  		case 111:
  			// A failure whose result text contains the quoted marker is dropped here, with no
  			// callback and no dismissal. Otherwise loadingDialog must already exist, which holds
  			// only after a first 108.
  			if (null != payResult && payResult.toString().contains("验证未通过")) {
  				break;
  			}
  			CnpPay.resultCallBack.payResult(payResult, false);
  			loadingDialog.dismiss();
  			break;
  			
  		//重新发送短信请求
  		case 114:
            // Reuses the order, amount and card saved by the last startTokenRequest.
            resending = true;
            startTokenRequest(orderNo,amount,card);
            break;
		
        //执行交易请求,短信验证成功后
  		case 101:
  			// msg.obj holds the entered SMS code. It is stored before the payment thread starts so
  			// that PaymentRunnable can read it.
  			smsCodeInput = msg.obj.toString();
  			submitSmsCode();
  			break;

  		default:
  			break;

		}

	}

	/**
	 * 
	 * 在新线程中向后台请求bindToken
	 * @param orderNo 订单号
	 * @param amount  金额
	 * @param card    卡信息
	 */
	public void startTokenRequest(String orderNo, int amount, Card card) {
		// Saved so that message 114 can resend, and PaymentRunnable can pay, with the same order
		// and amount.
		this.orderNo = orderNo;
		this.amount = amount;
		this.card = card;
		new Thread(new TokenRunnable(this, card, orderNo, amount)).start();
	}
	
	/**
	 * 
	 * 在新线程中向后台发送短信验证码及支付请求
	 */
	private void submitSmsCode(){
		new Thread(new PaymentRunnable(this)).start();
	}

}
