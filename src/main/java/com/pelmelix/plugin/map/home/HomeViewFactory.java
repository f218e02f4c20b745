/*
 * Builds HomeView platform views for Flutter, decoding creation arguments with the standard
 * message codec and handing each view the stored activity and messenger.
 */
package com.pelmelix.plugin.map.home;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * HomeView 工厂，页面需要 Activity 作为 context
 */
public class HomeViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;
    private final Activity activity;

    public HomeViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The context Flutter passes is ignored in favor of the stored activity; args is cast
        // unchecked to the decoded creation map.
        return new HomeView(activity, messenger, viewId, (Map<String, Object>) args);
    }
}
