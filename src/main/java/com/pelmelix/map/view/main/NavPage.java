/*
 * Hosts a turn-by-turn navigation screen: a map web view, a progress bar, remaining distance and
 * time, a speed readout, a turn-sign panel and exit controls. Once the map page finishes loading,
 * location fixes flow into a five-fix buffer. The first fix requests a route from the server. That
 * response builds a spatial index over the route's links and voice points. Later fixes are matched
 * against that index to drive voice prompts, map updates and statistics events. Repeated off-route
 * detections, or an active no-entry fence, trigger a reroute request with yaw set to 1, and the
 * `ready` flag drops fixes while a request is in flight.
 */
package com.pelmelix.map.view.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmelix.map.ALogUtils;
import com.pelmelix.map.ChooseLinkData;
import com.pelmelix.map.LatLon;
import com.pelmelix.map.LinkVo;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.PointRelLinkVo;
import com.pelmelix.map.R;
import com.pelmelix.map.RouteUtils;
import com.pelmelix.map.VoicePoint;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.ZJXLMapView;
import com.pelmelix.map.bean.EventData;
import com.pelmelix.map.bean.TurnSignalBean;
import com.pelmelix.map.net.HttpRequest;
import com.pelmelix.map.net.MapApi;
import com.pelmelix.map.req.NavReq;
import com.pelmelix.map.rsp.PathListRsp;
import com.pelmelix.map.utils.CollectLogUtils;
import com.pelmelix.map.utils.PelmelixUtil;
import com.pelmelix.map.utils.ToastUtils;
import com.pelmelix.map.utils.Utils;
import com.pelmelix.map.view.page.NavRoadLoadingView;
import com.pelmelix.map.view.page.NavRoadStatusView;
import com.pelmelix.statistics.library.StatisticHelper;
import com.vividsolutions.jts.index.strtree.STRtree;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NavPage extends LinearLayout implements View.OnClickListener {

    /**
     * Number of off-route detections tolerated before rerouting; the counter must exceed it, so
     * the third consecutive detection is the first that can reroute.
     */
    private static final int YAW_LIMIT = 2;

	private ZJXLMapView mapView;
	private LinearLayout exitLayout, exitTrueLayout, distanceTimeLayout, noEntryTipLayout;
    private TextView speedText, speedUnitText, exitTrueText, distanceText, timeText, loadingText;
    private SeekBar seekBar;
	private Context context;
	private STRtree stRtree = null;
	private double angle = 0d;
	private double speed = 0d;
	/**
	 * Cleared by getPathList and set back by every response branch; while false, location
	 * callbacks are dropped so fixes are not matched against a route being replaced.
	 */
	private boolean ready = true;
    /**
     * True while a no-entry fence is drawn; every on-route fix then requests a new route so the
     * server can report leaving the fence.
     */
    private boolean needDrawFence = false;
	/**
	 * Link match from the previous fix, fed back into chooseLink; reset to null whenever a new
	 * route arrives.
	 */
	private PointRelLinkVo lastPointRelLinkVo = null;
	/**
	 * Sliding window of at most five recent fixes, each stored as {lon, lat, speed}, oldest first.
	 */
	private List<double[]> ptlist = new ArrayList<double[]>();
	/**
	 * An empty list means no route has been received yet, so the next fix makes the initial route
	 * request.
	 */
	private List<LinkVo> linkList = new ArrayList<LinkVo>();
	private List<VoicePoint> voicePointList = new ArrayList<VoicePoint>();
    private List<TurnSignalBean> turnSignalList = new ArrayList<TurnSignalBean>();
	private RouteUtils routeUtils;
	private ChooseLinkData curLinkData;
	/**
	 * Set once the destination voice point is reached; after that, every location callback returns
	 * immediately.
	 */
	private boolean end = false;
	/**
	 * Route length from the latest route response; calDistance uses it as the denominator for
	 * progress.
	 */
	private double navTotalLength;
	private double endLon,endLat;// 终点
	private String bindPoints;
	private String vehicleNo;
    private String userId;
    private double[] myPosition;
    /**
     * Generated once per initData call and sent with every route request of that navigation
     * session.
     */
    private String routeKey;
    private String keyId;
    private String token;
    private boolean upload;
    private NavRoadStatusView roadStatusView;
    private NavRoadLoadingView loadingView;
    /**
     * Consecutive off-route detections, capped at YAW_LIMIT + 1 and reset to 0 by any on-route
     * fix.
     */
    private int yawCnt;
    /**
     * Time of the last usable route response; -1 until then, so the five-second reroute throttle
     * never blocks before the first route.
     */
    private long rspTime = -1;

	public NavPage(Context context) {
		super(context);
		initView(context);
	}

	public NavPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NavPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Inflates the page layout, caches its views, wires the four clickable views to onClick, and
	 * applies optional theming from the static ZJXLMapBuilder settings.
	 */
	private void initView(Context context) {
		this.context = context;
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.page_nav, this, false);
		addView(view);
		mapView = view.findViewById(R.id.webview);
		exitLayout = view.findViewById(R.id.ll_exit);
		exitTrueLayout = view.findViewById(R.id.ll_exit_ture);
		speedText = view.findViewById(R.id.tv_speed);
        speedUnitText = view.findViewById(R.id.tv_speed_unit);
        exitTrueText = view.findViewById(R.id.tv_exit_true);
        distanceText = view.findViewById(R.id.tv_distance);
        timeText = view.findViewById(R.id.tv_time);
        distanceTimeLayout = view.findViewById(R.id.ll_distance_time);
        loadingText = view.findViewById(R.id.tv_loading);
        seekBar = view.findViewById(R.id.seekbar);
        roadStatusView = view.findViewById(R.id.road_status_view);
        loadingView = view.findViewById(R.id.loading_view);
        noEntryTipLayout = view.findViewById(R.id.no_entry_tip_layout);
        view.findViewById(R.id.tv_exit).setOnClickListener(this);
		view.findViewById(R.id.tv_cancle).setOnClickListener(this);
        view.findViewById(R.id.tv_exit_true).setOnClickListener(this);
        view.findViewById(R.id.speed_layout).setOnClickListener(this);
        // A zero color means no theme color was configured, so the layout's own colors stay.
        if(ZJXLMapBuilder.mainColorRes != 0){
            speedText.setTextColor(ZJXLMapBuilder.mainColorRes);
            speedUnitText.setTextColor(ZJXLMapBuilder.mainColorRes);
            exitTrueText.setTextColor(ZJXLMapBuilder.mainColorRes);
            // The cast requires the speed layout's background in the layout XML to be a
            // GradientDrawable.
            GradientDrawable backgroundGradientDrawable = (GradientDrawable)view.findViewById(R.id.speed_layout).getBackground();
            backgroundGradientDrawable.setStroke(Utils.dp2px(context, 4), ZJXLMapBuilder.mainColorRes);
        }
        if(ZJXLMapBuilder.navLoadingIcon != null){
            loadingText.setCompoundDrawablesWithIntrinsicBounds(ZJXLMapBuilder.navLoadingIcon, null, null, null);
        }
        if(ZJXLMapBuilder.navProgressbarBgColorRes != 0){
            // Only the background layer of the progress drawable is replaced, with a rounded,
            // white-stroked fill in the configured color, so the progress layer keeps its original
            // look.
            LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(Utils.dp2px(context, 5)); // 这一段代码表示圆角的像素
            gd.setStroke(Utils.dp2px(context, 2), getResources().getColor(R.color.color_ffffff)); // 这一段代码表示描边的粗细和颜色
            gd.setColor(ZJXLMapBuilder.navProgressbarBgColorRes); // 这一段代码表示填充的颜色
            layerDrawable.setDrawableByLayerId(android.R.id.background, gd);
        }
	}

    /**
     * Entry point a host must call after construction; it stores the destination and request
     * credentials, then starts map loading, and that load in turn starts location tracking.
     */
    public void initData(double endLat, double endLon, String bindPoints, String vehicleNo, String userId, String keyId, String token) {
        this.endLat = endLat;
        this.endLon = endLon;
        this.bindPoints = bindPoints;
        this.vehicleNo = vehicleNo;
        this.userId = userId;
        this.keyId = keyId;
        this.token = token;
        this.routeKey = PelmelixUtil.getUUID();

        if (ZJXLMapBuilder.logEnable) {
            CollectLogUtils.writeLogToFile("nav_");
        }
        // routeUtils is created before the map load begins, because location fixes, which use it,
        // start only after the page finishes loading.
        initData();
        initMapView();
        initSeekBar();
    }

    private void initData() {
        end = false;
        routeUtils = new RouteUtils();
        ZJXLMapBuilder.soundUtils.refresh();
    }

    private void initMapView() {
        // With multi-area maps the key is added as the first query parameter; otherwise `_dc` is
        // joined with & or ? depending on whether the base URL already has a key. The current time
        // is appended, so each load gets a distinct URL.
        String url = ZJXLMapBuilder.map_navigation + (ZJXLMapBuilder.mutiMapAreaEnable ?
                ("?key=" + keyId + "&_dc=") : (ZJXLMapBuilder.map_navigation.contains("key=") ? "&_dc=" : "?_dc=")) + System.currentTimeMillis();
        mapView.loadUrl(url);
        ALogUtils.e("NavPage",  "initMapView--url:" + url);
        // Location tracking starts only once the page has loaded, so the map can accept route data
        // before the first fix arrives.
        mapView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mapView.resize();
                getCurrentPosition();
            }
        });
    }

    private void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Registers the single location callback. It drops fixes after the end of navigation or during
     * a request, buffers each fix, and either requests the first route or matches the fix and
     * checks for going off route.
     */
    private void getCurrentPosition() {
        LocationListener.getInstance().setLocationListener(new LocationListener.LocationCallBack() {
            @Override
            public void location(double[] point, double speed, int time) {
                ALogUtils.e("NavPage",  "getCurrentPosition--location latlon:" + point[1] + "," + point[0]);
            	if (end) {
            		return;
            	}
            	if (!ready) {
            		return;
            	}
                if(!upload){
                    upload = true;
                }
            	// [lon,lat]
                Double[] curPoint = new Double[] { point[1], point[0] };
                Double[] yawPoint= new Double[2];
                myPosition = point;
                // The fix is stored as lon, lat, speed, the same order getBeginPoint and isYaw
                // read it in.
                ptlist.add(new double[] { point[1], point[0], speed });
                // Keeps only the latest five fixes; getBeginPoint sends all of them as the start
                // of a route request.
                while (ptlist.size() > 5) {
                    ptlist.remove(0);
                }

				if (linkList.size() == 0) {
					getPathList(0);
				} else {
					calSpeedAngle();
					initSpeedView();
					// The off-route check runs before nav rebuilds the index, so it judges the
					// recent trace against the index left by the previous fix.
					boolean isYaw = isYaw(yawPoint);
					try {
						nav(speed, curPoint, yawPoint);
					} catch (Exception e) {
						e.printStackTrace();
						getPathList(1);
					} finally {
						ready = true;
						if (isYaw) {
			                if(yawCnt <= YAW_LIMIT){
			                    yawCnt++;
			                }
			                // Example: yawCnt goes 0→1→2→3 over three off-route fixes; on the
			                // third it is 3 > 2, and a reroute is sent if more than 5000 ms have
			                // passed since the last route response.
			                if(yawCnt > YAW_LIMIT && (System.currentTimeMillis() - rspTime > 5000)){
                                getPathList(1);
                            }
                        } else {
			                if(yawCnt > 0){
			                    yawCnt = 0;
                            }
                            // While a fence is shown, an on-route fix asks the server again; a
                            // code of "1" in the reply removes the fence.
                            if(needDrawFence){
                                getPathList(1);
                            }
						}
					}
				}
            }
        });
    }

    /**
     * Marks the fence active, draws its outline on the map and shows the no-entry tip.
     */
    private void drawFence(String fenceData){
        ALogUtils.e("NavPage", "drawFence--fenceData:" + fenceData);
        needDrawFence = true;
        mapView.showLine(fenceData);
        noEntryTipLayout.setVisibility(VISIBLE);
    }

    /**
     * Clears the fence flag, removes the outline from the map and hides the tip.
     */
    private void deleteFence(){
        ALogUtils.e("NavPage",  "deleteFence");
        needDrawFence = false;
        mapView.deleteLine();
        noEntryTipLayout.setVisibility(GONE);
    }

    /**
     * Requests a route from the buffered fixes to the destination. yaw is 0 for the initial
     * request and 1 for a reroute. A usable response replaces the voice points and spatial index,
     * refreshes the bottom bar and turn signs, and sends the route to the map.
     */
    private void getPathList(final int yaw) {
        ready = false;
        NavReq req = new NavReq();
        // send request
        req.setsPoint(getBeginPoint());
        // -1 in either coordinate means no destination was given, and an empty end point is sent
        // instead.
        if (endLon != -1 && endLat != -1) {
            req.setePoint(endLon + "," + endLat);
        } else {
            req.setePoint("");
        }
        req.setYaw(yaw);
        req.setRouteKey(this.routeKey);
        req.setBindPoints(bindPoints);
        req.setVehicleNo(vehicleNo);
        // Falls back to the app-wide id when no key was passed to initData.
        req.setKey(TextUtils.isEmpty(this.keyId) ? ZJXLMapBuilder.appId : this.keyId);
        req.setToken(token);
        MapApi.getInstance().pathList(req, new HttpRequest.NetResponseListener<PathListRsp>() {
            @Override
            public void onSuccessful(PathListRsp rsp, String code, String msg) {
                // Non-success codes never touch the route. The fence code draws the fence once.
                // Code "1" removes an active fence. Any other code only shows the server message.
                if(!HttpRequest.NET_CODE_SUCCESS.equals(code)){
                    if(HttpRequest.NET_CODE_PATHLIST_FENCE.equals(code) && rsp != null){ //进入栅栏
                        if(!needDrawFence){
                            drawFence(rsp.getFence());
                        }
                    }else if("1".equals(code) && needDrawFence){ //退出栅栏
                        deleteFence();
                    }else{
                        ToastUtils.show(context, msg);
                    }
                    ready = true;
                    return;
                }
                // A success reply means the vehicle is outside any fence, so an active fence is
                // removed before the route is processed.
                if(needDrawFence){
                    deleteFence();
                }
                if (rsp == null) {
                    ToastUtils.show(context, "获取数据失败");
                    ready = true;
                    return;
                }

                // The distance and time display below is updated before the link and voice-point
                // checks, so an empty route still refreshes the bottom bar.
                String relLinks = rsp.getRelLinks();
                String relVoicePoint = rsp.getRelVoicePoint();
                String relTurnSign = rsp.getRelTurnSign();

                // 初始化距离和时间
                initDistanceTime(rsp);

                // 未返回数据，结束本次
                if (TextUtils.isEmpty(relLinks)) {
                    ToastUtils.show(context, "relLinks为空");
                    ready = true;
                    return;
                }
                if (TextUtils.isEmpty(relVoicePoint)) {
                    ToastUtils.show(context, "relVoicePoint为空");
                    ready = true;
                    return;
                }
                // 生成播报点列表
                initVoicePointList(relVoicePoint);
                // 生成空间索引树
                stRtree =  routeUtils.buildSTRtree(relLinks, linkList, voicePointList);
                // Clearing the previous match makes the next fix match from scratch against the
                // new route.
                lastPointRelLinkVo = null;
                // Only responses that reach this point restart the five-second reroute throttle.
                rspTime = System.currentTimeMillis();

                // Only the initial route plays the start prompt and records a navStart event;
                // reroutes skip both.
                if(yaw == 0){
                    // 播放导航启动
                    ZJXLMapBuilder.soundUtils.playStart();
                    EventData eventData = new EventData();
                    eventData.setUserID(userId);
                    eventData.setVno(vehicleNo);
                    if(myPosition != null && myPosition.length == 2){
                        eventData.setLat(myPosition[0]);
                        eventData.setLon(myPosition[1]);
                    }
                    eventData.setRoute(relLinks);
                    eventData.setDur(rsp.getTime());
                    eventData.setDis(rsp.getLength() + "");
                    eventData.setRouteID(rsp.getLinkId());
                    StatisticHelper.getInstance().onEvent("navStart", JSON.toJSONString(eventData), StatisticHelper.EVENT_TYPE_CLICK);
                }

                calSpeedAngle();
                initSpeedView();

                initTurnSignalView(relTurnSign);

                ptlist.get(ptlist.size() - 1);
                if (relLinks != null && relLinks.length() > 0) {
                    // The link string is converted by routeUtils before being handed to the map
                    // with the current heading and speed.
                    relLinks = routeUtils.navData(relLinks);
                    mapView.startNav(relLinks, angle, speed);
                }
                // When the response's yaw value is "1", the host activity is also notified with
                // the route's link id.
                ZJXLMapBuilder.soundUtils.playYaw(rsp.getYaw());
                if(!TextUtils.isEmpty(rsp.getYaw()) && "1".equals(rsp.getYaw())){
                    notifyYawMsg(rsp.getLinkId());
                }
                ready = true;
            }
            @Override
            public void onEnd() {}
        });
    }

    /**
     * Loads the host package's MainActivity class by reflection, creates it with its no-argument
     * constructor, and calls its declared noticeYawMsg with the link id and the speed truncated to
     * an integer string. Any failure is only logged.
     */
    private void notifyYawMsg(String linkId){
        if(TextUtils.isEmpty(ZJXLMapBuilder.mainPackageName)){
            return;
        }
        ALogUtils.e("NavPage",  "notifyYawMsg--the context is activity:" + (ZJXLMapBuilder.mainPackageName + ".MainActivity"));
        try{
            Class<?> clazz = Class.forName(ZJXLMapBuilder.mainPackageName + ".MainActivity");
            Object activity = clazz.newInstance();
            Method method = clazz.getDeclaredMethod("noticeYawMsg", String.class, String.class);
            method.setAccessible(true);
            ALogUtils.e("NavPage",  "notifyYawMsg--linkId:" + linkId);
            ALogUtils.e("NavPage",  "notifyYawMsg--speed:" + speed);
            method.invoke(activity, linkId, (int) speed + "");
        } catch (Exception e) {
            e.printStackTrace();
            ALogUtils.e("NavPage",  "notifyYawMsg--exception:" + e.toString());
        }
    }

	/**
	 * Builds a three-point trace "lon,lat;lon,lat;lon,lat" from the newest fixes and asks
	 * routeUtils whether it leaves the route. It also writes into yawPoint the fix used as the
	 * earlier reference point. With fewer than two fixes it returns false and leaves yawPoint
	 * unset.
	 */
	private boolean isYaw(Double[] yawPoint) {
		if (ptlist.size() > 1) {
			int size = ptlist.size();
			// With exactly two fixes, first clamps to 0 and becomes the same fix as second, so the
			// trace repeats its first point.
			int first = size - 3;
			int second = size - 2;
			int third = size - 1;
			if (first < 0)
				first = 0;
			StringBuilder traceSB = new StringBuilder();
			double[] pt1 = ptlist.get(first);
			double[] pt2 = ptlist.get(second);
			double[] pt3 = ptlist.get(third);
			double d = LatLon.distance(pt2[1], pt2[0], pt3[1], pt3[0]);
			// If the last step exceeds 5 (in LatLon.distance units), the previous fix is the
			// reference point; otherwise the older of the three fixes is used.
			if (d > 5) {
				yawPoint[0] = pt2[0];
				yawPoint[1] = pt2[1];
			} else {
				yawPoint[0] = pt1[0];
				yawPoint[1] = pt1[1];
			}
			traceSB.append(pt1[0]).append(",").append(pt1[1]).append(";");
			traceSB.append(pt2[0]).append(",").append(pt2[1]).append(";");
			traceSB.append(pt3[0]).append(",").append(pt3[1]);

			return routeUtils.yaw(stRtree, traceSB.toString());
		}
		return false;
	}

	/**
	 * Matches the current fix to a link and voice point. It warns on speeding, prunes the index,
	 * and plays the prompt. At a type "4" voice point it ends navigation and closes the activity.
	 * Otherwise it updates progress, the map and the turn-sign panel, and records a navDuration
	 * event each time.
	 */
	private void nav(double speed, Double[] curPoint, Double[] yawPoint) {
		// 匹配Link和语音播报点
		ChooseLinkData rs = routeUtils.chooseLink(curPoint[0], curPoint[1], yawPoint[0], yawPoint[1], lastPointRelLinkVo,
				stRtree, voicePointList, linkList);
		// Kept so the exit button can report the last matched route, link, time and distance.
		curLinkData = rs;
		// 超速播报
		LinkVo chooseLink = rs.getPointRelLinkVo().getLinkVo();
		// Warns when the fix speed is above the matched link's speed value, announcing that value
		// as an integer.
		if (chooseLink != null && chooseLink.getSpeed() < speed) {
			ZJXLMapBuilder.soundUtils.playOverSpeed((int) chooseLink.getSpeed());
		}
		// 重建树
		stRtree = routeUtils.rebuildTree(rs, stRtree, linkList);
		// The rebuilt tree and this match become the inputs for the next fix.
		lastPointRelLinkVo = rs.getPointRelLinkVo();
		// 播报点语音
		if (rs.getVoicePoint() != null) {
			// Type "4" is handled as the destination. Setting end stops further callbacks, and the
			// activity is finished, which requires context to be an Activity.
			if (rs.getVoicePoint().getType().equals("4")) {
				end = true;
				mapView.endNav();
				ZJXLMapBuilder.soundUtils.playEnd();
                EventData eventData = new EventData();
                eventData.setUserID(userId);
                eventData.setVno(vehicleNo);
                eventData.setLat(curPoint[1]);
                eventData.setLon(curPoint[0]);
                eventData.setRoute(rs.getRouteData());
                eventData.setRouteID(chooseLink.getLinkId());
                eventData.setDur(rs.getTime());
                eventData.setDis(rs.getLength() + "");
                StatisticHelper.getInstance().onEvent("navCompleted", JSON.toJSONString(eventData), StatisticHelper.EVENT_TYPE_CLICK);
				((Activity) context).finish();
			} else {
				ZJXLMapBuilder.soundUtils.play(rs.getVoicePoint());
			}
		}
		// 结果返回
		String chooseLinkData = rs.getRouteData();
		// Route data is read as "linkId:lon,lat;lon,lat;..."; the part before the colon is the
		// matched link and the rest its remaining points.
		if (chooseLinkData != null && chooseLinkData.length() > 0) {
			calDistance(rs);
			mapView.updateRoute(chooseLinkData, angle, speed);
			String[] arr = chooseLinkData.split(":");
            updateNavRoadStatusView(arr[0], arr[1]);
		}
        EventData eventData = new EventData();
        eventData.setUserID(userId);
        eventData.setVno(vehicleNo);
        eventData.setLat(curPoint[1]);
        eventData.setLon(curPoint[0]);
        eventData.setRoute(rs.getRouteData());
        eventData.setRouteID(chooseLink.getLinkId());
        eventData.setDur(rs.getTime());
        eventData.setDis(rs.getLength() + "");
        StatisticHelper.getInstance().onEvent("navDuration", JSON.toJSONString(eventData), StatisticHelper.EVENT_TYPE_STAY);
	}

	/**
	 * Replaces the voice point list. Entries are separated by "|", and each is "linkId:p;p;..."
	 * with p = "lon,lat,disFlag,type,turnInLinkId,value". A point that fails to parse is logged
	 * and skipped; the rest are kept.
	 */
	private void initVoicePointList(String voicePoints) {
		voicePointList.clear();
		if (!TextUtils.isEmpty(voicePoints)) {
			// Example: "L1:120.1,30.2,1,2,L2,a;120.3,30.4,0,4,L3,b" yields two voice points on
			// link L1, the second of type "4".
			String[] lines = voicePoints.split("\\|");
			for (String line : lines) {
				String[] arr = line.split(":");
				String linkId = arr[0];
				String[] attrs = arr[1].split(";");
				for (String attr : attrs) {
					VoicePoint vp;
					try {
						vp = new VoicePoint();
						String[] v = attr.split(",");
						vp.setLinkId(linkId);
						vp.setLon(Double.parseDouble(v[0]));
						vp.setLat(Double.parseDouble(v[1]));
						vp.setDisFlag(Integer.parseInt(v[2]));
						vp.setType(v[3]);
						vp.setTurnInLinkId(v[4]);
						vp.setValue(v[5]);
						voicePointList.add(vp);
					} catch (Exception e) {
						ALogUtils.e("gen vp err:", e.getMessage());
					}

				}
			}

		}
	}

	// 求角、速度
	private void calSpeedAngle() {
		// With one fix, the heading comes from the offset between the fix and the destination.
		// With two or more, it comes from the offset between the previous and the latest fix.
		// Speed is always the latest fix's value, and an empty buffer leaves both unchanged.
		if (ptlist.size() == 1) {
			double[] pt = ptlist.get(0);
			speed = pt[2];
			angle = routeUtils.getAngle(pt[0] - endLon, pt[1] - endLat);
		} else if (ptlist.size() > 1) {
			double[] curPt = ptlist.get(ptlist.size() - 1);
			double[] lastPt = ptlist.get(ptlist.size() - 2);
			speed = curPt[2];
			angle = routeUtils.getAngle(lastPt[0] - curPt[0], lastPt[1] - curPt[1]);
		}
	}

	/**
	 * Shows the raw double speed, for example "36.0".
	 */
	private void initSpeedView() {
		speedText.setText(String.valueOf(speed));
	}

    //转向信号灯
    private void initTurnSignalView(String relTurnSign) {
        // Rebuilds the turn-sign list from "id;lon,lat;type;nextAddress" entries separated by "|".
        // Then it flags each link in linkList whose id equals a sign id, which
        // updateNavRoadStatusView uses to find the next turn.
        ALogUtils.e("NavPage",  "initTurnSignalView--turnSignalStr:" + relTurnSign);
        //重新赋值时，要清空该集合
        turnSignalList.clear();
        //转向灯解析
        if(!TextUtils.isEmpty(relTurnSign)){
            String[] turnItems = relTurnSign.split("\\|");
            TurnSignalBean bean;
            for(int i = 0; i < turnItems.length; i++){
                String[] item = turnItems[i].split(";");
                // Entries with fewer than four fields are skipped rather than parsed.
                if(item.length < 4)
                    continue;
                String[] latlon = item[1].split(",");
                bean = new TurnSignalBean();
                bean.setNextAddress(item[3]);
                bean.setTurnSignId(item[0]);
                bean.setTurnSignType(item[2]);
                bean.setLon(latlon[0]);
                bean.setLat(latlon[1]);
                turnSignalList.add(bean);
            }
        }
        TurnSignalBean bean;
        LinkVo vo;
        // Only sets flags to true; a link already flagged stays flagged.
        for(int i = 0; i < turnSignalList.size(); i++){
            bean = turnSignalList.get(i);
            for(int j = 0; j < linkList.size(); j++){
                vo = linkList.get(j);
                if(vo.getLinkId().equals(bean.getTurnSignId())){
                    vo.setTurn(true);
                    linkList.set(j, vo);
                }
            }
        }
    }

    /**
     * Finds the matched link's index, defaulting to 0 if it is absent, and the first turn-flagged
     * link from there on, which may be the current link itself. It sums the remaining polyline of
     * the current link plus the full lengths of the links up to the turn, then shows that distance
     * with the sign's type and next address.
     */
    private void updateNavRoadStatusView(String linkId, String curLinks) {
        ALogUtils.e("NavPage",  "updateNavRoadStatusView--linkId:" + linkId);
        ALogUtils.e("NavPage",  "updateNavRoadStatusView--curLinks:" + curLinks);
        int currentNum = 0;
        for(int i = 0; i < linkList.size(); i++){
            LinkVo vo = linkList.get(i);
            if (vo.getLinkId().equals(linkId)) {
                currentNum = i;
                break;
            }
        }
        ALogUtils.d("NavPage",  "updateNavRoadStatusView--currentNum:" + currentNum);
        String nextTurnLinkId = "";
        for (int i = currentNum; i < linkList.size(); i++) {
            LinkVo vo = linkList.get(i);
            if (vo.isTurn()) {
                nextTurnLinkId = vo.getLinkId();
                break;
            }
        }
        ALogUtils.e("NavPage",  "updateNavRoadStatusView--nextTurnLinkId:" + nextTurnLinkId);
        if (!TextUtils.isEmpty(nextTurnLinkId)) {
            // 计算当前link剩余
            String[] llstr = curLinks.split(";");
            double curLinkNextLinkDis = 0;
            // Adds the distance between each pair of consecutive "lon,lat" points in the current
            // link's remaining geometry.
            for(int k = 0; k < llstr.length - 1; k++){
                String[] pstr = llstr[k].split(",");
                String[] n = llstr[k + 1].split(",");
                double d = LatLon.distance(Double.parseDouble(pstr[1]), Double.parseDouble(pstr[0]), Double.parseDouble(n[1]), Double.parseDouble(n[0]));
                curLinkNextLinkDis += d;
            }

            double restLinksDis = 0;
            TurnSignalBean bean;
            for(int k = 0; k < turnSignalList.size(); k++){
                bean = turnSignalList.get(k);
                if(nextTurnLinkId.equals(bean.getTurnSignId())){
                    // When the turn is on the current link itself, the loop condition is false at
                    // once and only the remaining polyline counts. Example: current link at index
                    // 2 with 30 left, and links 3 and 4 of length 100 and 50 with the turn on 4,
                    // gives 180.
                    for(int f = currentNum + 1; f < linkList.size() && !nextTurnLinkId.equals(linkId); f++){
                        LinkVo vo = linkList.get(f);
                        restLinksDis += vo.getLength();
                        if (vo.getLinkId().equals(nextTurnLinkId)) {
                            break;
                        }
                    }
                    double dis = restLinksDis + curLinkNextLinkDis;
                    // The distance is rounded to two decimals with a US locale, so the decimal
                    // separator is always a dot before parsing.
                    String distance = PelmelixUtil.formatDoubleForTurnDis(Double.parseDouble(String.format(Locale.US, "%.2f", dis)));
                    roadStatusView.updateInfo(distance, bean.getNextAddress(), bean.getTurnSignType());
                    roadStatusView.setVisibility(VISIBLE);
                    break;
                }
            }
        }
    }

	/**
	 * Progress is the share of the latest route's length already covered, truncated to an integer
	 * and never shown below 1. Example: total 2000, remaining 1500 gives (500 / 2000) × 100 = 25.
	 */
	private void calDistance(ChooseLinkData rs) {
		double remainingTripDistance = rs.getLength();
		int remainingTripTime = (int) rs.getTime();
		// With a zero total the division yields NaN or infinity; the cast then gives 0 or
		// Integer.MIN_VALUE, and Math.max shows 1.
		int process = (int) ((this.navTotalLength - remainingTripDistance) / this.navTotalLength * 100);
        seekBar.setProgress(Math.max(process, 1));
        displayBottomView(remainingTripTime, Double.parseDouble(String.format(Locale.US, "%.2f", remainingTripDistance)));
	}

	private void initDistanceTime(PathListRsp rsp) {
		double remainingTripDistance = rsp.getLength();
		int remainingTripTime = (int) rsp.getTime();
		// Each route response, including a reroute, resets the total, so progress is measured from
		// the most recent route.
		this.navTotalLength = remainingTripDistance;
        seekBar.setMax(100);
        seekBar.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        displayBottomView(remainingTripTime, Double.parseDouble(String.format(Locale.US, "%.2f", remainingTripDistance)));
	}

	/**
	 * Fills the bottom bar and swaps the loading text for it. Distances under 1000 are shown as 米;
	 * otherwise they are divided by 1000 and shown as 公里. For example, 1500 is shown as 1.5 公里.
	 */
	private void displayBottomView(int remainingTripTime, double remainingTripDistance) {
        String trTime = PelmelixUtil.getDate(remainingTripTime);
        String trDis = (remainingTripDistance < 1000.0d) ? ("剩余" + PelmelixUtil.formatDouble(remainingTripDistance) + "米")
                : ("剩余" + PelmelixUtil.formatDouble(remainingTripDistance / 1000.0d) + "公里");
        exitLayout.setVisibility(VISIBLE);
        distanceText.setText(trDis);
        timeText.setText(trTime);
        loadingText.setVisibility(GONE);
        distanceTimeLayout.setVisibility(VISIBLE);
	}

	/**
	 * 起点字符串
	 */
	private String getBeginPoint() {
		// Joins every buffered fix as "lon,lat;" with a trailing semicolon, for example
		// "120.1,30.2;120.2,30.3;", and returns an empty string when no fix is buffered.
		StringBuilder sb = new StringBuilder();
		if (ptlist != null && ptlist.size() > 0) {
			for (double[] pt : ptlist) {
				sb.append(pt[0]);
				sb.append(",");
				sb.append(pt[1]);
				sb.append(";");
			}
		}
		return sb.toString();
	}

	/**
	 * Exit asks for confirmation, and cancel restores the exit button. Confirming records a
	 * navStop event with the last match, if any, and finishes the host activity. Tapping the speed
	 * display sends a yaw notice with a fixed link id.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_exit) {
			exitTrueLayout.setVisibility(VISIBLE);
			exitLayout.setVisibility(INVISIBLE);
		}
		if (v.getId() == R.id.tv_cancle) {
			exitTrueLayout.setVisibility(GONE);
			exitLayout.setVisibility(VISIBLE);
		}
		if (v.getId() == R.id.tv_exit_true) {
            EventData eventData = new EventData();
            eventData.setUserID(userId);
            eventData.setVno(vehicleNo);
            if(myPosition != null && myPosition.length == 2){
                eventData.setLat(myPosition[0]);
                eventData.setLon(myPosition[1]);
            }
            if(curLinkData != null){
                eventData.setRoute(curLinkData.getRouteData());
                String linkId = "";
                if(curLinkData.getPointRelLinkVo() != null){
                    LinkVo vo = curLinkData.getPointRelLinkVo().getLinkVo();
                    if(vo != null){
                        linkId = vo.getLinkId();
                    }
                }
                eventData.setRouteID(linkId);
                eventData.setDur(curLinkData.getTime());
                eventData.setDis(curLinkData.getLength() + "");
            }
            StatisticHelper.getInstance().onEvent("navStop", JSON.toJSONString(eventData), StatisticHelper.EVENT_TYPE_CLICK);
			((Activity) context).finish();
		}
		// The fixed id and the current speed go through the same reflective call used for
		// server-reported yaw.
		if (v.getId() == R.id.speed_layout) {
            notifyYawMsg("875876579");
		}
	}

	/**
	 * Stops the shared location listener; the host must call this when the page is torn down,
	 * because nothing here unregisters the callback.
	 */
	public void onDestroy(){
		LocationListener.getInstance().stop();
	}

}
