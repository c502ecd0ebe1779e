/*
 * Blocking HTTP client for the card-payment API. Each call builds a JSON body, POSTs it through
 * openConnection, reads the whole response as one string and disconnects. queryCardInfo looks up
 * card details from a card number. createToken encrypts card data and gets a token, storing any
 * SMS challenge in Config.smsCodeInfo. payOrder submits the order with that token and an optional
 * SMS code. All of them run on the calling thread, so they must run off Android's main thread,
 * which rejects network calls. Any failure, checked or not, escapes unwrapped through rethrow.
 */
package com.pingplusplus.nocard.util;

import android.content.Context;

import cn.dalrelia.DalreLiaEncrypt;

import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.Config;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
	private static HostnameVerifier hostnameVerifier = new LoggingHostnameVerifier();

	/**
	 * Converts dp to pixels, rounding half up for positive values. For example, 10 dp at density
	 * 1.5 gives 15.0 + 0.5 = 15.5, truncated to 15, and 3 dp at 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Opens the connection without sending anything; the request goes out when the caller first
	 * gets the output stream. The token is read from Config.authToken on each call, so a null
	 * token produces the header "Bearer null".
	 */
	private static HttpURLConnection openConnection(String url) throws IOException {
		URL urlObj = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(8000);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Authorization", "Bearer " + Config.authToken);
		conn.setRequestMethod("POST");
		return conn;
	}

	/**
	 * Returns null when the response body is empty. Otherwise it returns a Card with only the
	 * fields present in the JSON set, and the rest left unset.
	 */
	public static Card queryCardInfo(String cardNumber) {
		HttpURLConnection conn = null;
		try {
			Card card;
			JSONObject params = new JSONObject();
			params.put("app", Config.appId);
			params.put("card_number", cardNumber);
			card = null;
			conn = openConnection(Config.apiBaseUrl + "card_info");
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			byte bytes[] = params.toString().getBytes("utf-8");
			out.write(bytes, 0, bytes.length);
			out.flush();
			out.close();
			// getInputStream throws on an HTTP error status, so error responses go to rethrow
			// instead of being parsed.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String result = "";
			String line;
			// readLine strips line breaks, so a multi-line body is joined into one line. The JSON
			// still parses, since the breaks were only whitespace.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			if (!result.isEmpty()) {
				card = new Card();
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.has("last4")) {
					card.setLast4(resultJson.getString("last4"));
				}
				if (resultJson.has("funding")) {
					card.setFunding(resultJson.getString("funding"));
				}
				if (resultJson.has("bank")) {
					card.setBank(resultJson.getString("bank"));
				}
				if (resultJson.has("display_name")) {
					card.setDisplayName(resultJson.getString("display_name"));
				}
				if (resultJson.has("logo_url")) {
					card.setLogoUrl(resultJson.getString("logo_url"));
				}
				if (resultJson.has("bank_id")) {
					card.setBankId(resultJson.getString("bank_id"));
				}
				if (resultJson.has("brand")) {
					card.setBrand(resultJson.getString("brand"));
				}
			}
			reader.close();
			return card;
		} catch (Throwable t) {
			throw rethrow(t);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the raw token response body. With a null card it sends Config.currentCard's id in
	 * place of card data; otherwise it builds an encrypted card object.
	 */
	public static String createToken(String orderNo, int amount, Card card, boolean resend) {
		HttpURLConnection conn = null;
		try {
			String result;
			JSONObject params = new JSONObject();
			// Amount and order number are added unless both are absent. A null orderNo with amount
			// 0 sends neither. Amount 500 with a null orderNo adds amount, while org.json's put
			// with a null value leaves order_no out.
			if (orderNo != null || amount != 0) {
				params.put("amount", amount);
				params.put("order_no", orderNo);
			}
			params.put("app", Config.appId);
			if (resend) {
				params.put("resend", true);
			} else {
				params.put("resend", false);
			}
			if (null != card) {
				List cardBrands = Arrays.asList(Config.cardBrands);
				// A display name found in Config.cardBrands marks a brand card; any other name is
				// treated as a bank card.
				boolean isLocalBrand = cardBrands.contains(card.getDisplayName());
				JSONObject cardJson = new JSONObject();
				cardJson.put("card_number", DalreLiaEncrypt.getCipherText(card.getCardNumber(), Config.cipherKey, Config.publicKey));
				cardJson.put("funding", card.getFunding());
				cardJson.put("brand", card.getBrand());
				// Bank cards add bank_id at the top level. The card object gets the bank, the
				// encrypted ID and phone numbers, the holder name and a fixed ID credential type.
				// Brand cards instead overwrite brand with the display name.
				if (!isLocalBrand) {
					params.put("bank_id", card.getBankId());
					cardJson.put("bank", card.getBank());
					cardJson.put("cred_number", DalreLiaEncrypt.getCipherText(card.getCredNumber(), Config.cipherKey, Config.publicKey));
					cardJson.put("phone_number", DalreLiaEncrypt.getCipherText(card.getPhoneNumber(), Config.cipherKey, Config.publicKey));
					cardJson.put("name", card.getName());
					cardJson.put("cred_type", "ID");
				} else {
					cardJson.put("brand", card.getDisplayName());
				}
				// Expiry and CVC are encrypted and sent for credit funding or for any brand card.
				// So a Visa debit card still sends them, but a debit card of any other name does
				// not.
				if ("credit".equals(card.getFunding()) || isLocalBrand) {
					cardJson.put("exp_month", DalreLiaEncrypt.getCipherText(card.getExpMonth(), Config.cipherKey, Config.publicKey));
					cardJson.put("exp_year", DalreLiaEncrypt.getCipherText(card.getExpYear(), Config.cipherKey, Config.publicKey));
					cardJson.put("cvc", DalreLiaEncrypt.getCipherText(card.getCvc(), Config.cipherKey, Config.publicKey));
				}
				params.put("card", cardJson);
			} else {
				params.put("card", Config.currentCard.getId());
			}
			conn = openConnection(Config.apiBaseUrl + "tokens");
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			byte bytes[] = params.toString().getBytes("utf-8");
			out.write(bytes, 0, bytes.length);
			out.flush();
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line;
			for (result = ""; (line = reader.readLine()) != null; result += line) {
			}

			if (!result.isEmpty()) {
				JSONObject resultObject = new JSONObject(result);
				// The SMS challenge is kept in shared Config state so that a later payOrder can
				// pair the user's code with its id.
				if (resultObject.has("sms_code")) {
					Config.smsCodeInfo = resultObject.getJSONObject("sms_code");
				}
			}
			reader.close();
			return result;
		} catch (Throwable t) {
			throw rethrow(t);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The channel depends only on smsCode: non-null gives cnp_u and null gives cnp_f. The sms_code
	 * object is added only when Config.smsCodeInfo is also set, so a code with no stored challenge
	 * goes out under cnp_u without that object.
	 */
	public static String payOrder(String orderNo, int amount, String tokenId, String subject, String smsCode) {
		HttpURLConnection conn = null;
		try {
			String result;
			JSONObject params = new JSONObject();
			params.put("order_no", orderNo);
			params.put("amount", amount);
			params.put("token_id", tokenId);
			if (smsCode != null) {
				params.put("channel", "cnp_u");
			} else {
				params.put("channel", "cnp_f");
			}
			if (null != smsCode && null != Config.smsCodeInfo) {
				JSONObject tmpJson = new JSONObject();
				tmpJson.put("code", smsCode);
				tmpJson.put("id", Config.smsCodeInfo.get("id"));
				params.put("sms_code", tmpJson);
			}
			// extra always carries the same two fixed key-value pairs.
			JSONObject extras = new JSONObject();
			try {
				extras.put("extra1", "extra1");
				extras.put("extra2", "extra2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("extra", extras);
			conn = openConnection(Config.payUrl);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			byte bytes[] = params.toString().getBytes("utf-8");
			out.write(bytes, 0, bytes.length);
			out.flush();
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line;
			for (result = ""; (line = reader.readLine()) != null; result += line) {
			}

			reader.close();
			return result;
		} catch (Throwable t) {
			throw rethrow(t);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast to T a no-op, and T is inferred as RuntimeException at each call,
		// so the original throwable propagates unchanged. The RuntimeException return type only
		// lets callers write throw rethrow(t), so the compiler sees that path end.
		throw (T) thrown;
	}
}
