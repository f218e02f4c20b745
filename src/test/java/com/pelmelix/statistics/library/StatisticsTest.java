/*
 * Runs the statistics library against the test server. init asks the host whether a project is
 * open and keeps the answer in preferences; onEvent stores events in the database; uploads send
 * them as protobuf or JSON and delete the ones accepted. Storing and uploading happen on the
 * library's "statistic" looper, which stats() finds so tests can run it to a known point. sent()
 * filters what the server received by event name. The helper is a singleton and the store outlives
 * a test, so the store is cleared around each test. seq numbers event data from "0" within each
 * test.
 */
package com.pelmelix.statistics.library;

import static com.pelmelix.map.TestSupport.APP_ID;
import static com.pelmelix.map.TestSupport.idleUntil;
import static com.pelmelix.map.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.pelmelix.map.TestSupport;
import com.pelmelix.map.bean.EventData;
import com.pelmelix.statistics.library.db.DbController;
import com.pelmelix.statistics.library.event.Event;
import com.pelmelix.statistics.library.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final StatisticHelper helper = StatisticHelper.getInstance();
    private int seq;

    /** the store outlives a test */
    @Before
    @After
    public void clearStore() {
        DbController.getInstance(ctx).clear();
    }

    /** The SDK's init (ZJXLMapBuilder, pelmelix-demo) turns statistics on; off, unknown or unreachable: off. */
    @Test
    public void initAsksTheHostWhetherTheProjectIsOpen() throws Exception {
        sdkOn();
        int closed;
        // A port that was bound and then closed, so nothing listens there: the unreachable-host
        // case.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String[][] offs = {{server().statisticHost(), "pelmelix-off"}, {server().statisticHost(), "no-such-project"},
                {"http://127.0.0.1:" + closed, APP_ID}};
        // Each case must switch statistics off, and initOn then switches them back on. Without
        // that reset, the next wait for off would pass at once.
        for (String[] off : offs) {
            helper.init(ctx, config(off[0], off[1], 0));
            idleUntil(() -> !PreferenceUtils.isStatisticEnable(ctx));
            initOn(APP_ID, 0);
        }
    }

    /** onEvent stores every field; getEventNumInDb counts, clear empties. */
    @Test
    public void onEventStoresTheEvent() {
        // A fixed device id, so the stored deviceID can be compared exactly.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "p6-device");
        helper.init(ctx, config(server().statisticHost(), "pelmelix-off", 0));
        // Event times are in seconds, so the event's time must be now or at most one second later.
        long now = System.currentTimeMillis() / 1000;
        helper.onEvent("p6Store", "{\"a\":1}", StatisticHelper.EVENT_TYPE_STAY);
        helper.onEvent("p6Store", null, StatisticHelper.EVENT_TYPE_CLICK);
        idleUntil(() -> helper.getEventNumInDb() == 2);
        Event e = stored().get(0);
        assertEquals("p6Store|{\"a\":1}|pelmelix-off|2|Android|p6-device", e.getEventName() + "|" + e.getEventData()
                + "|" + e.getProjectID() + "|" + e.getType() + "|" + e.getClientType() + "|" + e.getDeviceID());
        assertTrue(e.getTime() - now <= 1 && e.getTime() >= now);
        // The id is sixteen digits and starts with the event's time in seconds.
        assertTrue(e.getEventID().matches("\\d{16}") && e.getEventID().startsWith(String.valueOf(e.getTime())));
        // A null event data is stored as an empty string.
        assertEquals("", stored().get(1).getEventData());
        helper.clear();
        assertEquals(0, helper.getEventNumInDb());
    }

    /** Ten events stored through the SDK's config (no count set: 10) go up as protobuf and are deleted. */
    @Test
    public void tenEventsGoUpAsProtobuf() {
        sdkOn();
        // Nine events stay below the default count of ten, so nothing is sent; the tenth triggers
        // the upload of all ten.
        events("p6Count", 9);
        assertEquals(0, sent("p6Count").size());
        events("p6Count", 1);
        List<Map<String, Object>> got = sent("p6Count");
        assertEquals(10, got.size());
        // Data "0" is the first seq value, and type 1 is what a click is sent as.
        assertEquals("protobuf|Android|pelmelix-demo|1|0", got.get(0).get("format") + "|" + got.get(0).get("clientType")
                + "|" + got.get(0).get("projectID") + "|" + got.get(0).get("type") + "|" + got.get(0).get("eventData"));
        assertEquals(0, helper.getEventNumInDb());
    }

    /** Off: nothing sent; over 50: the oldest 50, the rest re-queued; refused: kept. */
    @Test
    public void uploadByCountBranches() {
        storeWhileOff("p6Big", 60);
        assertEquals(0, sent("p6Big").size());
        // Count 3 with 60 stored: the next event uploads. Of 61 events with data 0 to 60, the
        // oldest 50 (0 to 49) go up and 11 (50 to 60) stay until the retry.
        initOn(APP_ID, 3);
        events("p6Big", 1);
        assertEquals(50, sent("p6Big").size());
        assertEquals("49|50", sent("p6Big").get(49).get("eventData") + "|" + stored().get(0).getEventData());
        assertEquals(11, helper.getEventNumInDb());
        // The retry is delayed, so the looper is advanced five minutes to send the remaining 11.
        stats().idleFor(Duration.ofMinutes(5));
        assertEquals(61, sent("p6Big").size());
        assertEquals(0, helper.getEventNumInDb());

        config(server().statisticHost(), "pelmelix-off", 0);
        events("p6Refused", 10);
        assertEquals(10, helper.getEventNumInDb());
    }

    /** uploadEvent(true) posts each event as JSON and deletes the accepted ones; (false) protobuf; no count check. */
    @Test
    public void uploadEventSendsJsonOrProtobuf() {
        // Count 0 means the default of ten, so single events trigger no upload here.
        initOn(APP_ID, 0);
        events("p6Json", 1);
        // Building a config without init still changes the project of the events that follow: the
        // second event is stored under pelmelix-off and stays stored after the JSON upload.
        config(server().statisticHost(), "pelmelix-off", 0);
        events("p6Json", 1);
        helper.uploadEvent(true);
        stats().idle();
        List<Map<String, Object>> got = sent("p6Json");
        assertEquals("1|json|pelmelix-demo",
                got.size() + "|" + got.get(0).get("format") + "|" + got.get(0).get("projectID"));
        assertEquals("pelmelix-off", stored().get(0).getProjectID());
        assertEquals(1, helper.getEventNumInDb());

        helper.clear();
        config(server().statisticHost(), APP_ID, 0);
        events("p6Proto", 2);
        helper.uploadEvent(false);
        stats().idle();
        assertEquals(2, sent("p6Proto").size());
        assertEquals("protobuf", sent("p6Proto").get(0).get("format"));
    }

    /** JSON with more than 50 stored: the oldest 50 go up, the rest on the delayed retry. */
    @Test
    public void jsonUploadOverFiftyRetriesTheRest() {
        storeWhileOff("p6JsonBig", 64);
        initOn(APP_ID, 0);
        // Of 64 stored, the JSON upload sends the oldest 50 at once; after five minutes the other
        // 14 follow, the last one also as JSON.
        helper.uploadEvent(true);
        stats().idle();
        assertEquals(50, sent("p6JsonBig").size());
        stats().idleFor(Duration.ofMinutes(5));
        assertEquals(64, sent("p6JsonBig").size());
        assertEquals("json", sent("p6JsonBig").get(63).get("format"));
    }

    /** The EventData JSON a page builds (as NavPage does) arrives at the host intact. */
    @Test
    public void pageEventDataArrivesIntact() {
        sdkOn();
        EventData data = new EventData();
        data.setUserID("p6-user");
        data.setVno("川A12345");
        data.setLat(30.5884);
        data.setLon(104.0575);
        data.setRoute("10002:60:104.054364,30.591100;104.054400,30.588410");
        data.setDur(120);
        data.setDis("596.0");
        data.setRouteID("10002");
        // The same serialized string is sent ten times, reaching the default count, so all ten go
        // up in one upload.
        String json = JSON.toJSONString(data);
        for (int i = 0; i < 10; i++) {
            helper.onEvent("navStart", json, StatisticHelper.EVENT_TYPE_CLICK);
        }
        // The whole eventData string must match, so any change in transit fails the count.
        idleUntil(() -> server().receivedEvents().stream().filter(e -> json.equals(e.get("eventData"))).count() == 10);
    }

    private void sdkOn() {
        // initSdk configures the library for pelmelix-demo; the wait holds until the host has
        // answered that the project is open.
        TestSupport.initSdk(Robolectric.buildActivity(Activity.class).setup().get());
        idleUntil(() -> PreferenceUtils.isStatisticEnable(ctx));
    }

    private void initOn(String project, int count) {
        helper.init(ctx, config(server().statisticHost(), project, count));
        idleUntil(() -> PreferenceUtils.isStatisticEnable(ctx));
    }

    /** n events of the project stored while the host has statistics off */
    private void storeWhileOff(String name, int n) {
        initOn(APP_ID, 0);
        helper.init(ctx, config(server().statisticHost(), "pelmelix-off", 0));
        idleUntil(() -> !PreferenceUtils.isStatisticEnable(ctx));
        // Switches back to the open project, so the stored events carry APP_ID while statistics
        // are still off.
        config(server().statisticHost(), APP_ID, 0);
        events(name, n);
    }

    private static StatisticConfig config(String host, String project, int count) {
        return StatisticConfig.Builder().setHostUrl(host).setProjectId(project).setUploadSizeCount(count).build();
    }

    /** n events named name, data "0".."n-1", then the statistics thread idles (its uploads are synchronous). */
    private void events(String name, int n) {
        for (int i = 0; i < n; i++) {
            helper.onEvent(name, String.valueOf(seq++), StatisticHelper.EVENT_TYPE_CLICK);
        }
        // Idling runs each posted onEvent store and any upload the count triggers before the
        // caller checks anything.
        stats().idle();
    }

    private List<Event> stored() {
        return DbController.getInstance(ctx).queryAll();
    }

    private static List<Map<String, Object>> sent(String name) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : server().receivedEvents()) {
            if (name.equals(e.get("eventName"))) {
                list.add(e);
            }
        }
        return list;
    }

    private static ShadowLooper stats() {
        // The library's thread is found by its name; if it has not started yet, the test fails
        // with the error below.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if ("statistic".equals(l.getThread().getName())) {
                return shadowOf(l);
            }
        }
        throw new AssertionError("no statistic thread");
    }
}
