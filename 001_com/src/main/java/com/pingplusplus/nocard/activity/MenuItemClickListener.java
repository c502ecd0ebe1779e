/*
 * Handles taps on swipe menu items by index. Index 0 opens an unbind warning showing the card's
 * last four digits. Index 1 sends a set-default request for that card to CnpPay.cardResult.
 */
package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.minterface.PaymentHandler;
import com.pingplusplus.nocard.view.UnbindWarningPopWindow;
import com.pingplusplus.nocard.view.swipelistview.OnSwipeMenuItemClickListener;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenu;

import org.json.JSONException;
import org.json.JSONObject;

class MenuItemClickListener implements OnSwipeMenuItemClickListener {

    final ManagerCardActivity activity;

    MenuItemClickListener(ManagerCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Stored before the warning opens so that ManagerCardHandler can find the card once unbind
        // is confirmed.
        activity.selectedPosition = position;

        Card card = (Card)activity.cards.get(position);
        switch (index) {
            case 0:
                UnbindWarningPopWindow unbindDialog = new UnbindWarningPopWindow(activity, activity.handler, card.getLast4());
                unbindDialog.show();
                break;
            case 1:
                // The request has the same shape as unbind, card_id and customer_id, and
                // activity.cardCallback is passed to receive the outcome.
                JSONObject responseData = new JSONObject();
                try {
                    responseData.put("card_id", card.getId());
                    responseData.put("customer_id", activity.customerId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CnpPay.cardResult.handleCardOperation(PaymentHandler.PINGPP_CARD_SET_DEFAULT, responseData, activity.cardCallback);
                break;
        }
        return false;
    }
}
