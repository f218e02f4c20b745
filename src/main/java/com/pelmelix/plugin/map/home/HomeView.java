/*
 * Wraps a HomePage as a Flutter PlatformView. The constructor builds the page and passes it the
 * user id, key id and token from the creation parameters when they are present. It then requests
 * storage and location permissions through Acp. getView returns the same page instance on every
 * call.
 */
package com.pelmelix.plugin.map.home;

import android.Manifest;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.pelmelix.map.view.main.HomePage;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

/**
 * 首页view
 */
public class HomeView implements PlatformView {

    private HomePage homePage;

    public HomeView(Context context, BinaryMessenger messenger, int viewId, Map<String, Object> map) {
        homePage = new HomePage(context);
        if (map != null) {
            // Only the parameter key names are logged, never their values.
            Log.d("HomeView", "params:" + map.keySet());
            // A missing key reaches initData as null, and a value of any type other than String
            // fails the cast.
            homePage.initData((String) map.get("userId"), (String) map.get("keyId"), (String) map.get("token"));
        }
        permission(context);
    }

    @Override
    public View getView() {
        return homePage;
    }

    @Override
    public void dispose() {

    }

    private void permission(Context context) {
        Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION).build(), new AcpListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });
    }

}
