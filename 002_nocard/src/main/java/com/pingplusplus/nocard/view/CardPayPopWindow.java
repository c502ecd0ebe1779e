/*
 * Shows a payment sheet for an order: the amount, the card to pay with, and buttons to close,
 * change the card or confirm. The card-list constructor parses a customer's cards into
 * CardConfig.currentCard and CardConfig.pendingCards. It also registers this window as
 * PingppCnp.callBack and CnpPay.resultCallBack, so a refreshed list re-runs the parse. Confirming
 * starts CreateOrderTask on a worker thread. That task and SubmitPayTask write orderJson, orderId
 * and payResult here and post codes to handler, whose CardPayHandler moves the flow on in the main
 * thread.
 */
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.PingppCnp;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.minterface.CardOperationCallback;
import com.pingplusplus.nocard.minterface.ManagerCallBack;
import com.pingplusplus.nocard.minterface.ResultCallBack;
import com.pingplusplus.nocard.util.CardApi;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.base.BasePopWindow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPayPopWindow extends BasePopWindow implements ManagerCallBack, ResultCallBack {
    String orderJson;
    String orderNo;
    String orderId;
    /**
     * In cents; showAmount divides it by 100 for display.
     */
    int amount;
    VerifyCodePopWindow verifyWindow;
    /**
     * Written by SubmitPayTask on a worker thread and read by CardPayHandler on the main thread.
     */
    JSONObject payResult;
    /**
     * Field initializers run before either constructor body, so parseCardList can already post 105
     * from the constructor.
     */
    Handler handler = new CardPayHandler(this);
    /**
     * False until the resend link posts 114. CreateOrderTask passes it to CardApi.createToken, and
     * CardPayHandler uses it to choose between opening the verification window and showing a
     * toast.
     */
    boolean smsVerified;
    /**
     * Set from message 101 before SubmitPayTask starts.
     */
    String smsCode;
    ImageView bankIcon;
    TextView cardNumberText;
    ProgressWheel loadingWheel;
    private TextView amountText;
    private String cardListJson;

    //不带默认卡片及持卡人信息
    public CardPayPopWindow(Context context, int amount, String orderNo) {
        super(context);
        this.orderNo = orderNo;
        this.amount = amount;
        // This constructor parses no card list and leaves CardConfig.currentCard as it was.
        showAmount();
    }

    //带默认卡片及持卡人信息
    public CardPayPopWindow(Context context, String cardListJson, String orderNo, int amount) {
        super(context);
        this.orderNo = orderNo;
        this.amount = amount;
        this.cardListJson = cardListJson;
        // Starts from an empty card so nothing from an earlier session carries over. parseCardList
        // replaces it with the default card, else the first one.
        CardConfig.currentCard = new Card();
        parseCardList(cardListJson);
        // Registered so the host's manageCard calls reach parseCardList on this window.
        PingppCnp.callBack = this;
        // AddCardActivity, opened from here, reports the bind through CnpPay.resultCallBack.
        CnpPay.resultCallBack = this;
        showAmount();
    }

    @Override
    protected View createView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(MResource.getIdByName(context, "layout", "pingpp_pay_popwindow"), null);
    }

    @Override
    protected void initViews(View view) {
        bankIcon = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "bank_icon"));
        cardNumberText = (TextView) view.findViewById(MResource.getIdByName(context, "id", "card_number"));
        amountText = (TextView) view.findViewById(MResource.getIdByName(context, "id", "pingpp_text_amount"));
        loadingWheel = (ProgressWheel) view.findViewById(MResource.getIdByName(context, "id", "pingpp_tips_loading"));

        view.findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(new CloseClickListener(this));
        view.findViewById(MResource.getIdByName(context, "id", "card_layout")).setOnClickListener(new CardLayoutClickListener(this));
        view.findViewById(MResource.getIdByName(context, "id", "pingpp_confirm_pay")).setOnClickListener(new ConfirmPayClickListener(this));
        // A card without last4 gets the prompt asking the user to add a card.
        if (CardConfig.currentCard.getLast4() != null) {
            cardNumberText.setText(CardApi.bankNameFromCode(CardConfig.currentCard.getBank()) + CardApi.describeFunding(CardConfig.currentCard.getFunding()) + "(" + CardConfig.currentCard.getLast4() + ")");
            // The icon is the drawable whose resource name equals the card's bank code.
            bankIcon.setImageResource(MResource.getIdByName(context, "drawable", CardConfig.currentCard.getBank()));
        } else {
            cardNumberText.setText("无银行卡,点击添加");
        }

    }

    //解析卡片列表
    private void parseCardList(String cardListJson) {
        // Stays null when cardListJson is null or parsing throws, which the code below treats as
        // having no cards.
        List<Card> cats = null;
        String defultSource = null;
        try {
            if (cardListJson != null) {
                JSONObject json = new JSONObject(cardListJson);
                CardConfig.customerId = json.optString("id");
                CardConfig.customerName = json.optString("name");
                // getString throws when default_source is missing, so such a list counts as having
                // no cards at all, not as lacking a default.
                defultSource = json.getString("default_source");
                JSONObject sources = json.optJSONObject("sources");
                JSONArray data = sources.optJSONArray("data");
                cats = new ArrayList<Card>();
                for (int i = 0; i < data.length(); i++) {
                    Card card = new Card();
                    JSONObject c = data.optJSONObject(i);
                    card.setId(c.optString("id"));
                    card.setLast4(c.optString("last4"));
                    card.setFunding(c.optString("funding"));
                    card.setBrand(c.optString("brand"));
                    card.setBank(c.optString("bank"));
                    cats.add(card);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cats != null) {
            for (int j = 0; j < cats.size(); j++) {
                // Takes the first card whose toString contains the default source id and moves it
                // to index 0, keeping the other cards in order.
                if (cats.get(j).toString().contains(defultSource)) {
                    CardConfig.currentCard = cats.get(j);
                    cats.remove(j);
                    cats.add(0, CardConfig.currentCard);
                    break;
                }
            }
        }
        // Publishes the list, possibly null, through the shared CardConfig.
        CardConfig.pendingCards = cats;
        if (cats == null || cats.size() == 0) {
            // Code 105 opens AddCardActivity so the user can bind a card first.
            handler.sendEmptyMessage(105);
            cardNumberText.setText("无银行卡,点击添加");
        } else {
            // The default card, moved to the front above, or else the first card is shown and paid with.
            CardConfig.currentCard = cats.get(0);
            cardNumberText.setText(CardApi.bankNameFromCode(CardConfig.currentCard.getBank()) + CardApi.describeFunding(CardConfig.currentCard.getFunding()) + "(" + CardConfig.currentCard.getLast4() + ")");
            bankIcon.setImageResource(MResource.getIdByName(context, "drawable", CardConfig.currentCard.getBank()));
        }
    }

    final void startCreateOrder() {
        loadingWheel.setVisibility(View.VISIBLE);
        // The network call runs off the main thread. The task posts 108 or 109 back to handler,
        // which hides this spinner.
        new Thread(new CreateOrderTask(this)).start();
    }

    //支付
    final void startSubmitPay() {
        // No spinner is shown here; the verification window shows its own before posting 101.
        new Thread(new SubmitPayTask(this)).start();
    }

    @Override
    public void manageCard(String cardListJson) {
        // Re-runs the parse on a refreshed list, replacing currentCard, pendingCards and the card
        // row.
        parseCardList(cardListJson);
    }

    /**
     * The host refreshes this window through PingppCnp.callBack.manageCard instead.
     */
    @Override
    public void payResult(JSONObject data, boolean success) {
    }

    @Override
    public void getBindToken(int cardOperationId, JSONObject card, CardOperationCallback callback) {
        // Forwards all three arguments unchanged, so the host app performs the card operation and
        // answers through callback.
        PingppCnp.paymentHandler.handleCardOperation(cardOperationId, card, callback);
    }

    private void showAmount() {
        String symbol = NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA);
        // amount is in cents. For example 1234 parses as 1234.0, and dividing by 100 below gives
        // 12.34, shown in the China locale currency format with its symbol and two decimals.
        double amountValue = Double.parseDouble(String.valueOf(amount).replaceAll(String.format("[%s, \\s.]", symbol), ""));

        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.CHINA);
        String amountString = numberFormat.format(amountValue / 100);
        amountText.setText(amountString);
    }

}
