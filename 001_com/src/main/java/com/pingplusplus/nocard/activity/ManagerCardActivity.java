/*
 * Shows a customer's bound cards in a swipe list and runs unbind and set-default actions on them.
 * onCreate parses the customer JSON from the intent into cards, default card first, and the helper
 * classes read and write this screen through package fields. MenuCreator builds the swipe menus,
 * MenuItemClickListener handles taps, and ManagerCardHandler receives the unbind confirmation.
 * Card operations go to CnpPay.cardResult, and continueOperation reparses the returned customer
 * JSON into the same list. The activity registers itself as CnpPay.resultCallBack and clears it
 * when finishing.
 */
package com.pingplusplus.nocard.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.activity.base.BaseActivity;
import com.pingplusplus.nocard.adapter.CardListAdapter;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.minterface.CardOperationCallback;
import com.pingplusplus.nocard.minterface.ResultCallBack;
import com.pingplusplus.nocard.util.ApiClient;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenu;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenuItem;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerCardActivity extends BaseActivity implements CardOperationCallback, ResultCallBack {

    /**
     * Index of the card whose swipe menu was last tapped. ManagerCardHandler reads it to pick the
     * card to unbind.
     */
    int selectedPosition;
    /**
     * Set by parseCards and sent with every card operation and to the add-card screen.
     */
    String customerId;
    String customerName;
    private String defaultSource;
    /**
     * refreshCards clears and refills this instance, never reassigning it, and then notifies the
     * adapter that was built with it.
     */
    List<Card> cards;
    private SwipeMenuListView cardListView;
    private CardListAdapter cardAdapter;
    /**
     * Created along with the activity on the main thread, and handed to the unbind warning window.
     */
    Handler handler = new ManagerCardHandler(this);
    /**
     * Points to this activity. The handler and the menu listener pass it as the callback for card
     * operations.
     */
    CardOperationCallback cardCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout",
                "pingpp_activity_card_manager"));

        // From here on, getBindToken and payResult calls made through CnpPay.resultCallBack reach
        // this screen.
        CnpPay.resultCallBack = this;
        cardCallback = this;

        cardListView = (SwipeMenuListView) findViewById(MResource.getIdByName(
                this, "id", "card_list"));
        Intent intent = getIntent();
        String customer = intent.getStringExtra("customer");
        cards = parseCards(customer);
        cardAdapter = new CardListAdapter(this, cards);
        LayoutInflater inflater = LayoutInflater.from(this);
        View addCardItemView = inflater.inflate(MResource.getIdByName(this, "layout",
                "pingpp_add_card_item"), null);
        // The footer is added before setAdapter, because addFooterView after setAdapter throws on
        // older Android versions.
        cardListView.addFooterView(addCardItemView);
        cardListView.setAdapter(cardAdapter);
        fitListViewHeight(cardListView);

        MenuCreator creator = new MenuCreator(this);

        cardListView.setMenuCreator(creator);

        // listen for swipe menu item clicks
        cardListView.setOnMenuItemClickListener(new MenuItemClickListener(this));

        View addCardView = addCardItemView.findViewById(MResource.getIdByName(this, "id",
                "add_card"));
        addCardView.setOnClickListener(new AddCardClickListener(this));
        showTitle("银行卡管理");
    }

    /**
     * Item order matters: index 0 is unbind and index 1 is set default, which
     * MenuItemClickListener's switch relies on.
     */
    void addUnbindAndDefaultItems(SwipeMenu menu) {
        SwipeMenuItem unbindItem = new SwipeMenuItem(
                getApplicationContext());
        unbindItem.setBackground(new ColorDrawable(Color.rgb(0xEA, 0x43, 0x45)));
        // The width is 80 dp converted to pixels for this screen's density.
        unbindItem.setWidth(ApiClient.dpToPx(this, 80));
        unbindItem.setTitle("解绑");
        unbindItem.setTitleSize(16);
        unbindItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(unbindItem);

        SwipeMenuItem defaultCardItem = new SwipeMenuItem(
                getApplicationContext());
        defaultCardItem.setBackground(new ColorDrawable(Color.rgb(0x46, 0xCA, 0x8D)));
        defaultCardItem.setWidth(ApiClient.dpToPx(this, 80));
        defaultCardItem.setTitle("设为默认");
        defaultCardItem.setTitleSize(16);
        defaultCardItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(defaultCardItem);
    }

    /**
     * Used for view type 0, whose row offers only unbind.
     */
    void addUnbindItem(SwipeMenu menu) {
        SwipeMenuItem unbindItem = new SwipeMenuItem(
                getApplicationContext());
        unbindItem.setBackground(new ColorDrawable(Color.rgb(0xEA, 0x43, 0x45)));
        unbindItem.setWidth(ApiClient.dpToPx(this, 80));
        unbindItem.setTitle("解绑");
        unbindItem.setTitleSize(16);
        unbindItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(unbindItem);
    }

    /**
     * Replaces the list contents from new customer JSON and measures the list height again to fit
     * the new row count.
     */
    public void refreshCards(String json){
        cards.clear();
        cards.addAll(parseCards(json));
        cardAdapter.notifyDataSetChanged();
        fitListViewHeight(cardListView);
    }

    /**
     * As a side effect this sets customerId, customerName and defaultSource. A null input returns
     * an empty list and leaves those fields unchanged. Malformed JSON is caught and leaves the
     * list empty.
     */
    public List parseCards(String customerJsonStr) {
        List cardList = new ArrayList();
        try {
            JSONObject customer = null;
            if (null != customerJsonStr) {
                customer = new JSONObject(customerJsonStr);
                customerId = customer.optString("id");
                customerName = customer.optString("name");
                defaultSource = customer.optString("default_source");

                JSONArray cardArry = customer.optJSONObject("sources").optJSONArray("data");
                for (int i = 0; i < cardArry.length(); i++) {
                    Card card = new Card();

                    JSONObject cardSource = cardArry.optJSONObject(i);
                    card.setId(cardSource.optString("id"));
                    card.setLast4(cardSource.optString("last4"));
                    card.setFunding(cardSource.optString("funding"));
                    card.setBrand(cardSource.optString("brand"));
                    card.setBank(cardSource.optString("bank"));
                    cardList.add(card);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // move the default card to the top of the list
        for (int i = 0; i < cardList.size(); i++) {
            if (cardList.get(i).toString().contains(defaultSource)) {
                Card defaultCard = (Card) cardList.get(i);
                cardList.remove(i);
                cardList.add(0,defaultCard);
                break;
            }
        }
        return cardList;
    }

    /**
     * Sets the list height to the sum of the measured row heights plus the dividers between rows,
     * e.g. 3 rows of 100 px with 1 px dividers give 302 px. getAdapter returns the wrapper that
     * includes the footer, so the add-card row is counted too.
     */
    private void fitListViewHeight(ListView listview) {
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listview);
            // Passing 0 for both specs measures each row unconstrained (UNSPECIFIED).
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight
                + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
        listview.setLayoutParams(params);
    }

    @Override
    public void payResult(JSONObject jsonObject, boolean success) {
    }

    @Override
    public void getBindToken(int type, JSONObject responseData, CardOperationCallback callback) {
        // Forwards the request unchanged to CnpPay.cardResult.
        CnpPay.cardResult.handleCardOperation(type, responseData, callback);
    }

    @Override
    public void continueOperation(String customerJsonStr, boolean hasMoreCards, String error) {
        // When hasMoreCards is true the returned customer JSON reloads the list. When it is false,
        // only a failure toast is shown and the list stays as it was.
        if (hasMoreCards) {
            refreshCards(customerJsonStr);
        } else {
            Toast.makeText(this, "操作卡片失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code from AddCardClickListener and the result code must both be 1010, and
        // the result's "customer" extra reloads the list.
        if (resultCode == 1010 && requestCode == 1010) {
            refreshCards(data.getStringExtra("customer"));
        }
    }

    /**
     * A finished screen lets go of CnpPay.resultCallBack. One that is only recreated keeps it until
     * its new instance registers again.
     */
    @Override
    protected void onDestroy() {
        if (isFinishing() && CnpPay.resultCallBack == this) {
            CnpPay.resultCallBack = null;
        }
        super.onDestroy();
    }

}
