// Stand-in for io.flutter.plugin.platform.PlatformViewFactory of the Flutter engine (served by no
// package registry): a small working replacement. The in-process registry hands the creation params
// over as they are, so the codec is not kept.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {

    /**
     * The engine's factory also offers getCreateArgsCodec(); this stub has no such method.
     */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
