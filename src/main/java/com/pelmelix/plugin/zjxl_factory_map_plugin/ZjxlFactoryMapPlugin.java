/*
 * Serves the "zjxl_factory_map_plugin" method channel, which lets Dart configure the map SDK and
 * request a single location fix. onMethodCall dispatches on the method name. Most branches read
 * one key from the argument map, write a static field on ZJXLMapBuilder that persists for the
 * process, and reply null. configMapSdkOption applies many of the same settings in a single call
 * and leaves absent or empty values untouched. Icon settings load images from Flutter assets into
 * BitmapDrawables. Calls that use the activity depend on onAttachedToActivity having run first.
 */
package com.pelmelix.plugin.zjxl_factory_map_plugin;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelmelix.map.OnlyLocation;
import com.pelmelix.map.ZJXLMapBuilder;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ZjxlFactoryMapPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Created in onAttachedToEngine; onDetachedFromEngine clears its handler so no further calls
     * reach this object.
     */
    private MethodChannel channel;

    /**
     * Set only in onAttachedToActivity and never cleared. The location, SDK init and icon branches
     * all dereference it.
     */
    private Activity activity;

    public static final String KEY_ROUTE_PAGE_BACK = "route_page_back";
    public static final String KEY_NOTICE_YAW_MSG = "notice_yaw_msg";

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zjxl_factory_map_plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(final @NonNull MethodCall call, final @NonNull MethodChannel.Result result) {
        // The reply is sent from the location callback rather than before onMethodCall returns, so
        // Dart waits until OnlyLocation delivers a fix.
        if (call.method.equals("getLocation")) {
            /**
             * 单次定位
             */
            OnlyLocation.getInstance(activity.getApplicationContext()).setOnlyLocationCallBack(new OnlyLocation.OnlyLocationCallBack() {
                @Override
                public void location(double[] position, double speed) {
                    Map responseMap = new HashMap();
                    // position[0] is latitude and position[1] longitude; both are sent as strings,
                    // so 30.25 becomes "30.25".
                    responseMap.put("latitude", "" + position[0]);
                    responseMap.put("longitude", "" + position[1]);
                    Log.e("ZjxlFactoryMapPlugin", "location:" + responseMap.get("latitude") + "," + responseMap.get("longitude"));
                    result.success(responseMap);
                }
            });

        } else if (call.method.equals("stopLocation")) {
            /**
             * 结束定位
             */
            OnlyLocation.getInstance(activity.getApplicationContext()).stop();
            // Stopping the location service is acknowledged with true, not null.
            result.success(true);

        } else if (call.method.equals("initMapSdk")) {
            /**
             * 地图sdk初始化
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            // All map branches assume call.arguments is a map; a missing key yields null and is
            // passed on as is.
            String appId = (String) argsMap.get("appId");
            String mapBaseUrl = (String) argsMap.get("mapBaseUrl");
            // The builder is created with the activity and appId, and the built object is not
            // kept; the call is made for its effect before replying.
            new ZJXLMapBuilder.Builder(activity, appId).mapBaseUrl(mapBaseUrl).build();
            result.success(null);

        } else if (call.method.equals("mapChooseUrl")) {
            /**
             * 地图选点路由
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            // This and the following setters overwrite process-wide static fields, so the last
            // value sent wins for every later map page.
            ZJXLMapBuilder.map_choose = (String) argsMap.get("mapChooseUrl");
            result.success(null);
        } else if (call.method.equals("mapNavigationUrl")) {
            /**
             * 地图导航路由
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            ZJXLMapBuilder.map_navigation = (String) argsMap.get("mapNavigationUrl");
            result.success(null);
        } else if (call.method.equals("setApiPathList")) {
            /**
             * api-设置：多条路径数据获取接口
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            // The four API setters all read the key "path", not a key named after the setting.
            ZJXLMapBuilder.apiPathList = (String) argsMap.get("path");
            result.success(null);
        } else if (call.method.equals("setApiRouteNow")) {
            /**
             * api-设置：单一路径数据获取接口
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            ZJXLMapBuilder.apiRouteNow = (String) argsMap.get("path");
            result.success(null);
        } else if (call.method.equals("setApiPoiByKeyword")) {
            /**
             * api-设置：关键字查询位置
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            ZJXLMapBuilder.apiPoiByKeyword = (String) argsMap.get("path");
            result.success(null);
        } else if (call.method.equals("setApiPoiByCoord")) {
            /**
             * api-设置：坐标点位查询地址
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            ZJXLMapBuilder.apiPoiByCoord = (String) argsMap.get("path");
            result.success(null);
        } else if (call.method.equals("setMainPackageName")) {
            /**
             * api-设置：主项目包名
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            ZJXLMapBuilder.mainPackageName = (String) argsMap.get("packageName");
            result.success(null);
        } else if (call.method.equals("setEditEndPointEnable")) {
            /**
             * 设置是否能编辑终点(true:是 false:否)
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            // Unlike configMapSdkOption, this branch does not check for null before the cast, so
            // the "enable" key should always be sent.
            ZJXLMapBuilder.editEndPointEnable =
                    (Boolean) argsMap.get("enable");
            result.success(null);
        } else if (call.method.equals("setEditStartPointEnable")) {
            /**
             * 设置是否能编辑起点(true:是 false:否)
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            ZJXLMapBuilder.editStartPointEnable =
                    (Boolean) argsMap.get("enable");
            result.success(null);
        } else if (call.method.equals("setMutiMapAreaEnable")) {
            /**
             * 设置是否支持更多区域(true:是 false:否)
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            ZJXLMapBuilder.mutiMapAreaEnable =
                    (Boolean) argsMap.get("enable");
            result.success(null);
        }  else if (call.method.equals("setLogEnable")) {
            /**
             * 设置是否打印日志(true:是 false:否)
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            ZJXLMapBuilder.logEnable = (Boolean) argsMap.get("enable");
            result.success(null);
        }  else if (call.method.equals("setMainColor")) {
            /**
             * 设置主色值
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            String mainColor = (String) argsMap.get("mainColor");
            // Dart sends the color without "#", so "FF3366" becomes "#FF3366". parseColor accepts
            // only RRGGBB or AARRGGBB hex or a color name, and throws on anything else.
            ZJXLMapBuilder.mainColorRes = Color.parseColor("#" + mainColor);
            result.success(null);

        }  else if (call.method.equals("setNavProgressbarBgColor")) {
            /**
             * 设置导航进度条背景色
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            String progressbarColor = (String) argsMap.get("progressbarColor");
            ZJXLMapBuilder.navProgressbarBgColorRes = Color.parseColor("#" + progressbarColor);
            result.success(null);

        }  else if (call.method.equals("setRouteLineBgColor")) {
            /**
             * 设置地图路由线背景色
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            String routeLineColor = (String) argsMap.get("routeLineColor");
            ZJXLMapBuilder.routeLineBgColorRes = Color.parseColor("#" + routeLineColor);
            result.success(null);

        }  else if (call.method.equals("setNavLoadingIcon")) {
            /**
             * 设置【小车行驶模式】动画icon
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            String navLoadingIcon = (String) argsMap.get("navLoadingIcon");
            // Load failures are caught inside setNavLoadingIcon, so Dart gets a success reply even
            // if the icon could not be loaded.
            setNavLoadingIcon(navLoadingIcon);
            result.success(null);

        }  else if (call.method.equals("setNavTipIcon")) {
            /**
             * 设置【导航进行中】动画icon
             */
            Map<String, Object> argsMap = (Map<String, Object>)call.arguments;
            String navTipIcon = (String) argsMap.get("navTipIcon");
            setNavTipIcon(navTipIcon);
            result.success(null);

        }   else if (call.method.equals("configMapSdkOption")) {
            /**
             * 配置SDK参数选项
             */
            configMapSdkOption((Map<String, Object>)call.arguments);
            // The reply follows the bulk update; a color string that fails to parse throws before
            // this point.
            result.success(null);
        }
        else {
            // Any method name not matched above is reported back to Dart as not implemented.
            result.notImplemented();
        }
    }

    /**
     * Bulk setup: string settings are applied only when non-empty, and boolean settings only when
     * the key is present. Keys left out keep their earlier values, so this can be called
     * repeatedly with partial maps.
     */
    private void configMapSdkOption(Map<String, Object> params) {
        Log.e("ZjxlFactoryMapPlugin", "configMapSdkOption--params:" + params);
        String mapChooseUrl = (String) params.get("mapChooseUrl");
        if(!TextUtils.isEmpty(mapChooseUrl)){
            ZJXLMapBuilder.map_choose = mapChooseUrl;
        }
        String mapNavigationUrl = (String) params.get("mapNavigationUrl");
        if(!TextUtils.isEmpty(mapNavigationUrl)){
            ZJXLMapBuilder.map_navigation = mapNavigationUrl;
        }
        String apiPathList = (String) params.get("apiPathList");
        if(!TextUtils.isEmpty(apiPathList)){
            ZJXLMapBuilder.apiPathList = apiPathList;
        }
        String apiRouteNow = (String) params.get("apiRouteNow");
        if(!TextUtils.isEmpty(apiRouteNow)){
            ZJXLMapBuilder.apiRouteNow = apiRouteNow;
        }
        String apiPoiByKeyword = (String) params.get("apiPoiByKeyword");
        if(!TextUtils.isEmpty(apiPoiByKeyword)){
            ZJXLMapBuilder.apiPoiByKeyword = apiPoiByKeyword;
        }
        String apiPoiByCoord = (String) params.get("apiPoiByCoord");
        if(!TextUtils.isEmpty(apiPoiByCoord)){
            ZJXLMapBuilder.apiPoiByCoord = apiPoiByCoord;
        }


        String mainColor = (String) params.get("mainColor");
        if(!TextUtils.isEmpty(mainColor)){
            // The color rules match the single setters: "#" is prefixed, and a value that does not
            // parse throws out of this method, skipping the settings after it.
            ZJXLMapBuilder.mainColorRes = Color.parseColor("#" + mainColor);
        }
        String navProgressbarBgColor = (String) params.get("navProgressbarBgColor");
        if(!TextUtils.isEmpty(navProgressbarBgColor)){
            ZJXLMapBuilder.navProgressbarBgColorRes = Color.parseColor("#" + navProgressbarBgColor);
        }
        String routeLineBgColor = (String) params.get("routeLineBgColor");
        if(!TextUtils.isEmpty(routeLineBgColor)){
            ZJXLMapBuilder.routeLineBgColorRes = Color.parseColor("#" + routeLineBgColor);
        }

        // assets/xxx/123.png
        String navLoadingIcon = (String) params.get("navLoadingIcon");
        // No emptiness check is needed here because the icon loader returns early on a null or
        // empty path.
        setNavLoadingIcon(navLoadingIcon);

        String navTipIcon = (String) params.get("navTipIcon");
        setNavTipIcon(navTipIcon);

        String mainPackageName = (String) params.get("mainPackageName");
        if(!TextUtils.isEmpty(mainPackageName)){
            ZJXLMapBuilder.mainPackageName = mainPackageName;
        }
        // The key is checked for null first, so absent booleans do not overwrite the current
        // static value.
        if(params.get("editEndPointEnable") != null){
            ZJXLMapBuilder.editEndPointEnable = (Boolean) params.get("editEndPointEnable");
        }
        if(params.get("editStartPointEnable") != null){
            ZJXLMapBuilder.editStartPointEnable = (Boolean) params.get("editStartPointEnable");
        }
        if(params.get("mutiMapAreaEnable") != null){
            ZJXLMapBuilder.mutiMapAreaEnable = (Boolean) params.get("mutiMapAreaEnable");
        }
        if(params.get("logEnable") != null){
            ZJXLMapBuilder.logEnable = (Boolean) params.get("logEnable");
        }

    }

    /**
     * assets/flutter_assets/images/car.png
     * params: images/car.png
     * @param navLoadingIcon
     */
    private void setNavLoadingIcon(String navLoadingIcon) {
        // A null or empty path leaves the current icon in place.
        if(TextUtils.isEmpty(navLoadingIcon)){
            return;
        }
        Log.e("ZjxlFactoryMapPlugin", "setNavLoadingIcon--iconPath:" + navLoadingIcon);
        try {
            AssetManager assetManager = activity.getAssets();
            Log.e("ZjxlFactoryMapPlugin", "setNavLoadingIcon--asset-path:" + FlutterMain.getLookupKeyForAsset(navLoadingIcon));
            // getLookupKeyForAsset maps the Dart-side asset name to the packaged path that
            // AssetManager can open.
            InputStream sourceStream = assetManager.open(FlutterMain.getLookupKeyForAsset(navLoadingIcon));
            Bitmap mapIconBitmap = BitmapFactory.decodeStream(sourceStream);
            sourceStream.close();
            // Passing null Resources keeps the bitmap's own density rather than scaling it to the
            // display.
            ZJXLMapBuilder.navLoadingIcon = new BitmapDrawable(null, mapIconBitmap);
        } catch (Exception e) {
            // Any failure, such as a missing asset or no attached activity, is only logged, and
            // the previous icon stays set.
            Log.e("ZjxlFactoryMapPlugin", "setNavLoadingIcon--exception:" + e.toString());
        }
    }

    private void setNavTipIcon(String navTipIcon) {
        // Loads the same way as setNavLoadingIcon but stores the result in
        // ZJXLMapBuilder.navTipIcon.
        if(TextUtils.isEmpty(navTipIcon)){
            return;
        }
        Log.e("ZjxlFactoryMapPlugin", "setNavTipIcon--iconPath:" + navTipIcon);
        try {
            AssetManager assetManager = activity.getAssets();
            Log.e("ZjxlFactoryMapPlugin", "setNavTipIcon--asset-path:" + FlutterMain.getLookupKeyForAsset(navTipIcon));
            InputStream sourceStream = assetManager.open(FlutterMain.getLookupKeyForAsset(navTipIcon));
            Bitmap mapIconBitmap = BitmapFactory.decodeStream(sourceStream);
            sourceStream.close();
            ZJXLMapBuilder.navTipIcon = new BitmapDrawable(null, mapIconBitmap);
        } catch (Exception e) {
            Log.e("ZjxlFactoryMapPlugin", "setNavTipIcon--exception:" + e.toString());
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // This is the only place the activity is captured.
        activity = binding.getActivity();
    }

    /**
     * Empty, so the activity field still points to the activity from before the configuration
     * change.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    /**
     * The new binding is ignored here, so the field is not refreshed with the recreated activity.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    /**
     * Empty, so the last activity stays referenced after detaching.
     */
    @Override
    public void onDetachedFromActivity() {

    }
}
