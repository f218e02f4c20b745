/*
 * Calls both HTTP clients against the stub server and checks the parsed answers. The listener
 * records every callback into one list in arrival order. Answers arrive from other threads, so
 * idleUntil runs the main looper until "end" appears. The first test goes through MapApi after
 * initSdk; the second uses EventHttpRequest directly.
 */
package com.pelmelix.map.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pelmelix.map.TestSupport;
import com.pelmelix.map.req.EventReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each test gets a new list. Entries are whatever the callbacks add, followed by "end".
     */
    private final List<Object> got = new ArrayList<>();

    /** appEvent reaches the map API and its answer comes back parsed. */
    @Test
    public void appEventAnswered() {
        TestSupport.initSdk(activity);
        MapApi.getInstance().appEvent(new EventReq(), new HttpRequest.NetResponseListener<String>() {
            @Override
            public void onSuccessful(String data, String code, String msg) {
                Collections.addAll(got, data, code, msg);
            }

            @Override
            public void onEnd() {
                got.add("end");
            }
        });
        TestSupport.idleUntil(() -> got.contains("end"));
        // The stub's answer carries no data, so data is null, code is "0" and the message is "ok".
        assertNull(got.get(0));
        assertEquals("0", got.get(1));
        assertEquals("ok", got.get(2));
    }

    /** The event API's base url comes from zjxl.eventBaseUrl; a non-zero code toasts its message and ends. */
    @Test
    public void eventApiGetAndErrorCode() {
        // This call sets the event url property to the stub, so it must come before the request is
        // made.
        TestSupport.server();
        EventHttpRequest request = EventHttpRequest.getInstance(activity);
        request.get(new EventHttpRequest.NetResponseListener<Integer>() {
            @Override
            public void onSuccessful(Integer data) {
                got.add(data);
            }

            @Override
            public void onEnd() {
                got.add("end");
            }
        }, Collections.singletonMap("projectID", TestSupport.APP_ID), Integer.class, "isOpen");
        TestSupport.idleUntil(() -> got.contains("end"));
        // The body parses to Integer 1, which onSuccessful adds before onEnd adds "end".
        assertEquals(1, got.get(0));

        got.clear();
        request.getList(new EventHttpRequest.NetResponseListListener<Integer>() {
            @Override
            public void onSuccessful(List<Integer> data) {
                got.add(data);
            }

            @Override
            public void onEnd() {
                got.add("end");
            }
        }, Collections.emptyMap(), Integer.class, "isOpen");
        TestSupport.idleUntil(() -> got.contains("end"));
        // With projectID missing, the stub answers with a non-zero code. onSuccessful never runs,
        // so "end" is the first entry, and the message goes to a toast.
        assertEquals("end", got.get(0));
        assertEquals("projectID is missing", ShadowToast.getTextOfLatestToast());
    }
}
