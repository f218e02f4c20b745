/*
 * Sends GET requests to the event service and hands decoded results to listener callbacks. The
 * constructor builds one Novate client with 60-second timeouts, no cache and a JSON Accept header.
 * get and getList turn a request object into a parameter map, register a subscriber and start the
 * call. Each subscriber unwraps the BaseRsp envelope: code "0" has its data string parsed into one
 * object or a list for the listener, and any other code shows the server message as a toast. Every
 * path through a subscriber ends with onEnd on a non-null listener, whether it succeeds, fails or
 * throws.
 */
package com.pelmelix.map.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelmelix.map.ALogUtils;
import com.pelmelix.map.rsp.BaseRsp;
import com.pelmelix.map.utils.ToastUtils;
import com.tamic.novate.BaseSubscriber;
import com.tamic.novate.Novate;
import com.tamic.novate.RxApiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class EventHttpRequest {
    /**
     * Only this envelope code counts as success; comparing from the constant side means a null
     * code from the server just fails the test.
     */
    private static final String NET_CODE_SUCCESS = "0";
    private Context mContext;
    private Novate novate;
    private static volatile EventHttpRequest instance;

    public static EventHttpRequest getInstance(Context context) {
        if (null == instance) {
            synchronized (EventHttpRequest.class) {
                if (null == instance) {
                    instance = new EventHttpRequest(context);
                }
            }
        }
        instance = new EventHttpRequest(context);
        return instance;
    }

    public EventHttpRequest(Context context) {
        this.mContext = context;
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // The base URL can be overridden through the zjxl.eventBaseUrl system property, which is
        // read once when this constructor runs; every api path given to get or getList is resolved
        // against it.
        novate = new Novate.Builder(mContext)
                .connectTimeout(60)
                .writeTimeout(60)
                .addCache(false)
                .readTimeout(60)
                .baseUrl(System.getProperty("zjxl.eventBaseUrl", "http://203.0.113.10:80/regionnavdm/"))
                .addHeader(headers)
                .build();
    }

    /**
     * onSuccessful runs only for code "0", while onEnd is called after every outcome, including
     * transport errors and other codes.
     */
    public interface NetResponseListener<T> {
        void onSuccessful(T data);

        void onEnd();
    }

    /**
     * Same contract as NetResponseListener, but the data arrives as a list parsed from a JSON
     * array.
     */
    public interface NetResponseListListener<T> {
        void onSuccessful(List<T> data);

        void onEnd();
    }

    public <T> void get(final NetResponseListener<T> mListener, Object o, final Class<T> response, final String api) {
        //convert request to json
        String json = JSON.toJSONString(o);
        ALogUtils.e("请求参数:", api + "--" + json);
        // Only a request object that serializes to a JSON object passes this cast; a JSON array or
        // scalar would throw ClassCastException here. Its top-level fields become the parameter
        // map sent with the GET.
        Map<String, Object> maps = (Map<String, Object>) JSON.parse(json);
        BaseSubscriber<ResponseBody> subscriber = new BaseSubscriber<ResponseBody>(mContext) {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ALogUtils.e("网络参数:", api + "--");
                if (null != mListener) {
                    mListener.onEnd();
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // The body is decoded with the platform default charset.
                    String data = new String(responseBody.bytes());
                    ALogUtils.e("返回参数:", api + "--" + data);
                    // An empty body returns early without a toast, yet the finally block still
                    // calls onEnd.
                    if (TextUtils.isEmpty(data)) {
                      return;
                    }
                    BaseRsp baseRsp = JSON.parseObject(data, BaseRsp.class);
                    String code = baseRsp.getCode();
                    String msg = baseRsp.getMessage();
                    if (NET_CODE_SUCCESS.equals(code)) {
                        // The envelope holds data as a string, which is parsed a second time into
                        // the caller's class.
                        String resultData = baseRsp.getData();
                        T t = JSON.parseObject(resultData, response);
                        mListener.onSuccessful(t);
                    } else {
                        // For a non-success code the toast is the only feedback; the listener gets
                        // no data, just onEnd.
                        ToastUtils.show(EventHttpRequest.this.mContext, msg);
                    }
                } catch (Exception e) {
                    // Parse failures land here, so a body that is not JSON shows the generic
                    // server-error toast before onEnd runs.
                    e.printStackTrace();
                    ToastUtils.show(EventHttpRequest.this.mContext, "服务器异常");
                } finally {
                    if (null != mListener) {
                        mListener.onEnd();
                    }
                }

            }
        };
        // Registers the subscriber under the api path as its key before the request starts.
        RxApiManager.get().add(api, subscriber);
        novate.get(api, maps, subscriber);
    }

    /**
     * Mirrors get except that the data string is parsed as a JSON array, so data of [{...},{...}]
     * yields a two-element list for the listener.
     */
    public <T> void getList(final NetResponseListListener<T> mListener, Object o, final Class<T> response, final String api) {
        //convert request to json
        String json = JSON.toJSONString(o);
        ALogUtils.e("请求参数:", api + "--" + json);
        Map<String, Object> maps = (Map<String, Object>) JSON.parse(json);
        BaseSubscriber<ResponseBody> subscriber = new BaseSubscriber<ResponseBody>(mContext) {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ALogUtils.e("网络参数:", api + "--");
                if (null != mListener) {
                    mListener.onEnd();
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String data = new String(responseBody.bytes());
                    ALogUtils.e("返回参数:", api + "--" + data);
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    BaseRsp baseRsp = JSON.parseObject(data, BaseRsp.class);
                    String code = baseRsp.getCode();
                    String msg = baseRsp.getMessage();
                    if (NET_CODE_SUCCESS.equals(code)) {
                        String resultData = baseRsp.getData();
                        List<T> t = JSON.parseArray(resultData, response);
                        mListener.onSuccessful(t);
                    } else {
                        ToastUtils.show(EventHttpRequest.this.mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(EventHttpRequest.this.mContext, "服务器异常");
                } finally {
                    if (null != mListener) {
                        mListener.onEnd();
                    }
                }
            }

        };
        RxApiManager.get().add(api, subscriber);
        novate.get(api, maps, subscriber);
    }

}
