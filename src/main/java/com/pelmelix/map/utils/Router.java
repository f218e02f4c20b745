/*
 * Opens the map component's screens through Intents: search, the route screen for a chosen POI,
 * and navigation. The open type picks the path. Type 1 simply starts the target activity. Types 2
 * and 3 start search for a result. When a POI is picked, they pass it back through a static
 * SearchResultCallback and finish the current activity instead of opening RouterActivity. For
 * types 2 and 3 to deliver anything, setSearchCallback must be called before startSearchResult.
 */
package com.pelmelix.map.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmelix.map.activity.NavActivity;
import com.pelmelix.map.activity.RouterActivity;
import com.pelmelix.map.activity.SearchActivity;
import com.pelmelix.map.bean.PoiKeyWordBean;

/**
 *
 * 地图组件路由跳转工具类
 *
 *
 * 搜索解析类型 常量
 */
public class Router {
    /**打开搜索界面,不回调*/
    public static final int search_open_type_1 = 1;
    /**打开搜索界面,带回调*/
    public static final int search_open_type_2 = 2;
    /**打开搜索界面,带回调,处理同类型2*/
    public static final int search_open_type_3 = 3;

    /**目的地类型,到达地*/
    public static final int arrive_type = 1;

    /**
     * The request code passed to startActivityForResult for types 2 and 3, which the calling
     * activity can match in its result handling.
     */
    public static final int search_request_code = 9999;

    /**
     * Static, so one callback serves every caller in the process until it is replaced. Setting
     * null turns delivery off.
     */
    private static SearchResultCallback searchResultCallback;

    public static void setSearchCallback(SearchResultCallback callback) {
        searchResultCallback = callback;
    }

    /**
     * 搜索成功后的回调接口
     */
    public interface SearchResultCallback {
        void onSearchResult(Intent intent);
    }

    /**
     * 跳转搜索界面
     * @param type 打开方式
     *               请查看本类的static final 常量以及注意type和callback的配合使用
     * @param keyId 透传给搜索界面的keyId
     * @param token 透传给搜索界面的token
     * @param userId 透传给搜索界面的userId
     */
    public static void startSearch(Context context, int type, String keyId, String token, String userId) {
        // The extras use plain string keys, and the receiving screen has to read these exact
        // names.
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("openType",type);
        intent.putExtra("keyId",keyId);
        intent.putExtra("token",token);
        intent.putExtra("userId",userId);
        // A type other than 1, 2 or 3 matches neither branch, so nothing is started.
        if (search_open_type_1 == type) {
            context.startActivity(intent);
        }
        // Waiting for a result needs an Activity. Any other Context fails this cast with a
        // ClassCastException.
        if (search_open_type_2 == type || search_open_type_3 == type) {
            ((Activity) context).startActivityForResult(intent, search_request_code);
        }
    }

    /**
     * 打开搜索结果页面
     * @param type 打开方式
     *               请查看本类的static final 常量以及注意type和callback的配合使用
     * @param arriveType 目的地类型,到达地为1
     * @param poiKeyWord 选中的poi
     */
    public static void startSearchResult(Context context, PoiKeyWordBean poiKeyWord, int type, int arriveType) {
        Intent intent = new Intent(context, RouterActivity.class);
        // This putExtra call compiles only because PoiKeyWordBean is Serializable or Parcelable.
        intent.putExtra("poiKeyWord",poiKeyWord);
        intent.putExtra("openType",type);
        intent.putExtra("arriveType", arriveType);
        if (search_open_type_1 == type) {
            context.startActivity(intent);
        }
        // For types 2 and 3, the RouterActivity intent built above goes unused. The POI and both
        // types are copied into a fresh Intent for the callback.
        if (search_open_type_2 == type || search_open_type_3 == type) {
            Log.e("Router","startSearchResult--before callback");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("poiKeyWord", poiKeyWord);
            resultIntent.putExtra("openType", type);
            resultIntent.putExtra("arriveType", arriveType);
            // With no callback set, the result is dropped, but the activity still finishes.
            if (searchResultCallback != null) {
                searchResultCallback.onSearchResult(resultIntent);
            }
            ((Activity) context).finish();
        }
    }

    /**
     * 打开导航界面
     * @param targetLat 目的地纬度
     * @param targetLon 目的地经度
     * @param bindPoints 路线
     * @param vehicleNo 车牌
     * @param userId 透传给导航界面的userId
     * @param keyId 透传给导航界面的keyId
     * @param token 透传给导航界面的token
     */
    public static void startNav(Context context,
                                double targetLat,
                                double targetLon,
                                String bindPoints,
                                String vehicleNo,
                                String userId,
                                String keyId,
                                String token){
        Intent intent = new Intent(context, NavActivity.class);
        // The keys are spelled targeLat and targeLon, and the navigation screen must read them by
        // exactly these names.
        intent.putExtra("targeLat",targetLat);
        intent.putExtra("targeLon",targetLon);
        intent.putExtra("bindPoints",bindPoints);
        intent.putExtra("vehicleNo",vehicleNo);
        intent.putExtra("userId",userId);
        intent.putExtra("keyId",keyId);
        intent.putExtra("token",token);
        // This method takes no open type and always does a plain start, with no request code and
        // no callback.
        context.startActivity(intent);
    }

}
