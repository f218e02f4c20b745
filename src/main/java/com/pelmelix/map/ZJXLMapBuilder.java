/*
 * Holds the map module's configuration in public static fields. A caller fills a Builder and calls
 * build(), which runs the private constructor. The constructor copies every builder value into the
 * statics, fills defaults for empty page URLs and API paths, and requires mapBaseUrl. It also
 * creates a SoundUtils from the stored context and initialises the statistics SDK with appId.
 * Because the fields are static, each build() overwrites the previous configuration. Any reader
 * sees only the values from the latest build, so build() must run before those fields are read.
 */
package com.pelmelix.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelmelix.statistics.library.StatisticConfig;
import com.pelmelix.statistics.library.StatisticHelper;

/**
 * 地图类相关配置类
 */
public class ZJXLMapBuilder {

    /**
     * Set only by the constructor; since it is static, every build() replaces it.
     */
    public static Context context;
    public static String appId;
    public static String map_choose;
    public static String map_navigation;

    /**
     * 根据经纬度搜索附近地点的接口
     */
    public static String apiPoiByCoord;
    /**
     * 根据输入关键字匹配POI接口
     */
    public static String apiPoiByKeyword;
    /**
     * 路线规划接口
     */
    public static String apiPathList;
    /**
     * 重新请求路线接口
     */
    public static String apiRouteNow;
    /**
     * 地图动态包根地址
     */
    public static String mapBaseUrl;
    /**
     * 主颜色RES
     */
    public static int mainColorRes;
    /**
     * 路线背景颜色
     */
    public static int routeLineBgColorRes;
    /**
     * 导航过程中的ProgressBar背景颜色
     */
    public static int navProgressbarBgColorRes;
    /**
     * 导航界面加载标记
     */
    public static Drawable navLoadingIcon;
    /**
     * 导航途中提示图标
     */
    public static Drawable navTipIcon;
    /**
     * 主模块包名，内部使用
     */
    public static String mainPackageName;
    /**
     * 是否允许编辑起点
     */
    public static boolean editStartPointEnable;
    /**
     * 是否允许编辑终点
     */
    public static boolean editEndPointEnable;
    /**
     * log开关
     */
    public static boolean logEnable;
    /**
     * 是否支持多区域
     */
    public static boolean mutiMapAreaEnable;

    public static SoundUtils soundUtils;

    /**
     * Reachable only through Builder.build(). The "this." assignments below target static fields,
     * so they update shared state rather than per-instance copies.
     */
    private ZJXLMapBuilder(Builder builder) {

        this.context = builder.context;
        this.appId = builder.appId;

        // The builder's mapChooseUrl and mapNavigationUrl are stored under different names:
        // map_choose and map_navigation.
        this.map_choose = builder.mapChooseUrl;
        this.map_navigation = builder.mapNavigationUrl;
        this.mapBaseUrl = builder.mapBaseUrl;
        this.mainColorRes = builder.mainColorRes;
        this.routeLineBgColorRes = builder.routeLineBgColorRes;
        this.navProgressbarBgColorRes = builder.navProgressbarBgColorRes;
        this.navLoadingIcon = builder.navLoadingIcon;
        this.navTipIcon = builder.navTipIcon;

        this.apiPoiByCoord = builder.apiPoiByCoord;
        this.apiPoiByKeyword = builder.apiPoiByKeyword;
        this.apiPathList = builder.apiPathList;
        this.apiRouteNow = builder.apiRouteNow;

        // Booleans the caller never set arrive as false, so a fresh Builder turns off editing,
        // multi-area support and logging.
        this.editEndPointEnable = builder.editEndPointEnable;
        this.editStartPointEnable = builder.editStartPointEnable;
        this.mutiMapAreaEnable = builder.mutiMapAreaEnable;

        this.mainPackageName = builder.mainPackageName;

        this.logEnable = builder.logEnable;

        // Created before the defaults and validation below run, from the context just stored; each
        // build() replaces any earlier instance.
        soundUtils = new SoundUtils(context);

        //设置默认值
        if (TextUtils.isEmpty(this.map_choose)) {

            // TextUtils.isEmpty is true for both null and "", so either falls back to this page;
            // any non-empty caller value is kept as given.
            this.map_choose = "http://test-web.example/map/region-nav-www/choose.jsp";
        }
        if (TextUtils.isEmpty(this.map_navigation)) {

            this.map_navigation = "http://test-web.example/map/region-nav-www/navigation.jsp";
        }
        // mapBaseUrl has no default. When it is null or "", build() throws RuntimeException, by
        // which point the static fields above and soundUtils have already been overwritten.
        if (TextUtils.isEmpty(this.mapBaseUrl)) {
            throw new RuntimeException("mapBaseUrl must be configured");
        }
        if (TextUtils.isEmpty(this.apiPoiByCoord)) {

            // This and the next three API paths get relative defaults only when the caller left
            // them null or empty.
            this.apiPoiByCoord = "navigate/nearestpoi";
        }
        if (TextUtils.isEmpty(this.apiPoiByKeyword)) {

            this.apiPoiByKeyword = "navigate/poi";
        }
        if (TextUtils.isEmpty(this.apiPathList)) {

            this.apiPathList = "navigate/path_listV6";
        }
        if (TextUtils.isEmpty(this.apiRouteNow)) {

            this.apiRouteNow = "navigate/routenow";
        }

        //初始化打点SDK
        StatisticConfig.Builder statisticBuild = new StatisticConfig.Builder();
        // The statistics host is read from the JVM system property zjxl.statisticHost, with the
        // fixed address as fallback; the project id is the builder's appId.
        statisticBuild.setHostUrl(System.getProperty("zjxl.statisticHost", "http://203.0.113.10:8087")).setProjectId(appId);
        // Runs on every build(), so building twice initialises the statistics helper twice with
        // the latest context and config.
        StatisticHelper.getInstance().init(this.context, statisticBuild.build());
    }

    /**
     * context and appId are required by the constructor and final. Every other option keeps its
     * Java default until set: 0 for colour resources, null for drawables and strings, false for
     * booleans.
     */
    public static class Builder {
        private final Context context;
        private final String appId;

        private String mapChooseUrl;
        private String mapNavigationUrl;
        private String mapBaseUrl;
        private int mainColorRes;
        private int routeLineBgColorRes;
        private int navProgressbarBgColorRes;
        private Drawable navLoadingIcon;
        private Drawable navTipIcon;

        private String apiPoiByCoord;
        private String apiPoiByKeyword;
        private String apiPathList;
        private String apiRouteNow;

        private boolean editEndPointEnable;
        private boolean editStartPointEnable;
        private boolean mutiMapAreaEnable;
        private String mainPackageName;
        private boolean logEnable;

        /**
         * No checks happen here; empty-value defaults and the mapBaseUrl requirement are applied
         * later, when build() runs the outer constructor.
         */
        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * 地图首页-地图选择界面页面目标地址
         *
         * @param url
         * @return
         */
        public Builder mapChooseUrl(String url) {
            // Like every setter here, this stores the value and returns the same Builder for
            // chaining; calling it again replaces the earlier value.
            this.mapChooseUrl = url;
            return this;
        }

        /**
         * 地图首页-导航首页目标地址
         *
         * @param url
         * @return
         */
        public Builder mapNavigationUrl(String url) {
            this.mapNavigationUrl = url;
            return this;
        }

        /**
         * 地图动态包根地址
         *
         * @param url
         * @return
         */
        public Builder mapBaseUrl(String url) {
            this.mapBaseUrl = url;
            return this;
        }

        /**
         * 主颜色
         *
         * @param colorRes
         * @return
         */
        public Builder setMainColor(int colorRes) {
            // The resource id is stored as given; when never set it stays 0, because the
            // constructor applies no colour default.
            this.mainColorRes = colorRes;
            return this;
        }

        /**
         * 路线背景色
         *
         * @param colorRes
         * @return
         */
        public Builder setRouteLineBgColor(int colorRes) {
            this.routeLineBgColorRes = colorRes;
            return this;
        }

        /**
         * 导航过程中的ProgressBar背景颜色
         *
         * @param colorRes
         * @return
         */
        public Builder setNavProgressbarBgColor(int colorRes) {
            this.navProgressbarBgColorRes = colorRes;
            return this;
        }

        /**
         * 导航界面加载图标
         *
         * @param iconDrawable
         * @return
         */
        public Builder setNavLoadingIcon(Drawable iconDrawable) {
            // Stored as the same Drawable reference and copied into the static navLoadingIcon at
            // build().
            this.navLoadingIcon = iconDrawable;
            return this;
        }

        /**
         * 导航途中提示图标
         *
         * @param iconDrawable
         * @return
         */
        public Builder setNavTipIcon(Drawable iconDrawable) {
            this.navTipIcon = iconDrawable;
            return this;
        }

        /**
         * 根据经纬度搜索附近地点的接口
         *
         * @param apiPoiByCoord
         * @return
         */
        public Builder setApiPoiByCoord(String apiPoiByCoord) {
            this.apiPoiByCoord = apiPoiByCoord;
            return this;
        }

        /**
         * 根据输入关键字匹配POI接口
         *
         * @param apiPoiByKeyword
         * @return
         */
        public Builder setApiPoiByKeyword(String apiPoiByKeyword) {
            this.apiPoiByKeyword = apiPoiByKeyword;
            return this;
        }

        /**
         * 路线规划接口
         *
         * @param apiPathList
         * @return
         */
        public Builder setApiPathList(String apiPathList) {
            this.apiPathList = apiPathList;
            return this;
        }

        /**
         * 重新请求路线接口
         *
         * @param apiRouteNow
         * @return
         */
        public Builder setApiRouteNow(String apiRouteNow) {
            this.apiRouteNow = apiRouteNow;
            return this;
        }

        /**
         * app主模块包名，内部使用
         *
         * @param packageName
         * @return
         */
        public Builder setMainPackageName(String packageName) {
            this.mainPackageName = packageName;
            return this;
        }

        /**
         * 是否允许编辑终点(默认不允许)
         *
         * @param editEndPointEnable
         * @return
         */
        public Builder setEditEndPointEnable(boolean editEndPointEnable) {
            // An unset value leaves this false.
            this.editEndPointEnable = editEndPointEnable;
            return this;
        }

        /**
         * 是否允许编辑起点(默认不允许)
         *
         * @param editStartPointEnable
         * @return
         */
        public Builder setEditStartPointEnable(boolean editStartPointEnable) {
            this.editStartPointEnable = editStartPointEnable;
            return this;
        }

        /**
         * 是否支持多区域（默认false）
         *
         * @param mutiMapAreaEnable
         * @return
         */
        public Builder setMutiMapAreaEnable(boolean mutiMapAreaEnable) {
            this.mutiMapAreaEnable = mutiMapAreaEnable;
            return this;
        }

        /**
         * 是否打印log
         *
         * @param logEnable
         * @return
         */
        public Builder setLogEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        /**
         * Each call runs the constructor again and overwrites all static fields. An option set on
         * an earlier builder but not on this one reverts, e.g. logEnable returns to false.
         */
        public ZJXLMapBuilder build() {
            return new ZJXLMapBuilder(this);
        }

    }
}
