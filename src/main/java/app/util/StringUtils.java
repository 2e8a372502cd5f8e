package app.util;

public final class StringUtils {

    /** Joins the two parts, e.g. "sip:" and "host" give "sip:host". */
    public static String concat(String first, String second) {
        return first + second;
    }
}
