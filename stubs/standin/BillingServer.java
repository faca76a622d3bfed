/*
 * Stand-in for the billing services (Google Play billing and the web bill), which can't be
 * reached here. It takes each order into its log and answers unpaid: only a test's own call to
 * answerPaid makes it answer paid.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class BillingServer {

    /** One line an order: channel, uid, server, role, product, ext and limit. */
    public static final List<String> orders = new ArrayList<>();
    private static boolean paid;

    public static synchronized void answerPaid(boolean answer) {
        paid = answer;
    }

    /** Takes the order on the channel (GoogleIAB or WebBill) and answers "paid" or "unpaid". */
    public static synchronized String order(String channel, String uid, String serverId, String roleId, String productId, String ext, String limit) {
        orders.add(String.join(" ", channel, uid, serverId, roleId, productId, ext, limit));
        return paid ? "paid" : "unpaid";
    }
}
