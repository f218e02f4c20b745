/*
 * Drives the map plug-in's method channel the way Dart would, then reads the static fields of
 * ZJXLMapBuilder to see what each call changed. attach builds the plug-in before each test and
 * binds it first to the engine, then to an activity. call turns alternating key/value arguments
 * into the argument map and requires a reply to arrive synchronously; init configures an app id
 * plus the test server's base URL. settings joins fourteen builder fields into one "|"-separated
 * string, so a single compare covers them all. Builder fields are static and survive from test to
 * test, so a test that checks defaults nulls the fields it expects init to fill.
 */
package com.pelmelix.plugin.zjxl_factory_map_plugin;

import static com.pelmelix.map.ZJXLMapBuilder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.TestSupport;
import com.pelmelix.map.view.main.NavPage;
import com.pelmelix.map.view.page.BottomRouterDefalutView;
import com.pelmelix.statistics.library.utils.PreferenceUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.Envelope;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZjxlFactoryMapPluginTest {

    private static final String CH = "zjxl_factory_map_plugin";
    /**
     * JUnit makes a new instance for each test, so each test gets its own messenger and no replies
     * left over from another test.
     */
    private final InProcessMessenger messenger = new InProcessMessenger();
    private Activity activity;

    /** Joined as the host app does. */
    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZjxlFactoryMapPlugin plugin = new ZjxlFactoryMapPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(),
                messenger, new PlatformViewRegistryImpl()));
        // The activity binding comes after the engine binding, in the order the host app uses.
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
    }

    /** Dart's invokeMethod with a map of key/value pairs: the answer must come (null = notImplemented). */
    private Envelope call(String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        // kv is read in pairs, (key, value), so it needs an even length and a String at each even
        // index.
        for (int i = 0; i < kv.length; i += 2) {
            args.put((String) kv[i], kv[i + 1]);
        }
        InProcessMessenger.Answer<Envelope> answer = messenger.invokeMethod(CH, method, args);
        // A reply arrives synchronously or not at all here; get() is null when the plug-in
        // answered notImplemented.
        assertTrue(method + " never answered", answer.isReplied());
        return answer.get();
    }

    private Envelope init(String appId) {
        return call("initMapSdk", "appId", appId, "mapBaseUrl", TestSupport.server().mapBaseUrl());
    }

    private static String settings() {
        // Colors are shown with Integer.toHexString: lowercase, no leading zeros, so 0xff00c46f
        // prints "ff00c46f" and an unset 0 prints "0".
        return TextUtils.join("|", new Object[]{map_choose, map_navigation, apiPathList, apiRouteNow,
                apiPoiByKeyword, apiPoiByCoord, mainPackageName, editEndPointEnable, editStartPointEnable,
                mutiMapAreaEnable, logEnable, Integer.toHexString(mainColorRes),
                Integer.toHexString(navProgressbarBgColorRes), Integer.toHexString(routeLineBgColorRes)});
    }

    @Test
    public void initMapSdkSetsDefaultsSoundsAndStatistics() {
        Context app = activity.getApplicationContext();
        // Nulled so that init must assign them again; otherwise values left by an earlier test
        // would pass the checks.
        soundUtils = null;
        apiPathList = null;
        assertFalse(init("pelmelix-demo").isError);
        assertEquals("pelmelix-demo", appId);
        assertEquals(TestSupport.server().mapBaseUrl(), mapBaseUrl);
        // The defaults: the two page URLs, the four API paths, no package name, all flags false
        // and all colors 0.
        assertEquals("http://test-web.example/map/region-nav-www/choose.jsp|http://test-web.example/map/"
                + "region-nav-www/navigation.jsp|navigate/path_listV6|navigate/routenow|navigate/poi|"
                + "navigate/nearestpoi|null|false|false|false|false|0|0|0", settings());
        assertNotNull(soundUtils);
        // The statistics switch is set after the host answers asynchronously, so the test waits
        // for it instead of asserting at once.
        TestSupport.idleUntil(() -> PreferenceUtils.isStatisticEnable(app));
        // isOpen of a project that is off is stored; no base url answers Dart an error
        init("pelmelix-off");
        TestSupport.idleUntil(() -> !PreferenceUtils.isStatisticEnable(app));
        // Without mapBaseUrl the call is answered with an error, not a success.
        Envelope noBase = call("initMapSdk", "appId", "pelmelix-demo");
        assertTrue(noBase.isError);
        assertEquals("mapBaseUrl must be configured", noBase.errorMessage);
    }

    @Test
    public void oneOptionMethodsSetWhatTheyName() {
        init(TestSupport.APP_ID);
        // Each call names its value with its own argument key, for example "path" for the four API
        // paths and "enable" for the four flags.
        call("mapChooseUrl", "mapChooseUrl", "c.jsp");
        call("mapNavigationUrl", "mapNavigationUrl", "n.jsp");
        call("setApiPathList", "path", "p/list");
        call("setApiRouteNow", "path", "p/now");
        call("setApiPoiByKeyword", "path", "p/kw");
        call("setApiPoiByCoord", "path", "p/coord");
        call("setMainPackageName", "packageName", "com.app");
        for (String m : new String[]{"setEditEndPointEnable", "setEditStartPointEnable", "setMutiMapAreaEnable",
                "setLogEnable"}) {
            call(m, "enable", true);
        }
        // A six-digit color gets full alpha, so "00C46F" becomes ff00c46f; an eight-digit one
        // keeps its alpha, so "80FF0000" stays 80ff0000.
        call("setMainColor", "mainColor", "00C46F");
        call("setNavProgressbarBgColor", "progressbarColor", "80FF0000");
        call("setRouteLineBgColor", "routeLineColor", "333333");
        assertEquals("c.jsp|n.jsp|p/list|p/now|p/kw|p/coord|com.app|true|true|true|true|ff00c46f|80ff0000|ff333333",
                settings());
    }

    @Test
    public void configMapSdkOptionSetsAllAndKeepsAbsentOrEmpty() {
        init(TestSupport.APP_ID);
        Object[] all = {"mapChooseUrl", "c2", "mapNavigationUrl", "n2", "apiPathList", "l2", "apiRouteNow", "r2",
                "apiPoiByKeyword", "k2", "apiPoiByCoord", "o2", "mainPackageName", "pk2", "editEndPointEnable", true,
                "editStartPointEnable", true, "mutiMapAreaEnable", true, "logEnable", true, "mainColor", "111111",
                "navProgressbarBgColor", "222222", "routeLineBgColor", "333333", "navLoadingIcon", "images/car.png",
                "navTipIcon", "images/car.png"};
        // Both icon options name the same asset, which has to load for the non-null checks below.
        call("configMapSdkOption", all);
        String set = "c2|n2|l2|r2|k2|o2|pk2|true|true|true|true|ff111111|ff222222|ff333333";
        assertEquals(set, settings());
        Drawable loading = navLoadingIcon;
        Drawable tip = navTipIcon;
        assertNotNull(loading);
        assertNotNull(tip);
        // Blanks every value: strings become "" and the booleans become null. The keys stay, so
        // the next call sends present-but-empty options.
        for (int i = 1; i < all.length; i += 2) {
            all[i] = all[i] instanceof String ? "" : null;
        }
        call("configMapSdkOption", all);
        // With no arguments at all, every option is absent; neither call may change a field, and
        // the icons must be the very same objects.
        call("configMapSdkOption");
        assertEquals(set, settings());
        assertSame(loading, navLoadingIcon);
        assertSame(tip, navTipIcon);
    }

    @Test
    public void navIconsComeFromFlutterAssets() {
        init(TestSupport.APP_ID);
        call("setNavLoadingIcon", "navLoadingIcon", "images/car.png");
        call("setNavTipIcon", "navTipIcon", "images/car.png");
        // The test asset decodes to a 4 by 2 bitmap, which shows the file came from the Flutter
        // assets.
        Bitmap car = ((BitmapDrawable) navLoadingIcon).getBitmap();
        assertEquals(4, car.getWidth());
        assertEquals(2, car.getHeight());
        // Views built after the setter show the builder's icons, as the same Drawable instances.
        TextView loadingText = new NavPage(activity).findViewById(R.id.tv_loading);
        assertSame(navLoadingIcon, loadingText.getCompoundDrawables()[0]);
        ImageView tipView = new BottomRouterDefalutView(activity).findViewById(R.id.iv_nav_tip);
        assertSame(navTipIcon, tipView.getDrawable());
        // an asset the app does not have: logged, the icon stays
        Drawable tip = navTipIcon;
        // A missing asset leaves the previous icon in place; the failure only shows up in the log
        // under the plug-in's tag.
        call("setNavTipIcon", "navTipIcon", "images/none.png");
        assertSame(tip, navTipIcon);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZjxlFactoryMapPlugin")) {
            // ORs across every entry, so a matching message anywhere in the tag's log passes.
            logged |= item.msg.startsWith("setNavTipIcon--exception");
        }
        assertTrue(logged);
    }

    @Test
    public void getLocationAnswersNextFixAndStopLocationStopsIt() {
        TestSupport.initSdk(activity);
        // getLocation replies only when the next fix comes, so right after the call the answer is
        // still open.
        InProcessMessenger.Answer<Envelope> first = messenger.invokeMethod(CH, "getLocation", null);
        assertFalse(first.isReplied());
        // Arguments are longitude, then latitude; the reply carries both as strings.
        TestSupport.fix(104.0575, 30.5884, 0);
        Map<?, ?> at = (Map<?, ?>) first.get().value;
        assertEquals("30.5884", at.get("latitude"));
        assertEquals("104.0575", at.get("longitude"));
        InProcessMessenger.Answer<Envelope> second = messenger.invokeMethod(CH, "getLocation", null);
        // stopLocation answers true, and the fix after it leaves the second getLocation
        // unanswered.
        assertEquals(true, call("stopLocation").value);
        TestSupport.fix(104.06, 30.59, 0);
        assertFalse(second.isReplied());
    }

    @Test
    public void otherMethodIsNotImplemented() {
        // An unknown method gets notImplemented, which call returns as null.
        assertNull(call("openMap"));
    }
}
