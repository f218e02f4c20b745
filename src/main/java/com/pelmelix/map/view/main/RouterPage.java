/*
 * A custom LinearLayout that shows a web map for picking a destination and planning a route to it
 * from a start point. initData stores the destination, sets a provisional start named "我的位置",
 * loads the map page and the POI info panel, then waits for a location fix. That first fix
 * replaces the start unless the user picked one, and then either requests a route at once or shows
 * the info panel, depending on arriveType. A successful route request switches to the details
 * layout and draws the chosen route once the title and bottom panels have been measured. Map taps,
 * swapping, and searches for a new start or end change beginBean or endBean and re-enter this
 * flow, so the host must forward onActivityResult and the save and restore calls.
 */
package com.pelmelix.map.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmelix.base.view.LoadingDialog;
import com.pelmelix.map.ALogUtils;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.ZJXLMapView;
import com.pelmelix.map.bean.EventData;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.net.HttpRequest;
import com.pelmelix.map.net.MapApi;
import com.pelmelix.map.req.PoiCoordsReq;
import com.pelmelix.map.req.RouterReq;
import com.pelmelix.map.rsp.PoiCoordsRsp;
import com.pelmelix.map.utils.CollectLogUtils;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.utils.PelmelixUtil;
import com.pelmelix.map.utils.ToastUtils;
import com.pelmelix.map.view.page.BottomRouterDefalutView;
import com.pelmelix.map.view.page.BottomRouterDetailsView;
import com.pelmelix.map.view.page.RouterTitleView;
import com.pelmelix.statistics.library.StatisticHelper;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 路由导航
 */
public class RouterPage extends LinearLayout implements View.OnClickListener {

    private PoiKeyWordBean beginBean;//起点
    private PoiKeyWordBean endBean;//终点
    /**
     * Temporary holder used only while change() swaps the start and the destination.
     */
    private PoiKeyWordBean curBean;
    private TextView searchText;
    private Context context;
    //地图页面
    private ZJXLMapView mapView;
    //poi 信息框
    private BottomRouterDefalutView defaultBottomView;
    private LinearLayout defaultTitleLayout;
    private RouterTitleView detailsTitleView;
    private BottomRouterDetailsView detailsBottomView;
    /**
     * Passed to detailsBottomView.display; when another route is picked there, it becomes the
     * drawn route and the map line is redrawn.
     */
    BottomRouterDetailsView.CheckRouterCallBack callBack = new BottomRouterDetailsView.CheckRouterCallBack() {
        @Override
        public void checkRoute(RouteBean routeBean) {
            checkRouteBean = routeBean;
            drawLineToMap();
        }
    };
    /**
     * Route currently drawn on the map; null until the first route request succeeds with a
     * non-empty list.
     */
    private RouteBean checkRouteBean;
    /**
     * Gate for the location callback: only the first fix after it is cleared sets the start and
     * chooses the view. onActivityResult and the current-position button clear it again.
     */
    private boolean hasPosition;
    /**
     * Latest location fix; index 0 is latitude and index 1 is longitude, which is why map calls
     * pass [1] before [0].
     */
    private double[] myPosition;

    /**
     * 标识是否编辑起点，编辑过起点就不自动重置起点，true 标识不需要重置
     */
    private boolean isEditStartPoint;
    /**
     * Bind points of the destination; change() swaps its two ';'-separated parts when the
     * direction is reversed.
     */
    private String bindPoints;

    public RouterPage(Context context) {
        super(context);
        initView(context);
    }

    public RouterPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public RouterPage(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    /**
     * 初始化控件
     */
    private void initView(Context context) {
        this.context = context;
        // The layout is inflated with attachToRoot false and then added by hand, so the
        // RelativeLayout root is available for the findViewById calls.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.page_router, this, false);
        addView(view);
        mapView = view.findViewById(R.id.webview);
        defaultBottomView = view.findViewById(R.id.ll_result);
        defaultTitleLayout = view.findViewById(R.id.ll_defalut_title);
        detailsBottomView = view.findViewById(R.id.ll_router_bottom);
        detailsTitleView = view.findViewById(R.id.ll_router1);
        searchText = view.findViewById(R.id.tv_search);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_cancle).setOnClickListener(this);
        view.findViewById(R.id.iv_current).setOnClickListener(this);
        // Clears any search-result callback registered earlier; begin() and end() register a fresh
        // one before each search.
        Router.setSearchCallback(null);
    }

    /**
     * Entry point after construction. The given begin coordinates only act as a provisional start
     * until the first location fix replaces them.
     */
    public void initData(PoiKeyWordBean poiKeyWordBean, double beginLat, double beginLon, final int arriveType) {
        if (ZJXLMapBuilder.logEnable) {
            CollectLogUtils.writeLogToFile("router_");
        }
        if (poiKeyWordBean != null) {
            ALogUtils.e("RouterPage", "RouterPage --initData--beginLat and beginLon:" + poiKeyWordBean.getLat() + "," + poiKeyWordBean.getLon());
            ALogUtils.e("RouterPage", "RouterPage --initData--ePoint:" + poiKeyWordBean.getePoint());
        }
        ALogUtils.e("RouterPage", "RouterPage --initData--arriveType:" + arriveType);
        endBean = poiKeyWordBean;
        initBeginBean(beginLat, beginLon, "我的位置");
        // A null destination is replaced by an empty bean, so the later calls on endBean have an
        // object to work with.
        if (endBean == null) {
            endBean = new PoiKeyWordBean();
        }
        // Captured before any swap or map tap; only change() and an end-point search change it
        // afterwards.
        this.bindPoints = endBean.getBindPoints();
        //重置目的地
        searchText.setText(endBean.getName());
        // The map and the panel are set up before location starts, because the first fix may call
        // displayInfoView or arriveTo, which use those views.
        initMapView();
        initSearchView();
        getCurrentPosition(arriveType);
    }

    /**
     * 当前位置
     */
    private void initBeginBean(double beginLat, double beginLon, String name) {
        // Always builds a new bean, so vehicle, user, key and token values held by an earlier
        // start are not carried over.
        beginBean = new PoiKeyWordBean();
        beginBean.setLat(beginLat);
        beginBean.setLon(beginLon);
        beginBean.setName(name);
    }

    /**
     * 获取当前位置
     */
    private void getCurrentPosition(final int arriveType) {
        final LoadingDialog loadingDialog = new LoadingDialog(context, "定位中...");
        loadingDialog.dismiss();
        // Each fix updates myPosition. Only the first one while hasPosition is false resets the
        // start and picks the view, so later fixes only refresh the position used when drawing.
        LocationListener.getInstance().setLocationListener(new LocationListener.LocationCallBack() {

            @Override
            public void location(double[] latlons, double speed, int time) {
                ALogUtils.e("RouterPage", "getCurrentPosition--location latlon:" + latlons[1] + "," + latlons[0]);
                myPosition = latlons;
                if (hasPosition) {
                    return;
                }
                hasPosition = true;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (latlons != null) {
                    // A start chosen through search (isEditStartPoint) is kept. Otherwise the
                    // start becomes the fix, with latlons[0] as latitude and latlons[1] as
                    // longitude.
                    if (!isEditStartPoint) {
                        double beginLat = latlons[0];
                        double beginLon = latlons[1];
                        initBeginBean(beginLat, beginLon, "我的位置");
                    }
                }
                displayInfoView(arriveType);
            }

        });
    }

    /**
     * 点击搜索框下面是poi信息显示
     */
    private void initSearchView() {
        // Called again by resetView and onRestoreInstanceState so the panel text follows the
        // current endBean. The listeners read endBean when clicked, not when set.
        defaultBottomView.setData(endBean.getName(), endBean.getAddress());
        defaultBottomView.setSearchResultClickListener(new BottomRouterDefalutView.SearchResultClickListener() {
            @Override
            public void clickNav() {
                // getBeginEndPosition returns null and shows a toast when there is no start, so
                // navigation only starts when a start exists.
                if (!TextUtils.isEmpty(getBeginEndPosition())) {
                    double endLon = endBean.getLon();
                    double endLat = endBean.getLat();
                    String endPoint = endBean.getePoint();
                    // A non-empty ePoint overrides the destination coordinates as "lon,lat"; for
                    // example "120.1,30.2" gives endLon 120.1 and endLat 30.2.
                    if (!TextUtils.isEmpty(endPoint)) {
                        String[] endPoints = endPoint.split(",");
                        endLon = Double.parseDouble(endPoints[0]);
                        endLat = Double.parseDouble(endPoints[1]);
                    }
                    String vno = endBean.getVehicleNo();

                    // A "navRoute" click event carrying the destination's user and vehicle plus
                    // the current fix is recorded before navigation is launched.
                    EventData data = new EventData();
                    data.setUserID(endBean.getUserId());
                    data.setVno(vno);
                    data.setLat(myPosition[0]);
                    data.setLon(myPosition[1]);
                    StatisticHelper.getInstance().onEvent("navRoute", JSON.toJSONString(data),StatisticHelper.EVENT_TYPE_CLICK);
                    Router.startNav(context, endLat, endLon, bindPoints, vno, endBean.getUserId(), endBean.getKeyId(), endBean.getToken());
                }
            }

            @Override
            public void clickRouter() {
                arriveTo();
            }
        });
    }

    /**
     * 初始化mapview
     */
    private void initMapView() {
        String url;
        String query;
        // In multi-area mode the destination's key goes into the query, e.g. "?key=K&_dc=".
        // Otherwise the query is started with '&' when map_choose already contains "key=", and
        // with '?' when it does not.
        if (ZJXLMapBuilder.mutiMapAreaEnable) {
            query = "?key=%s&_dc=";
            query = String.format(query, endBean.getKeyId());
        } else {
            if (ZJXLMapBuilder.map_choose.contains("key=")) {
                query = "&_dc=";
            } else {
                query = "?_dc=";
            }
        }

        // The current time in milliseconds is appended after "_dc=", so each load uses a different
        // URL.
        url = ZJXLMapBuilder.map_choose + query + System.currentTimeMillis();
        mapView.loadUrl(url);
        ALogUtils.e("RouterPage", "initMapView--url:" + url);
        mapView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // After the page loads, the map is resized and centred on the destination, with
                // longitude passed first.
                super.onPageFinished(view, url);
                mapView.resize();
                mapView.toCenter(endBean.getLon(), endBean.getLat());
            }
        });
        mapView.setMapClickListener(new ZJXLMapView.MapClickListener() {


            @Override
            public void click(String coord) {
                // Taps are ignored when no coordinate is reported, and while the route details
                // panel is visible, so a planned route is not replaced by a tap.
                if (TextUtils.isEmpty(coord)) {
                    return;
                }
                if (detailsBottomView.getVisibility() == VISIBLE) {
                    return;
                }
                LoadingDialog loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                PoiCoordsReq poiCoordsReq = new PoiCoordsReq();
                poiCoordsReq.setCoords(coord);
                // Falls back to ZJXLMapBuilder.appId when the destination has no key; initRouter
                // uses the same rule.
                poiCoordsReq.setKey(TextUtils.isEmpty(endBean.getKeyId()) ? ZJXLMapBuilder.appId : endBean.getKeyId());
                poiCoordsReq.setToken(endBean.getToken());
                MapApi.getInstance().poiCoords(poiCoordsReq, new HttpRequest.NetResponseListener<PoiCoordsRsp>() {

                    @Override
                    public void onSuccessful(PoiCoordsRsp rsp, String returnCode, String returnMsg) {
                        // A non-success code reloads the map, hides the details panel and shows
                        // the server message. A success without a POI only shows a toast.
                        if (!HttpRequest.NET_CODE_SUCCESS.equals(returnCode)) {
                            mapView.reload();
                            detailsBottomView.setVisibility(GONE);
                            ToastUtils.show(context, returnMsg);
                        } else {
                            if (rsp != null && rsp.getPoi() != null) {
                                if (rsp.getPoi() != null) {
                                    //重置页面数据
                                    resetView(rsp);
                                }
                            } else {
                                ToastUtils.show(context, "获取位置失败");
                            }
                        }
                    }

                    @Override
                    public void onEnd() {
                        // onEnd dismisses the dialog whichever branch ran.
                        loadingDialog.dismiss();
                    }

                });

            }
        });
    }

    /**
     * 立即前往
     */
    private void arriveTo() {
        // The title is set even when position is null; initRouter then returns without a request.
        String position = getBeginEndPosition();

        detailsTitleView.setText(beginBean.getName(), endBean.getName());
        //根据起点和终点获取路由
        initRouter(position);
    }

    /**
     * 显示路由或是信息框
     */
    private void displayInfoView(int arriveType) {
        //直接显示路由
        if (Router.arrive_type == arriveType) {
            arriveTo();
        } else {//显示信息框
            displayDefaultView();
        }
    }

    /**
     * 显示poi搜索即默认样式
     */
    private void displayDefaultView() {
        // The default pair (info panel and search title) and the details pair (route title and
        // bottom) are shown or hidden together, so only one layout is visible at a time.
        defaultBottomView.setVisibility(VISIBLE);
        defaultTitleLayout.setVisibility(VISIBLE);

        detailsTitleView.setVisibility(GONE);
        detailsBottomView.setVisibility(GONE);
    }

    /**
     * 显示detail 样式
     */
    private void displayDetailsView() {
        defaultTitleLayout.setVisibility(GONE);
        defaultBottomView.setVisibility(GONE);

        detailsBottomView.setVisibility(VISIBLE);
        detailsTitleView.setVisibility(VISIBLE);
    }

    /**
     * 地图点击后进行重置view 数据
     */
    private void resetView(PoiCoordsRsp rsp) {
        // The POI response bean replaces endBean, so the key and token of the old destination are
        // copied onto it. The bindPoints field keeps its previous value.
        String keyId = endBean.getKeyId();
        String token = endBean.getToken();
        endBean = rsp.getPoi();
        endBean.setKeyId(keyId);
        endBean.setToken(token);
        searchText.setText(endBean.getName());
        initSearchView();
        mapView.toCenter(endBean.getLon(), endBean.getLat());
    }

    /**
     * 获取路由规划
     */
    private void initRouter(String positions) {
        // A null or empty position string, e.g. from a missing start, means no request is sent.
        if (TextUtils.isEmpty(positions)) {
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        RouterReq req = new RouterReq();
        req.setPoints(positions);
        // The start point sent is the part of the position string before the first ';'.
        req.setsPoint(positions.split(";")[0]);
        req.setBindPoints(bindPoints);
        req.setePoint(endBean.getePoint());
        req.setKey(TextUtils.isEmpty(endBean.getKeyId()) ? ZJXLMapBuilder.appId : endBean.getKeyId());
        req.setToken(endBean.getToken());
        ALogUtils.e("RouterPage", "RouterPage--initRouter--ePoint:" + endBean.getePoint());
        MapApi.getInstance().routeNow(req, new HttpRequest.NetResponseListListener<RouteBean>() {
            @Override
            public void onSuccessful(List<RouteBean> beans, String returnCode, String returnMsg) {
                if (!HttpRequest.NET_CODE_SUCCESS.equals(returnCode)) {
                    mapView.reload();
                    detailsBottomView.setVisibility(GONE);
                    ToastUtils.show(context, returnMsg);
                } else {
                    // The first route is drawn by default. The details panel can switch it later
                    // through callBack.
                    if (beans != null && beans.size() != 0) {
                        //将第一条数据绘制地图
                        checkRouteBean = beans.get(0);
                        //设置tiltleview 高度获取
                        detailsTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                detailsTitleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                //获取高度
                                mDetailsTitleViewHeight = detailsTitleView.getMeasuredHeight();
                                ALogUtils.e("RouterPage", "mDetailsTitleViewHeight:" + mDetailsTitleViewHeight);
                            }
                        });
                        //设置bottomview 高度获取
                        detailsBottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                detailsBottomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                //获取高度
                                mDetailsBottomViewHeight = detailsBottomView.getMeasuredHeight();
                                ALogUtils.e("RouterPage", "mDetailsBottomViewHeight:" + mDetailsBottomViewHeight);
                                drawLineToMap();
                            }
                        });

                        // Makes the details views visible, which triggers the layout passes the
                        // two listeners wait for.
                        changeView(beans);
                    } else {
                        ToastUtils.show(context, "暂无线路");
                    }
                }
            }

            @Override
            public void onEnd() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 获取起点和终点数据
     */
    private String getBeginEndPosition() {
        // Uses the destination's lat and lon as stored, not ePoint. The string format comes from
        // PelmelixUtil.getBeginEndPosition.
        if (beginBean == null) {
            ToastUtils.show(context, "获取起点位置失败");
            return null;
        }

        double endLon = endBean.getLon();
        double endLat = endBean.getLat();
        double beginLat = beginBean.getLat();
        double beginLon = beginBean.getLon();
        return PelmelixUtil.getBeginEndPosition(beginLon, beginLat, endLon, endLat);
    }

    /**
     * Measured pixel heights of the route title and bottom panels, passed to planRoute; both stay
     * 0 until the first layout after a route request.
     */
    private int mDetailsTitleViewHeight;
    private int mDetailsBottomViewHeight;

    /**
     * 绘制路线
     */
    private void drawLineToMap() {
        // Does nothing before a route has been chosen.
        if (checkRouteBean == null) {
            return;
        }
        String points = checkRouteBean.getPoints();
        // The ';'-separated route points become '-'-separated and are wrapped, e.g. "1,2;3,4"
        // becomes "-|-|1,2-3,4-", together with the current fix as lon, lat.
        points = points.replaceAll(";", "-");
        String newData = "-|-|" + points + "-";
        ALogUtils.e("RouterPage", "drawLineToMap---newData:" + newData);
        mapView.planRoute(newData, myPosition[1], myPosition[0], mDetailsTitleViewHeight, mDetailsBottomViewHeight);
    }

    /**
     * 路线规划成功后，改变view
     */
    private void changeView(List<RouteBean> beans) {
        //显示view
        displayDetailsView();
        //设置标题view的点击事件
        initDetailsTitleClick();
        //将数据显示在detail中
        resetBottomDetails(beans);
    }

    /**
     * 设置头部view的点击事件
     */
    private void initDetailsTitleClick() {
        detailsTitleView.setCallBack(new RouterTitleView.RouterTitleCallBack() {
            @Override
            public void back() {
                handleBackClick();
            }

            @Override
            public void change() {//点击反转
                curBean = beginBean;
                beginBean = endBean;
                endBean = curBean;
                //新终点沿用车辆、用户和key信息，绑定点起终互换
                endBean.setVehicleNo(beginBean.getVehicleNo());
                endBean.setUserId(beginBean.getUserId());
                endBean.setKeyId(beginBean.getKeyId());
                endBean.setToken(beginBean.getToken());
                if (!TextUtils.isEmpty(bindPoints)) {
                    String[] points = bindPoints.split(";");
                    bindPoints = points[1] + ";" + points[0];
                }

                detailsTitleView.setText(beginBean.getName(), endBean.getName());
                //重新规划路线
                initRouter(getBeginEndPosition());
            }

            @Override
            public void begin() {
                //设置搜索结果回调
                Router.setSearchCallback(new Router.SearchResultCallback() {
                    @Override
                    public void onSearchResult(Intent intent) {
                        onActivityResult(Router.search_request_code, Activity.RESULT_OK, intent);
                    }
                });
                Router.startSearch(context, Router.search_open_type_2, endBean.getKeyId(), endBean.getToken(), endBean.getUserId());
            }

            @Override
            public void end() {
                //设置搜索结果回调
                Router.setSearchCallback(new Router.SearchResultCallback() {
                    @Override
                    public void onSearchResult(Intent intent) {
                        onActivityResult(Router.search_request_code, Activity.RESULT_OK, intent);
                    }
                });
                // Open type 3 marks a destination search; both searches use the destination's key,
                // token and user.
                Router.startSearch(context, Router.search_open_type_3, endBean.getKeyId(), endBean.getToken(), endBean.getUserId());
            }
        });
    }

    /**
     * 将路由规划成功返回的数据加载到detail 中
     */
    private void resetBottomDetails(List<RouteBean> beans) {
        // The destination coordinates, the current fix and the identity fields are set before
        // display(), which receives the routes and the selection callback.
        detailsBottomView.setPoints(endBean.getLat(), endBean.getLon(), myPosition);
        detailsBottomView.setVehicleNo(endBean.getVehicleNo());
        detailsBottomView.setUserId(endBean.getUserId());
        detailsBottomView.setKeyId(endBean.getKeyId());
        detailsBottomView.setToken(endBean.getToken());
        detailsBottomView.display(beans, callBack);
    }

    /**
     * 返回搜索数据到页面中
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the search request code with data are handled. The "openType" extra
        // tells whether the start or the destination was searched.
        if (data != null && Router.search_request_code == requestCode) {
            int openType = data.getIntExtra("openType", -1);
            PoiKeyWordBean bean = (PoiKeyWordBean) data.getSerializableExtra("poiKeyWord");
            if (Router.search_open_type_2 == openType) {
                ALogUtils.e("RouterPage", "onActivityResult--Router.search_open_type_2--我的位置");
                // The start is replaced by the whole search bean, and the flag keeps later
                // location fixes from overwriting it.
                beginBean = bean;
                isEditStartPoint = true;//编辑了起点，切换到当前时，不再重置起点
            }
            if (Router.search_open_type_3 == openType) {
                ALogUtils.e("RouterPage", "onActivityResult--Router.search_open_type_3--终点位置");
                // Only location fields are copied onto the existing destination, so its vehicle,
                // user, key and token stay. The bind points are also updated in the field that
                // route requests use.
                endBean.setePoint(bean.getePoint());
                endBean.setName(bean.getName());
                endBean.setAddress(bean.getAddress());
                endBean.setLat(bean.getLat());
                endBean.setLon(bean.getLon());
                endBean.setBindPoints(bean.getBindPoints());
                this.bindPoints = bean.getBindPoints();
            }
            detailsTitleView.setText(beginBean.getName(), endBean.getName());
            // Clearing the gate and registering with Router.arrive_type makes the next fix plan
            // the route again with the new points.
            hasPosition = false;
            //重新定位一次
            getCurrentPosition(Router.arrive_type);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the destination, the start and the edit flag are saved; the route, the fix and the
        // bind points are not.
        outState.putSerializable("poiKeyWord", endBean);
        outState.putSerializable("poiKeyWordBegin", beginBean);
        outState.putBoolean("isEditStartPoint", isEditStartPoint);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        endBean = (PoiKeyWordBean) savedInstanceState.getSerializable("poiKeyWord");
        beginBean = (PoiKeyWordBean) savedInstanceState.getSerializable("poiKeyWordBegin");
        isEditStartPoint = savedInstanceState.getBoolean("isEditStartPoint");
        // Restores the saved beans and refreshes the destination text and the info panel. The map
        // and location are not set up again here.
        searchText.setText(endBean.getName());
        initSearchView();
    }

    /**
     * 点击左侧返回键
     */
    private void handleBackClick() {
        ALogUtils.d("RouterPage", "handleBackClick--ZJXLMapBuilder.mainPackageName:" + ZJXLMapBuilder.mainPackageName);
        //未配置主包名时，当前activity 直接 finish 即可
        if (TextUtils.isEmpty(ZJXLMapBuilder.mainPackageName)) {
            ((Activity) context).finish();
        } else {
            String contextActivityName = context.getClass().getName();
            ALogUtils.d("RouterPage", "handleBackClick--the context is activity:" + ZJXLMapBuilder.mainPackageName + ".MainActivity");
            //当前Activity 是 MainActivity，调用 routePageBack（）
            if ((ZJXLMapBuilder.mainPackageName + ".MainActivity").equals(contextActivityName)) {
                try {
                    Class<?> cls = Class.forName(ZJXLMapBuilder.mainPackageName + ".MainActivity");
                    Method method = cls.getDeclaredMethod("routePageBack");
                    method.setAccessible(true);
                    method.invoke(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//当前Activity 不是 MainActivity，直接 finish 即可
                ((Activity) context).finish();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only logs the detach; the location and map listeners are left as they are.
        super.onDetachedFromWindow();
        ALogUtils.e("RouterPage", "RouterPage--onDetachedFromWindow");
    }

    @Override
    public void onClick(View v) {
        // The back and cancel buttons both leave the page the same way.
        if (v.getId() == R.id.iv_back) {
            handleBackClick();
        } else if (v.getId() == R.id.tv_cancle) {
            handleBackClick();
        } else if (v.getId() == R.id.iv_current) {
            // Adds a current-position marker at the last fix (lon, lat) and clears the gate, so
            // the next fix runs the start reset and view choice again.
            if (myPosition != null) {
                hasPosition = false;
                mapView.addCurrentPoint(myPosition[1], myPosition[0]);
            }

        }
    }
}
