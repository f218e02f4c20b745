/*
 * Shows a RouterPage as the whole screen, starts it from the intent's PoiKeyWordBean and
 * arriveType, and forwards activity results and state saving and restoring to it.
 */
package com.pelmelix.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.view.main.RouterPage;

/**
 * 路线界面
 */
public class RouterActivity extends Activity {
    private RouterPage routerPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routerPage = new RouterPage(this);
        setContentView(routerPage);
        Intent intent = getIntent();
        // Null when the extra is absent; any other Serializable type here throws
        // ClassCastException.
        PoiKeyWordBean bean = (PoiKeyWordBean) intent.getSerializableExtra("poiKeyWord");
        routerPage.initData(bean, -1.0, -1.0, intent.getIntExtra("arriveType", -1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        routerPage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page writes into the same bundle after super; restore runs after onStart, so the
        // page built in onCreate already exists.
        routerPage.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        routerPage.onRestoreInstanceState(savedInstanceState);
    }
}
