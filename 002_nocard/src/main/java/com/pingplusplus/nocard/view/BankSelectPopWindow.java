/*
 * Shows a two-step picker in one ListView: first the banks, then debit or credit for the chosen
 * bank. isBankMode records which list is showing. BankItemClickListener and BankBackClickListener
 * read it to decide whether a tap advances, finishes or steps back. selectedIndex keeps the bank
 * row across the switch, so the final Card can be built once the card type is picked. Each switch
 * replaces the adapter rather than changing its data.
 */
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.nocard.PingppCnp;
import com.pingplusplus.nocard.adapter.BankListAdapter;
import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.base.BasePopWindow;

import java.util.ArrayList;
import java.util.List;

public class BankSelectPopWindow extends BasePopWindow {
    /**
     * Receives the finished choice as message 104.
     */
    Handler parentHandler;
    private View footerView;
    private BankListAdapter bankAdapter;
    private ListView bankList;
    private TextView titleText;
    /**
     * Bank names in the iteration order of the key set of CardConfig.bankCodes; positions in the
     * bank list index this list.
     */
    List bankNames;
    int selectedIndex;
    int cardTypeIndex;
    boolean isBankMode;

    public BankSelectPopWindow(Context context, Handler handler) {
        super(context);
        this.parentHandler = handler;
    }

    @Override
    protected View createView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(MResource.getIdByName(context, "layout", "pingpp_select_bank_popwindow"), null);
    }

    @Override
    protected void initViews(View view) {
        if (PingppCnp.SUPPORT_FOREIGN_CARD) {
            // Merges the brand names into the shared static map, so they stay for later pickers
            // too; merging again on a later open only re-puts the same keys.
            CardConfig.bankCodes.putAll(CardConfig.cardBrandNames);
        }
        footerView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "pingpp_bank_list_footer"), null);
        bankList = (ListView) view.findViewById(MResource.getIdByName(context, "id", "listView"));

        view.findViewById(MResource.getIdByName(context, "id", "back")).setOnClickListener(new BankBackClickListener(this));

        // Must run before showCardTypeList, which relies on the titleText looked up here.
        showBankList();

        bankList.setOnItemClickListener(new BankItemClickListener(this));
    }

    //银行选择列表
    final void showBankList() {
        // Rebuilt on every call, so entries added to bankCodes since the last call appear too.
        bankNames = new ArrayList<String>();
        for (String bankName : CardConfig.bankCodes.keySet()) {
            bankNames.add(bankName);
        }
        isBankMode = true;
        bankAdapter = new BankListAdapter(context, bankNames);
        bankList.setAdapter(bankAdapter);
        titleText = (TextView) contentView.findViewById(MResource.getIdByName(context, "id", "tab_title"));
        titleText.setText("选择所属银行");
        // Back calls this again, so the footer is added only once. It is a note, not a row to pick.
        if (bankList.getFooterViewsCount() <= 0) {
            bankList.addFooterView(footerView, null, false);
        }
        // showCardTypeList hides the footer text, so it is shown again when returning to the
        // banks.
        footerView.findViewById(MResource.getIdByName(context, "id", "footer_textview")).setVisibility(View.VISIBLE);

    }

    //银行卡类型列表
    final void showCardTypeList() {
        isBankMode = false;
        titleText.setText("选择银行卡类型");
        // Row order matters: BankItemClickListener treats index 1 as credit and any other index as
        // debit.
        List<String> cardTypes = new ArrayList<String>();
        cardTypes.add("储蓄卡");
        cardTypes.add("信用卡");
        // INVISIBLE keeps the footer's space, so the list layout does not shift between the two
        // steps.
        footerView.findViewById(MResource.getIdByName(context, "id", "footer_textview")).setVisibility(View.INVISIBLE);
        bankAdapter = new BankListAdapter(context, cardTypes);
        bankList.setAdapter(bankAdapter);
        titleText = (TextView) contentView.findViewById(MResource.getIdByName(context, "id", "tab_title"));
    }

}
