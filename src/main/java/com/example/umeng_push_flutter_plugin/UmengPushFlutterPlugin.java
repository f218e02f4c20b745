/*
 * Bridges Dart and Umeng push over a BasicMessageChannel named "UmengPushFlutterPlugin" that uses
 * the standard codec. Each incoming message is a map whose "method" entry selects the action.
 * "umInit" runs pushSettings, which initializes Umeng, installs a message handler that forwards
 * each raw notification to Dart as a string, and starts a registration that only logs; it then
 * replies {"result":"success"}. "pushInit" registers again and replies with the device token or a
 * failure text. The SDK callbacks post their channel work through mHandler, so sends and replies
 * run on the thread that created the plugin.
 */
package com.example.umeng_push_flutter_plugin;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * UmengPushPlugin
 */
public class UmengPushFlutterPlugin implements FlutterPlugin {

    private static String TAG = "UmengPushFlutterPlugin";
    private Context mContext;
    private PushAgent mPushAgent;
    /**
     * Bound to the Looper of the thread that constructs the plugin, which Flutter channel sends
     * and replies must run on.
     */
    private Handler mHandler = new Handler();
    public BasicMessageChannel<Object> mMessageChannel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Log.d(TAG, "*****************onAttachedToEngine****************");
        this.mContext = flutterPluginBinding.getApplicationContext();
        this.mPushAgent = PushAgent.getInstance(flutterPluginBinding.getApplicationContext());
        this.mMessageChannel = new BasicMessageChannel<>(flutterPluginBinding.getBinaryMessenger(), "UmengPushFlutterPlugin", StandardMessageCodec.INSTANCE);
        this.mMessageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
            @Override
            public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
                Log.e(TAG, "onMessage");
                // A bad message shape, such as a non-map message or a missing "logEnabled", throws
                // here and is caught below, which replies null.
                try {
                    Map<String, Object> maps = (Map<String, Object>) message;
                    String method = (String) maps.get("method");
                    Log.e(TAG, "method:" + method);

                    if ("umInit".equals(method)) {
                        String appkey = (String) maps.get("appkey");
                        String pushSecret = (String) maps.get("pushSecret");
                        // Unboxing throws when "logEnabled" is absent or null.
                        boolean logEnable = (Boolean) maps.get("logEnabled");

                        //发送推送配置
                        pushSettings(appkey, pushSecret, logEnable);
                        Map<String, String> backRes = new HashMap<>();
                        backRes.put("result", "success");
                        // The reply is sent once pushSettings returns, before the registration it
                        // started completes.
                        reply.reply(backRes);
                    } else if ("pushInit".equals(method)) {
                        Log.d(TAG, "pushInit");
                        pushInit(reply);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "mMessageChannel 接收到消息异常 " + e.getMessage());
                    reply.reply(null);
                }

            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if(this.mMessageChannel != null) {
            // Removing the handler stops the engine from dispatching to this plugin after detach.
            this.mMessageChannel.setMessageHandler(null);
        }
    }

    public void pushSettings(String appKey, String pushSecret, boolean logEnable) {

        Log.e(TAG, "pushSettings---in");
        // Full init with channel "Umeng" and the phone device type; the push secret is passed here
        // rather than to ACCS as in the Application class.
        UMConfigure.init(this.mContext, appKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
        // 日志开关
        UMConfigure.setLogEnabled(logEnable);

        if (this.mPushAgent == null) {
            this.mPushAgent = PushAgent.getInstance(mContext);
        }
        // 通知声音设置
        this.mPushAgent.setNotificationPlaySound(1);
        // 设置显示数量
        this.mPushAgent.setDisplayNotificationNumber(10);

        // 推送消息处理回调
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, final UMessage uMessage) {
                // The super call keeps the SDK's normal display of the notification; the override
                // only adds logging.
                super.dealWithNotificationMessage(context, uMessage);
                Log.e(TAG, "dealWithNotificationMessage--->title:" + uMessage.title);
            }

            @Override
            public void dealWithCustomMessage(Context context, final UMessage uMessage) {
                // 处理透传消息
                Log.e(TAG, "dealWithCustomMessage--->title:" + uMessage.title);
            }

            @Override
            public int getNotificationDefaults(Context context, final UMessage uMessage) {
                // 把原始消息转发给Flutter，通知参数沿用默认值
                Log.e(TAG, "getNotificationDefaults：--------> uMessage:" + uMessage.getRaw().toString());
                // This override is the point where Dart sees each notification: the raw JSON goes
                // to Dart as a single string, not a map, and the post moves the send onto
                // mHandler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageChannel.send(uMessage.getRaw().toString());
                    }
                });
                // Returning the super value leaves the sound, vibration and light defaults
                // unchanged.
                return super.getNotificationDefaults(context, uMessage);
            }
        };

        this.mPushAgent.setMessageHandler(messageHandler);
        this.mPushAgent.setNotificationOnForeground(true);//这是设置应用在前台是否接收友盟的通知的
        // This registration only logs; Dart receives the token through pushInit.
        register();
    }

    private void pushInit(final BasicMessageChannel.Reply<Object> reply) {
        Log.e(TAG, "pushInit--in");
        //每次请求各自只回复一次
        final boolean[] needToReply = {true};
        this.mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
                // 从最终的回调注册信息中会包含 device token
                Log.e(TAG, "注册成功：deviceToken：-------->  " + deviceToken);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (needToReply[0]) {
                            Map<String, String> backRes = new HashMap<>();
                            // On success the result is the bare device token string.
                            backRes.put("result", deviceToken);
                            reply.reply(backRes);
                            needToReply[0] = false;
                        }
                    }
                });

            }

            @Override
            public void onFailure(final String errorCode, final String errorDesc) {
                // 注册失败
                Log.e(TAG, "注册失败：-------->  s:" + errorCode + ",s1:" + errorDesc);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (needToReply[0]) {
                            Map<String, String> backRes = new HashMap<>();
                            // Code and description are joined with no separator, so code "1" and
                            // description "x" give "注册失败1x".
                            backRes.put("result", "注册失败" + errorCode+errorDesc);
                            reply.reply(backRes);
                            needToReply[0] = false;
                        }
                    }
                });
            }
        });
    }

    private void register() {
        // Lazily creates the agent in case pushSettings runs with mPushAgent still null.
        if (this.mPushAgent == null) {
            this.mPushAgent = PushAgent.getInstance(mContext);
        }
        this.mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
                Log.d(TAG,"**************deviceToken：-------->  " +  deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {
                Log.d(TAG,"******************注册失败：-------->  s:"+errorCode + ",s1:" + errorDesc);
            }
        });
    }

}
