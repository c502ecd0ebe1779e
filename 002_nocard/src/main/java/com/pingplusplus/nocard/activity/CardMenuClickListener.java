/*
 * Handles taps on a card row's swipe menu in ManagerCardActivity. Index 0 shows an unbind warning
 * with the card's last four digits. Index 1 asks the payment handler to make the card the default
 * and reports through cardCallback.
 */
package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.PingppCnp;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.minterface.PaymentHandler;
import com.pingplusplus.nocard.view.UnbindWarningPopWindow;
import com.pingplusplus.nocard.view.swipelistview.OnSwipeMenuItemClickListener;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenu;

import org.json.JSONException;
import org.json.JSONObject;

class CardMenuClickListener implements OnSwipeMenuItemClickListener {

	final ManagerCardActivity activity;

	CardMenuClickListener(ManagerCardActivity managerCardActivity) {
		activity = managerCardActivity;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Stored before the switch, so it is set for both actions and for any other index.
		activity.selectedPosition = position;
		Card item = activity.cards.get(position);
		switch (index) {
		case 0:
			UnbindWarningPopWindow understandPopWindow = new UnbindWarningPopWindow(
					activity, activity.handler, item.getLast4());
			understandPopWindow.show();
			break;
		case 1:
			JSONObject obj = new JSONObject();
			try {
				obj.put("card_id", item.getId());
				obj.put("customer_id", activity.customerId);
			} catch (JSONException e) {
				// A JSON failure is only printed, and the request below still goes out with
				// whatever fields were put.
				e.printStackTrace();
			}
			PingppCnp.paymentHandler.handleCardOperation(PaymentHandler.PINGPP_CARD_SET_DEFAULT, obj,
					activity.cardCallback);
			break;
		}
		return false;
	}
}
