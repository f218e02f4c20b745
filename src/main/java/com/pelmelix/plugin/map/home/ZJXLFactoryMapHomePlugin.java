/*
 * Registers the home platform-view factory under a fixed id and opens an EventChannel with the
 * same name. While Flutter listens, a receiver registered on the activity for ACTION_MAP forwards
 * each matching broadcast to Flutter as the event "333". The receiver and the latest sink are
 * static, so all plugin instances share one receiver and events go to whichever sink was stored
 * last. Listening registers the receiver; cancelling or detaching from the engine unregisters it,
 * guarded by the per-instance registered flag.
 */
package com.pelmelix.plugin.map.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * 首页插件
 */
public class ZJXLFactoryMapHomePlugin implements FlutterPlugin {

    /**
     * channel and ACTION_MAP hold the same string, which serves as the view type, the EventChannel
     * name and the intent action.
     */
    public static final String channel = "com.pelmelix.factory.map.home.plugin";
    public static final String ACTION_MAP = "com.pelmelix.factory.map.home.plugin";
    private EventChannel eventChannel;
    private static BroadcastReceiver broadcastReceiver;
    private Activity activity;
    /**
     * Static, so each onListen of any instance overwrites it, and the shared receiver reads it
     * when a broadcast arrives.
     */
    private static EventChannel.EventSink eventSink;
    //本 activity 是否注册了广播
    private boolean registered;

    public ZJXLFactoryMapHomePlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory(channel, new HomeViewFactory(binaryMessenger, activity));
        eventChannel = new EventChannel(binaryMessenger, channel);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                Log.e("RouterViewFlutterPlugin", "初始化成功。。。。onListen");
                addBroad(events);
                eventSink = events;
            }
            @Override
            public void onCancel(Object arguments) {
                // The flag prevents unregisterReceiver from being called for a receiver this
                // instance has not registered, or has already unregistered.
                if (broadcastReceiver != null && registered) {
                    activity.unregisterReceiver(broadcastReceiver);
                    registered = false;
                }
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (broadcastReceiver!=null && registered){
            activity.unregisterReceiver(broadcastReceiver);
            registered = false;
        }
    }


    private void addBroad(EventChannel.EventSink eventSink) {
        createMapReceiver(eventSink);
        if (broadcastReceiver != null) {
            IntentFilter filter = new IntentFilter(ACTION_MAP);
            activity.registerReceiver(broadcastReceiver, filter);
            registered = true;
        }
    }

    private BroadcastReceiver createMapReceiver(EventChannel.EventSink eventSink) {
        return getInstance(eventSink);
    }

    /**
     * Creates the shared receiver on the first call and returns the same one afterwards. The
     * recheck inside the lock means concurrent first calls still build only one receiver.
     */
    public static BroadcastReceiver getInstance(EventChannel.EventSink eventSink) {
        if (broadcastReceiver == null) {
            synchronized (BroadcastReceiver.class) {
                if (broadcastReceiver == null) {
                    broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Log.e("RouterViewFlutterPlugin", "收到广播");
                            // 使用最近一次 onListen 保存的 sink
                            ZJXLFactoryMapHomePlugin.eventSink.success("333");
                        }
                    };
                }
            }
        }
        return broadcastReceiver;
    }

}
