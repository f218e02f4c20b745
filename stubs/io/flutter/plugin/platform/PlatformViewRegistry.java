// Stand-in for io.flutter.plugin.platform.PlatformViewRegistry of the Flutter engine (served by no
// package registry): a small working replacement; PlatformViewRegistryImpl implements it.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {

    /** Returns false when the view type already has a factory. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
