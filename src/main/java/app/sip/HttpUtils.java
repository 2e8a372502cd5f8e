package app.sip;

import okhttp3.HttpUrl;

public final class HttpUtils {

    /** Returns true if the request of type {@code method} is allowed to have a body. */
    public static boolean hasRequestBody(String method) {
        // The comparison is case-sensitive, so "get" counts as allowed a body.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /** Joins the two URL parts with '?', or returns the first one alone when the second is null. */
    public static String buildUrl(HttpUrl url) {
        String file = url.encodedPath();
        String query = url.encodedQuery();
        // For example, "/a" and "x=1" give "/a?x=1". An empty query still adds '?'.
        return query != null ? (file + '?' + query) : file;
    }
}
