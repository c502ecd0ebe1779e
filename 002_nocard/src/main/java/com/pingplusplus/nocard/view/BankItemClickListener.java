/*
 * Handles taps in the bank picker's list in two steps. In bank mode it records the tapped row and
 * switches to the card-type list. In card-type mode it builds a Card from both choices, posts it
 * as message 104 to the picker's parent handler and closes the picker.
 */
package com.pingplusplus.nocard.view;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.CardConfig;

class BankItemClickListener implements AdapterView.OnItemClickListener {
    final BankSelectPopWindow bankWindow;

    BankItemClickListener(BankSelectPopWindow bankWindow) {
        this.bankWindow = bankWindow;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (bankWindow.isBankMode) {
            // The footer was added as not selectable, so positions here index bankNames directly.
            bankWindow.selectedIndex = position;
            bankWindow.showCardTypeList();
        } else {
            bankWindow.cardTypeIndex = position;
            Message message = new Message();
            message.what = 104;
            Card card = new Card();
            // bankNames holds the keys of CardConfig.bankCodes, so this lookup gives the code of
            // the bank picked in the first step.
            card.setBank((String) CardConfig.bankCodes.get(bankWindow.bankNames.get(bankWindow.selectedIndex)));
            card.setDisplayName((String) bankWindow.bankNames.get(bankWindow.selectedIndex));
            // Row 1 is the credit-card row built by showCardTypeList; row 0, the savings row, maps
            // to debit.
            if (bankWindow.cardTypeIndex == 1) {
                card.setFunding("credit");
            } else {
                card.setFunding("debit");
            }
            message.obj = card;
            bankWindow.parentHandler.sendMessage(message);
            bankWindow.closeWindow();
        }
    }
}
