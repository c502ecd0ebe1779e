package com.pingplusplus.nocard.activity;

import android.os.Message;

import cn.dalrelia.DalreLiaEncrypt;

import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.Config;
import com.pingplusplus.nocard.util.ApiClient;

/**
 * Runs off the main thread. The card number is encrypted with DalreLiaEncrypt before the query,
 * and the result is posted as 106. A null result or any exception posts 107, which AddCardHandler
 * has no case for.
 */
class CardQueryTask implements Runnable {

    final AddCardActivity activity;

     CardQueryTask( AddCardActivity addCardActivity) {
        this.activity = addCardActivity;
    }

    @Override
    public void run() {
        try {
            Card cardInfo = ApiClient.queryCardInfo(DalreLiaEncrypt
                    .getCipherText(activity.cardNumberEdit.getText().toString(),
                            Config.cipherKey, Config.publicKey));
            if (null != cardInfo) {
                Message queryCardInfo = activity.handler.obtainMessage();
                queryCardInfo.what = 106;
                queryCardInfo.obj = cardInfo;
                activity.handler.sendMessage(queryCardInfo);
            } else {
                activity.handler
                        .sendEmptyMessage(107);
            }
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(107);
        }
    }
}
