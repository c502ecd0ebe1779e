package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.util.ApiClient;

class SmsRequestTask implements Runnable {

    final AddCardActivity activity;

     SmsRequestTask( AddCardActivity addCardActivity) {
        this.activity = addCardActivity;
    }

    @Override
    public void run() {
        try {
            // Only a foreign card token carries the order number and amount. tokenJson is set
            // before 108 is posted, so the handler sees the new token.
            if (activity.foreignCard) {
                activity.tokenJson = ApiClient.createToken(activity.orderNo, activity.amount, activity.card, activity.resending);
            } else {
                activity.tokenJson = ApiClient.createToken(null, 0, activity.card, activity.resending);
            }
            activity.handler.sendEmptyMessage(108);
        } catch (Exception e1) {
            activity.handler.sendEmptyMessage(109);
        }
    }
}
