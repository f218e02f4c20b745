/*
 * Builds RouterView platform views for Flutter, decoding creation arguments with the standard
 * message codec and handing each view the stored activity and messenger.
 */
package com.pelmelix.plugin.map.router;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * RouterView 工厂，页面需要 Activity 作为 context
 */
public class RouterViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;
    private final Activity activity;

    public RouterViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Flutter's own context argument is ignored in favor of the stored activity; args is cast
        // unchecked to the decoded creation map.
        return new RouterView(activity, messenger, viewId, (Map<String, Object>) args);
    }
}
