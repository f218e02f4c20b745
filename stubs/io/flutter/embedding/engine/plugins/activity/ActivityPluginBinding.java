// Stand-in for io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding of the Flutter engine
// (served by no package registry): a small working replacement that the host builds around its Activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * A class here; Flutter's is an interface that also takes activity result listeners.
 */
public class ActivityPluginBinding {

    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
