/*
 * Runs an HTTP server on the loopback address that answers POSTs to /v1/card_info, /v1/tokens and
 * /charge with JSON. It builds each answer from the request, a three-row card prefix table and
 * tokens kept in memory. Encrypted card fields are opened by decrypt: an RSA-wrapped AES key, an
 * IV, and AES-GCM text bound to the Bearer key. It uses the key pair made in start, whose public
 * half publicKeyHex gives as hex DER. Each token draws a random six-digit SMS code. A cnp_u charge
 * must quote that token's sms id and code, cnp_f needs neither, and a token charges only once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * A local stand-in for the payment API (card_info, tokens) and for the merchant's charge server,
 * for tests and manual runs. It is not the real service and knows nothing of it: it answers from
 * the request, its own small card table and its own state. It makes its own RSA key pair at start;
 * give publicKeyHex() to the client as its public key and the publishable key as both Bearer token
 * and cipherKey. SMS codes are not sent anywhere: each is printed to System.out and kept in memory.
 * Every answer has a JSON body, an "error" object when refused: the API (card_info, tokens) refuses
 * with HTTP 400 (401 without a key), the charge URL with HTTP 200; unknown paths get 404.
 */
public final class StandInServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HexFormat HEX = HexFormat.of();

    /** Card table: prefix, bank, display_name, funding, brand, bank_id. First match wins. */
    private static final String[][] CARDS = {
            {"6222", "icbc", "工商银行", "debit", "UnionPay", "0102"},
            {"6225", "cmb", "招商银行", "credit", "UnionPay", "0308"},
            {"4", "boc", "中国银行", "credit", "Visa", "0104"},
    };

    private static final String[] ENCRYPTED_FIELDS = {"cred_number", "phone_number", "exp_month", "exp_year", "cvc"};

    /** A token as issued, with the SMS code "sent" for it. */
    private static final class Token {
        final String id = newId("tok_");
        final String smsId = newId("sms_");
        final String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        boolean charged;
    }

    private final HttpServer server;
    private final PrivateKey privateKey;
    private final String publicKeyHex;
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private volatile String lastSmsCode;

    private StandInServer(HttpServer server, KeyPair keys) {
        this.server = server;
        this.privateKey = keys.getPrivate();
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        this.publicKeyHex = HEX.formatHex(der(0x30, concat(der(0x02, pub.getModulus().toByteArray()),
                der(0x02, pub.getPublicExponent().toByteArray()))));
    }

    public static StandInServer start(int port) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, RANDOM);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StandInServer stub = new StandInServer(http, generator.generateKeyPair());
            http.createContext("/", stub::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread starter = new Thread(http::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/v1/";
    }

    public String chargeUrl() {
        return "http://127.0.0.1:" + port() + "/charge";
    }

    public String publicKeyHex() {
        return publicKeyHex;
    }

    public String lastSmsCode() {
        return lastSmsCode;
    }

    public void stop() {
        server.stop(0);
    }

    /** Reverses DalreLiaEncrypt: hex(RSA(aesKey)) : hex(iv) : hex(AES-GCM(text), aad = cipherKey). */
    public String decrypt(String cipherText, String cipherKey) {
        try {
            String[] parts = cipherText.split(":", -1);
            if (parts.length != 3) {
                throw new IllegalArgumentException("expected three ':'-separated fields");
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] aesKey = rsa.doFinal(HEX.parseHex(parts[0]));
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, HEX.parseHex(parts[1])));
            aes.updateAAD(String.valueOf(cipherKey).getBytes(StandardCharsets.UTF_8));
            return new String(aes.doFinal(HEX.parseHex(parts[2])), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt: " + e, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean api = path.startsWith("/v1/");
        try {
            if (!path.matches("/v1/card_info|/v1/tokens|/charge") || !"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 404, error("no such endpoint: " + exchange.getRequestMethod() + " " + path));
                return;
            }
            JSONObject request;
            try {
                request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply(exchange, api ? 400 : 200, error("request body is not a JSON object"));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            JSONObject answer;
            if (path.equals("/charge")) {
                answer = charge(request);
            } else if (key == null) {
                reply(exchange, 401, error("missing Authorization: Bearer <key>"));
                return;
            } else if (request.optString("app").isEmpty()) {
                answer = error("app is required");
            } else if (path.equals("/v1/card_info")) {
                answer = cardInfo(request, key);
            } else {
                answer = token(request, key);
            }
            reply(exchange, api && answer.has("error") ? 400 : 200, answer);
        } catch (Exception e) {
            reply(exchange, api ? 500 : 200, error("stand-in server failed: " + e));
        } finally {
            exchange.close();
        }
    }

    /** Looks the bank up from the leading digits: the add-card screen asks from the 11th digit on. */
    private JSONObject cardInfo(JSONObject request, String key) throws Exception {
        try {
            return lookUp(cardNumber(request.optString("card_number"), key, 6));
        } catch (IllegalArgumentException e) {
            return error("card_number: " + e.getMessage());
        }
    }

    private JSONObject token(JSONObject request, String key) throws Exception {
        Object card = request.opt("card");
        JSONObject cardOut;
        if (card instanceof JSONObject) {
            JSONObject in = (JSONObject) card;
            if (!in.has("card_number")) {
                return error("card.card_number is required");
            }
            String number;
            try {
                number = cardNumber(in.optString("card_number"), key, 12);
            } catch (IllegalArgumentException e) {
                return error("card.card_number: " + e.getMessage());
            }
            for (String field : ENCRYPTED_FIELDS) {
                try {
                    if (in.has(field)) {
                        decrypt(in.optString(field), key);
                    }
                } catch (IllegalArgumentException e) {
                    return error("card." + field + ": " + e.getMessage());
                }
            }
            cardOut = lookUp(number);
            cardOut.put("id", newId("card_"));
        } else if (card instanceof String && !((String) card).isEmpty()) {
            cardOut = new JSONObject().put("id", card);
        } else {
            return error("card is required (a card object or a card id)");
        }
        cardOut.put("object", "card");

        Token token = new Token();
        tokens.put(token.id, token);
        lastSmsCode = token.code;
        System.out.println("SMS code for " + token.smsId + ": " + token.code);

        long now = System.currentTimeMillis() / 1000;
        JSONObject sms = new JSONObject().put("id", token.smsId).put("object", "sms_code")
                .put("source", token.id).put("validated", false).put("created", now);
        return new JSONObject().put("id", token.id).put("object", "token").put("app", request.optString("app"))
                .put("created", now).put("livemode", false).put("card", cardOut).put("sms_code", sms)
                .putOpt("order_no", request.opt("order_no")).putOpt("amount", request.opt("amount"));
    }

    private JSONObject charge(JSONObject request) throws Exception {
        String orderNo = request.optString("order_no");
        int amount = request.optInt("amount", 0);
        String channel = request.optString("channel");
        if (orderNo.isEmpty() || amount <= 0) {
            return error("order_no and a positive amount are required");
        }
        if (!channel.equals("cnp_u") && !channel.equals("cnp_f")) {
            return error("channel must be cnp_u or cnp_f");
        }
        Token token = tokens.get(request.optString("token_id"));
        if (token == null) {
            return error("unknown token_id: " + request.optString("token_id"));
        }
        synchronized (token) {
            if (token.charged) {
                return error("token " + token.id + " has already been used for a charge");
            }
            if (channel.equals("cnp_u")) {
                JSONObject sms = request.optJSONObject("sms_code");
                if (sms == null || !token.smsId.equals(sms.optString("id"))) {
                    return error("sms_code.id does not belong to token " + token.id);
                }
                if (!token.code.equals(sms.optString("code"))) {
                    return error("短信验证码不正确");
                }
            }
            token.charged = true;
        }
        return new JSONObject().put("id", newId("ch_")).put("object", "charge")
                .put("created", System.currentTimeMillis() / 1000).put("livemode", false).put("paid", true)
                .put("order_no", orderNo).put("amount", amount).put("currency", "cny").put("channel", channel)
                .put("token_id", token.id).putOpt("extra", request.opt("extra"));
    }

    /** Decrypts a card number, or its leading digits, and checks it is minDigits to 19 digits. */
    private String cardNumber(String cipherText, String key, int minDigits) {
        String number = decrypt(cipherText, key).replaceAll("\\s", "");
        if (!number.matches("\\d{" + minDigits + ",19}")) {
            throw new IllegalArgumentException("not " + minDigits + " to 19 digits of a card number");
        }
        return number;
    }

    private static JSONObject lookUp(String number) throws Exception {
        JSONObject card = new JSONObject().put("last4", number.substring(number.length() - 4));
        for (String[] row : CARDS) {
            if (number.startsWith(row[0])) {
                return card.put("bank", row[1]).put("display_name", row[2]).put("funding", row[3])
                        .put("brand", row[4]).put("bank_id", row[5]);
            }
        }
        return card.put("brand", "UnionPay");
    }

    private static JSONObject error(String message) {
        return new JSONObject(Map.of("error", Map.of("type", "invalid_request_error", "message", message)));
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String newId(String prefix) {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return prefix + HEX.formatHex(bytes);
    }

    /** One DER element; lengths up to 0xffff, enough for a 2048-bit key. */
    private static byte[] der(int tag, byte[] body) {
        int n = body.length;
        byte[] head = n < 0x80 ? new byte[] {(byte) tag, (byte) n}
                : n < 0x100 ? new byte[] {(byte) tag, (byte) 0x81, (byte) n}
                : new byte[] {(byte) tag, (byte) 0x82, (byte) (n >> 8), (byte) n};
        return concat(head, body);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in payment API base URL: " + stub.baseUrl());
        System.out.println("Stand-in charge URL: " + stub.chargeUrl());
        System.out.println("Public key hex: " + stub.publicKeyHex());
        Thread.currentThread().join();
    }
}
