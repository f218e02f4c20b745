/*
 * Exercises RouterActivity and the router platform view against the stub server. open() starts
 * RouterActivity as Router.startSearchResult does, and show() stores the current activity and root
 * view and calls the page's onPageFinished, so the page takes javascript. All helpers read from
 * the last page shown, so every open or show switches what they see. Most checks go through
 * redrawn(): it runs an action, waits for a planRoute call different from the current one, and
 * returns that route's point list. Other checks read toasts, view visibility, started intents and
 * stored navRoute events.
 */
package com.pelmelix.map.view.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmelix.example.MainActivity;
import com.pelmelix.map.R;
import com.pelmelix.map.TestSupport;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.activity.NavActivity;
import com.pelmelix.map.activity.RouterActivity;
import com.pelmelix.map.activity.SearchActivity;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.utils.Router;
import com.pelmelix.plugin.map.router.ZJXLFactoryMapRouterPlugin;
import com.pelmelix.plugin.zjxl_factory_map_plugin.ZjxlFactoryMapPlugin;
import com.pelmelix.statistics.library.db.DbController;
import com.pelmelix.statistics.library.event.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

/** The route page and the router platform view, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RouterPageTest {
    // stub fixtures: fix and end giving 1, 2, 3 routes; POIs snapped to the roads
    private static final double[] ONE = {104.05500, 30.58843, 104.05700, 30.58848};
    private static final double[] TWO = {104.05437, 30.58900, 104.06000, 30.59135};
    private static final double[] THREE = {104.05440, 30.58845, 104.06586, 30.59400};
    /**
     * Points where the stub snaps the 南湖 and 锦华 POIs onto the roads; tests match route ends
     * against them.
     */
    private static final String NANHU_SNAP = "104.057586,30.588487";
    private static final String JINHUA_SNAP = "104.057200,30.591300";

    private Activity a;
    private View page;
    /**
     * Set by a test before open() to turn on editing of the start and end points.
     */
    private boolean edit;

    private static PoiKeyWordBean poi(String name, double lon, double lat) {
        PoiKeyWordBean p = new PoiKeyWordBean();
        p.setName(name);
        p.setLon(lon);
        p.setLat(lat);
        // ePoint is built from the doubles as they print, so poi("P", 104.0576, 30.5880) gets
        // "104.0576,30.588".
        p.setePoint(lon + "," + lat);
        // These fixed ids are what the nav intent is later checked to carry ("川A1 u1 k1 t1").
        p.setVehicleNo("川A1");
        p.setUserId("u1");
        p.setKeyId("k1");
        p.setToken("t1");
        return p;
    }

    /** RouterActivity started with the extras Router.startSearchResult puts, its map page loaded. */
    private ActivityController<RouterActivity> open(PoiKeyWordBean poi, int arriveType) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.initSdk(host);
        // The flags are static and are read when the activity is created, so they have to be set
        // before it is built. Each open() sets both from edit, which is false unless the test
        // changed it.
        ZJXLMapBuilder.editStartPointEnable = ZJXLMapBuilder.editEndPointEnable = edit;
        Router.startSearchResult(host, poi, Router.search_open_type_1, arriveType);
        ActivityController<RouterActivity> c =
                Robolectric.buildActivity(RouterActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The decor view is used as the root so that lookups by id cover the whole window.
        show(c.get(), c.get().getWindow().getDecorView());
        return c;
    }

    private void show(Activity activity, View view) {
        a = activity;
        page = view;
        // The page's own client is told the page has loaded, with "map" as the url, so the
        // activity begins sending javascript.
        shadowOf(map()).getWebViewClient().onPageFinished(map(), "map");
    }

    private WebView map() {
        return page.findViewById(R.id.webview);
    }

    private String js() {
        return TestSupport.lastJs(map());
    }

    /**
     * Each id is looked up inside the view found for the previous one, so two copies of tv_title
     * can be told apart by their parent, e.g. ll_first then tv_title.
     */
    private String text(int... ids) {
        View v = page;
        for (int id : ids) {
            v = v.findViewById(id);
        }
        return ((TextView) v).getText().toString();
    }

    private int vis(int id) {
        return page.findViewById(id).getVisibility();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
    }

    /** the route drawn by the last planRoute, "lon,lat-lon,lat-..." */
    private String route() {
        // Requires at least one point, each point followed by '-'; on failure the assertion
        // message is the javascript itself.
        assertTrue(js(), js().matches("javascript:planRoute\\('-\\|-\\|(\\d+\\.\\d+,\\d+\\.\\d+-)+',.*"));
        // The part between "-|-|" and "-'" is kept, which drops the final '-':
        // "planRoute('-|-|1,2-3,4-',…" gives "1,2-3,4".
        return js().substring(js().indexOf("-|-|") + 4, js().indexOf("-'"));
    }

    /** waits for a planRoute other than the one drawn now */
    private String redrawn(Runnable action) {
        String before = js();
        action.run();
        // The whole javascript string is compared, so a call identical to the previous one does
        // not end the wait.
        TestSupport.idleUntil(() -> js().startsWith("javascript:planRoute") && !js().equals(before));
        return route();
    }

    private String plan(double[] f) {
        // Arrive type 1 plans straight away. The target is f[2],f[3], and the fix at f[0],f[1]
        // with speed 0 starts the plan.
        open(poi("P", f[2], f[3]), 1);
        return redrawn(() -> TestSupport.fix(f[0], f[1], 0));
    }

    private int navRouteEvents() {
        // Counts every navRoute event in the database, with no filter by user.
        int n = 0;
        for (Event e : DbController.getInstance(a).queryAll()) {
            n += "navRoute".equals(e.getEventName()) ? 1 : 0;
        }
        return n;
    }

    private Intent startedNav(int buttonId) {
        // The count is taken before the click, so the wait below only passes once this click has
        // stored its own event.
        int events = navRouteEvents();
        click(buttonId);
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
        TestSupport.idleUntil(() -> navRouteEvents() > events);
        return nav;
    }

    private void mapClick(String coord) throws Exception {
        // Calls the object the page can reach as injectedObject, the same way a map tap would,
        // with a "lon,lat" string.
        Object js = shadowOf(map()).getJavascriptInterface("injectedObject");
        Method m = js.getClass().getMethod("setTxt", String.class);
        // setAccessible lets invoke run even when the declaring class is not public.
        m.setAccessible(true);
        m.invoke(js, coord);
    }

    private void assertErrorShown(String message) {
        // A failed request shows the server's message as a toast, reloads the WebView once and
        // hides the bottom bar.
        TestSupport.idleUntil(() -> shadowOf(map()).getReloadInvocations() == 1);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, vis(R.id.ll_router_bottom));
    }

    /** a title box opens SearchActivity; the POI picked there comes back as SearchPage hands it */
    private void pick(int boxId, int openType, PoiKeyWordBean picked) {
        // Boxes are clickable only when editing is on.
        assertTrue(page.findViewById(boxId).isEnabled());
        click(boxId);
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(openType, search.getIntExtra("openType", 0));
        // The pick comes back the way the search page sends it: Router.startSearchResult called
        // from a SearchActivity built on the intent just captured.
        Router.startSearchResult(Robolectric.buildActivity(SearchActivity.class, search).setup().get(), picked, openType, 1);
    }

    @Test
    public void poiCardNavigatesToEPointAndPlansRoutes() {
        PoiKeyWordBean p = poi("南湖公园", 104.0576, 30.5880);
        p.setAddress("南湖路66号");
        // ePoint differs from lon/lat on purpose; the nav intent must use ePoint, latitude 30.5884
        // rather than 30.5880.
        p.setePoint("104.0575,30.5884");
        p.setBindPoints("104.05500,30.58843;104.05750,30.58840");
        // Arrive type -1 shows the POI card, which stays hidden until the first fix arrives.
        open(p, -1);
        assertEquals(View.GONE, vis(R.id.ll_result));
        TestSupport.fix(ONE[0], ONE[1], 0);
        assertEquals(View.VISIBLE, vis(R.id.ll_result));
        assertEquals("南湖公园", text(R.id.tv_name));
        assertEquals("南湖路66号", text(R.id.tv_address));
        assertEquals(View.VISIBLE, vis(R.id.tv_address));

        Intent nav = startedNav(R.id.ll_nav);
        assertEquals(30.5884, nav.getDoubleExtra("targeLat", 0), 1e-9);
        assertEquals(104.0575, nav.getDoubleExtra("targeLon", 0), 1e-9);
        assertEquals(p.getBindPoints(), nav.getStringExtra("bindPoints"));

        // Asking for routes from the card plans to a point next to ePoint.
        String r = redrawn(() -> click(R.id.ll_router));
        assertTrue(r, r.endsWith("104.057498,30.588485"));
        assertEquals(View.VISIBLE, vis(R.id.ll_router_bottom));
    }

    @Test
    public void oneTwoOrMoreRoutesEachLayoutRedrawsTheChosenRoute() {
        // ONE gives a single route, shown in the ll_1 layout with its distance in metres.
        plan(ONE);
        assertEquals(View.VISIBLE, vis(R.id.ll_1));
        assertEquals(View.GONE, vis(R.id.ll_2));
        assertTrue(text(R.id.tv_distance).endsWith("米"));

        String first = plan(TWO);
        assertEquals(View.VISIBLE, vis(R.id.ll_2));
        assertEquals("推荐线路", text(R.id.ll_first, R.id.tv_title));
        assertEquals("线路2", text(R.id.ll_second, R.id.tv_title));
        // Choosing the second route draws a different path, and choosing the first draws the
        // original again.
        assertNotEquals(first, redrawn(() -> click(R.id.ll_second)));
        assertEquals(first, redrawn(() -> click(R.id.ll_first)));
        // The title colour of the chosen route, used below to see which route is marked.
        int checked = a.getResources().getColor(R.color.color_00C46F);
        redrawn(() -> click(R.id.ll_second));
        // planned again: the first route is drawn and marked
        assertEquals(first, redrawn(() -> click(R.id.ll_router)));
        assertEquals(checked, ((TextView) page.findViewById(R.id.ll_first).findViewById(R.id.tv_title)).getCurrentTextColor());

        // Three routes leave the two-route layouts and appear in a horizontal list with one child
        // per route.
        first = plan(THREE);
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.hlv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getChildCount());
        assertNotEquals(first, redrawn(() -> list.getChildAt(2).performClick()));
        // Lets the list rebind before the title colours are read.
        TestSupport.idle();
        assertEquals(checked, ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertNotEquals(checked, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());

        // This target gives no route, which shows as a toast.
        open(poi("P", 104.069, 30.595), 1);
        TestSupport.fix(ONE[0], ONE[1], 0);
        TestSupport.idleUntil(() -> "暂无线路".equals(ShadowToast.getTextOfLatestToast()));

        PoiKeyWordBean bad = poi("P", TWO[2], TWO[3]);
        // A malformed ePoint gets through to the server, whose error message is shown.
        bad.setePoint("x");
        open(bad, 1);
        TestSupport.fix(TWO[0], TWO[1], 0);
        assertErrorShown("start and end must be \"lon,lat\"");
    }

    @Test
    public void swapAndSearchBoxesReplan() {
        edit = true;
        String there = plan(ONE);
        // Swapping puts P at the start and the user's position at the end, and the new route is
        // the old one with its points in reverse order.
        String back = redrawn(() -> click(R.id.iv_change));
        assertEquals("P", text(R.id.et_begin));
        assertEquals("我的位置", text(R.id.et_end));
        String[] points = there.split("-");
        java.util.Collections.reverse(java.util.Arrays.asList(points));
        assertEquals(String.join("-", points), back);
        click(R.id.et_end);
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        // The search box passes the POI's key and token on to SearchActivity.
        assertEquals("k1 t1", search.getStringExtra("keyId") + " " + search.getStringExtra("token"));
        redrawn(() -> click(R.id.iv_change));
        pick(R.id.et_end, Router.search_open_type_3, poi("锦华广场", 104.05720, 30.59165));
        assertEquals("锦华广场", text(R.id.et_end));
        // The fix that follows plans again, to the picked end point.
        assertTrue(redrawn(() -> TestSupport.fix(ONE[0], ONE[1], 0)).endsWith(JINHUA_SNAP));

        pick(R.id.et_begin, Router.search_open_type_2, poi("南湖公园", 104.0576, 30.5880));
        assertEquals("南湖公园", text(R.id.et_begin));
        String r = redrawn(() -> TestSupport.fix(TWO[0], TWO[1], 0));
        // With 南湖公园 picked as the start, the route runs from its snap point rather than from the
        // fix at TWO.
        assertTrue(r, r.startsWith(NANHU_SNAP) && r.endsWith(JINHUA_SNAP));
    }

    /** the engine MainActivity keeps in its static fields */
    private static Object mainField(String name) throws Exception {
        // The fields are static, so null is passed as the instance.
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void backFinishesOrHandsBackToMainActivity() throws Exception {
        plan(ONE);
        // A standalone RouterActivity just finishes on back.
        page.findViewById(R.id.ll_router1).findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.initSdk(main);
        ZJXLMapBuilder.mainPackageName = "com.pelmelix.example";
        // Inside MainActivity the page is a platform view created from the registry MainActivity
        // holds, on the router plugin's channel.
        show(main, ((PlatformViewRegistryImpl) mainField("registry")).createView(ZJXLFactoryMapRouterPlugin.channel, 1, main,
                params(false)).getView());
        // Here cancel sends KEY_ROUTE_PAGE_BACK on the plugin channel and leaves MainActivity
        // running.
        click(R.id.tv_cancle);
        Object call = ((InProcessMessenger) mainField("messenger")).messages("zjxl_factory_map_plugin").get(0);
        assertEquals(ZjxlFactoryMapPlugin.KEY_ROUTE_PAGE_BACK, ((MethodCall) call).method);
        assertFalse(main.isFinishing());
    }

    @Test
    public void mapClickResetsCardToNearestPoi() throws Exception {
        open(poi("P", TWO[2], TWO[3]), -1);
        TestSupport.fix(TWO[0], TWO[1], 0);
        assertEquals("P", text(R.id.tv_name));
        // The test POI has no address, so its address line stays hidden.
        assertEquals(View.GONE, vis(R.id.tv_address));
        // A map tap at a coordinate replaces the card and the search box text with the nearest
        // POI, then centres the map on that POI.
        mapClick("104.0575,30.5884");
        TestSupport.idleUntil(() -> text(R.id.tv_name).equals("南湖公园"));
        assertEquals("南湖公园", text(R.id.tv_search));
        assertEquals(View.VISIBLE, vis(R.id.tv_address));
        assertTrue(js().startsWith("javascript:toCenter(104.0576,30.588"));
        // A tap string that is not "lon,lat" shows the server's error.
        mapClick("x");
        assertErrorShown("coords must be \"lon,lat\"");
    }

    @Test
    public void routeDetailsStartNavigationOnTheChosenRoute() {
        plan(ONE);
        // With one route, the single-route layout's button starts navigation.
        startedNav(R.id.one_line_nav_btn);

        // Start and end are the same point, so navigation is refused with a toast and no activity
        // is started.
        plan(new double[] {ONE[0], ONE[1], ONE[0], ONE[1]});
        click(R.id.one_line_nav_btn);
        assertEquals("终点不能为当前位置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        plan(TWO);
        String second = redrawn(() -> click(R.id.ll_second));
        Intent nav = startedNav(R.id.btn_nav);
        String end = second.substring(second.lastIndexOf('-') + 1);
        // bindPoints holds the chosen route's first and last points joined by ';'. A route "a-b-c"
        // gives "a;c", and the target latitude is taken from c.
        assertEquals(second.split("-")[0] + ";" + end, nav.getStringExtra("bindPoints"));
        assertEquals(Double.parseDouble(end.split(",")[1]), nav.getDoubleExtra("targeLat", 0), 1e-9);
        assertEquals("川A1 u1 k1 t1", nav.getStringExtra("vehicleNo") + " " + nav.getStringExtra("userId") + " "
                + nav.getStringExtra("keyId") + " " + nav.getStringExtra("token"));
    }

    private static Map<String, Object> params(boolean isStartPoint) {
        Map<String, Object> p = new HashMap<>();
        // Key/value pairs are laid out flat and put into the map two at a time, so the array
        // length has to be even.
        String[] kv = {"sAddress", "锦华广场", "eAddress", "南湖公园", "sPoint", "104.0572,30.59165", "ePoint",
            "104.0576,30.588", "bindPoints", "104.05437,30.589;104.0576,30.588", "vehicleNo", "川A1", "userId", "u1",
            "keyId", "k1", "token", "t1"};
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        // Chooses whether the view plans to sPoint (true) or to ePoint (false).
        p.put("isStartPoint", isStartPoint);
        return p;
    }

    @Test
    public void routerPlatformViewPlansToEPointOrSPoint() {
        for (boolean isStartPoint : new boolean[]{false, true}) {
            Activity act = Robolectric.buildActivity(Activity.class).setup().get();
            TestSupport.initSdk(act);
            // Each pass gets a fresh registry and messenger, so the two views do not share plugin
            // state.
            PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();
            new ZJXLFactoryMapRouterPlugin(act).onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                    act.getApplicationContext(), new InProcessMessenger(), registry));
            View view = registry.createView(ZJXLFactoryMapRouterPlugin.channel, 1, act, params(isStartPoint)).getView();
            act.setContentView(view);
            show(act, view);
            String r = redrawn(() -> TestSupport.fix(TWO[0], TWO[1], 0));
            // false plans to ePoint near 南湖 and shows 南湖公园 as the end. true plans to sPoint near
            // 锦华 and shows 锦华广场.
            assertTrue(r, r.endsWith(isStartPoint ? JINHUA_SNAP : NANHU_SNAP));
            assertEquals(isStartPoint ? "锦华广场" : "南湖公园", text(R.id.et_end));
            Map<String, Object> noPoint = params(isStartPoint);
            noPoint.put(isStartPoint ? "sPoint" : "ePoint", "");
            // An empty chosen point must still produce a view.
            assertNotNull(registry.createView(ZJXLFactoryMapRouterPlugin.channel, 2, act, noPoint).getView());
        }
    }

    @Test
    public void savedStateKeepsStartAndEnd() throws Exception {
        edit = true;
        ActivityController<RouterActivity> c = open(poi("P", TWO[2], TWO[3]), -1);
        TestSupport.fix(TWO[0], TWO[1], 0);
        mapClick("104.0575,30.5884");
        TestSupport.idleUntil(() -> text(R.id.tv_name).equals("南湖公园"));
        redrawn(() -> click(R.id.ll_router));
        pick(R.id.et_begin, Router.search_open_type_2, poi("锦华广场", 104.05720, 30.59165));

        // Recreation builds a new activity, so show() has to point the helpers at its window and
        // mark its page loaded again.
        c.recreate();
        show(c.get(), c.get().getWindow().getDecorView());
        assertEquals("南湖公园", text(R.id.tv_name));
        TestSupport.fix(THREE[0], THREE[1], 0);
        // After recreation, the start picked before it and the card's POI as the end both survive
        // into the next plan.
        String r = redrawn(() -> click(R.id.ll_router));
        assertTrue(r, r.startsWith(JINHUA_SNAP) && r.endsWith(NANHU_SNAP));
        assertEquals("锦华广场", text(R.id.et_begin));
        assertEquals("南湖公园", text(R.id.et_end));
    }
}
