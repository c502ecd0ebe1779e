/*
 * Screen for entering bank card details in order to bind a card or pay with it. onCreate reads the
 * order, amount and customer extras, initViews wires up the views, and setupDalreLia then
 * configures the DalreLiaEdit inputs. Card lookup, the SMS request and verification each run on
 * their own Thread, through CardQueryTask, SmsRequestTask and CardVerifyTask. The foreignCard flag
 * set by updateAmountLabel and the shared card object carry state between lookup, validation and
 * submission. continueOperation reports the final result to CnpPay.resultCallBack.
 */
package com.pingplusplus.nocard.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.BounceInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrelia.DalreLiaEdit;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.activity.base.BaseActivity;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.Config;
import com.pingplusplus.nocard.minterface.CardOperationCallback;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.BankSelectPopWindow;
import com.pingplusplus.nocard.view.ProgressWheel;
import com.pingplusplus.nocard.view.VerifyCodePopWindow;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CardOperationCallback so that background work can hand its result back through
 * continueOperation.
 */
public class AddCardActivity extends BaseActivity implements OnClickListener, CardOperationCallback {
    private ImageView checkBox;
    DalreLiaEdit cardNumberEdit; //卡号
    private DalreLiaEdit idCardEdit, phoneEdit, expiryEdit, expiryMonthEdit, cvcEdit; //身份证号码 ，电话 ，有效期,安全码
    private EditText nameEdit;//持卡人姓名
    TextView bankNameView; //银行名
    ImageView bankIcon;
    VerifyCodePopWindow resultHandler;
    /**
     * Card passed in by CnpPay.payWithCnp for an existing customer. When it is present, the name
     * and ID checks are skipped and its id is reused for card.
     */
    private Card defaultCard;
    /**
     * Collects the entered details; validateInput fills it only when every check passes.
     */
    Card card = new Card();
    ProgressWheel loadingWheel;
    private boolean isPay;
    /**
     * Receives the message codes sent from continueOperation, and it is also handed to
     * BankSelectPopWindow.
     */
    Handler handler = new AddCardHandler(this);
    String orderNo, tokenJson, smsCodeInput, passwordCiphertext, customerId;
    int amount;
    private String customerName;
    /**
     * Stays false when the intent has no extras; otherwise it defaults to true unless the caller
     * passes flag.
     */
    private Boolean flag = false;

    /**
     * foreignCard is true when the current brand is listed in Config.cardBrands. updateAmountLabel
     * sets it, and validateInput and the submission path read it.
     */
    boolean foreignCard, resending;
    JSONObject cardJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "pingpp_activity_add_card"));
        // Extras are optional: without them customerId stays null, isPay stays false and no
        // default card is used.
        if (null != getIntent().getExtras()) {
            defaultCard = (Card) getIntent().getParcelableExtra("defaultCard");
            flag = getIntent().getExtras().getBoolean("flag", true);
            customerId = getIntent().getExtras().getString("customerId");
            customerName = getIntent().getExtras().getString("customerName");
            card.setCustomerId(customerId);
            isPay = getIntent().getExtras().getBoolean("isPay", false);
            if (defaultCard != null) {
                card.setId(defaultCard.getId());//老用户。
            }
        }
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // The containsKey guards leave orderNo null and amount 0 when the extras lack them. An
            // amount of 0 makes updateAmountLabel show the bind label instead of a payment sum.
            if (extras.containsKey("orderNo")) {
                orderNo = extras.getString("orderNo");
            }
            if (extras.containsKey("amount")) {
                amount = extras.getInt("amount");
            }
        }
        initViews();
        TextView tip = (TextView) findViewById(MResource.getIdByName(AddCardActivity.this, "id", "tip"));
        // With a default card, the user is asked to bind a card of the same holder, identified by
        // its last four digits.
        if (defaultCard != null) {
            tip.setText("请绑定****" + defaultCard.getLast4() + "同一持卡人的卡");
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
        // A known customer's name is filled in and made non-focusable, so it cannot be edited.
        if (customerId != null) {
            nameEdit.setText(customerName);
            nameEdit.setFocusable(false);
        }
        // Must run after initViews, which assigns the DalreLiaEdit fields used there.
        setupDalreLia();
        showTitle("添加银行卡");
    }

    /**
     * View 初始化
     */
    private void initViews() {
        loadingWheel = (ProgressWheel) findViewById(MResource.getIdByName(this, "id", "pingpp_tips_loading"));

        cardNumberEdit = (DalreLiaEdit) findViewById(MResource.getIdByName(this, "id", "card_number"));
        idCardEdit = (DalreLiaEdit) findViewById(MResource.getIdByName(this, "id", "card_user_id_card"));
        phoneEdit = (DalreLiaEdit) findViewById(MResource.getIdByName(this, "id", "card_user_phone"));
        nameEdit = (EditText) findViewById(MResource.getIdByName(this, "id", "card_user_name"));
        expiryEdit = (DalreLiaEdit) findViewById(MResource.getIdByName(this, "id", "add_credit_date"));
        expiryMonthEdit = (DalreLiaEdit) findViewById(MResource.getIdByName(AddCardActivity.this, "id", "add_credit_date_month"));
        cvcEdit = (DalreLiaEdit) findViewById(MResource.getIdByName(this, "id", "add_credit_threenum"));
        bankNameView = (TextView) findViewById(MResource.getIdByName(this, "id", "bank_name"));
        // The card detail block starts hidden until setAddCardClickable(true) is called.
        setAddCardClickable(false);
        findViewById(MResource.getIdByName(this, "id", "nocard_pay")).setOnClickListener(this);
        bankIcon = (ImageView) findViewById(MResource.getIdByName(this, "id", "bank_icon"));
        checkBox = (ImageView) findViewById(MResource.getIdByName(this, "id", "check_box"));
        // The check box state lives in its tag as a Boolean. onClick and validateInput cast that
        // tag, so it has to be set here before any click happens.
        checkBox.setTag(false);
        checkBox.setImageResource(MResource.getIdByName(this, "drawable", "check_box_no_select"));
        findViewById(MResource.getIdByName(this, "id", "check_box_layout")).setOnClickListener(this);
        findViewById(MResource.getIdByName(this, "id", "layout_card_bank")).setOnClickListener(this);
        // The camera buttons and the bank picker row are hidden from the start.
        findViewById(MResource.getIdByName(this, "id", "card_camera")).setVisibility(View.GONE);
        findViewById(MResource.getIdByName(this, "id", "user_camera")).setVisibility(View.GONE);
        findViewById(MResource.getIdByName(this, "id", "layout_card_bank")).setVisibility(View.GONE);
        cardNumberEdit.setWatchOutside(true);
        // Card-number edits are watched by BankNameWatcher, which receives this activity.
        cardNumberEdit.addTextChangedListener(new BankNameWatcher(AddCardActivity.this));

    }

    /**
     * 开启线程，去查询银行卡信息。
     */
    final void startCardQuery() {
        // Runs the lookup off the UI thread, so any view update it causes has to be posted back to
        // the main thread.
        Thread cardSearchThread = new Thread(new CardQueryTask(AddCardActivity.this));
        cardSearchThread.start();
    }

    /**
     * 动画 显示卡的详细信息
     */
    void setAddCardClickable(boolean show) {
        // When showing, the info block fades in only on its first reveal, so repeated calls do not
        // restart the animation.
        if (show) {
            View v = findViewById(MResource.getIdByName(this, "id", "layout_card_infos"));
            if (v.getVisibility() != View.VISIBLE) {
                animateFadeIn(v);
                v.setVisibility(View.VISIBLE);
                findViewById(MResource.getIdByName(this, "id", "id_card_layout")).setVisibility(View.VISIBLE);
            }
            // For a brand in Config.cardBrands, the ID, phone and extra info rows are hidden,
            // since validateInput does not require ID or phone for foreign cards. For other cards
            // these rows are shown again.
            if (Arrays.asList(Config.cardBrands).contains(card.getDisplayName())) {
                findViewById(MResource.getIdByName(this, "id", "id_card_layout")).setVisibility(View.GONE);
                findViewById(MResource.getIdByName(this, "id", "layout_card_phone")).setVisibility(View.GONE);
                findViewById(MResource.getIdByName(this, "id", "layout_card_infos_view")).setVisibility(View.GONE);
            } else {
                findViewById(MResource.getIdByName(this, "id", "id_card_layout")).setVisibility(View.VISIBLE);
                findViewById(MResource.getIdByName(this, "id", "layout_card_phone")).setVisibility(View.VISIBLE);
                findViewById(MResource.getIdByName(this, "id", "layout_card_infos_view")).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(MResource.getIdByName(this, "id", "layout_card_infos")).setVisibility(View.GONE);
        }
    }

    /**
     * 设置绑定银行卡的页面 键盘拾取回调、修改键盘
     */
    private void setupDalreLia() {
        // Later calls override earlier ones: the card-number field ends with setButtonPress(false)
        // and the ID field with true.
        cardNumberEdit.setButtonPress(true);
        cardNumberEdit.setEncrypt(false);
        idCardEdit.setButtonPress(true);
        idCardEdit.setEncrypt(false);

        cardNumberEdit.setButtonPress(false);
        idCardEdit.setButtonPress(true);

        phoneEdit.setButtonPress(true);
        expiryEdit.setButtonPress(true);
        expiryMonthEdit.setButtonPress(true);

        idCardEdit.useNumberIDPad(true);

        phoneEdit.setEncrypt(false);
        expiryEdit.setEncrypt(false);
        expiryMonthEdit.setEncrypt(false);
        cvcEdit.setEncrypt(false);

        expiryEdit.initDalreLiaKeyBoard();
        cvcEdit.initDalreLiaKeyBoard();
        cardNumberEdit.initDalreLiaKeyBoard();
        idCardEdit.initDalreLiaKeyBoard();
        phoneEdit.initDalreLiaKeyBoard();
        expiryMonthEdit.initDalreLiaKeyBoard();
        // Only the expiry, month, CVC and phone fields are given the scroll view; the card-number
        // and ID fields are not.
        View view = findViewById(MResource.getIdByName(this, "id", "scrollview"));
        expiryEdit.setScrollView(view);// ####建议这里使用你输入框外层嵌套的view，比如scrollview
        expiryMonthEdit.setScrollView(view);
        cvcEdit.setScrollView(view);
        phoneEdit.setScrollView(view);

    }

    /**
     * View 点击回调
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name at runtime through MResource. They are not compile-time
        // constants, so they cannot be switch labels, and each branch compares the id in turn.
        if (id == MResource.getIdByName(this, "id", "nocard_pay")) {
            submitCard();
        } else if (id == MResource.getIdByName(this, "id", "check_box_layout")) {
            // Flips the Boolean tag and swaps the drawable to match; validateInput reads the same
            // tag.
            Boolean isSelected = !((Boolean) checkBox.getTag());
            checkBox.setTag(isSelected);
            if (isSelected) {
                checkBox.setImageResource(MResource.getIdByName(this, "drawable", "check_box"));
            } else {
                checkBox.setImageResource(MResource.getIdByName(this, "drawable", "check_box_no_select"));
            }
        } else if (id == MResource.getIdByName(this, "id", "layout_card_bank")) {
            BankSelectPopWindow bankDialog = new BankSelectPopWindow(AddCardActivity.this, handler);
            bankDialog.show();
        } else if (id == MResource.getIdByName(this, "id", "card_camera") || id == MResource.getIdByName(this, "id", "user_camera")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The clicked view's id is used as the request code; onActivityResult only passes the
            // result on to super.
            startActivityForResult(intent, v.getId());
        }
    }

    /**
     * 验证输入的所有内容是否完整
     */
    private boolean validateInput() {
        // Name and ID number are required only for a new domestic card. These failures return
        // false without showing any message.
        if (defaultCard == null && !foreignCard) {
            if (nameEdit.getText().toString().isEmpty()) {
                return false;
            } else if (idCardEdit.getText().toString().isEmpty()) {
                return false;
            }
        }
        if (!foreignCard) {
            // Domestic cards need an 11-digit phone number as counted by getLength. For example,
            // 10 digits shows the toast and stops validation.
            if (phoneEdit.getText().toString().isEmpty() || phoneEdit.getLength() != 11) {
                Toast.makeText(AddCardActivity.this, "请填写正确的手机号码！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // An unticked check box fails without showing a message.
        if (!(Boolean) checkBox.getTag()) {
            return false;
        }
        // Config.supportForeignCard comes from CnpPay.SUPPORT_FOREIGN_CARD. Foreign cards are also
        // refused when amount is 0, so they cannot be bound without paying.
        if ((foreignCard && !Config.supportForeignCard) || (amount == 0 && foreignCard)) {
            Toast.makeText(this, "暂不支持外卡支付！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Inputs are copied into card only after every check passes, so a failed attempt does not
        // change card in this call.
        card.setCardNumber(cardNumberEdit.getText().toString());
        card.setCredNumber(idCardEdit.getText().toString());
        card.setPhoneNumber(phoneEdit.getText().toString());
        card.setName(nameEdit.getText().toString());
        // CVC and expiry are taken only for credit cards or foreign cards; they are not written
        // for a domestic debit card.
        if ("credit".equals(card.getFunding()) || foreignCard) {
            card.setCvc(cvcEdit.getText().toString());
            card.setExpYear(expiryEdit.getText().toString());
            card.setExpMonth(expiryMonthEdit.getText().toString());
        }
        // Foreign cards use their bank value as the brand; all other cards are sent as UnionPay.
        if (foreignCard) {
            card.setBrand(card.getBank());
        } else {
            card.setBrand("UnionPay");
        }
        return true;
    }

    /**
     * Maps funding to a label: credit becomes 信用卡 (credit card), debit becomes 储蓄卡 (debit card),
     * and anything else, including null, becomes 未知 (unknown).
     */
    String getFundingStatus(String funding) {
        if ("credit".equals(funding)) {
            return "信用卡";
        } else if ("debit".equals(funding)) {
            return "储蓄卡";
        } else {
            return "未知";
        }
    }

    @TargetApi(VERSION_CODES.HONEYCOMB)
    void startBankFlipAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationX", new float[]{-90.0F, 0.0F});
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();
    }

    /**
     * Fades alpha from 0 to 1 over 500 ms; setAddCardClickable makes the view visible right after
     * starting the animation.
     */
    @TargetApi(VERSION_CODES.HONEYCOMB)
    private void animateFadeIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0, 1.0F});
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The CVC and expiry rows are shown when brand is "credit" or the card's display name is in
     * Config.cardBrands, and hidden otherwise. This is in line with when validateInput reads those
     * fields.
     */
    void setFeeText(String brand) {
        if (!"credit".equals(brand) && !Arrays.asList(Config.cardBrands).contains(card.getDisplayName())) {
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit")).setVisibility(View.GONE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_threenum")).setVisibility(View.GONE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_line")).setVisibility(View.GONE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_line1")).setVisibility(View.GONE);
        } else {
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit")).setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_threenum")).setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_line")).setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(this, "id", "pingpp_add_credit_line1")).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑卡：校验输入，显示加载框，并开启线程发送请求。
     */
    final void submitCard() {
        // Nothing happens unless validateInput passes.
        if (validateInput()) {
            //显示加载框。
            loadingWheel.setVisibility(View.VISIBLE);
            // Removing the click listener stops a second tap from starting another request while
            // SmsRequestTask runs.
            findViewById(MResource.getIdByName(this, "id", "nocard_pay")).setOnClickListener(null);
            Thread payApiThread = new Thread(new SmsRequestTask(AddCardActivity.this));
            payApiThread.start();
        }
    }

    @Override
    public void continueOperation(String fbResult, boolean success,
                                  String error) {
        // On success, the response JSON goes to CnpPay.resultCallBack. Result code 1010, with the
        // raw response as the customer extra, is set for any caller that started this screen for a
        // result.
        if (success) {
            try {
                JSONObject object = new JSONObject(fbResult);
                CnpPay.resultCallBack.payResult(object, true);
                Intent intent = new Intent();
                intent.putExtra("customer", fbResult);
                setResult(1010, intent);
                resultHandler.handler.sendEmptyMessage(116);
                handler.sendEmptyMessage(110);
            } catch (JSONException e) {
                // If fbResult is not valid JSON, the callback is skipped, but the same message
                // codes as a parsed success are still sent.
                resultHandler.handler.sendEmptyMessage(116);
                handler.sendEmptyMessage(110);
                e.printStackTrace();
            }
        } else {
            // Failure sends a different pair of codes to the verify-code window and to this
            // screen's handler.
            resultHandler.handler.sendEmptyMessage(115);
            handler.sendEmptyMessage(111);
        }

    }

    /**
     * Verification runs on its own thread, like the lookup and the SMS request.
     */
    final void startBindCard() {
        Thread command = new Thread(new CardVerifyTask(AddCardActivity.this));
        command.start();
    }

    /**
     * 根据卡品牌设置外卡标记，并更新按钮上的文字。
     */
    final void updateAmountLabel(String bankCode) {
        // A brand in Config.cardBrands marks the card as foreign, and only then is the amount
        // shown on the button. A zero amount or a domestic card shows the bind label instead.
        if (Arrays.asList(Config.cardBrands).contains(bankCode)) {
            foreignCard = true;
            if (amount != 0) {
                // amount is treated as hundredths. For 1234, the regex strips the currency symbol,
                // commas, dots and whitespace, none of which appear in an int's digits. Then 1234
                // / 100 = 12.34 is formatted as Chinese currency, and the label reads 支付 followed
                // by that value.
                String regEx = "["
                        + Currency.getInstance(Locale.CHINA).getSymbol(Locale.CHINA) + ", \\s" + "." + "]";
                double convert = Double.parseDouble(String.valueOf(amount).replaceAll(regEx, ""));
                String amountString = NumberFormat.getCurrencyInstance(Locale.CHINA).format(convert / 100);
                ((TextView) findViewById(MResource.getIdByName(AddCardActivity.this, "id", "tv_amount")))
                        .setText("支付" + amountString);
            }else{
                ((TextView) findViewById(MResource.getIdByName(AddCardActivity.this, "id", "tv_amount"))).setText("绑 卡");
            }
        } else {
            foreignCard = false;
            ((TextView) findViewById(MResource.getIdByName(AddCardActivity.this, "id", "tv_amount"))).setText("绑 卡");
        }
    }

    /**
     * True for any brand in Config.cardBrands or any non-credit type. For example, ("X", "debit")
     * is true, while a credit card with an unlisted brand is false.
     */
    final boolean isSupportedCard(String bankCode, String cardType) {
        return Arrays.asList(Config.cardBrands).contains(bankCode) ||
                !"credit".equals(cardType);
    }
}
