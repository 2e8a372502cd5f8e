// Stand-in for the store's billing service: a purchase answers unpaid (no purchase token) unless a
// test has set it paid with setPaid; each token is handed out once, as a consumed purchase.
package stubs.billing;

public final class Billing {

    private static String paidToken;

    /** For tests only: the next purchase is paid and answers this token. */
    public static synchronized void setPaid(String token) {
        paidToken = token;
    }

    /** Runs a purchase; the purchase token, or null when it was not paid. */
    public static synchronized String purchase() {
        String token = paidToken;
        paidToken = null;
        return token;
    }
}
