/*
 * Drives UmengPushFlutterPlugin through an in-process messenger that plays the Dart side. Each
 * call is a map with a "method" key sent on the plugin's channel, and each reply is a map whose
 * "result" holds a string. One test runs umInit, pushInit and a pushed notification end to end;
 * the other clears the configured app key first and expects pushInit to fail.
 */
package com.example.umeng_push_flutter_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelmelix.map.TestSupport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.InProcessMessenger;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UmengPushFlutterPluginTest {

    private static final String CH = "UmengPushFlutterPlugin";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Plays the Dart side: sendMessage returns an Answer, and messages lists what the plugin sent
     * on a channel.
     */
    private final InProcessMessenger dart = new InProcessMessenger();

    /** umInit, pushInit gives the device token, a pushed notification reaches Dart and is shown. */
    @Test
    public void initRegisterAndNotify() throws Exception {
        attach();
        Map<String, Object> init = msg("umInit");
        init.put("appkey", "5f1a2b");
        init.put("pushSecret", "secret");
        init.put("logEnabled", true);
        assertEquals("success", result(dart.sendMessage(CH, init)));

        InProcessMessenger.Answer<Object> token = dart.sendMessage(CH, msg("pushInit"));
        // pushInit does not answer synchronously; the reply comes only after TestSupport.idle.
        assertFalse(token.isReplied());
        TestSupport.idle();
        // The reply carries the device token, expected as 40 lowercase hex characters.
        assertTrue(result(token).matches("[0-9a-f]{40}"));

        String json = "{\"msg_id\":\"m1\",\"display_type\":\"notification\","
                + "\"body\":{\"title\":\"新消息\",\"text\":\"车辆已到达\"}}";
        // The JSON is fed to the agent's message handler as a pushed message; the plugin must
        // forward its text to Dart and post a notification built from body.title and body.text.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(new JSONObject(json)));
        TestSupport.idle();
        List<Object> sent = dart.messages(CH);
        assertEquals(1, sent.size());
        // Both sides go through JSONObject.toString, so key order and spacing match.
        assertEquals(new JSONObject(json).toString(), sent.get(0));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新消息", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("车辆已到达", shadowOf(shown.get(0)).getContentText());
    }

    /** pushInit in a process where no appkey was configured answers the failure text. */
    @Test
    public void pushInitWithoutAppkeyFails() throws Exception {
        // the stand-in keeps the appkey for the process; a fresh process has none
        Field appkey = UMConfigure.class.getDeclaredField("appkey");
        appkey.setAccessible(true);
        // Clearing the static appkey before attach makes pushInit see no configuration, even if an
        // earlier test set one.
        appkey.set(null, null);
        attach();
        InProcessMessenger.Answer<Object> answer = dart.sendMessage(CH, msg("pushInit"));
        TestSupport.idle();
        assertTrue(result(answer).startsWith("注册失败-1"));
    }

    /**
     * Each call attaches a new plugin instance to the same messenger and application.
     */
    private void attach() {
        new UmengPushFlutterPlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(app, dart, new PlatformViewRegistryImpl()));
    }

    private static Map<String, Object> msg(String method) {
        Map<String, Object> m = new HashMap<>();
        m.put("method", method);
        return m;
    }

    /**
     * Fails the test if no reply came, then returns the "result" entry of the reply map.
     */
    private static String result(InProcessMessenger.Answer<Object> answer) {
        assertTrue(answer.isReplied());
        return (String) ((Map<?, ?>) answer.get()).get("result");
    }
}
