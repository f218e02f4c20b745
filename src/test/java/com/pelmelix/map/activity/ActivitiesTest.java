/*
 * Checks that each Router start method launches the expected activity. The activity, rebuilt from
 * that intent, must show the matching page as its content view's first child. One host activity
 * with the SDK initialised starts all three, and assertPage consumes the next started intent. Each
 * Router call must therefore be followed by its own assertPage, in order.
 */
package com.pelmelix.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelmelix.map.TestSupport;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.view.main.NavPage;
import com.pelmelix.map.view.main.RouterPage;
import com.pelmelix.map.view.main.SearchPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /** Router puts the extras, each activity shows its page. */
    @Test
    public void eachActivityShowsItsPageFromRouterExtras() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.initSdk(host);

        Router.startSearch(host, Router.search_open_type_1, "key", "token", "user");
        assertPage(SearchActivity.class, SearchPage.class, host);

        PoiKeyWordBean poi = new PoiKeyWordBean();
        poi.setName("南湖公园");
        poi.setLon(104.0575);
        poi.setLat(30.5884);
        poi.setePoint("104.0575,30.5884");
        Router.startSearchResult(host, poi, Router.search_open_type_1, -1);
        assertPage(RouterActivity.class, RouterPage.class, host);
        // This is built with no intent and so no extras; setup must still complete without
        // throwing.
        Robolectric.buildActivity(RouterActivity.class).setup(); // no destination given: opens all the same

        Router.startNav(host, 30.5884, 104.0575, "", "川A12345", "user", "key", "token");
        assertPage(NavActivity.class, NavPage.class, host);
    }

    private void assertPage(Class<? extends Activity> activityClass, Class<?> pageClass, Activity host) {
        // getNextStartedActivity takes the intent off the shadow's list, so each check sees only
        // the Router call just before it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // The intent from Router is passed on, so the activity reads the same extras it would get
        // in the app.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(pageClass.isInstance(content));
        activity.finish();
    }
}
