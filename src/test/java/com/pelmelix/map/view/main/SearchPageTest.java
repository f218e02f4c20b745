/*
 * Exercises SearchActivity started as Router.startSearch starts it, with an open type and the key,
 * token and user ids. A search runs either when typing pauses, with no dialog, or from the search
 * button, which shows a loading dialog until the answer arrives. Rows are built straight from the
 * list adapter. Picking a row or its arrive button starts RouterActivity with the POI for open
 * type 1. For types 2 and 3 it hands the intent to Router's search callback and finishes instead.
 */
package com.pelmelix.map.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.TestSupport;
import com.pelmelix.map.activity.RouterActivity;
import com.pelmelix.map.activity.SearchActivity;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.utils.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    private Activity host;
    private Activity search;

    /** SearchActivity as Router starts it. */
    private void open(int openType) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.initSdk(host);
        // The ids "k1", "t1" and "u1" come back on the picked POI, where assertRoute checks them.
        Router.startSearch(host, openType, "k1", "t1", "u1");
        search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private ListAdapter list() {
        return ((ListView) search.findViewById(R.id.lv)).getAdapter();
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
    }

    /** Search button: loading dialog until the answer. */
    private void searchFor(String text) {
        type(text);
        search.findViewById(R.id.tv_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.idleUntil(() -> !dialog.isShowing());
    }

    private View row(int i) {
        // The adapter builds a new row view each time, so clicks reach a fresh view built for that
        // row.
        return list().getView(i, null, search.findViewById(R.id.lv));
    }

    private String text(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    /** Picks the first result: its row or its arrive button. */
    private void pick(boolean arrive) {
        if (arrive) {
            // The arrive button inside the row, as opposed to a click on the row itself.
            row(0).findViewById(R.id.tv_arrive).performClick();
        } else {
            ((ListView) search.findViewById(R.id.lv)).performItemClick(row(0), 0, 0);
        }
    }

    @Test
    public void typingSearchesAfterPauseWithoutDialog() {
        open(Router.search_open_type_1);
        type("锦华");
        // Running pending work without moving time on fires nothing: a typed search waits for a
        // pause.
        TestSupport.idle();
        assertEquals(0, list().getCount());
        // Letting 300 ms pass sets off the delayed search for "锦华".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.idleUntil(() -> list().getCount() == 2);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("锦华广场", text(0, R.id.tv_name));
        assertEquals("锦华路88号", text(0, R.id.tv_address));
        assertEquals("锦华路地铁站", text(1, R.id.tv_name));

        // the search button just as a real-time search falls due: the dialog shown still goes away
        type("南湖");
        // The clock moves on without running the looper, so the delayed search falls due right as
        // the button is pressed; the dialog must still close.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        search.findViewById(R.id.tv_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !dialog.isShowing());
    }

    @Test
    public void searchButtonEmptyNoResultErrorAndBack() {
        open(Router.search_open_type_1);
        type("");
        // Empty input is dropped before any request is made, so no dialog appears.
        search.findViewById(R.id.tv_search).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        searchFor("南湖");
        assertEquals(1, list().getCount());

        // An empty answer gives a toast instead of rows.
        searchFor("机场");
        assertEquals(0, list().getCount());
        assertEquals("暂无该地点", ShadowToast.getTextOfLatestToast());

        // A blank keyword passes the local check, since searchFor sees the dialog, and the
        // server's error comes back as the toast.
        searchFor(" ");
        assertEquals("keyword is empty", ShadowToast.getTextOfLatestToast());

        search.findViewById(R.id.iv_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void pickingResultOpensRoute() {
        open(Router.search_open_type_1);
        searchFor("南湖");
        pick(false);
        assertRoute(shadowOf(search).getNextStartedActivity());
        // The arrive button starts the same RouterActivity intent as a row click does.
        pick(true);
        assertRoute(shadowOf(search).getNextStartedActivity());
    }

    private static void assertRoute(Intent intent) {
        assertEquals(RouterActivity.class.getName(), intent.getComponent().getClassName());
        PoiKeyWordBean poi = (PoiKeyWordBean) intent.getSerializableExtra("poiKeyWord");
        assertEquals("南湖公园", poi.getName());
        // ePoint is the result's "lon,lat" from the stub, carried unchanged into the route intent.
        assertEquals("104.0576,30.588", poi.getePoint());
        assertEquals("k1", poi.getKeyId());
        assertEquals("t1", poi.getToken());
        assertEquals("u1", poi.getUserId());
    }

    @Test
    public void pickingResultHandsItToWaitingRoutePage() {
        for (int type : new int[]{Router.search_open_type_2, Router.search_open_type_3}) {
            Intent[] got = new Intent[1];
            // The callback is static on Router, so it is reset to null after the loop for the code
            // that runs later.
            Router.setSearchCallback(intent -> got[0] = intent);
            open(type);
            searchFor("南湖");
            // Type 3 is picked with the arrive button and type 2 with the row, so both ways are
            // covered.
            pick(type == Router.search_open_type_3);
            assertEquals("南湖公园", ((PoiKeyWordBean) got[0].getSerializableExtra("poiKeyWord")).getName());
            assertEquals(type, got[0].getIntExtra("openType", 0));
            assertTrue(search.isFinishing());
            // A type 2 or 3 pick finishes the search page without starting another activity.
            assertNull(shadowOf(search).getNextStartedActivity());
        }
        Router.setSearchCallback(null);
    }
}
