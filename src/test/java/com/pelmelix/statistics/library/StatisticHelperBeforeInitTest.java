package com.pelmelix.statistics.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Plain JUnit, outside Robolectric: the library classes loaded here are not the sandbox's copies the
 * other tests init, so this is a process where init was never called.
 */
public class StatisticHelperBeforeInitTest {

    @Test
    public void onEventBeforeInitThrows() {
        // fail() throws AssertionError, an Error, so this catch cannot swallow it; the exact
        // message is asserted.
        try {
            StatisticHelper.getInstance().onEvent("p6", "", StatisticHelper.EVENT_TYPE_CLICK);
            fail();
        } catch (RuntimeException e) {
            assertEquals("please call init method first", e.getMessage());
        }
    }
}
