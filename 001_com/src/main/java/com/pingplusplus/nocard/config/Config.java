/*
 * Process-wide static settings and shared state for the card payment flow. It holds credentials
 * and endpoints that ApiClient reads, lookup tables for banks and card brands, and mutable slots
 * that carry data from one request to the next. The UI thread and the worker threads in the util
 * package both read and write these fields. ApiClient reads authToken, appId, cipherKey and payUrl
 * at call time, so they must be assigned before any request is sent.
 */
package com.pingplusplus.nocard.config;

import com.pingplusplus.nocard.bean.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Config {

	/**
	 * Passed as the public key to DalreLiaEncrypt each time createToken encrypts a card field.
	 */
	public static String publicKey = "3082010a0282010100ba9756559c899d6ec85b2e7f3f45a5ddc364d89179a19cec4a01ebabdb8421c45a5fa3fb104490407a00657194747081ff0760766844e5b9818ed4cca82d7e1b63f3488ec28073e7b47031b618fda35ad1b4104bb3338becd82814d0f585987f50dba7c60b91e3b51ca02f0f03d4e919f18f40bcfe5dc4a22ff6973d0e63f3530b475237bf95cd63cf833c7b60df41e60f95bf269ee30c80e820423928c7bf02958c1b826c667c99ae46c65123880af48b3601cc216afe9a536b872faa105c9dc2455c9628262c6bc8a0dd026deefbfda5e328c00a0c7b2eb82e5ce5b9bd473598022017b2bca89c018482fff1a2af7720f8b497ff813d35c1f2c2dd8f5462e90203010001";

	/**
	 * Sent as the Bearer credential in the Authorization header of every connection that ApiClient
	 * opens.
	 */
	public static String authToken;
	/**
	 * Passed together with publicKey to each DalreLiaEncrypt.getCipherText call when createToken
	 * encrypts card fields.
	 */
	public static String cipherKey;

	/**
	 * Its keys are written as Unicode escapes and map to short lowercase codes such as "icbc". The
	 * raw HashMap holds Object keys and values.
	 */
	public static final Map bankNameToCode;

	public static final Map brandNames;
	/**
	 * createToken checks a card's display name against these three names, case-sensitively, with
	 * List.contains. A match takes the brand path, which sends expiry and CVC instead of the bank
	 * and identity fields.
	 */
	public static final String cardBrands[] = new String[] { "Visa", "MasterCard", "JCB" };
	/**
	 * Endpoint that payOrder posts to. Unlike the other URLs here it has no default value.
	 */
	public static String payUrl;

	public static String appId;

	/**
	 * createToken sets this from the sms_code object of a token response, and payOrder reads its
	 * id when submitting an SMS code. It keeps the last value until it is overwritten.
	 */
	public static JSONObject smsCodeInfo;

	public static boolean supportForeignCard;

	static {
		bankNameToCode = new HashMap();
		bankNameToCode.put("\u5de5\u5546\u94f6\u884c", "icbc");
		bankNameToCode.put("\u519c\u4e1a\u94f6\u884c", "abc");
		bankNameToCode.put("\u5efa\u8bbe\u94f6\u884c", "ccb");
		bankNameToCode.put("\u4ea4\u901a\u94f6\u884c", "bcm");
		bankNameToCode.put("\u4e2d\u56fd\u94f6\u884c", "boc");
		bankNameToCode.put("\u62db\u5546\u94f6\u884c", "cmb");
		bankNameToCode.put("\u5317\u4eac\u94f6\u884c", "bob");
		bankNameToCode.put("\u5927\u8fde\u94f6\u884c", "dlcb");
		bankNameToCode.put("\u5e7f\u53d1\u94f6\u884c", "cgb");
		bankNameToCode.put("\u5e7f\u5dde\u94f6\u884c", "gzcb");
		bankNameToCode.put("\u534e\u590f\u94f6\u884c", "hxb");
		bankNameToCode.put("\u5409\u6797\u94f6\u884c", "jlbk");
		bankNameToCode.put("\u6d66\u53d1\u94f6\u884c", "spdb");
		bankNameToCode.put("\u4e0a\u6d77\u94f6\u884c", "bosh");
		bankNameToCode.put("\u5e73\u5b89\u94f6\u884c", "pab");
		bankNameToCode.put("\u76db\u4eac\u94f6\u884c", "sjbc");
		bankNameToCode.put("\u5174\u4e1a\u94f6\u884c", "cib");
		bankNameToCode.put("\u6d59\u5546\u94f6\u884c", "czb");
		bankNameToCode.put("\u5149\u5927\u94f6\u884c", "ceb");
		bankNameToCode.put("\u6c11\u751f\u94f6\u884c", "cmbc");
		bankNameToCode.put("\u4e2d\u56fd\u90ae\u50a8", "psbc");
		bankNameToCode.put("\u4e2d\u4fe1\u94f6\u884c", "cncb");

		brandNames = new HashMap();
		brandNames.put("JCB", "JCB");
		brandNames.put("Visa", "Visa");
		brandNames.put("MasterCard", "MasterCard");
	}

	public static String customersUrl = "https://api.pingxx.com/v1/customers/";
	/**
	 * Base of the card_info and tokens endpoints.
	 */
	public static String apiBaseUrl = "https://api.pingxx.com/v1/";
	public static String customerId = "cus_PLACEHOLDER";
	public static List cardList = new ArrayList();

	/**
	 * When createToken gets a null card it sends this card's id instead. TokenRunnable sets this
	 * field right before making such a call.
	 */
	public static Card currentCard = new Card();

}
