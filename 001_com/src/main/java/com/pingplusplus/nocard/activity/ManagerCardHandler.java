/*
 * Handles the unbind confirmation for ManagerCardActivity. A message with arg1 equal to 1 sends a
 * delete request for the card at selectedPosition, with the customer id, to CnpPay.cardResult.
 * Other messages are ignored.
 */
package com.pingplusplus.nocard.activity;

import android.os.Handler;
import android.os.Message;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.minterface.PaymentHandler;

import org.json.JSONException;
import org.json.JSONObject;

class ManagerCardHandler extends Handler {

    final ManagerCardActivity activity;

    ManagerCardHandler(ManagerCardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // unbind confirmed for the selected card
        if (msg.arg1 == 1) {
            JSONObject responseData1 = new JSONObject();
            try {
                // MenuItemClickListener sets selectedPosition before it shows the warning window,
                // so the index names the card that was swiped.
                responseData1.put("card_id", ((Card)activity.cards.get(activity.selectedPosition)).getId());
                responseData1.put("customer_id", activity.customerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CnpPay.cardResult.handleCardOperation(PaymentHandler.PINGPP_CARD_DELETE, responseData1, activity.cardCallback);
        }
    }
}
