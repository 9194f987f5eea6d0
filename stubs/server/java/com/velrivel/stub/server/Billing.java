package com.velrivel.stub.server;

import com.google.gson.JsonObject;
import com.velrivel.stub.server.StubServer.ApiError;
import com.velrivel.stub.server.StubServer.Raw;
import com.velrivel.stub.server.StubServer.Req;

import static com.velrivel.stub.server.Store.obj;
import static com.velrivel.stub.server.Store.s;

/**
 * Billing stand-ins for the payment providers (Payeezy, Cybersource, Acculynk, Zift, CXPay,
 * Moneris, Securenet pages and APIs, and the store's hosted checkout). They answer declined
 * (unpaid) unless a test has called StubServer.setBillingApproved(true).
 */
class Billing {

    static ApiError declined() {
        return new ApiError(402, "payment_declined", "The payment was declined.");
    }

    /** Everything under /pay/{provider}/: GET is a hosted payment page, any other method (and GET securitytokens) a provider API call. */
    static Object handle(Req r) {
        String provider = r.prefix.substring(4);
        // Payeezy's token call is a GET that answers JSON like the other API calls
        if (r.method.equals("GET") && !r.path.startsWith("/securitytokens")) return page(provider, StubServer.billingApproved());
        if (!StubServer.billingApproved()) throw declined();
        String token = "tok_" + provider + "_" + Store.nextId();
        JsonObject out = obj("status", "approved", "approved", true, "id", token, "token", token, "transaction_id", token,
                "transaction_status", "approved", "result", "1", "responseCode", "001");
        out.add("token_data", obj("value", token, "type", "card"));
        return out;
    }

    static Raw page(String provider, boolean approved) {
        return Raw.html("<html><body><h1>" + provider + " payment (stand-in)</h1><p id=\"status\">"
                + (approved ? "approved" : "declined") + "</p></body></html>");
    }

    static Raw hostedPage(String provider, JsonObject order) {
        return page(provider + " order " + s(order, "id"), StubServer.billingApproved());
    }

    /** Starting a payment only hands back where the provider stand-in lives; nothing is charged. */
    static JsonObject initiate(String provider, JsonObject order) {
        String url = StubServer.baseUrl() + "/pay/" + provider + "/";
        return obj("url", url, "host", url, "session_id", "sess_" + Store.nextId(), "order_id", order == null ? null : s(order, "id"),
                "amount", order == null ? null : s(order, "amount_due"), "merchant_id", "stub-merchant", "api_key", "stub");
    }

    static JsonObject charge(JsonObject order, Req r, boolean capture) {
        if (!StubServer.billingApproved()) {
            if (capture) order.addProperty("payment_status", "failed");
            throw declined();
        }
        if (capture) {
            order.addProperty("payment_status", "authorized");
            order.add("authorization", authorization(r));
        }
        // the shopper asked to keep the card: the provider saved it with the charge
        if (capture && "true".equals(r.p("save_payment_method"))) savePaymentMethod(r, s(order, "owner"), r.var("payment_id"));
        return obj("status", "approved", "order_id", s(order, "id"), "balance", "$100.00");
    }

    /** What the provider authorized: the payment type, and the saved card charged or the card number sent. */
    static JsonObject authorization(Req r) {
        JsonObject m = Store.find("payment_methods", r.p("payment_method_id"));
        String number = r.p("card_number");
        JsonObject card = m != null ? m.getAsJsonObject("config")
                : obj("type", cardType(number), "last_four", number.length() >= 4 ? number.substring(number.length() - 4) : null);
        return obj("id", r.var("payment_id"), "name", s(Store.find("payment_types", r.var("payment_id")), "name"),
                "card_type", s(card, "type"), "last_four", s(card, "last_four"));
    }

    static JsonObject ziftPassword(JsonObject user) {
        if (!StubServer.billingApproved()) throw declined();
        return obj("password", "zift-" + s(user, "id"));
    }

    /** The card's network from its number's first digits, named as the payment method list reads it. */
    static String cardType(String number) {
        int first4 = Store.parse(number.length() >= 4 ? number.substring(0, 4) : "", 0);
        if (number.startsWith("4")) return "visa";
        if (first4 >= 5100 && first4 < 5600 || first4 >= 2221 && first4 <= 2720) return "master card";
        if (number.startsWith("34") || number.startsWith("37")) return "amex";
        // Only these prefixes are recognised, so Discover numbers in its other ranges (644 to 649,
        // 622126 to 622925) come back as "card" here.
        if (number.startsWith("6011") || number.startsWith("65")) return "discover";
        return "card";
    }

    /** Saving a card needs the provider to accept it. */
    static JsonObject savePaymentMethod(Req r, String owner, String provider) {
        if (!StubServer.billingApproved()) throw declined();
        String number = r.p("card_number");
        String last4 = number.length() >= 4 ? number.substring(number.length() - 4) : (r.p("last_four").isEmpty() ? "1111" : r.p("last_four"));
        JsonObject m = obj("owner", owner, "provider_identifier", provider, "disclaimer", "", "update_at", Store.now(),
                "config", obj("type", r.p("card_type").isEmpty() ? cardType(number) : r.p("card_type"), "last_four", last4,
                        "expiry_month", Store.parse(r.p("expiry_month"), 12), "expiry_year", Store.parse(r.p("expiry_year"), 2030)));
        Store.insert("payment_methods", m);
        JsonObject out = m.deepCopy();
        out.remove("owner");
        return out;
    }
}
