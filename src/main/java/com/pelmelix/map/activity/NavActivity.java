/*
 * Shows a NavPage as the whole screen, hands it the target and session values from the launching
 * intent, and passes destroy on to it.
 */
package com.pelmelix.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelix.map.view.main.NavPage;

/**
 * 导航界面
 */
public class NavActivity extends Activity {
    private NavPage navPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navPage = new NavPage(this);
        setContentView(navPage);
        Intent intent = getIntent();
        // A missing coordinate arrives as -1 and a missing string as null; the keys must match the
        // launcher's exactly.
        navPage.initData(intent.getDoubleExtra("targeLat", -1), intent.getDoubleExtra("targeLon", -1),
                intent.getStringExtra("bindPoints"), intent.getStringExtra("vehicleNo"),
                intent.getStringExtra("userId"), intent.getStringExtra("keyId"), intent.getStringExtra("token"));
    }

    @Override
    protected void onDestroy() {
        navPage.onDestroy();
        super.onDestroy();
    }
}
