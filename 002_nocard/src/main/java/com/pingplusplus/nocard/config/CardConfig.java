/*
 * Process-wide static settings and state that CardApi reads on every request: credentials,
 * endpoint URLs, lookup tables and the current payment session. The static block fills the tables
 * once, when the class loads. Everything else is plain public fields that callers must set before
 * the CardApi methods that read them. createToken writes smsCodeInfo and submitPayment reads it,
 * so the two share state here with no synchronization.
 */
package com.pingplusplus.nocard.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.pingplusplus.nocard.bean.Card;

public class CardConfig {
    /**
     * 银行卡公钥
     */
    public static String
            publicKey = "3082010a0282010100ba9756559c899d6ec85b2e7f3f45a5ddc364d89179a19cec4a01ebabdb8421c45a5fa3fb104490407a00657194747081ff0760766844e5b9818ed4cca82d7e1b63f3488ec28073e7b47031b618fda35ad1b4104bb3338becd82814d0f585987f50dba7c60b91e3b51ca02f0f03d4e919f18f40bcfe5dc4a22ff6973d0e63f3530b475237bf95cd63cf833c7b60df41e60f95bf269ee30c80e820423928c7bf02958c1b826c667c99ae46c65123880af48b3601cc216afe9a536b872faa105c9dc2455c9628262c6bc8a0dd026deefbfda5e328c00a0c7b2eb82e5ce5b9bd473598022017b2bca89c018482fff1a2af7720f8b497ff813d35c1f2c2dd8f5462e90203010001";

    /**
     * openConnection2 sends this as a bearer token on every request; if it is unset, the header
     * reads "Bearer null".
     */
    public static String apiKey;

    /**
     * 组合加密的Key
     */
    public static String encryptKey;

    /**
     * Maps each Chinese bank name to a short code; CardApi.bankNameFromCode scans it in reverse,
     * so "icbc" gives "工商银行".
     */
    public static final Map<String, String> bankCodes = new HashMap<String, String>();
    public static final Map cardBrandNames = new HashMap();
    /**
     * createToken treats a card whose display name exactly equals one of these, case included, as
     * bank-free.
     */
    public static final String[] bankFreeBrands = {"Visa", "MasterCard", "JCB"};

    static {
        bankCodes.put("工商银行", "icbc");
        bankCodes.put("农业银行", "abc");
        bankCodes.put("建设银行", "ccb");
        bankCodes.put("交通银行", "bcm");
        bankCodes.put("中国银行", "boc");
        bankCodes.put("招商银行", "cmb");
        bankCodes.put("北京银行", "bob");
        bankCodes.put("大连银行", "dlcb");
        bankCodes.put("广发银行", "cgb");
        bankCodes.put("广州银行", "gzcb");
        bankCodes.put("华夏银行", "hxb");
        bankCodes.put("吉林银行", "jlbk");
        bankCodes.put("浦发银行", "spdb");
        bankCodes.put("上海银行", "bosh");
        bankCodes.put("平安银行", "pab");
        bankCodes.put("盛京银行", "sjbc");
        bankCodes.put("兴业银行", "cib");
        bankCodes.put("浙商银行", "czb");
        bankCodes.put("光大银行", "ceb");
        bankCodes.put("民生银行", "cmbc");
        bankCodes.put("中国邮储", "psbc");
        bankCodes.put("中信银行", "cncb");

        cardBrandNames.put("JCB", "JCB");
        cardBrandNames.put("Visa", "Visa");
        cardBrandNames.put("MasterCard", "MasterCard");
    }

    /**
     * Sent as "app" in both the card_info and tokens request bodies.
     */
    public static String appId;
    public static String customerId;
    public static String customerName;
    public static String customersUrl = "https://api.pingxx.com/v1/customers/";
    /**
     * Base of the card_info and tokens endpoints.
     */
    public static String apiBaseUrl = "https://api.pingxx.com/v1/";
    /**
     * Has no default; submitPayment posts to this URL, so it must be set first.
     */
    public static String payUrl;
    public static List<Card> pendingCards = new ArrayList<Card>();
    /**
     * Starts as an empty Card rather than null, so createToken can read its id without a null
     * check.
     */
    public static Card currentCard = new Card();
    public static boolean supportForeignCard;
    /**
     * createToken replaces this only when a token reply has sms_code, and nothing here clears it,
     * so submitPayment may use the id from an earlier token.
     */
    public static JSONObject smsCodeInfo;
}
