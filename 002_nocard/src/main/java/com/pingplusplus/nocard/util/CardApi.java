/*
 * HTTP client for a card payment flow with three steps. queryCardInfo posts a card number to
 * card_info and maps the reply into a Card. createToken posts card details to tokens, passing
 * sensitive values through DalreLiaEncrypt.getCipherText, and keeps any sms_code in
 * CardConfig.smsCodeInfo. submitPayment posts the order, token id and optional SMS code to
 * CardConfig.payUrl, reading the smsCodeInfo that createToken left. All three open their request
 * through openConnection2 and rethrow any failure unchecked through sneakyThrow.
 */
package com.pingplusplus.nocard.util;

import android.content.Context;

import cn.dalrelia.DalreLiaEncrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;

import org.json.JSONException;
import org.json.JSONObject;

import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.CardConfig;

public class CardApi {
    private static HostnameVerifier hostnameVerifier = new LoggingHostnameVerifier();

    /**
     * Adding 0.5 before the int cast rounds non-negative results to nearest: 3dp at density 2.75
     * is 8.25, plus 0.5 is 8.75, which truncates to 8.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据卡号查询卡信息
     * @param cardNumber 卡号
     * @return 先查询银行卡信息，如果有，返回Card,否则返回null
     */
    public static Card queryCardInfo(final String cardNumber) {
        // Stays null only when the reply body is empty; any non-empty body yields a Card, even one
        // carrying none of the expected keys.
        Card bankCardInfo = null;
        String response = "";
        HttpURLConnection connection = null;
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("app", CardConfig.appId);
            requestData.put("card_number", cardNumber);

            connection = openConnection2(CardConfig.apiBaseUrl + "card_info");
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            byte[] appDataBytes = requestData.toString().getBytes("utf-8");
            dos.write(appDataBytes, 0, appDataBytes.length);
            dos.flush();
            dos.close();

            // HttpURLConnection's getInputStream throws IOException for an error status, and that
            // reaches the caller unchecked through sneakyThrow.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line = null;
            // Lines are joined with no separator, which a JSON reply tolerates outside string
            // values.
            while ((line = reader.readLine()) != null) {
                response += line;
            }
            if (!response.isEmpty()) {
                bankCardInfo = new Card();
                JSONObject retJson = new JSONObject(response);
                // Each key is optional; a missing key leaves that field null, or "0000" for
                // bankId.
                if (retJson.has("last4"))
                    bankCardInfo.setLast4(retJson.getString("last4"));

                if (retJson.has("funding"))
                    bankCardInfo.setFunding(retJson.getString("funding"));

                if (retJson.has("bank"))
                    bankCardInfo.setBank(retJson.getString("bank"));

                if (retJson.has("display_name"))
                    bankCardInfo.setDisplayName(retJson.getString("display_name"));

                if (retJson.has("logo_url"))
                    bankCardInfo.setLogoUrl(retJson.getString("logo_url"));

                if (retJson.has("bank_id")) {
                    bankCardInfo.setBankId(retJson.getString("bank_id"));
                }

                if (retJson.has("brand")) {
                    bankCardInfo.setBrand(retJson.getString("brand"));
                }
            }

            reader.close();
        } catch (Throwable e) {
            // sneakyThrow never returns normally; writing throw lets the compiler treat this path
            // as ending here.
            throw sneakyThrow(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bankCardInfo;
    }

    public static String createToken(final String orderNo, final int amount, final Card bankCardInfo, final boolean resend) {
        String response = "";
        HttpURLConnection connection = null;
        try {
            JSONObject postData = new JSONObject();
            // Both keys go in when either is set. With orderNo null and amount 100, amount is 100
            // and org.json drops the null order_no. With both null and 0, neither key is sent.
            if (orderNo != null || amount != 0) {
                postData.put("amount", amount);
                postData.put("order_no", orderNo);
            }

            postData.put("app", CardConfig.appId);
            postData.put("resend", resend);

            // With no Card given, the id of CardConfig.currentCard is sent in place of a card
            // object.
            if (null != bankCardInfo) {
                // A null display name never matches, so such a card takes the bank path.
                boolean payFree = Arrays.asList(CardConfig.bankFreeBrands).contains(bankCardInfo.getDisplayName());

                JSONObject card = new JSONObject();
                // Needs CardConfig.encryptKey and publicKey set, since both are passed with each
                // value.
                card.put("card_number", DalreLiaEncrypt.getCipherText(bankCardInfo.getCardNumber(), CardConfig.encryptKey, CardConfig.publicKey));
                card.put("funding", bankCardInfo.getFunding());
                card.put("brand", bankCardInfo.getBrand());

                // For bank cards, bank_id goes at the top level of the body, not inside card, and
                // cred_type is always "ID".
                if (!payFree) {
                    postData.put("bank_id", bankCardInfo.getBankId());
                    card.put("bank", bankCardInfo.getBank());
                    card.put("cred_number", DalreLiaEncrypt.getCipherText(bankCardInfo.getCredNumber(), CardConfig.encryptKey, CardConfig.publicKey));
                    card.put("phone_number", DalreLiaEncrypt.getCipherText(bankCardInfo.getPhoneNumber(), CardConfig.encryptKey, CardConfig.publicKey));
                    card.put("name", bankCardInfo.getName());
                    card.put("cred_type", "ID");
                } else {
                    // Overwrites the brand put earlier with the display name, such as "Visa".
                    card.put("brand", bankCardInfo.getDisplayName());
                }

                // A domestic debit card sends no expiry or cvc; the "credit" check is
                // case-sensitive.
                if ("credit".equals(bankCardInfo.getFunding()) || payFree) {
                    card.put("exp_month", DalreLiaEncrypt.getCipherText(bankCardInfo.getExpMonth(), CardConfig.encryptKey, CardConfig.publicKey));
                    card.put("exp_year", DalreLiaEncrypt.getCipherText(bankCardInfo.getExpYear(), CardConfig.encryptKey, CardConfig.publicKey));
                    card.put("cvc", DalreLiaEncrypt.getCipherText(bankCardInfo.getCvc(), CardConfig.encryptKey, CardConfig.publicKey));
                }
                postData.put("card", card);
            } else {
                postData.put("card", CardConfig.currentCard.getId());
            }

            connection = openConnection2(CardConfig.apiBaseUrl + "tokens");
            DataOutputStream dataStream = new DataOutputStream(connection.getOutputStream());
            byte[] postDataBytes = postData.toString().getBytes("utf-8");
            dataStream.write(postDataBytes, 0, postDataBytes.length);
            dataStream.flush();
            dataStream.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line = null;
            while ((line = in.readLine()) != null) {
                response += line;
            }
            // The raw body is returned whatever it holds; smsCodeInfo is replaced only when the
            // reply has sms_code.
            if (!response.isEmpty()) {
                JSONObject tokenJson = new JSONObject(response);
                if (tokenJson.has("sms_code")) {
                    CardConfig.smsCodeInfo = tokenJson.getJSONObject("sms_code");
                }
            }
            in.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    public static String submitPayment(final String orderNo, final int amount, final String tokenId, final String bankCode, final String smsCode) {
        String response = "";
        HttpURLConnection connection = null;
        try {
            JSONObject postData = new JSONObject();
            postData.put("order_no", orderNo);
            postData.put("amount", amount);
            postData.put("token_id", tokenId);

            // Any non-null smsCode, even "", picks "cnp_u"; null picks "cnp_f".
            if (smsCode != null) {
                postData.put("channel", "cnp_u");
            } else {
                postData.put("channel", "cnp_f");
            }
            // If smsCode is given but no token reply stored smsCodeInfo, the body says cnp_u yet
            // carries no sms_code object.
            if (null != smsCode && null != CardConfig.smsCodeInfo) {
                JSONObject sms = new JSONObject();
                sms.put("code", smsCode);
                // get throws JSONException when the stored object has no id, and that is rethrown
                // through sneakyThrow.
                sms.put("id", CardConfig.smsCodeInfo.get("id"));
                postData.put("sms_code", sms);
            }
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.put("extra1", "extra1");
                extraJson.put("extra2", "extra2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData.put("extra", extraJson);

            connection = openConnection2(CardConfig.payUrl);
            DataOutputStream dataStream = new DataOutputStream(connection.getOutputStream());
            byte[] postDataBytes = postData.toString().getBytes("utf-8");
            dataStream.write(postDataBytes, 0, postDataBytes.length);
            dataStream.flush();
            dataStream.close();

            // An error status makes getInputStream throw, so the error body is read instead and
            // returned rather than rethrown. A failure with no error body is rethrown.
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            } catch (IOException e) {
                if (connection.getErrorStream() == null) {
                    throw e;
                }
                in = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "utf-8"));
                e.printStackTrace();
            }
            String line = null;
            // in is not null here: either stream was opened or the IOException was rethrown.
            while ((line = in.readLine()) != null) {
                response += line;
            }

            in.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Only configures the request; the network connection opens when a caller first calls
     * getOutputStream. Every request is a non-cached JSON POST that follows redirects and carries
     * the apiKey bearer header.
     */
    private static HttpURLConnection openConnection2(final String endPoint) throws IOException {
        URL url;
        HttpURLConnection connection;
        url = new URL(endPoint);
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        // Each limit is 8000 ms; when one runs out, a SocketTimeoutException reaches the caller
        // through sneakyThrow.
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Bearer " + CardConfig.apiKey);
        connection.setRequestMethod("POST");
        return connection;
    }

    /**
     * Only the exact strings "credit" and "debit" map to a label; null, "Credit" or anything else
     * gives "未知".
     */
    public static String describeFunding(final String funding) {
        String fundingCn = "未知";
        if ("credit".equals(funding)) {
            fundingCn = "信用卡";
        } else if ("debit".equals(funding)) {
            fundingCn = "储蓄卡";
        }
        return fundingCn;
    }

    /**
     * Reverse lookup by linear scan. Returns the code itself when no name matches, null for a null
     * bankCode.
     */
    public static String bankNameFromCode(final String bankCode) {
        // HashMap order is unspecified, so if two names ever shared a code, which name is returned
        // would be undefined; the current codes are all distinct.
        Iterator iter = CardConfig.bankCodes.keySet().iterator();
        while (iter.hasNext()) {
            String bankName = (String) iter.next();
            if (((String) CardConfig.bankCodes.get(bankName)).equals(bankCode)) {
                return bankName;
            }
        }

        return bankCode;
    }

    /**
     * Rethrows any exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased and never checked, so any Throwable passes through, checked ones
        // included.
        throw (T) throwable;
    }
}
