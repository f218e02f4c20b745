// Stand-in for io.flutter.Log of the Flutter engine (the host app's embedding, served by no package
// registry): a small working replacement that writes through android.util.Log.
package io.flutter;

public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
