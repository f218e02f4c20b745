package com.pelmelix.example;

import android.app.Activity;
import android.os.Bundle;

import com.example.umeng_push_flutter_plugin.UmengPushFlutterPlugin;
import com.pelmelix.plugin.map.home.ZJXLFactoryMapHomePlugin;
import com.pelmelix.plugin.map.router.ZJXLFactoryMapRouterPlugin;
import com.pelmelix.plugin.zjxl_factory_map_plugin.ZjxlFactoryMapPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host app's MainActivity: it starts the Flutter engine (the in-process stand-in), attaches the four
 * plug-ins to it, and hands the calls of RouterPage and NavPage on to Dart. RouterPage calls this activity
 * itself; NavPage, shown by its own activity, calls a new instance made by reflection, so the engine is kept
 * in static fields.
 */
public class MainActivity extends Activity {

    /**
     * These are static so that an instance made by reflection, which never runs onCreate, still
     * reaches the engine. Every onCreate replaces them with a new engine.
     */
    static InProcessMessenger messenger;
    static PlatformViewRegistryImpl registry;
    private MethodChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new InProcessMessenger();
        registry = new PlatformViewRegistryImpl();
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(getApplicationContext(), messenger, registry);
        ZjxlFactoryMapPlugin mapPlugin = new ZjxlFactoryMapPlugin();
        // The engine binding comes before the activity binding.
        mapPlugin.onAttachedToEngine(binding);
        mapPlugin.onAttachedToActivity(new ActivityPluginBinding(this));
        new ZJXLFactoryMapHomePlugin(this).onAttachedToEngine(binding);
        new ZJXLFactoryMapRouterPlugin(this).onAttachedToEngine(binding);
        new UmengPushFlutterPlugin().onAttachedToEngine(binding);
        // The channel exists only after onCreate, so routePageBack works only on an instance that
        // was created normally.
        channel = new MethodChannel(messenger, "zjxl_factory_map_plugin");
    }

    /** RouterPage: back from the route page, Flutter shows its own page again. */
    public void routePageBack() {
        channel.invokeMethod(ZjxlFactoryMapPlugin.KEY_ROUTE_PAGE_BACK, null);
    }

    /** NavPage: the car left the planned route on this link at this speed (km/h). */
    public void noticeYawMsg(String linkId, String speed) {
        Map<String, String> args = new HashMap<>();
        args.put("linkId", linkId);
        args.put("speed", speed);
        // This makes its own channel from the static messenger, because the reflected instance's
        // channel field is never set.
        new MethodChannel(messenger, "zjxl_factory_map_plugin").invokeMethod(ZjxlFactoryMapPlugin.KEY_NOTICE_YAW_MSG, args);
    }
}
