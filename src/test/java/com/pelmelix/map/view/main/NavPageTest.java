/*
 * Drives NavActivity through Robolectric against the stub server. start() opens a plain host
 * activity, lets Router.startNav build the intent, and builds NavActivity from that intent. It
 * then swaps the map WebView's client for one that records each url passed to onPageStarted into
 * js, and hands the activity's own client onPageFinished by hand. drive() turns a ROUTE entry into
 * a GPS fix. The assertions read view texts, the recorded javascript, SoundPool playback counts
 * (read by reflection) and statistics events. Several tests set static ZJXLMapBuilder fields that
 * other code in the same process also reads.
 */
package com.pelmelix.map.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmelix.example.MainActivity;
import com.pelmelix.map.R;
import com.pelmelix.map.TestSupport;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.ZJXLMapView;
import com.pelmelix.map.activity.NavActivity;
import com.pelmelix.map.utils.Router;
import com.pelmelix.statistics.library.db.DbController;
import com.pelmelix.statistics.library.event.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.common.MethodCall;

/** Turn-by-turn navigation: NavActivity started with Router's extras, driven by GPS fixes along the stub route. */
@RunWith(RobolectricTestRunner.class)
public class NavPageTest {

    /** the stub server's route 西环路 (10002) south, left at [12] onto 南湖路 (10003), end at [24] */
    private static final String[] ROUTE = ("104.054364,30.591100;104.054369,30.590876;104.054374,30.590652;"
            + "104.054379,30.590428;104.054382,30.590203;104.054384,30.589979;104.054386,30.589755;104.054389,30.589531;"
            + "104.054391,30.589307;104.054393,30.589083;104.054395,30.588858;104.054398,30.588634;104.054400,30.588410;"
            + "104.054658,30.588416;104.054917,30.588423;104.055175,30.588429;104.055433,30.588435;104.055692,30.588442;"
            + "104.055950,30.588448;104.056208,30.588454;104.056467,30.588461;104.056725,30.588467;104.056983,30.588473;"
            + "104.057242,30.588480;104.057500,30.588485").split(";");

    /**
     * Kept so the exit test can take the activity through pause, stop and destroy after it has
     * finished.
     */
    private ActivityController<NavActivity> ctl;
    private NavActivity nav;
    private ZJXLMapView map;
    /**
     * Each test passes its own user name so events() can tell its events apart in the shared
     * database and stub server.
     */
    private String user;
    /** every url/javascript the map page got after it finished loading */
    private final List<String> js = new ArrayList<>();

    private void start(String user) {
        this.user = user;
        // Router.startNav needs a context to start from; Robolectric records the started intent on
        // the host instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.initSdk(host);
        // The target is the last ROUTE point, so driving to the end of ROUTE reaches the
        // destination.
        Router.startNav(host, 30.588485, 104.0575, "", "V1", user, "", "t");
        ctl = Robolectric.buildActivity(NavActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        nav = ctl.get();
        map = nav.findViewById(R.id.webview);
        // The activity's own client is fetched before the replacement is set, so its
        // onPageFinished can still be called by hand below.
        WebViewClient page = shadowOf(map).getWebViewClient();
        map.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                js.add(url);
            }
        });
        // Runs the load callbacks on the recording client, so the page url itself becomes the
        // first entry in js.
        shadowOf(map).performSuccessfulPageLoadClientCallbacks();
        // Only now does NavActivity's own client learn that the page has loaded. Because the
        // recording client is already installed, any javascript sent from this point lands in js.
        page.onPageFinished(map, TestSupport.lastJs(map));
    }

    /**
     * ROUTE entries are "lon,lat", so p[0] is the longitude. The speed is in m/s, as the drive
     * test shows: 12 m/s is 43.2 km/h.
     */
    private void drive(int i, float speed) {
        String[] p = ROUTE[i].split(",");
        TestSupport.fix(Double.parseDouble(p[0]), Double.parseDouble(p[1]), speed);
    }

    private void startAndPlan(String user, int i) {
        start(user);
        drive(i, 10);
        // A visible seek bar is taken as the sign that the first fix produced a planned route.
        TestSupport.idleUntil(() -> view(R.id.seekbar).getVisibility() == View.VISIBLE);
    }

    private View view(int id) {
        return nav.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String lastJs() {
        // Throws if the page has received nothing yet.
        return js.get(js.size() - 1);
    }

    private int plays(int res) throws Exception {
        // Reads the private SoundPool inside the shared sound utility, so playback counts can be
        // read from Robolectric's shadow by raw resource id.
        Field f = ZJXLMapBuilder.soundUtils.getClass().getDeclaredField("soundpool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(ZJXLMapBuilder.soundUtils));
        // Retries until a read succeeds, with no limit on the number of tries.
        while (true) {
            try {
                return pool.getResourcePlaybacks(res).size();
            } catch (RuntimeException e) {
                // the player thread added a playback while it was read: read again
            }
        }
    }

    /** the statistics events of this test's user: still stored, or already uploaded to the stub server */
    private List<String> events() {
        List<String> names = new ArrayList<>();
        // An event can be either still stored or already uploaded, so both places are searched and
        // their names are combined.
        for (Event e : DbController.getInstance(nav).queryAll()) {
            // This is a substring match, so no test's user name may contain another's; the six
            // names used here meet that rule.
            if (e.getEventData().contains(user)) {
                names.add(e.getEventName());
            }
        }
        for (Map<String, Object> e : TestSupport.server().receivedEvents()) {
            if (String.valueOf(e.get("eventData")).contains(user)) {
                names.add((String) e.get("eventName"));
            }
        }
        return names;
    }

    private String pageUrl(String key) {
        // The sixth argument is the key. A second NavActivity is built from the intent started on
        // nav, and the url its WebView loaded is returned.
        Router.startNav(nav, 0, 0, "", "", "", key, "");
        NavActivity a = Robolectric.buildActivity(NavActivity.class, shadowOf(nav).getNextStartedActivity()).setup().get();
        return TestSupport.lastJs(a.findViewById(R.id.webview));
    }

    @Test
    public void startRequestsThePathAndShowsTheRoute() throws Exception {
        startAndPlan("nav-start", 0);
        assertEquals(View.GONE, view(R.id.loading_view).getVisibility());
        assertEquals("剩余596.0米", text(R.id.tv_distance));
        assertEquals("0分钟", text(R.id.tv_time));
        // The drawn path is cut down to five points: the first, one in between, the turn at
        // ROUTE[12], a point just before the end, and ROUTE[24].
        assertTrue(lastJs().startsWith("javascript:startNav('-|-|104.054364,30.591100-104.054380,30.590400-"
                + "104.054400,30.588410-104.057250,30.588480-104.057500,30.588485-',"));
        // Sounds play on another thread and events are stored asynchronously, so the test waits
        // rather than asserting at once.
        TestSupport.idleUntil(() -> plays(R.raw.basic_start_1132) == 1 && events().contains("navStart"));
        // the page url: ?_dc=, &_dc= after a url with a key, ?key=<keyId>&_dc= with several map areas
        String base = ZJXLMapBuilder.map_navigation;
        assertTrue(pageUrl("").matches(Pattern.quote(base) + "\\?_dc=\\d+"));
        // These are static fields, so the base url is put back afterwards for the rest of the
        // test.
        ZJXLMapBuilder.map_navigation = "http://nav.example/n.jsp?key=A";
        assertTrue(pageUrl("").matches("http://nav\\.example/n\\.jsp\\?key=A&_dc=\\d+"));
        ZJXLMapBuilder.map_navigation = base;
        // With several map areas enabled, the key passed to startNav goes into the url as key=K,
        // ahead of _dc.
        ZJXLMapBuilder.mutiMapAreaEnable = true;
        assertTrue(pageUrl("K").matches(Pattern.quote(base) + "\\?key=K&_dc=\\d+"));
        ZJXLMapBuilder.mutiMapAreaEnable = false;
    }

    @Test
    public void drivingFollowsTheRouteAndAnnouncesTheTurnOnce() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma; Robolectric restores the locale after the test
        startAndPlan("nav-drive", 0);
        drive(1, 12); // 43.2 km/h on a 40 km/h link
        // updateRoute's argument opens with the matched link id, 10002, followed by the matched
        // position.
        assertTrue(lastJs().startsWith("javascript:updateRoute('10002:104.054369"));
        // Under the German default locale the speed still carries a dot, so the speed text does
        // not follow the default locale.
        assertTrue(lastJs().endsWith(",'43.2km/h')"));
        assertEquals("剩余571.08米", text(R.id.tv_distance));
        assertEquals(4, ((SeekBar) view(R.id.seekbar)).getProgress());
        // Three views are joined: the distance to the next maneuver, the road to take, and the
        // action.
        assertEquals("274米南湖路进入", text(R.id.tv_road_distance) + text(R.id.tv_road_name) + text(R.id.arrived_text));
        assertEquals(R.drawable.nav_left, shadowOf(((ImageView) view(R.id.iv_direction)).getDrawable()).getCreatedFromResId());
        drive(2, 12);
        // Fixes run up to ROUTE[12], the turning point, where the maneuver distance falls to 0.
        for (int i = 3; i <= 12; i++) {
            drive(i, 10);
        }
        assertEquals("0米", text(R.id.tv_road_distance));
        // ROUTE[13] is the first point on link 10003, so the next maneuver becomes the end of the
        // route.
        drive(13, 10);
        assertTrue(lastJs().startsWith("javascript:updateRoute('10003:"));
        assertEquals("272米南湖路到达", text(R.id.tv_road_distance) + text(R.id.tv_road_name) + text(R.id.arrived_text));
        assertEquals(R.drawable.nav_end, shadowOf(((ImageView) view(R.id.iv_direction)).getDrawable()).getCreatedFromResId());
        // start, overspeed 40, "200 m left into 南湖路", "turn left now"
        TestSupport.idleUntil(() -> plays(R.raw.road_1_50) == 1);
        // The left-turn clip plays twice, once in the advance notice and once at the turn. Every
        // other clip counted here plays once, so driving on past the turn repeats nothing.
        TestSupport.idleUntil(() -> plays(R.raw.basic_left_541) == 2);
        assertEquals(1, plays(R.raw.basic_turn_644));
        assertEquals(1, plays(R.raw.basic_overspeed_1708));
        assertEquals(1, plays(R.raw.basic_4_350));
        assertEquals(1, plays(R.raw.basic_hundred_350));
        assertEquals(1, plays(R.raw.basic_into_666));
        TestSupport.idleUntil(() -> events().contains("navDuration"));
    }

    @Test
    public void theEndPointEndsNavigation() throws Exception {
        // Planning starts at ROUTE[22], two points before the target.
        startAndPlan("nav-end", 22);
        // ROUTE[23] is one point short of the target, and it is already enough to end navigation.
        drive(23, 10);
        assertTrue(js.contains("javascript:endNav()"));
        assertTrue(nav.isFinishing());
        // Once navigation has ended, a further fix sends no more javascript.
        int calls = js.size();
        drive(24, 10);
        assertEquals(calls, js.size());
        TestSupport.idleUntil(() -> plays(R.raw.basic_end_2644) == 1 && events().contains("navCompleted"));
    }

    @Test
    public void offRouteFixesReplanAndTellTheMainPackage() throws Exception {
        // Setting up MainActivity fills its static messenger, whose messages on the plugin channel
        // stand in for what Dart receives.
        Robolectric.buildActivity(MainActivity.class).setup();
        Field f = MainActivity.class.getDeclaredField("messenger");
        f.setAccessible(true);
        List<Object> dart = ((InProcessMessenger) f.get(null)).messages("zjxl_factory_map_plugin");
        startAndPlan("nav-yaw", 0);
        // With the example app's package as the main package, the off-route notice is expected on
        // that channel; the check comes below.
        ZJXLMapBuilder.mainPackageName = "com.pelmelix.example";
        long planned = System.currentTimeMillis();
        // The poll count sits in an array so the lambda can change it.
        int[] n = {0};
        // back and forth on 锦华路, far from the route, until the re-planned route is announced
        TestSupport.idleUntil(() -> {
            // One poll in twenty sends a fix, and n[0] / 20 % 2 makes the longitude alternate. The
            // first poll sends 104.0570, poll 21 sends 104.0572, and poll 41 sends 104.0570 again.
            if (n[0]++ % 20 == 0) {
                TestSupport.fix(104.0570 + n[0] / 20 % 2 * 0.0002, 30.5913, 10);
            }
            return plays(R.raw.basic_deviate_3436) == 1;
        });
        // Re-planning is announced no sooner than 4.5 s after the first plan.
        assertTrue(System.currentTimeMillis() - planned > 4500);
        // the new route starts where the car is, on 锦华路
        assertTrue(js.stream().anyMatch(s -> s.startsWith("javascript:startNav('-|-|104.057") && s.contains(",30.591300-")));
        // The newest message on the channel is the off-route notice. Its values are strings, and
        // the speed "36" is the fixes' 10 m/s times 3.6.
        MethodCall yaw = (MethodCall) dart.get(dart.size() - 1);
        assertEquals("notice_yaw_msg", yaw.method);
        assertEquals("10011", ((Map<?, ?>) yaw.arguments).get("linkId"));
        assertEquals("36", ((Map<?, ?>) yaw.arguments).get("speed"));
        // A fix further east on the same road now matches link 10011 of the new route.
        TestSupport.fix(104.0580, 30.5913, 10);
        assertTrue(lastJs().startsWith("javascript:updateRoute('10011:"));
        // Tapping the speed area sends one more channel message, and its linkId is checked.
        view(R.id.speed_layout).performClick();
        assertEquals("875876579", ((Map<?, ?>) ((MethodCall) dart.get(dart.size() - 1)).arguments).get("linkId"));
    }

    @Test
    public void noEntryAreaShowsTheFenceUntilANormalAnswer() {
        start("nav-fence");
        // This point lies inside the fence rectangle drawn below (lon 104.0625–104.0640, lat
        // 30.5909–30.5917).
        TestSupport.fix(104.06325, 30.59130, 10);
        TestSupport.idleUntil(() -> view(R.id.no_entry_tip_layout).getVisibility() == View.VISIBLE);
        TestSupport.fix(104.06330, 30.59145, 10);
        int[] n = {0};
        // leave the area once the second answer (still inside) has come
        TestSupport.idleUntil(() -> {
            // One poll in ten sends a fix at 104.0645 or 104.0647. Both lie east of the fence's
            // 104.0640 edge.
            if (n[0]++ % 10 == 0) {
                TestSupport.fix(104.0645 + n[0] / 10 % 2 * 0.0002, 30.5913, 10);
            }
            return view(R.id.no_entry_tip_layout).getVisibility() == View.GONE;
        });
        String fence = "javascript:showLine('104.062500,30.590900;104.064000,30.590900;104.064000,30.591700;"
                + "104.062500,30.591700;104.062500,30.590900')";
        // Two answers inside the area still draw the fence only once.
        assertEquals(1, js.stream().filter(fence::equals).count());
        assertTrue(js.indexOf("javascript:deleteLine()") > js.indexOf(fence));
        // After leaving the area, the remaining distance is shown in kilometres, with a decimal
        // part.
        assertTrue(text(R.id.tv_distance).matches("剩余1\\.\\d+公里"));
    }

    @Test
    public void exitIsConfirmedThenRecordedAndLocationStops() {
        startAndPlan("nav-exit", 0);
        // The first tap only asks for confirmation: the confirm bar appears and the exit bar turns
        // invisible.
        view(R.id.tv_exit).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_exit_ture).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ll_exit).getVisibility());
        // Cancelling puts both bars back.
        view(R.id.tv_cancle).performClick();
        assertEquals(View.GONE, view(R.id.ll_exit_ture).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_exit).getVisibility());
        view(R.id.tv_exit).performClick();
        // Confirming finishes the activity and records navStop.
        view(R.id.tv_exit_true).performClick();
        assertTrue(nav.isFinishing());
        TestSupport.idleUntil(() -> events().contains("navStop"));
        // After destroy, a fix sends no javascript, which shows that location updates have
        // stopped.
        ctl.pause().stop().destroy();
        int calls = js.size();
        drive(1, 10);
        assertEquals(calls, js.size());
    }
}
