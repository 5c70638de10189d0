/*
 * Plain stand-in for the payment, upgrade and in-app billing services, written for this project
 * (part of the note server's replacement in stubs/server). Nothing is paid, no receipt is accepted
 * and there are no offers.
 */
package noteserver;

import com.google.gson.Gson;

import java.util.Map;

/**
 * With the auth cookie, header or body token (401 without a known one):
 * <ul>
 * <li>POST [/shard/s1]/thirdpartypay/AndroidPayment.action (form): isNewPaymentEnabled: false (no new
 * cashier); placeOrder: {"error": true}; queryOrder: checkoutStatus "1" (not paid; only "0" is).</li>
 * <li>POST /third/payment/PlaceAndroidOrder: resultCode 1 and no order; QueryAndroidOrderStatus:
 * checkoutStatus "1".</li>
 * <li>POST /AndroidInAppPurchase.action (form, the action as a field): completePurchase and
 * processReceipt answer responseCode INVALID_RECEIPT; the others (no pending purchase) {}.</li>
 * <li>GET /third/marketing/winBackOffer/clientDiscount: no discount; the lottery promotions under
 * /third/marketing/lottery/v1/promotion/ are unknown (404).</li>
 * </ul>
 */
public final class PaymentRest {
    private static final Map<String, Object> NOT_PAID = Map.of("data", Map.of("checkoutStatus", "1"));

    private PaymentRest() {
    }

    public static void register(NoteServer server) {
        Rest rest = server.rest;
        Rest.Handler androidPayment = req -> {
            Map<String, String> form = req.form();
            Store.Account account = req.account != null ? req.account : server.store.byToken(form.get("auth"));
            Store.CURRENT.set(account);
            if (account == null) {
                return Rest.Response.status(401);
            }
            if (form.containsKey("isNewPaymentEnabled")) {
                return Rest.Response.json(Map.of("isNewPaymentEnabled", false));
            }
            if (form.containsKey("queryOrder")) {
                return Rest.Response.json(NOT_PAID);
            }
            return Rest.Response.json(Map.of("error", true));
        };
        rest.route("POST", "/thirdpartypay/AndroidPayment.action", androidPayment);
        rest.route("POST", "/shard/" + Store.SHARD + "/thirdpartypay/AndroidPayment.action", androidPayment);
        rest.route("POST", "/third/payment/PlaceAndroidOrder", req -> byBodyAuth(server, req) == null ? Rest.Response.status(401)
                : Rest.Response.json(Map.of("resultCode", 1, "resultMessage", "Payment is not available")));
        rest.route("POST", "/third/payment/QueryAndroidOrderStatus", req -> byBodyAuth(server, req) == null
                ? Rest.Response.status(401) : Rest.Response.json(Map.of("result", new Gson().toJson(NOT_PAID))));
        rest.route("POST", "/AndroidInAppPurchase.action", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            Map<String, String> form = req.form();
            boolean receipt = form.containsKey("completePurchase") || form.containsKey("processReceipt");
            return Rest.Response.json(receipt ? Map.of("responseCode", "INVALID_RECEIPT") : Map.of());
        });
        rest.route("GET", "/third/marketing/winBackOffer/clientDiscount", req ->
                req.account == null ? Rest.Response.status(401) : Rest.Response.json(Map.of()));
        rest.route("GET", "/third/marketing/lottery/v1/promotion/", req -> Rest.Response.status(404));
    }

    private static Store.Account byBodyAuth(NoteServer server, Rest.Request req) {
        Store.Account account = server.store.byToken(req.json().has("auth") ? req.json().get("auth").getAsString() : null);
        Store.CURRENT.set(account);
        return account;
    }
}
