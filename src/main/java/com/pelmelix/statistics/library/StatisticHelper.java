/*
 * Singleton entry point to the library. init stores the context and config, starts a background
 * HandlerThread and attaches a StatisticThreadHandler to its looper, then asks the server in the
 * background whether collection is enabled and saves the answer in preferences. onEvent builds an
 * Event on the caller's thread and posts it to that handler, which stores and uploads it. A
 * StatisticConfig must be built before init, because the host URL and project ID are read from its
 * statics. init must also run before the other public methods, which use the handler and context
 * it sets.
 */
package com.pelmelix.statistics.library;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelmelix.statistics.library.db.DbController;
import com.pelmelix.statistics.library.event.Event;
import com.pelmelix.statistics.library.utils.PreferenceUtils;
import com.pelmelix.statistics.library.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper {

    public static final int EVENT_TYPE_CLICK = 1;
    public static final int EVENT_TYPE_STAY = 2;
    private static final String TAG = "StatisticHelper";
    private static Context mAppContext;
    /**
     * Volatile so other threads see the instance fully built.
     */
    private static volatile StatisticHelper sInstance;
    //create a new thread to upload these data
    private HandlerThread mThread;
    private Handler mHandler;
    private StatisticConfig mConfig;

    private StatisticHelper() {
        mThread = new HandlerThread("statistic");
    }

    public static StatisticHelper getInstance() {
        // Takes the class lock on every call, not only the first.
        synchronized (StatisticHelper.class) {
            if (sInstance == null) {
                sInstance = new StatisticHelper();
            }
        }
        return sInstance;
    }

    public void init(Context context, StatisticConfig config) {
        Log.d(TAG, "---init---");
        StatisticHelper.mAppContext = context;
        this.mConfig = config;
        // A HandlerThread can be started only once, so init can be called again without restarting
        // it.
        if (!mThread.isAlive()) {
            mThread.start();
        }
        // getLooper blocks until the thread's looper is ready, and each init call replaces the
        // previous handler.
        mHandler = new StatisticThreadHandler(StatisticHelper.mAppContext.getApplicationContext(), mThread.getLooper());
        getStatisticEnable();
    }

    private void getStatisticEnable() {
        // This check runs after the thread and handler are already set up, so an empty URL still
        // leaves them running.
        if (TextUtils.isEmpty(StatisticConfig.mHostUrl)) {
            throw new RuntimeException("please config the host url first");
        }
        String url = StatisticConfig.mHostUrl + "/regionnavdm/isOpen";
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        httpBuilder.addQueryParameter("projectID", StatisticConfig.mProjectId);
        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .get()
                .build();
        // The request is asynchronous, so until it completes the upload path sees whatever enable
        // flag preferences held before.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String resMsg = response.body().string();
                        Log.d(TAG, "config response : " + resMsg);
                        try {
                            JSONObject jo = new JSONObject(resMsg);
                            int data = 0;
                            boolean isOpen = false;
                            // Collection is enabled only for code 0 with data 1:
                            // {"code":0,"data":1} enables it and {"code":0,"data":2} disables it.
                            // A missing key throws JSONException, which also disables it.
                            if (jo.getInt("code") == 0) {
                                data = jo.getInt("data");
                                isOpen = data == 1;
                            } else {
                                isOpen = false;
                            }
                            PreferenceUtils.setStatisticEnable(mAppContext.getApplicationContext(), isOpen);
                        } catch (JSONException e) {
                            Log.d(TAG, "parse response failed : " + e.getMessage());
                            PreferenceUtils.setStatisticEnable(mAppContext.getApplicationContext(), false);
                        }
                    }
                } else {
                    PreferenceUtils.setStatisticEnable(mAppContext.getApplicationContext(), false);
                }
                // Closed only on this path, and a successful response with no body leaves the
                // saved flag unchanged.
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "get is open failed : " + e.getMessage());
                // A network failure disables uploads until a later server reply turns them back
                // on.
                PreferenceUtils.setStatisticEnable(mAppContext.getApplicationContext(), false);
            }
        });
    }

    /**
     * Saves the corresponding event to the database
     */
    public void onEvent(String event, String eventData, int type) {
        if (mConfig == null) {
            throw new RuntimeException("please call init method first");
        }
        Event e = createEvent(event, eventData, type);
        sendMessage(StatisticThreadHandler.MESSAGE_INSERT_EVENT, e);
    }

    private Event createEvent(String event, String eventData, int type) {
        Event e = new Event();
        e.setEventName(event);
        // Null or empty event data is stored as an empty string.
        if (TextUtils.isEmpty(eventData)) {
            eventData = "";
        }
        e.setEventData(eventData);
        e.setProjectID(StatisticConfig.mProjectId);
        e.setType(type);
        e.setClientType("Android");
        long now = System.currentTimeMillis();
        // Event time is stored in seconds, while the ID below uses milliseconds.
        e.setTime(now / 1000);
        e.setEventID(generateRandom(now));
        String deviceId = Utils.getDeviceId(mAppContext);
        e.setDeviceID(deviceId);
        return e;
    }

    /**
     * Clear all data in the database
     */
    public void clear() {
        // Runs on the caller's thread, not the handler thread.
        DbController.getInstance(mAppContext.getApplicationContext()).clear();
    }

    /**
     * @return How many records are saved in the database
     */
    public int getEventNumInDb() {
        // Loads every stored row just to count them.
        List<Event> list = DbController.getInstance(mAppContext.getApplicationContext()).queryAll();
        return list.size();
    }

    /**
     * Uploads the events in the database without checking how many are stored.
     */
    public void uploadEvent(boolean isUploadByJson) {
        // Overwrites the global format flag, so later automatic uploads also use this choice.
        StatisticConfig.mUploadByJson = isUploadByJson;
        // Skips the threshold check, so even one stored event is sent.
        mHandler.sendEmptyMessage(StatisticThreadHandler.MESSAGE_UPLOAD_EVENT_NO_CHECK_SIZE);
    }

    private void sendMessage(int tag, Object obj) {
        Message msg = mHandler.obtainMessage(tag, obj);
        mHandler.sendMessage(msg);
    }

    private String generateRandom(long currentTime) {
        // Math.random() lies in [0,1), so num falls in 100..999. For example, now=123456 with
        // num=457 gives "123456457".
        int num = (int) ((Math.random() * 9 + 1) * 100);
        return currentTime + String.valueOf(num);
    }
}
