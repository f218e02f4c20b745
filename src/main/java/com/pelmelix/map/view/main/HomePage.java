/*
 * Hosts a web-based map page, locates the user on it and routes map taps and button clicks to
 * other screens. initData stores the user id, key and token, then loads the page; each finished
 * page load resizes the map and starts a location request whose first fix is marked and centred. A
 * map tap sends its coordinate to a POI lookup and opens a search result. The search bar opens a
 * search screen, and the locate button re-marks the last stored fix.
 */
package com.pelmelix.map.view.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelmelix.base.view.LoadingDialog;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.ZJXLMapView;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.net.HttpRequest;
import com.pelmelix.map.net.MapApi;
import com.pelmelix.map.req.PoiCoordsReq;
import com.pelmelix.map.rsp.PoiCoordsRsp;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.utils.ToastUtils;

public class HomePage extends LinearLayout implements View.OnClickListener {
    private ZJXLMapView mapView;
    private Context context;
    private String userId = "";
    private String keyId = "";
    private String token = "";
    private boolean hasPosition;
    private LoadingDialog mapLoading;
    private double[] curLatlon;

    public HomePage(Context context) {
        super(context);
        initView(context);
    }

    public HomePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with attachToRoot false and then added by hand, so the page layout becomes the
        // single child of this LinearLayout.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.page_home, this, false);
        addView(view);
        mapView = view.findViewById(R.id.mapview);
        view.findViewById(R.id.ll_search).setOnClickListener(this);
        view.findViewById(R.id.iv_current).setOnClickListener(this);

    }

    public void initData(String userId, String keyId, String token) {
        this.userId = userId;
        this.keyId = keyId;
        this.token = token;
        initMap();
    }

    private void initMap() {
        String param = "";
        // With multi-area maps the key goes into a new query string; otherwise _dc joins with & if
        // map_choose already holds "key=", else it starts a query with ?.
        if (ZJXLMapBuilder.mutiMapAreaEnable) {
            param = "?key=" + keyId + "&_dc=";
        } else {
            param = ZJXLMapBuilder.map_choose.contains("key=") ? "&_dc=" : "?_dc=";
        }
        // The current time in milliseconds ends the URL, so each load requests a different
        // address.
        String mapUrl = ZJXLMapBuilder.map_choose + param + System.currentTimeMillis();
        mapView.loadUrl(mapUrl);
        // The client is set right after loadUrl; every finished page calls getPosition, which
        // opens a new location dialog and registers a new callback.
        mapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mapView.resize();
                getPosition();
            }
        });
        mapView.setMapClickListener(new ZJXLMapView.MapClickListener() {
            @Override
            public void click(String coord) {
                // An empty coordinate is dropped before any dialog or request is made.
                if (TextUtils.isEmpty(coord)) {
                    return;
                }
                LoadingDialog loading = new LoadingDialog(context);
                loading.show();
                PoiCoordsReq req = new PoiCoordsReq();
                req.setCoords(coord);
                // An empty keyId falls back to the builder's appId, both here and on the result
                // bean.
                req.setKey(TextUtils.isEmpty(keyId) ? ZJXLMapBuilder.appId : keyId);
                req.setToken(token);
                MapApi.getInstance().poiCoords(req, new HttpRequest.NetResponseListener<PoiCoordsRsp>() {
                    @Override
                    public void onSuccessful(PoiCoordsRsp response, String retcode, String retmsg) {
                        // A non-success code shows the server's message and opens nothing.
                        if (!HttpRequest.NET_CODE_SUCCESS.equals(retcode)) {
                            ToastUtils.show(context, retmsg);
                            return;
                        }
                        if (response != null && response.getPoi() != null) {
                            PoiKeyWordBean bean = response.getPoi();
                            bean.setUserId(userId);
                            bean.setKeyId(TextUtils.isEmpty(keyId) ? ZJXLMapBuilder.appId : keyId);
                            // ePoint is lon before lat, so lon 120.1 and lat 30.2 give
                            // "120.1,30.2".
                            bean.setePoint(bean.getLon() + "," + bean.getLat());
                            bean.setToken(token);
                            Router.startSearchResult(context, bean, Router.search_open_type_1, -1);
                        } else {
                            ToastUtils.show(context, "获取位置失败");
                        }
                    }

                    @Override
                    public void onEnd() {
                        // Closes the dialog opened for this tap.
                        loading.dismiss();
                    }
                });
            }
        });
    }

    private void getPosition() {
        //先定位
        mapLoading = new LoadingDialog(context, "定位中...");
        mapLoading.show();
        LocationListener.getInstance().setLocationListener(new LocationListener.LocationCallBack() {
            @Override
            public void location(double[] latLon, double speed, int time) {
                // The dialog is closed on every callback, including a failed one.
                if (mapLoading != null && mapLoading.isShowing()) {
                    mapLoading.dismiss();
                }
                if (latLon == null) {
                    ToastUtils.show(context, "获取当前位置失败");
                    return;
                }
                // Only the first fix after a reset is drawn and stored in curLatlon; later
                // callbacks are ignored until the locate button clears hasPosition.
                if (hasPosition) {
                    return;
                }
                hasPosition = true;
                curLatlon = latLon;
                // The array holds lat at index 0 and lon at index 1, while the map methods take
                // lon first.
                double lat = latLon[0];
                double lon = latLon[1];
                mapView.addStartPoint(lon, lat);
                mapView.toCenter(lon, lat);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_search) {
            Router.startSearch(context, Router.search_open_type_1, keyId, token, userId);
        }
        if (v.getId() == R.id.iv_current) {
            // Cleared first, so the next location callback draws its fix again and replaces
            // curLatlon.
            hasPosition = false;
            // no position received yet
            if (curLatlon == null) {
                return;
            }
            double lat = curLatlon[0];
            double lon = curLatlon[1];
            // Redraws the stored fix as both start point and current point without asking for a
            // new location.
            mapView.addStartPoint(lon, lat);
            mapView.addCurrentPoint(lon, lat);
        }
    }
}
