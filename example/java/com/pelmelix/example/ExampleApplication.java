package com.pelmelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.example.umeng_push_flutter_plugin.UPushApplication;

/**
 * The host app's Application: UPushApplication sets Umeng push up from the app's meta-data. The app's
 * manifest would carry it; here it goes into the package manager before UPushApplication reads it.
 */
public class ExampleApplication extends UPushApplication {

    public static final String APPKEY = "5f25d8afcc5d90246d60e344";
    public static final String SECRET = "3c1cb666f6c689d9b00d128921706d1c";

    @Override
    public void onCreate() {
        Bundle metaData = new Bundle();
        // each with the trailing "@" that UPushApplication removes
        metaData.putString("UMENG_APPKEY", APPKEY + "@");
        metaData.putString("UMENG_MESSAGE_SECRET", SECRET + "@");
        metaData.putString("UMENG_CHANNEL", "pelmelix@");
        // The meta-data has to be in the package manager before super.onCreate(), because
        // UPushApplication reads it there. Setting it afterwards would leave push without a key,
        // secret or channel.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData = metaData;
        super.onCreate();
    }
}
