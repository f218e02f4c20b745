// Stand-in for io.flutter.view.FlutterMain of the Flutter engine (served by no package registry):
// a small working replacement; the app's Flutter assets live under "flutter_assets/" in the APK assets.
package io.flutter.view;

import android.content.Context;
import android.os.Looper;

public final class FlutterMain {

    private static final String FLUTTER_ASSETS_DIR = "flutter_assets";

    private FlutterMain() {
    }

    /** Nothing to load in-process; like the engine, it must be called on the main thread. */
    public static void startInitialization(Context applicationContext) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("startInitialization must be called on the main thread");
        }
    }

    /** The path of a Flutter asset (as named in pubspec.yaml) inside the APK's assets. */
    public static String getLookupKeyForAsset(String asset) {
        return FLUTTER_ASSETS_DIR + "/" + asset;
    }
}
