// Stand-in for android.util.secutil.Log of the Samsung framework (its log with secure-build
// filtering): here it writes to android.util.Log.
package android.util.secutil;

public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
