/*
 * A WebView that drives a JavaScript map page. Each public command builds a "javascript:" URL that
 * calls a page function: string arguments go through escapeJsString inside single quotes, while
 * numbers are concatenated directly. The page calls back through the object injected as
 * "injectedObject". Its setTxt posts a Message to the handler, so the registered MapClickListener
 * receives the text on the handler's thread. The context passed in must be an Activity, because
 * initView casts it.
 */
package com.pelmelix.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmelix.map.utils.PelmelixUtil;

/**
 * 地图WebView
 */

public class ZJXLMapView extends WebView {

    private Context context;
    /**
     * 点击监听
     */
    private MapClickListener clickListener;

    /**
     * 屏幕宽高(dp)
     */
    private int phoneWidth;
    private int phoneHeight;


    public ZJXLMapView(Context context) {
        super(context);
        initView(context);
    }

    public ZJXLMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZJXLMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化WEBVIEW
     *
     * @param context
     */
    private void initView(Context context) {
        this.context = context;
        // The cast throws ClassCastException for any non-Activity context, such as an application
        // context.
        phoneWidth = PelmelixUtil.getPhoneWidthDP((Activity) context);
        phoneHeight = PelmelixUtil.getPhoneHeightDP((Activity) context);
        WebSettings settings = this.getSettings();
        //允许访问文件
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        //加载页面自适应手机屏幕
        settings.setUseWideViewPort(true);
        // 是否支持位置内容在新窗口
        settings.setSupportMultipleWindows(false);
        //开启应用缓存
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        //开启本地DOM存储
        settings.setDomStorageEnabled(true);
        //设置js可用
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // The page must use the name "injectedObject"; only methods annotated
        // @JavascriptInterface, here setTxt, are callable from script.
        addJavascriptInterface(new JSInterface(), "injectedObject");
    }

    /**
     * 添加起始点
     *
     * @param latitude
     * @param longitude
     */
    public void addStartPoint(double latitude, double longitude) {
        loadUrl("javascript:addStartPoint(" + latitude + "," + longitude + ")");
    }

    /**
     * 添加目的点
     *
     * @param latitude
     * @param longitude
     */
    public void addEndPoint(double latitude, double longitude) {
        loadUrl("javascript:addEndPoint(" + latitude + "," + longitude + ")");
    }

    /**
     * 重置地图大小
     */
    public void resize() {
        // Width is sent as a quoted string and height as a number, so 360 and 640 produce
        // resize('360',640).
        loadUrl("javascript:resize('" + phoneWidth + "'," + phoneHeight + ")");
    }

    /**
     * 地图图居中到对应坐标位置
     */
    public void toCenter(double latitude, double longitude) {
        loadUrl("javascript:toCenter(" + latitude + "," + longitude + ")");
    }

    /**
     * 添加当前点
     *
     * @param latitude
     * @param longitude
     */
    public void addCurrentPoint(double latitude, double longitude) {
        loadUrl("javascript:addCurrentPoint(" + latitude + "," + longitude + ")");
    }

    /**
     * 地图规划路线
     *
     * @param params     页面搜索请求返回的body参数串
     * @param latitude   纬度
     * @param longitude  经度
     * @param routeRadio 选中的路线序号
     * @param carNumber  选中车辆的序号
     */
    public void planRoute(String params, double latitude, double longitude, int routeRadio, int carNumber) {
        // For example, params a'b at 30.1, 120.2 with route 0 and car 1 becomes
        // planRoute('a\'b',30.1,120.2,0,1). The full script is logged at error level.
        String js = "javascript:planRoute('" + escapeJsString(params) + "'," + latitude + "," + longitude + "," + routeRadio + "," + carNumber + ")";
        ALogUtils.e("ZJXLMapView", "planRoute--js:" + js);
        loadUrl(js);
    }

    /**
     * 开始vis导航
     *
     * @param params          页面搜索请求返回的body参数串
     * @param totalUpdateTime 请求多久更新一次路线
     * @param speed           时速
     */
    public void startNav(String params, double totalUpdateTime, double speed) {
        // Speed is appended inside quotes with a unit, so 40.0 becomes '40.0km/h', since a double
        // concatenates with its decimal part.
        loadUrl("javascript:startNav('" + escapeJsString(params) + "'," + totalUpdateTime + ",'" + speed + "km/h')");
    }

    /**
     * 结束vis导航
     */
    public void endNav() {
        loadUrl("javascript:endNav()");
    }

    /**
     * 地图放大
     */
    public void setZoomIn() {
        loadUrl("javascript:setZoomIn()");
    }

    /**
     * 地图缩小
     */
    public void setZoomOut() {
        loadUrl("javascript:setZoomOut()");
    }

    /**
     * 更新路线
     *
     * @param resultParmas  更新路线相关参数串
     * @param updateCarTime 更新小车显示的时间间隔
     * @param speed         时速
     */
    public void updateRoute(String resultParmas, double updateCarTime, double speed) {
        loadUrl("javascript:updateRoute('" + escapeJsString(resultParmas) + "'," + updateCarTime + ",'" + speed + "km/h')");
    }

    /**
     * 显示最短路线
     *
     * @param body
     */
    public void showLine(String body) {

        String js = "javascript:showLine('" + escapeJsString(body) + "')";
        ALogUtils.e("ZJXLMapView", "showLine--js:" + js);
        loadUrl(js);
    }

    /**
     * 删除地图上绘制的路线
     */
    public void deleteLine() {

        ALogUtils.e("ZJXLMapView", "deleteLine--js:" + "javascript:deleteLine()");
        loadUrl("javascript:deleteLine()");
    }

    /**
     * 转义为JS单引号字符串内容
     */
    private static String escapeJsString(String value) {
        // A null value yields the text null, which the callers wrap in quotes, so the page
        // receives the string 'null', not a JavaScript null.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // '<' becomes \x3c and '%' becomes \x25, so neither character appears raw in the
                // javascript: URL while the page still reads the same string.
                case '<':
                    sb.append("\\x3c");
                    break;
                case '%':
                    sb.append("\\x25");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * WebView calls interface methods on its own background thread, which is why setTxt hands the
     * text to the handler instead of calling the listener directly.
     */
    class JSInterface {

        @JavascriptInterface
        public void setTxt(String coord) {
            // The text travels in a Bundle under the key "data", which handleMessage reads back.
            Message sendMsg = new Message();
            Bundle data = new Bundle();
            data.putString("data", coord);
            sendMsg.setData(data);
            handler.sendMessage(sendMsg);
        }
    }

    /**
     * Handler() binds to the Looper of the thread constructing the view. This field initialiser
     * runs right after super() and before initView, so the handler exists before the interface is
     * exposed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String txt = msg.getData().getString("data");
            // With no listener set, the message is dropped.
            if (clickListener != null) {
                clickListener.click(txt);
            }
        }
    };

    public interface MapClickListener {
        void click(String coord);
    }

    /**
     * May be called at any time; the last listener wins, and null stops delivery.
     */
    public void setMapClickListener(MapClickListener listener) {
        this.clickListener = listener;
    }
}
