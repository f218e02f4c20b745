// Part of the Flutter engine stand-in (io.flutter.*, served by no package registry): a small working
// replacement for the engine's registry of platform view factories. It plays Dart's part too: creating
// a view of a registered type with an id, a Context and the creation params.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistryImpl implements PlatformViewRegistry {

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Dart side: a platform view of the given type, as an AndroidView widget asks for it. */
    public PlatformView createView(String viewTypeId, int viewId, Context context, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewTypeId);
        }
        return factory.create(context, viewId, creationParams);
    }
}
