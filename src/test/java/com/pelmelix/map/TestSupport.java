package com.pelmelix.map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared by the tests: the stub server on a free port, the SDK initialised against it, simulated GPS
 * fixes, and idling the main looper until an answer arrives.
 */
public final class TestSupport {

    public static final String APP_ID = "pelmelix-demo";

    private static StubServer server;
    private static long fixNanos;

    private TestSupport() {
    }

    /** The stub server, started once; the statistics and event settings point at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port.
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // These properties must be set before any code reads them. Tests that use the event
            // API directly call server() first for this reason.
            System.setProperty("zjxl.statisticHost", server.statisticHost());
            System.setProperty("zjxl.eventBaseUrl", server.eventBaseUrl());
        }
        return server;
    }

    /** Grants the location permissions and initialises the SDK as initMapSdk does, with a fresh location client. */
    public static void initSdk(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        new ZJXLMapBuilder.Builder(activity, APP_ID).mapBaseUrl(server().mapBaseUrl()).build();
        // the singletons outlive a test: drop the ones bound to an earlier test's context
        LocationListener.getInstance().stop();
        OnlyLocation.getInstance(activity).stop();
    }

    /** One GPS fix at lon/lat with speed (m/s), delivered on the main looper. */
    public static void fix(double lon, double lat, float speed) {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setSpeed(speed);
        // Accuracy is in metres.
        location.setAccuracy(5);
        // Each fix is stamped 2 s after the previous one, so it is strictly newer even while the
        // paused test clock stands still.
        fixNanos = Math.max(fixNanos, SystemClock.elapsedRealtimeNanos()) + 2000000000L;
        location.setElapsedRealtimeNanos(fixNanos);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from the stub server arrive on other threads). */
    public static void idleUntil(Callable<Boolean> condition) {
        // Capped at 20 s so that a missing answer fails the test rather than hanging it.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                // The sleep lets the threads delivering the answer run.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only when the condition never held before the deadline.
        fail("timed out waiting for an answer");
    }

    /** The last javascript/url the map page was given. */
    public static String lastJs(WebView mapView) {
        // The shadow records every loadUrl call, and javascript: calls arrive through loadUrl as
        // well.
        return shadowOf(mapView).getLastLoadedUrl();
    }
}
