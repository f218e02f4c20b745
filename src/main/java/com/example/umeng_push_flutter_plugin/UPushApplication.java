/*
 * Runs at process start to set up Umeng push before any Flutter code runs. attachBaseContext
 * installs multidex. onCreate then starts Flutter initialization and reads the app key and push
 * secret from the manifest meta-data. preInit configures the ACCS channel under the tag "default",
 * pre-initializes Umeng and registers with a PushAgent, which only logs the device token or the
 * failure. The static mApplication and mPushAgent hold the running instance and the agent for the
 * rest of the process.
 */
package com.example.umeng_push_flutter_plugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import io.flutter.view.FlutterMain;

/**
 * <p>
 * 说明：友盟推送Application
 *
 */

public class UPushApplication extends Application {

    private static final String TAG = "UPushApplication";

    /**
     * Assigned in onCreate, so it is null before the Application has been created.
     */
    public static UPushApplication mApplication;

    /**
     * Created lazily by register and reused by later register calls in this process.
     */
    public static PushAgent mPushAgent;

    private Handler mHandler = new Handler();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes from secondary dex files load once the
        // SDK calls in onCreate run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Log.d("UPushApplication","**************onCreate********");
        super.onCreate();
        mApplication = this;
        FlutterMain.startInitialization(this);
        initPushSdk();
    }

    /**
     * 预初始化：配置ACCS通道并调用友盟预初始化，然后注册推送
     *
     * @param context
     * @param appKey  友盟appkey
     * @param pushSecret  推送secret
     */
    public void preInit(Context context, String appKey, String pushSecret) {

        Log.e(TAG, "preInit--appKey:" + appKey);

        // ACCS setup failures are only printed, so Umeng pre-init and registration below still
        // run.
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            // The ACCS key is the Umeng key with a prefix, so "abc" becomes "umeng:abc".
            builder.setAppKey("umeng:" + appKey);
            builder.setAppSecret(pushSecret);
            builder.setTag("default");

            ACCSClient.init(context, builder.build());
            // This tag must equal the one given to the builder above for registration to use that
            // ACCS config.
            TaobaoRegister.setAccsConfigTag(context, "default");

        } catch (Exception e) {
            e.printStackTrace();
        }

        UMConfigure.preInit(context, appKey, "Umeng");//友盟预初始化
        register();
    }

    /**
     * 初始化推送SDK
     */
    private void initPushSdk() {
        try {
            // Only NameNotFoundException is caught here; GET_META_DATA is needed for app.metaData
            // to be filled.
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Log.d("UPushApplication"," metaData == "+(app.metaData ==  null)+" UMENG_MESSAGE_SECRET");
            // Every "@" is removed from each value, so a meta-data entry "@abc123" yields
            // "abc123".
            String appKey = app.metaData.getString("UMENG_APPKEY").replace(suffix, "");
            String pushSecret = app.metaData.getString("UMENG_MESSAGE_SECRET").replace(suffix, "");
            String umengChannel = app.metaData.getString("UMENG_CHANNEL").replace(suffix, "");
            Log.d("UPushApplication","****************umeng通道****************UMENG_APPKEY:" + appKey);
            preInit(this, appKey, pushSecret);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Character stripped from the meta-data values read in initPushSdk.
     */
    private static final String suffix = "@";

    private void register() {
        if (mPushAgent == null) {
            mPushAgent = PushAgent.getInstance(UPushApplication.this);
        }

        // 注册推送服务，每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
                Log.d("UPushApplication","**************deviceToken：-------->  " +  deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {
                Log.d("UPushApplication","******************注册失败：-------->  s:"+errorCode + ",s1:" + errorDesc);
            }
        });
    }

    private boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }
}
