/*
 * Starts ExampleApplication under Robolectric and checks what UPushApplication did at startup. It
 * must have kept the application instance and configured the ACCS client and the push
 * configuration with the host's app key and secret. It must also have registered with the push
 * agent, logged the resulting token and installed MultiDex. The token check compares the logged
 * text with the token that a fresh register call reports after the main looper runs.
 */
package com.example.umeng_push_flutter_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelmelix.example.ExampleApplication;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class UPushApplicationTest {

    /** The host's Application: push set up from its meta-data ("@" removed), registered, MultiDex installed. */
    @Test
    public void hostApplicationSetsUpPushFromItsMetaData() {
        assertSame(RuntimeEnvironment.getApplication(), UPushApplication.mApplication);
        // The ACCS config for the "default" tag carries the app key with a prefix, while
        // UMConfigure keeps the bare key.
        AccsClientConfig accs = ACCSClient.getConfig("default");
        assertEquals("umeng:" + ExampleApplication.APPKEY, accs.getAppKey());
        assertEquals(ExampleApplication.SECRET, accs.getAppSecret());
        assertEquals(ExampleApplication.APPKEY, UMConfigure.getAppkey());

        // the token the push stand-in gives this app is the one UPushApplication's registration got
        final String[] token = new String[1];
        UPushApplication.mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                token[0] = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        // Registration callbacks arrive through the main looper, so the looper is idled before the
        // token is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("UPushApplication", "deviceToken：-------->  " + token[0]));
        assertTrue(logged("MultiDex", "Installing application"));
    }

    /**
     * True when any log entry under tag ends with text; endsWith lets a prefix come before the
     * matched part.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.endsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
