/*
 * Plays the Dart side of the Flutter app against the host app under Robolectric and prints each
 * call and its answer. run starts the stub server, publishes its hosts as system properties and
 * grants location permissions. It then builds MainActivity and reaches the plug-ins only through
 * the messenger and view registry that MainActivity.onCreate stores in static fields. The steps
 * run in a fixed order: listeners go on before the broadcasts, and message capture starts before
 * the click. Anything answered later is polled with waitFor, which keeps idling the main looper.
 */
package com.pelmelix.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.pelmelix.map.R;
import com.pelmelix.plugin.map.home.ZJXLFactoryMapHomePlugin;
import com.pelmelix.plugin.map.router.ZJXLFactoryMapRouterPlugin;
import com.pelmelix.statistics.library.utils.PreferenceUtils;
import com.taobao.accs.ACCSClient;

import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The example run: the host app (MainActivity, ExampleApplication) under Robolectric, this class doing
 * what the Flutter app's Dart code would, against the stub server. It prints each call and its answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRunner {

    /**
     * Both are set at the start of run and read by the helpers, so no helper may run before
     * MainActivity has been built.
     */
    private MainActivity activity;
    private InProcessMessenger dart;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("zjxl.statisticHost", server.statisticHost());
        System.setProperty("zjxl.eventBaseUrl", server.eventBaseUrl());
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() drives the activity through create, start and resume, so MainActivity.onCreate
        // has replaced the static messenger and registry before the next line reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = MainActivity.messenger;
        System.out.println("host Application " + app.getClass().getSimpleName() + ", push channel "
                + ACCSClient.getConfig("default").getAppKey());

        call("initMapSdk", map("appId", "pelmelix-demo", "mapBaseUrl", server.mapBaseUrl()));
        // The statistics flag may not be on yet when initMapSdk returns, so the main looper is
        // idled until it is, or until ten seconds pass.
        waitFor("statistics on", () -> PreferenceUtils.isStatisticEnable(app));
        System.out.println("  statistics of pelmelix-demo on: " + PreferenceUtils.isStatisticEnable(app));
        call("configMapSdkOption", map("mainPackageName", "com.pelmelix.example", "mainColor", "00C46F",
                "navProgressbarBgColor", "333333", "routeLineBgColor", "1E90FF", "editEndPointEnable", true));

        // getLocation stays unanswered until a fix arrives; the Answer is kept, one GPS fix is
        // simulated, and only then is it awaited.
        final InProcessMessenger.Answer<?> location = call("getLocation", null);
        fix(app, 104.0575, 30.5884);
        waitFor("the location", location::isReplied);
        System.out.println("  after one GPS fix at 104.0575,30.5884: " + location.get());

        // The views get ids 1 and 2; only the route view is kept, because its cancel button is
        // clicked further down.
        view(ZJXLFactoryMapHomePlugin.channel, 1, map("userId", "u1", "keyId", "key", "token", "tk"));
        PlatformView router = view(ZJXLFactoryMapRouterPlugin.channel, 2, map("sAddress", "我的位置",
                "eAddress", "南湖公园", "sPoint", "104.0575,30.5884", "ePoint", "104.0575,30.5884",
                "bindPoints", "", "vehicleNo", "川A12345", "userId", "u1", "keyId", "key", "token", "tk",
                "isStartPoint", false));

        // The listeners are registered before the broadcasts so that events sent in reaction to
        // them land in these lists, which are printed after the looper has run the delivery.
        List<Object> homeEvents = dart.listen(ZJXLFactoryMapHomePlugin.channel, null);
        List<Object> routerEvents = dart.listen(ZJXLFactoryMapRouterPlugin.channel, null);
        activity.sendBroadcast(new Intent(ZJXLFactoryMapHomePlugin.ACTION_MAP));
        activity.sendBroadcast(new Intent(ZJXLFactoryMapRouterPlugin.ACTION_MAP));
        idle();
        System.out.println("events after ACTION_MAP broadcasts: home " + homeEvents + ", router " + routerEvents);

        // Messages to Dart on the map channel are captured before the click; the first one is
        // expected to be a MethodCall and is cast as such.
        final List<Object> toDart = dart.messages("zjxl_factory_map_plugin");
        router.getView().findViewById(R.id.tv_cancle).performClick();
        waitFor("routePageBack", () -> !toDart.isEmpty());
        MethodCall back = (MethodCall) toDart.get(0);
        System.out.println("route page's 取消 clicked -> Dart got " + back.method + " " + back.arguments);

        send(map("method", "umInit", "appkey", ExampleApplication.APPKEY,
                "pushSecret", ExampleApplication.SECRET, "logEnabled", true));
        send(map("method", "pushInit"));
        server.stop();
    }

    /**
     * Returns without waiting: a reply that is already there is printed, otherwise a placeholder,
     * and the caller keeps the Answer to wait on it.
     */
    private InProcessMessenger.Answer<?> call(String method, Object args) {
        InProcessMessenger.Answer<?> answer = dart.invokeMethod("zjxl_factory_map_plugin", method, args);
        System.out.println(method + " " + args + " -> "
                + (answer.isReplied() ? answer.get() : "(no answer yet)"));
        return answer;
    }

    private PlatformView view(String type, int id, Map<String, Object> params) {
        PlatformView view = MainActivity.registry.createView(type, id, activity, params);
        System.out.println("view " + type + " " + params + " -> " + view.getView().getClass().getSimpleName());
        return view;
    }

    /**
     * Unlike call, this blocks until the push plug-in replies on its message channel, and fails
     * after ten seconds.
     */
    private void send(Map<String, Object> message) {
        final InProcessMessenger.Answer<Object> answer = dart.sendMessage("UmengPushFlutterPlugin", message);
        waitFor("an answer to " + message, answer::isReplied);
        System.out.println("UmengPushFlutterPlugin " + message + " -> " + answer.get());
    }

    /**
     * Reads the arguments as key, value pairs, so map("a", 1, "b", 2) gives {a=1, b=2}; an odd
     * count throws ArrayIndexOutOfBoundsException and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** One GPS fix through Android's location service. */
    private static void fix(Context context, double lon, double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; answers from the stub server come on other threads. */
    private static void waitFor(String what, Callable<Boolean> condition) {
        try {
            // Checks about every 10 ms for up to 10 s, idling the looper first, so a condition
            // that is already true returns without sleeping; exceptions are rethrown unchecked.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                idle();
                if (condition.call()) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("timed out waiting for " + what);
    }
}
