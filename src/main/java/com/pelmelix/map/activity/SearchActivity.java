/*
 * Shows a SearchPage as the whole screen and starts it from the intent; the page is not kept, so
 * nothing is forwarded to it afterwards.
 */
package com.pelmelix.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelix.map.utils.Router;
import com.pelmelix.map.view.main.SearchPage;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchPage searchPage = new SearchPage(this);
        setContentView(searchPage);
        Intent intent = getIntent();
        // The argument order is openType, keyId, token, userId; openType falls back to
        // Router.search_open_type_1.
        searchPage.initData(intent.getIntExtra("openType", Router.search_open_type_1),
                intent.getStringExtra("keyId"), intent.getStringExtra("token"), intent.getStringExtra("userId"));
    }
}
