// Stand-in for io.flutter.plugin.platform.PlatformView of the Flutter engine (served by no package
// registry): a small working replacement, an Android view embedded in the Flutter UI.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {

    View getView();

    void dispose();
}
