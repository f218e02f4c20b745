/*
 * Runs a keyword place search and opens the result screen for a chosen entry. The constructor
 * inflates a search bar and a list; initData then stores the open type, key id, token and user id
 * and installs the listeners. A search from the bar sends a POI keyword request whose successful
 * result replaces showLists and refreshes the adapter. A row tap and the adapter's arrive-to
 * action both read showLists by position, add coordinates and credentials, and route to the result
 * screen. initData must run first, since the adapter and all listeners are created there.
 */
package com.pelmelix.map.view.main;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmelix.base.view.LoadingDialog;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.adapter.SearchAdapter;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.net.HttpRequest;
import com.pelmelix.map.net.MapApi;
import com.pelmelix.map.req.PoiKeywordReq;
import com.pelmelix.map.rsp.PoiKeyWordRsp;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.utils.PelmelixUtil;
import com.pelmelix.map.utils.ToastUtils;
import com.pelmelix.map.view.page.SearchView;

import java.util.ArrayList;

public class SearchPage extends LinearLayout {
    private Context context;
    private ListView listView;
    private SearchAdapter adapter;
    private SearchView searchView;
    /**
     * Holds the rows currently shown. It is cleared and refilled on each successful response and
     * is read by tap position, so it must stay in step with what the adapter was last given.
     */
    private ArrayList<PoiKeyWordBean> showLists = new ArrayList<>();
    private int openType;
    private String keyId;
    private String token;
    private String userId;

    public SearchPage(Context context) {
        super(context);
        initView(context);
    }

    public SearchPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with attachToRoot false and then added explicitly, so the layout's root
        // LinearLayout becomes this view's only child.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.page_search, this,
                false);
        addView(view);

        searchView = view.findViewById(R.id.ll_search);
        listView = view.findViewById(R.id.lv);
    }

    /**
     * Credentials are stored before the listeners are installed because later searches and taps
     * read them from the fields. Calling this again replaces the listeners and the adapter with
     * new ones.
     */
    public void initData(int openType, String keyId, String token, String userId) {
        this.openType = openType;
        this.keyId = keyId;
        this.token = token;
        this.userId = userId;
        initSearch();

        initListView();
    }

    private void initSearch() {
        // 搜索
        searchView.setSearchCallBack(new SearchView.SearchCallBack() {
            // The back action casts context to Activity, so this view must be created with an
            // Activity context.
            @Override
            public void leftClick() {
                ((Activity) context).finish();
            }

            // An explicit search shows the loading dialog.
            @Override
            public void searchClick(String keyWord) {
                getPoi(keyWord, true);
            }

            // Real-time searches run without the loading dialog.
            @Override
            public void searchRealTime(String keyWord) {
                getPoi(keyWord, false);
            }
        });
    }

    private void initListView() {
        adapter = new SearchAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PelmelixUtil.hideKeyboard((Activity) context);

                // The position indexes showLists directly, which relies on the adapter showing
                // rows in the same order as showLists.
                PoiKeyWordBean poiKeyWordBean = showLists.get(position);
                // ePoint is "lon,lat"; for example lon 120.1 and lat 30.2 become "120.1,30.2".
                poiKeyWordBean.setePoint(poiKeyWordBean.getLon() + "," + poiKeyWordBean.getLat());
                poiKeyWordBean.setKeyId(keyId);
                poiKeyWordBean.setToken(token);
                poiKeyWordBean.setUserId(userId);
                Router.startSearchResult(context, poiKeyWordBean, openType, Router.arrive_type);
            }
        });

        // The adapter's arrive-to action takes the same path as a row tap, also using
        // Router.arrive_type.
        adapter.setArriveToCallBack(new SearchAdapter.ArriveToCallBack() {
            @Override
            public void arriveTo(int position) {
                PelmelixUtil.hideKeyboard((Activity) context);

                PoiKeyWordBean poiKeyWordBean = showLists.get(position);
                poiKeyWordBean.setePoint(poiKeyWordBean.getLon() + "," + poiKeyWordBean.getLat());
                poiKeyWordBean.setKeyId(keyId);
                poiKeyWordBean.setToken(token);
                poiKeyWordBean.setUserId(userId);
                Router.startSearchResult(context, poiKeyWordBean, openType, Router.arrive_type);
            }
        });
    }

    /**
     * poi关键字检索
     */
    private void getPoi(String keyWord, boolean showLoading) {
        // A dialog is built on every call even when it is not shown. showLoading is captured so
        // onEnd only dismisses a dialog this call showed.
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        if (showLoading) {
            loadingDialog.show();
        }
        PoiKeywordReq req = new PoiKeywordReq();
        req.setNeedRoad(null);
        req.setKeyword(keyWord);
        // Falls back to the builder's global appId when no key id was passed in, whether null or
        // empty.
        req.setKey(TextUtils.isEmpty(this.keyId) ? ZJXLMapBuilder.appId : this.keyId);
        req.setToken(this.token);
        MapApi.getInstance().poiKeyWord(req, new HttpRequest.NetResponseListener<PoiKeyWordRsp>() {
            @Override
            public void onSuccessful(PoiKeyWordRsp result, String code, String msg) {
                // Only the success code changes the list. Any other code leaves the previous rows
                // in place and shows the server message.
                if (HttpRequest.NET_CODE_SUCCESS.equals(code)) {
                    // 成功
                    showLists.clear();
                    // The list is cleared before the payload is checked, so a success with a null
                    // result or an empty poiList empties the list.
                    if (result != null) {
                        ArrayList<PoiKeyWordBean> poiList = result.getPoiList();
                        if (poiList != null && poiList.size() > 0) {
                            showLists.addAll(poiList);
                        }
                    }
                    adapter.notify(showLists);

                    // The no-place toast appears whenever a successful response yields no rows.
                    if (showLists == null || showLists.size() == 0) {
                        ToastUtils.show(context, "暂无该地点");
                    }
                } else {
                    // 失败提示
                    ToastUtils.show(context, msg);
                }
            }

            @Override
            public void onEnd() {
                // The dialog is dismissed only when this call showed it.
                if (showLoading) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
