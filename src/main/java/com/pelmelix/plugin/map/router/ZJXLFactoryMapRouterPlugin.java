/*
 * Registers the route platform view factory and opens an event channel, both under the same name,
 * so Dart can embed the page and listen for native broadcasts. When Dart starts listening, a
 * single static BroadcastReceiver is registered on the activity for ACTION_MAP. Each broadcast
 * then pushes a fixed string to the most recently stored event sink. The receiver is unregistered
 * when the stream is cancelled or the plugin leaves the engine, and the per-instance registered
 * flag keeps it from being unregistered twice.
 */
package com.pelmelix.plugin.map.router;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class ZJXLFactoryMapRouterPlugin implements FlutterPlugin {
    /**
     * One string serves as the view type, the event channel name and the broadcast action.
     */
    public static final String channel = "com.pelmelix.factory.map.router.plugin";
    private Activity activity;
    /**
     * Static and created lazily by getInstance, so every instance of the plugin shares one
     * receiver object.
     */
    private static BroadcastReceiver broadcastReceiver;
    /**
     * Static so the receiver can reach it; it is read at delivery time, so broadcasts go to
     * whichever sink onListen stored last.
     */
    private static EventChannel.EventSink eventSink;
    //本 activity 是否注册了广播
    private boolean registered;
    public static final String ACTION_MAP = "com.pelmelix.factory.map.router.plugin";

    /**
     * The activity is required because it is both handed to the view factory and used to register
     * and unregister the receiver.
     */
    public ZJXLFactoryMapRouterPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        flutterPluginBinding
                .getPlatformViewRegistry()
                .registerViewFactory(channel, new RouterViewFactory(messenger, activity));

        // The event channel uses the same name as the view factory, and its handler ties receiver
        // registration to the Dart stream's lifetime.
        eventChannel = new EventChannel(messenger,channel);
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink eventSink) {
                        Log.e("RouterViewFlutterPlugin", "初始化成功。。。。onListen");
                        addBroad(eventSink);
                        // The sink is stored statically here, where the receiver's onReceive reads
                        // it.
                        ZJXLFactoryMapRouterPlugin.eventSink = eventSink;

                    }

                    @Override
                    public void onCancel(Object o) {
                        // Android throws when asked to unregister a receiver that is not
                        // registered, so the flag gates the call and is reset afterwards.
                        if (broadcastReceiver != null && registered) {
                            activity.unregisterReceiver(broadcastReceiver);
                            registered = false;
                        }
                    }
                }
        );

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The same guard as in onCancel, for when the engine detaches without the stream having
        // been cancelled first.
        if (broadcastReceiver != null && registered) {
            activity.unregisterReceiver(broadcastReceiver);
            registered = false;
        }
    }

    private void addBroad(EventChannel.EventSink eventSink) {
        createMapReceiver(eventSink);
        if (broadcastReceiver != null) {
            // The receiver listens only for intents whose action is ACTION_MAP.
            activity.registerReceiver(
                    broadcastReceiver, new IntentFilter(ACTION_MAP));
            registered = true;
            return;
        }
    }

    private EventChannel eventChannel;
    private BroadcastReceiver createMapReceiver(EventChannel.EventSink eventSink) {
       return getInstance(eventSink);
    }
    /**
     * Double-checked lazy creation under a lock on BroadcastReceiver.class. The eventSink argument
     * is not captured; the receiver uses the static field when a broadcast arrives.
     */
    public static BroadcastReceiver getInstance(EventChannel.EventSink eventSink) {
        if (broadcastReceiver == null) {
            // 加同步安全
            synchronized (BroadcastReceiver.class) {
                if (broadcastReceiver == null) {
                    broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Log.e("RouterViewFlutterPlugin", "收到广播");
                            // The intent's contents are ignored, and every matching broadcast
                            // sends the same fixed string to Dart.
                            ZJXLFactoryMapRouterPlugin.eventSink.success("333");
                        }
                    };
                }
            }
        }
        return broadcastReceiver;
    }
}
