// Stand-in for the Linphone SIP engine's log (org.linphone.mediastream.Log, not served): prints to android.util.Log.
// Arguments are joined with spaces; a Throwable among them is logged with its stack trace.
package org.linphone.mediastream;

public final class Log {
    private static final String TAG = "Linphone";

    public static void w(Object... objects) {
        android.util.Log.w(TAG, join(objects), throwable(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, join(objects), throwable(objects));
    }

    private static String join(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (!(o instanceof Throwable)) {
                sb.append(sb.length() == 0 ? "" : " ").append(o);
            }
        }
        return sb.toString();
    }

    private static Throwable throwable(Object... objects) {
        for (Object o : objects) {
            if (o instanceof Throwable) {
                return (Throwable) o;
            }
        }
        return null;
    }
}
