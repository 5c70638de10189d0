/*
 * Plain stand-in for the wallet's billing service, written for this project (part of the note
 * server's replacement in stubs/server). Nothing here can be paid: every balance is 0 and every
 * order stays UNPAID. The trade passcode and its SMS check do their own work.
 */
package noteserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * /third/wallet/... with the auth-token (or auth) header; 401 without a known token.
 * <ul>
 * <li>GET balances/v1: balance 0; balances/v1/deposites: the recharge products (PRODUCTS).</li>
 * <li>POST orders/v1/create ({productCode} or {productSkuCode, createOrderRequest{productCode}}):
 * an UNPAID order; orders/v1/third_party ({orderNumber, payType}): the order with the pay data the
 * SDK would take; GET orders/v1/{number}: the order, still UNPAID; POST orders/v2/list: the
 * orders, newest first; POST balances/v1/pay: PAY_FAILED; orders/v1/display_create: no banner.</li>
 * <li>GET accounts/v1, accounts/v1/password: the security settings; accounts/v1/rsa/key: the
 * account's RSA public key (Base64 X.509); accounts/v1/sms/send: a new six-digit code, printed in
 * the log; POST sms/verify {code}: a sign valid for a day, "" when the code is wrong;
 * password/create and password/update {encryptedNewTradePasscode, sign}: set the passcode (the
 * app sends Base64 RSA/ECB/PKCS1 of the passcode's hex MD5); password/verify
 * {encryptedCurrentTradePasscode}: {result} true only when it matches.</li>
 * </ul>
 */
public final class WalletRest {
    static final String PREFIX = "/third/wallet/";
    static final String UNIT = "coins";
    private static final long SIGN_LIFETIME = 24L * 3600 * 1000;

    /** A product on sale: code, title, price in cents, and what it gives (cents of balance or seconds). */
    static final class Product {
        final String code;
        final String title;
        final int price;
        final int value;
        final boolean deposit;

        Product(String code, String title, int price, int value, boolean deposit) {
            this.code = code;
            this.title = title;
            this.price = price;
            this.value = value;
            this.deposit = deposit;
        }
    }

    static final List<Product> PRODUCTS = List.of(
            new Product("DEPOSIT_600", "Recharge 6", 600, 600, true),
            new Product("DEPOSIT_3000", "Recharge 30", 3000, 3000, true),
            new Product("DEPOSIT_6800", "Recharge 68", 6800, 6800, true),
            new Product("VOICE_1H", "Transcription 1 hour", 1000, 3600, false),
            new Product("VOICE_5H", "Transcription 5 hours", 4500, 18000, false));

    /** An order in the fields that the app's Order reads. */
    static final class Order {
        int orderId;
        int userId;
        int quantity = 1;
        String currency = "CNY";
        int totalPrice;
        int chargedPrice;
        long createdTime;
        long modifiedTime;
        String status = "UNPAID";
        String orderNumber;
        String payType;
        String discountSource = "NONE";
        String title;
        String orderType;
    }

    /** One account's wallet: orders, RSA key pair, trade passcode (hex MD5), SMS code and sign. */
    private static final class Wallet {
        final List<Order> orders = new ArrayList<>();
        KeyPair keys;
        String passcode;
        String smsCode;
        String sign;
        long signTime;
    }

    private final Map<Integer, Wallet> wallets = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastOrderId;

    private WalletRest() {
    }

    public static void register(NoteServer server) {
        WalletRest w = new WalletRest();
        Rest rest = server.rest;
        rest.route("GET", PREFIX + "balances/v1", req -> w.withWallet(req, wallet -> Rest.Response.json(
                Map.of("balanceInfo", Map.of("totalBalanceInCents", 0, "nonITunesBalanceInCents", 0,
                        "balanceUnit", UNIT, "previousPayClient", "UNDEFINED")))));
        rest.route("GET", PREFIX + "balances/v1/deposites", req -> w.withWallet(req, wallet -> {
            List<Map<String, Object>> deposits = new ArrayList<>();
            for (Product p : PRODUCTS) {
                if (p.deposit) {
                    deposits.add(Map.of("productCode", p.code, "productValue", p.value, "unitPrice", p.price,
                            "defaultSelected", deposits.isEmpty()));
                }
            }
            return Rest.Response.json(Map.of("balanceDeposites", deposits));
        }));
        rest.route("POST", PREFIX + "orders/v1/create", req -> w.withWallet(req, wallet -> {
            JsonObject in = req.json();
            JsonObject order = in.has("createOrderRequest") ? in.getAsJsonObject("createOrderRequest") : in;
            Product product = null;
            for (Product p : PRODUCTS) {
                if (order.has("productCode") && p.code.equals(order.get("productCode").getAsString())) {
                    product = p;
                }
            }
            if (product == null) {
                return Rest.Response.status(400);
            }
            return reply("SUCCESS", w.newOrder(req.account, wallet, product));
        }));
        rest.route("POST", PREFIX + "orders/v1/third_party", req -> w.withWallet(req, wallet -> {
            JsonObject in = req.json();
            Order order = find(wallet, in.has("orderNumber") ? in.get("orderNumber").getAsString() : null);
            if (order == null) {
                return Rest.Response.status(404);
            }
            order.payType = "12".equals(in.has("payType") ? in.get("payType").getAsString() : "") ? "WXPAY_VOICE_NOTE" : "ALIPAY_VOICE_NOTE";
            order.modifiedTime = System.currentTimeMillis();
            // What the payment SDK would be handed for this order; no merchant account signs it
            String payInfo = order.payType.equals("WXPAY_VOICE_NOTE")
                    ? new Gson().toJson(Map.of("prepayid", order.orderNumber, "package", "Sign=WXPay",
                            "noncestr", Store.hex(w.bytes(8)), "timestamp", String.valueOf(order.modifiedTime / 1000)))
                    : new Gson().toJson(Map.of("orderStr", "out_trade_no=" + order.orderNumber
                            + "&total_amount=" + order.chargedPrice / 100.0));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("order", order);
            answer.put("payInfo", payInfo);
            return Rest.Response.json(answer);
        }));
        rest.route("POST", PREFIX + "balances/v1/pay", req -> w.withWallet(req, wallet -> {
            JsonObject in = req.json();
            Order order = find(wallet, in.has("orderNumber") ? in.get("orderNumber").getAsString() : null);
            if (order == null) {
                return Rest.Response.status(404);
            }
            // The balance is 0: the order cannot be paid from it
            return reply("PAY_FAILED", order);
        }));
        rest.route("GET", PREFIX + "orders/v1/", req -> w.withWallet(req, wallet -> {
            Order order = find(wallet, req.path.substring((PREFIX + "orders/v1/").length()));
            return order == null ? Rest.Response.status(404) : reply("SUCCESS", order);
        }));
        rest.route("POST", PREFIX + "orders/v2/list", req -> w.withWallet(req, wallet -> {
            JsonObject page = req.json().has("commonParams") ? req.json().getAsJsonObject("commonParams") : new JsonObject();
            int number = page.has("pageNumber") ? Math.max(1, page.get("pageNumber").getAsInt()) : 1;
            int size = page.has("pageSize") ? Math.max(1, page.get("pageSize").getAsInt()) : 10;
            List<Order> newest = new ArrayList<>(wallet.orders);
            Collections.reverse(newest);
            int from = Math.min(newest.size(), (number - 1) * size);
            return Rest.Response.json(Map.of("orders", newest.subList(from, Math.min(newest.size(), from + size))));
        }));
        rest.route("POST", PREFIX + "orders/v1/display_create", req -> w.withWallet(req, wallet ->
                Rest.Response.json(Map.of("code", "SUCCESS"))));
        rest.route("GET", PREFIX + "accounts/v1", req -> w.withWallet(req, wallet -> {
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("bindCellPhone", false);
            account.put("bindTradePasscode", wallet.passcode != null);
            account.put("bindWechat", false);
            account.put("enable2Step", false);
            return Rest.Response.json(Map.of("account", account));
        }));
        rest.route("GET", PREFIX + "accounts/v1/password", req -> w.withWallet(req, wallet ->
                Rest.Response.json(Map.of("enableTradePasscode", wallet.passcode != null))));
        rest.route("GET", PREFIX + "accounts/v1/rsa/key", req -> w.withWallet(req, wallet -> {
            if (wallet.keys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, w.random);
                wallet.keys = generator.generateKeyPair();
            }
            return Rest.Response.json(Map.of("rsakey", Map.of(
                    "publicKey", Base64.getEncoder().encodeToString(wallet.keys.getPublic().getEncoded()),
                    "expireTime", System.currentTimeMillis() + SIGN_LIFETIME)));
        }));
        rest.route("GET", PREFIX + "accounts/v1/sms/send", req -> w.withWallet(req, wallet -> {
            wallet.smsCode = String.format("%06d", w.random.nextInt(1000000));
            System.out.println("[noteserver] SMS confirmation code for " + req.account + ": " + wallet.smsCode);
            // A server outside production also returns the code, and the app then shows it
            return Rest.Response.json(Map.of("tooOften", false, "rateLimitReched", false, "confirmationCode", wallet.smsCode));
        }));
        rest.route("POST", PREFIX + "accounts/v1/sms/verify", req -> w.withWallet(req, wallet -> {
            JsonObject in = req.json();
            String code = in.has("code") ? in.get("code").getAsString() : null;
            if (wallet.smsCode == null || !wallet.smsCode.equals(code)) {
                return Rest.Response.json(Map.of("sign", ""));
            }
            wallet.smsCode = null;
            wallet.sign = Store.hex(w.bytes(16));
            wallet.signTime = System.currentTimeMillis();
            return Rest.Response.json(Map.of("sign", wallet.sign));
        }));
        Rest.Handler setPasscode = req -> w.withWallet(req, wallet -> {
            JsonObject in = req.json();
            String sign = in.has("sign") ? in.get("sign").getAsString() : null;
            String passcode = decrypt(wallet, in, "encryptedNewTradePasscode");
            boolean ok = wallet.sign != null && wallet.sign.equals(sign)
                    && System.currentTimeMillis() - wallet.signTime < SIGN_LIFETIME && passcode != null;
            if (ok) {
                wallet.passcode = passcode;
            }
            return Rest.Response.json(Map.of("result", ok));
        });
        rest.route("POST", PREFIX + "accounts/v1/password/create", setPasscode);
        rest.route("POST", PREFIX + "accounts/v1/password/update", setPasscode);
        rest.route("POST", PREFIX + "accounts/v1/password/verify", req -> w.withWallet(req, wallet -> {
            String passcode = decrypt(wallet, req.json(), "encryptedCurrentTradePasscode");
            return Rest.Response.json(Map.of("result", wallet.passcode != null && wallet.passcode.equals(passcode)));
        }));
    }

    private interface WalletHandler {
        Rest.Response handle(Wallet wallet) throws Exception;
    }

    /** Runs the handler on the request's account's wallet, holding its lock; 401 without an account. */
    private Rest.Response withWallet(Rest.Request req, WalletHandler handler) throws Exception {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        Wallet wallet;
        synchronized (this) {
            wallet = wallets.computeIfAbsent(req.account.id, id -> new Wallet());
        }
        synchronized (wallet) {
            return handler.handle(wallet);
        }
    }

    private Order newOrder(Store.Account account, Wallet wallet, Product product) {
        Order order = new Order();
        synchronized (this) {
            order.orderId = ++lastOrderId;
        }
        order.userId = account.id;
        order.totalPrice = product.price;
        order.chargedPrice = product.price;
        order.createdTime = System.currentTimeMillis();
        order.modifiedTime = order.createdTime;
        order.orderNumber = String.format("%d%08d", account.id, order.orderId);
        // A deposit is paid through a payment app, a product from the balance, until third_party says which
        order.payType = product.deposit ? "ALIPAY_VOICE_NOTE" : "BALANCE_NON_ITUNES";
        order.title = product.title;
        order.orderType = product.deposit ? "BALANCE_DEPOSIT" : "PURCHASE_PRODUCT";
        wallet.orders.add(order);
        return order;
    }

    private static Order find(Wallet wallet, String orderNumber) {
        for (Order order : wallet.orders) {
            if (order.orderNumber.equals(orderNumber)) {
                return order;
            }
        }
        return null;
    }

    private static Rest.Response reply(String code, Order order) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("order", order);
        return Rest.Response.json(answer);
    }

    /** The field decrypted with the account's private key (Base64 with line breaks, RSA/ECB/PKCS1), or null. */
    private static String decrypt(Wallet wallet, JsonObject in, String field) {
        if (wallet.keys == null || !in.has(field)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, wallet.keys.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(in.get(field).getAsString()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }
}
