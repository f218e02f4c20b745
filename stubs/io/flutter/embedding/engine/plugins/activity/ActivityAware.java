// Stand-in for io.flutter.embedding.engine.plugins.activity.ActivityAware of the Flutter engine (served
// by no package registry): a small working replacement, the host calls it with the plugin's Activity.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
