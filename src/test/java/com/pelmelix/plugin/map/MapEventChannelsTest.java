/*
 * Checks that each of the two map plug-ins passes a broadcast of its action on to Dart over its
 * event channel while attached, and stops passing it on once detached. check attaches a plug-in to
 * a fresh in-process messenger and subscribes to the channel. It then broadcasts, drains the
 * loopers and expects one event, then detaches, broadcasts again and expects no new one. A second
 * pair of plug-ins is attached and detached without anyone listening, so detaching has to work
 * when the channel never had a listener.
 */
package com.pelmelix.plugin.map;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.pelmelix.map.TestSupport;
import com.pelmelix.plugin.map.home.ZJXLFactoryMapHomePlugin;
import com.pelmelix.plugin.map.router.ZJXLFactoryMapRouterPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.Envelope;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapEventChannelsTest {

    /**
     * Once Dart listens, the plug-in's broadcast arrives as "333"; after detaching nothing arrives. A plug-in that
     * never listened detaches as well.
     */
    @Test
    public void broadcastReachesListenerUntilDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        check(activity, new ZJXLFactoryMapHomePlugin(activity), ZJXLFactoryMapHomePlugin.channel,
                ZJXLFactoryMapHomePlugin.ACTION_MAP);
        check(activity, new ZJXLFactoryMapRouterPlugin(activity), ZJXLFactoryMapRouterPlugin.channel,
                ZJXLFactoryMapRouterPlugin.ACTION_MAP);
        // A separate activity, so these plug-ins share nothing with the ones the checks used.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        for (FlutterPlugin plugin : new FlutterPlugin[] {new ZJXLFactoryMapHomePlugin(other),
                new ZJXLFactoryMapRouterPlugin(other)}) {
            FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(
                    other.getApplicationContext(), new InProcessMessenger(), new PlatformViewRegistryImpl());
            plugin.onAttachedToEngine(binding);
            plugin.onDetachedFromEngine(binding);
        }
    }

    /**
     * Order matters: attach, listen, broadcast, detach, broadcast. Each broadcast is followed by
     * idle() because delivery is posted, not immediate.
     */
    private void check(Activity activity, FlutterPlugin plugin, String channel, String action) {
        InProcessMessenger messenger = new InProcessMessenger();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(
                activity.getApplicationContext(), messenger, new PlatformViewRegistryImpl());
        plugin.onAttachedToEngine(binding);
        // listen subscribes with null arguments and returns the list that received events are
        // appended to. It comes after attach so the plug-in's handler is on the channel to get the
        // subscription.
        List<Object> events = messenger.listen(channel, null);
        activity.sendBroadcast(new Intent(action));
        TestSupport.idle();
        assertEquals(1, events.size());
        // Each event arrives wrapped in an Envelope; its value is compared with the literal the
        // plug-in sends.
        assertEquals("333", ((Envelope) events.get(0)).value);
        plugin.onDetachedFromEngine(binding);
        activity.sendBroadcast(new Intent(action));
        TestSupport.idle();
        // The same list is checked again, so a size still at one proves the second broadcast
        // reached nobody.
        assertEquals(1, events.size());
    }
}
