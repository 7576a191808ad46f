/*
 * Replacement, on this machine, for the card payment gateway (hosted-session REST API, version 59, under
 * .../merchant/<id>/): a billing stand-in. It keeps sessions and gateway orders and runs the 3-D Secure steps, but
 * answers every payment unpaid (declined). Only test code may set Gateway.paid to true.
 */
package stubserver;

import com.google.gson.*;
import java.util.*;

import static stubserver.StubServer.*;

/** Card gateway stand-in: session, session/{id}, order/{id}/transaction/txn6 (authentication) and txn7 (pay). */
public final class Gateway {
    /** Whether payments are approved. Non-test code never sets this: the stand-in answers unpaid. */
    public static boolean paid = false;
    /** How many of the next pay calls fail, as over a dropped connection. Only test code sets this. */
    public static int droppedPays = 0;
    private final StubServer srv;
    private final Map<String, JsonObject> sessions = new HashMap<>(), orders = new HashMap<>();

    Gateway(StubServer srv) { this.srv = srv; }

    JsonElement handle(Req r) {
        JsonObject in = r.body();
        if (r.m("POST", "session")) {
            String id = "SESSION" + (100000000 + sessions.size());
            sessions.put(id, jo("id", id));
            return jo("result", "SUCCESS", "session", jo("id", id, "updateStatus", "NO_UPDATE"));
        }
        if (r.m("PUT", "session/*")) { // order or card details added to the session
            JsonObject s = session(r.seg[1]);
            if (in.has("sourceOfFunds") && !s(obj(obj(obj(in, "sourceOfFunds"), "provided"), "card"), "number").matches("\\d{12,19}"))
                throw fail(400, error("Card number invalid or missing"));
            in.entrySet().forEach(e -> s.add(e.getKey(), e.getValue()));
            return jo("session", jo("id", s(s, "id"), "updateStatus", "SUCCESS"), "order", s.get("order"),
                    "sourceOfFunds", s.has("sourceOfFunds") ? jo("type", s(obj(s, "sourceOfFunds"), "type")) : null);
        }
        if (!r.m("PUT", "order/*/transaction/*")) throw fail(404, error("No route " + r.route));
        String oid = r.seg[1], op = s(in, "apiOperation");
        JsonObject s = session(s(obj(in, "session"), "id")), o = orders.computeIfAbsent(oid, k -> jo("id", k));
        o.add("currency", obj(in, "order").get("currency"));
        if (op.equals("INITIATE_AUTHENTICATION")) {
            o.addProperty("authenticationStatus", "AUTHENTICATION_AVAILABLE");
            return jo("result", "SUCCESS", "order", o, "response", jo("gatewayCode", "AUTHENTICATION_IN_PROGRESS"), "authentication",
                    jo("redirect", jo("customized", jo("3DS", jo("methodUrl", srv.url() + "/acs/method/" + oid, "methodPostData", oid)))));
        }
        if (op.equals("AUTHENTICATE_PAYER")) { // the 3-D Secure page goes straight back to the app (gatewaysdk://)
            if (!s.has("sourceOfFunds")) throw fail(400, error("Session has no card"));
            String txn = transactionId(oid, s);
            String done = "gatewaysdk://3dsecure?acsResult=%7B%22summaryStatus%22%3A%22AUTHENTICATION_SUCCESSFUL%22%7D&orderId=" + oid;
            o.addProperty("authenticationStatus", "AUTHENTICATION_SUCCESSFUL");
            return jo("result", "PENDING", "order", o, "authentication", jo("version", "3DS1", "payerInteraction", "REQUIRED",
                    "3ds", jo("acsEci", "05", "authenticationToken", "stub-" + txn, "transactionId", txn), "the3Ds1", jo("veResEnrolled", "Y", "paResStatus", "Y"),
                    "redirectHtml", "<html><body><script>location.href='" + done + "'</script><a href=\"" + done + "\">Continue</a></body></html>"));
        }
        if (op.equals("PAY")) {
            if (droppedPays > 0) { droppedPays--; throw fail(503, error("Connection dropped")); }
            if (!transactionId(oid, s).equals(s(obj(obj(in, "authentication"), "3ds"), "transactionId")))
                throw fail(400, error("Authentication is not this order's"));
            boolean ok = paid && "AUTHENTICATION_SUCCESSFUL".equals(s(o, "authenticationStatus"));
            o.addProperty("status", ok ? "CAPTURED" : "FAILED");
            return jo("result", ok ? "SUCCESS" : "FAILURE", "order", o, "response", jo("gatewayCode", ok ? "APPROVED" : "DECLINED",
                    "acquirerMessage", ok ? "Approved" : "Declined"), "transaction", jo("id", r.seg[3], "amount", obj(in, "order").get("amount")));
        }
        throw fail(400, error("Unsupported apiOperation " + op));
    }

    /** The 3-D Secure transaction of an order paid in a session: the one authentication gives and pay must carry. */
    private static String transactionId(String orderId, JsonObject session) {
        return UUID.nameUUIDFromBytes((orderId + s(session, "id")).getBytes()).toString();
    }

    private JsonObject session(String id) {
        if (!sessions.containsKey(id)) throw fail(400, error("Unknown session " + id));
        return sessions.get(id);
    }

    private static JsonObject error(String text) { return jo("result", "ERROR", "error", jo("cause", "INVALID_REQUEST", "explanation", text)); }
}
