package app.sip;

import g.q;

public final class HttpUtils {

    /** Returns true if the request of type {@code method} is allowed to have a body. */
    public static boolean hasRequestBody(String method) {
        // The comparison is case-sensitive, so "get" counts as allowed a body.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /** Joins the two URL parts with '?', or returns the first one alone when the second is null. */
    public static String buildUrl(q url) {
        String file = url.e();
        String query = url.g();
        // For example, "/a" and "x=1" give "/a?x=1". An empty query still adds '?'.
        return query != null ? (file + '?' + query) : file;
    }
}
