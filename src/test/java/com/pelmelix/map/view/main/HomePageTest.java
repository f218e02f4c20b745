/*
 * Builds the home map view the way Flutter would, through the plug-in's registered view factory.
 * It checks what the view sends to its WebView and which activities it starts. A custom WebView
 * shadow logs every loadUrl, so the map page url and later javascript calls can be asserted by
 * index. setUp clears that log, so index 0 is the first load of each test. Page-finished
 * callbacks, GPS fixes and javascript-bridge calls are driven by hand, and started intents and
 * toasts are read back from Robolectric shadows.
 */
package com.pelmelix.map.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.TestSupport;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.activity.RouterActivity;
import com.pelmelix.map.activity.SearchActivity;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.plugin.map.home.ZJXLFactoryMapHomePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomePageTest.JsLog.class)
public class HomePageTest {

    /** Every url/javascript a WebView is given, in order. */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        /**
         * The log is static and shared by every WebView, so it outlives a test unless setUp clears
         * it.
         */
        static final List<String> JS = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            JS.add(url);
            // Calling super keeps ShadowWebView's own record of the last loaded url, which
            // TestSupport.lastJs reads.
            super.loadUrl(url);
        }
    }

    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.initSdk(host);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JsLog.JS.clear();
    }

    /** The home view as Flutter creates it through the plug-in's registered factory. */
    private HomePage home(String keyId) {
        // A new registry per call means each home() registers the factory anew, so view id 1 can
        // be reused.
        PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();
        new ZJXLFactoryMapHomePlugin(host).onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                host.getApplicationContext(), new InProcessMessenger(), registry));
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "u1");
        params.put("keyId", keyId);
        params.put("token", "t1");
        // keyId may be null here. The click test shows the poi then carries the SDK's app id
        // instead.
        return (HomePage) registry.createView(ZJXLFactoryMapHomePlugin.channel, 1, host, params).getView();
    }

    private static WebView map(HomePage page) {
        return page.findViewById(R.id.mapview);
    }

    @Test
    public void homeViewLoadsMapAndCentresOnFirstFix() {
        HomePage page = home("k1");
        WebView map = map(page);
        // The map page url carries a "_dc" parameter. Clicking current position before the page
        // has finished loads nothing more, so the log still holds one entry.
        assertTrue(JsLog.JS.get(0).startsWith(ZJXLMapBuilder.map_choose + "?_dc="));
        page.findViewById(R.id.iv_current).performClick();
        assertEquals(1, JsLog.JS.size());

        // Finishing the page sends resize and opens the locating dialog until the first fix
        // arrives.
        shadowOf(map).getWebViewClient().onPageFinished(map, JsLog.JS.get(0));
        assertTrue(JsLog.JS.get(1).startsWith("javascript:resize("));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("定位中...", ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());

        // The first fix closes the dialog, adds the start point and centres the map on it, in that
        // order.
        TestSupport.fix(104.0575, 30.5884, 0);
        assertFalse(dialog.isShowing());
        assertEquals("javascript:addStartPoint(104.0575,30.5884)", JsLog.JS.get(2));
        assertEquals("javascript:toCenter(104.0575,30.5884)", JsLog.JS.get(3));

        // After a fix, clicking current position adds the start point again and then marks the
        // current point.
        page.findViewById(R.id.iv_current).performClick();
        assertEquals("javascript:addStartPoint(104.0575,30.5884)", JsLog.JS.get(4));
        assertEquals("javascript:addCurrentPoint(104.0575,30.5884)", JsLog.JS.get(5));
    }

    @Test
    public void mapUrlKeepsKeyOrAddsAreaKey() {
        // These are static fields on ZJXLMapBuilder. With multi-area on, the keyId is added as
        // "key"; with it off and map_choose already holding a query, "_dc" is joined with "&".
        ZJXLMapBuilder.mutiMapAreaEnable = true;
        home("k1");
        assertTrue(JsLog.JS.get(0).startsWith(ZJXLMapBuilder.map_choose + "?key=k1&_dc="));
        ZJXLMapBuilder.mutiMapAreaEnable = false;
        ZJXLMapBuilder.map_choose = "http://m/choose.jsp?key=a";
        home("k1");
        // The log is not cleared between the two home() calls, so the second view's url is at
        // index 1.
        assertTrue(JsLog.JS.get(1).startsWith("http://m/choose.jsp?key=a&_dc="));
    }

    private static void click(WebView map, String coord) throws Exception {
        // The bridge object the view registered under "injectedObject" is called by reflection, as
        // the page's javascript would. setAccessible lets the call work even if its class is not
        // public.
        Object js = shadowOf(map).getJavascriptInterface("injectedObject");
        Method setTxt = js.getClass().getMethod("setTxt", String.class);
        setTxt.setAccessible(true);
        setTxt.invoke(js, coord);
    }

    @Test
    public void mapClickOpensRouteToNearestPoi() throws Exception {
        WebView map = map(home(null));
        click(map, "104.0575,30.5884");
        // The nearest-POI lookup is answered by the stub server on another thread, so the looper
        // is idled until an activity start is recorded.
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("openType", 0));
        assertEquals(-1, intent.getIntExtra("arriveType", 0));
        PoiKeyWordBean poi = (PoiKeyWordBean) intent.getSerializableExtra("poiKeyWord");
        assertEquals("南湖公园", poi.getName());
        // ePoint is the found POI's point, not the clicked coordinate.
        assertEquals("104.0576,30.588", poi.getePoint());
        assertEquals(TestSupport.APP_ID, poi.getKeyId());
        assertEquals("t1", poi.getToken());
        assertEquals("u1", poi.getUserId());
    }

    @Test
    public void mapClickIgnoresEmptyAndShowsServerError() throws Exception {
        WebView map = map(home("k1"));
        // An empty coordinate is ignored: no dialog is shown after the looper runs.
        click(map, "");
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A malformed coordinate still reaches the server. Its error message is shown as a toast,
        // and no activity is started.
        click(map, "nowhere");
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("coords must be \"lon,lat\"", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void searchBarOpensSearch() {
        // The search bar passes on openType 1 and the user, key and token the view was created
        // with.
        home("k1").findViewById(R.id.ll_search).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("openType", 0));
        assertEquals("k1", intent.getStringExtra("keyId"));
        assertEquals("t1", intent.getStringExtra("token"));
        assertEquals("u1", intent.getStringExtra("userId"));
    }
}
