/*
 * Drives the payment flow on the main thread from codes posted by worker tasks and child windows.
 * Confirming creates an order, which answers 108 or 109. On the first pass, 108 closes the payment
 * window and opens a VerifyCodePopWindow. A full code comes back as 101 and starts SubmitPayTask,
 * which posts 110 or 111. Results reach the host through
 * PingppCnp.paymentHandler.handlePaymentResult with code 1 or -1.
 */
package com.pingplusplus.nocard.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pingplusplus.nocard.PingppCnp;
import com.pingplusplus.nocard.activity.AddCardActivity;
import com.pingplusplus.nocard.config.CardConfig;

class CardPayHandler extends Handler {
    final CardPayPopWindow payWindow;

    CardPayHandler(CardPayPopWindow payWindow) {
        this.payWindow = payWindow;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Bitmap bitmap = (Bitmap) msg.obj;
                // Code 100 carries the bank icon as a Bitmap in msg.obj.
                payWindow.bankIcon.setImageBitmap(bitmap);
                break;
            case 101:
                // The code must be stored before the submit task starts, since that task reads
                // smsCode.
                payWindow.smsCode = msg.obj.toString();
                payWindow.startSubmitPay();
                break;
            case 103:
                // Shows only the last four digits of CardConfig.currentCard and creates the order
                // at once, without waiting for the confirm button.
                payWindow.cardNumberText.setText("****" + CardConfig.currentCard.getLast4());
                payWindow.startCreateOrder();
                break;
            case 105:
                Intent intent = new Intent(payWindow.context, AddCardActivity.class);
                intent.putExtra("orderNo", payWindow.orderNo);
                intent.putExtra("amount", payWindow.amount);
                // parseCardList sets customerId to an empty string, not null, when the JSON has no
                // id, so the extras are then still added.
                if (CardConfig.customerId != null) {
                    intent.putExtra("customerId", CardConfig.customerId);
                    intent.putExtra("customerName", CardConfig.customerName);
                }
                payWindow.context.startActivity(intent);
                break;

            case 108:
                if (payWindow.loadingWheel != null && payWindow.loadingWheel.isShown()) { //关闭正在加载的动画
                    payWindow.loadingWheel.setVisibility(View.GONE);
                }
                payWindow.closeWindow();
                // smsVerified is false on the first order. After a resend (114) it is true, so the
                // recreated order shows a toast instead of opening a second verification window.
                if (!payWindow.smsVerified) {
                    //弹出短信验证界面
                    payWindow.verifyWindow = new VerifyCodePopWindow(payWindow.context, this);
                    payWindow.verifyWindow.show();
                } else {
                    //短信已发送
                    Toast.makeText(payWindow.context, "短信验证码发送成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case 109:
                if (payWindow.loadingWheel != null && payWindow.loadingWheel.isShown()) { //关闭正在加载的动画
                    payWindow.loadingWheel.setVisibility(View.GONE);
                }
                Toast.makeText(payWindow.context, "支付失败", Toast.LENGTH_SHORT).show();
                break;
            case 110:
                PaySuccessPopWindow succesWindow = new PaySuccessPopWindow(payWindow.context, this, false);
                succesWindow.show();
                break;
            case 111:
                // Null while no submit has parsed a response, for example when the first submit
                // threw.
                if (payWindow.payResult == null) {
                    Toast.makeText(payWindow.context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                } else {
                    // A result that mentions getting a verification code is not passed to the host
                    // as a failure.
                    if (!payWindow.payResult.toString().contains("获取验证码")) {
                        Intent failureIntent = new Intent();
                        failureIntent.putExtra("code", -1); //-1为错误
                        failureIntent.putExtra("result", payWindow.payResult.toString());
                        PingppCnp.paymentHandler.handlePaymentResult(failureIntent);
                    }
                }
                break;
            case 113:
                Intent successIntent = new Intent();
                successIntent.putExtra("code", 1); //1为成功
                // Requires payResult to have been set by a submit, since toString is called on it
                // directly.
                successIntent.putExtra("result", payWindow.payResult.toString());
                PingppCnp.paymentHandler.handlePaymentResult(successIntent);
                payWindow.closeWindow();
                break;
            case 114:  //resend order
                payWindow.smsVerified = true;
                payWindow.startCreateOrder();
                break;
        }
    }
}
