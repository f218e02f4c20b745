/*
 * Runs on the background looper and handles three message kinds: insert an event and then try a
 * threshold-checked upload, a threshold-checked upload, and an upload without the check. An upload
 * skips when preferences say collection is disabled, caps the batch at 50 rows, and sends either
 * one JSON POST per event or a single ProtoBuf batch, deleting the rows the server accepted.
 * Capped batches and JSON failures schedule another checked upload five minutes later. A reply
 * from the server whose code is not 1 also sets the enable flag in preferences.
 */
package com.pelmelix.statistics.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelmelix.statistics.library.db.DbController;
import com.pelmelix.statistics.library.event.Event;
import com.pelmelix.statistics.library.event.UploadData;
import com.pelmelix.statistics.library.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class StatisticThreadHandler extends Handler {

    private static final String TAG = "StatisticThreadHandler";

    /**
     * Five minutes, that is 300,000 ms, between retry passes.
     */
    private static final long UPLOAD_INTERVAL_TIME = 5 * 60 * 1000;

    public static final int MESSAGE_INSERT_EVENT = 0;
    public static final int MESSAGE_UPLOAD_EVENT = 1;
    public static final int MESSAGE_UPLOAD_EVENT_NO_CHECK_SIZE = 2;

    //The number of records uploaded each time
    private static final int DEFAULT_UPLOAD_ITEM_SIZE = 50;

    private Context mContext;
    /**
     * Reset in a finally block, so an exception during upload cannot leave it stuck at true.
     */
    private boolean mIsUploading;

    public StatisticThreadHandler(Context context, Looper looper) {
        super(looper);
        this.mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every exception is caught and logged, so one bad message does not end the looper thread.
        try {
            switch (msg.what) {
                case MESSAGE_INSERT_EVENT:
                    Event e = (Event) msg.obj;
                    DbController.getInstance(mContext).insert(e);
                    // Each insert queues a checked upload, which returns early until enough events
                    // are stored.
                    sendEmptyMessage(MESSAGE_UPLOAD_EVENT);
                    break;

                case MESSAGE_UPLOAD_EVENT:
                    handleEvent(true);
                    break;

                case MESSAGE_UPLOAD_EVENT_NO_CHECK_SIZE:
                    handleEvent(false);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "exception:" + e.getMessage());
        }
    }

    private void handleEvent(boolean isUploadByCount) {
        boolean statisticEnable = PreferenceUtils.isStatisticEnable(mContext);
        if (!statisticEnable) {
            Log.e(TAG, "statisticEnable is false");
            return;
        }
        // The whole table is loaded first so its size can be compared with the threshold.
        List<Event> list = DbController.getInstance(mContext).queryAll();
        if (list == null || list.isEmpty()) {
            return;
        }
        //When checking the count, wait until the configured number of events is stored
        if (isUploadByCount && list.size() < StatisticConfig.mUploadSizeCount) {
            return;
        }
        boolean reQueue = false;
        // With 120 stored events, only the first 50 from queryLimitList are sent, and reQueue
        // arranges for the rest in later passes.
        if (list.size() > DEFAULT_UPLOAD_ITEM_SIZE) {
            list = DbController.getInstance(mContext).queryLimitList(DEFAULT_UPLOAD_ITEM_SIZE);
            reQueue = true;
        }
        if (!mIsUploading) {
            mIsUploading = true;

            try {
                if (StatisticConfig.mUploadByJson) {
                    int totalSize = list.size();
                    int successCount = 0;
                    // In JSON mode each event is posted on its own, and only the rows the server
                    // accepted are deleted.
                    for (Event item : list) {
                        UploadData uploadData = new UploadData();
                        uploadData.setEventID(item.getEventID());
                        uploadData.setEventName(item.getEventName());
                        uploadData.setEventData(item.getEventData());
                        uploadData.setClientType(item.getClientType());
                        uploadData.setProjectID(item.getProjectID());
                        uploadData.setDeviceID(item.getDeviceID());
                        uploadData.setTime(item.getTime());
                        uploadData.setType(item.getType());
                        String jsonString = JSON.toJSONString(uploadData);
                        boolean uploaded = uploadByJson(jsonString);
                        if (uploaded) {
                            successCount++;
                            DbController.getInstance(mContext).delete("" + item.getId());
                        }
                    }

                    // Any failed event keeps its row and causes a retry. For example, 48 successes
                    // out of 50 requeue.
                    reQueue = reQueue || successCount != totalSize;

                } else {
                    // In ProtoBuf mode the batch is all-or-nothing. A failure keeps every row but
                    // schedules a retry only when the batch was capped at 50.
                    RegiondmParamsOuterClass.RegiondmParams params = generateReport(list);
                    boolean result = uploadByProtoBuf(params);
                    if (result) {
                        DbController.getInstance(mContext).deleteList(list);
                    }
                }
            } finally {
                mIsUploading = false;
            }
            // Posted after mIsUploading is cleared, so the delayed pass is not blocked by this
            // one.
            if (reQueue) {
                sendEmptyMessageDelayed(MESSAGE_UPLOAD_EVENT, UPLOAD_INTERVAL_TIME);
            }
        }
    }

    /**
     * Copies each event into a repeated entry of one proto message, keeping the list's order.
     */
    private RegiondmParamsOuterClass.RegiondmParams generateReport(List<Event> list) {
        RegiondmParamsOuterClass.RegiondmParams.Builder paramsBuilder = RegiondmParamsOuterClass.RegiondmParams.newBuilder();
        for (Event item : list) {
            RegiondmParamsOuterClass.Regiondm.Builder reportBuilder = RegiondmParamsOuterClass.Regiondm.newBuilder();
            reportBuilder.setEventName(item.getEventName())
                    .setEventData(item.getEventData())
                    .setEventID(item.getEventID())
                    .setType(item.getType())
                    .setClientType(item.getClientType())
                    .setProjectID(item.getProjectID())
                    .setDeviceID(item.getDeviceID())
                    .setTime((int) item.getTime());
            paramsBuilder.addRegiondm(reportBuilder.build());
        }
        return paramsBuilder.build();
    }

    /**
     * Posts synchronously on the handler thread. A reply with code 1 counts as failure, and any
     * other code counts as success. Only code 0 keeps collection enabled, so code 2 deletes the
     * batch yet turns further uploads off.
     */
    private boolean uploadByProtoBuf(RegiondmParamsOuterClass.RegiondmParams report) {
        boolean result = true;
        if (TextUtils.isEmpty(StatisticConfig.mHostUrl)) {
            Log.e(TAG, "uploadByProtoBuf error: url is invalid.");
            result = false;
        } else {
            try {
                OkHttpClient client = new OkHttpClient();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                report.writeTo(out);
                // The whole batch is serialized into memory before sending.
                RequestBody body = RequestBody.create(MediaType.parse("application/x-protobuf"), out.toByteArray());
                out.close();
                String url = StatisticConfig.mHostUrl + "/regionnavdm/appEventDataV4";
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                // Without a body, or on a non-2xx status, the batch counts as failed. Unparsable
                // JSON or a missing "code" key is caught below and also counts as failed.
                if (response.isSuccessful() && response.body() != null) {
                    String resMsg = response.body().string();
                    JSONObject jo = new JSONObject(resMsg);
                    int code = jo.getInt("code");
                    if (code == 1) {
                        result = false;
                        Log.d(TAG, "uploadByProtoBuf failed: " + resMsg);
                    } else {
                        result = true;
                        Log.d(TAG, "uploadByProtoBuf completed(" + report.getRegiondmCount() + ") : " + resMsg);
                        // Lets the server switch collection on or off through its reply to an
                        // upload.
                        PreferenceUtils.setStatisticEnable(mContext, code == 0);
                    }
                } else {
                    result = false;
                    Log.e(TAG, "uploadByProtoBuf error: server exception");
                    response.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "uploadByProtoBuf error : " + e.getMessage());
                result = false;
            }
        }
        return result;
    }

    /**
     * Same endpoint and the same rules for reply codes as the ProtoBuf upload; only the body and
     * its content type differ.
     */
    private boolean uploadByJson(String json) {
        boolean result = true;
        if (TextUtils.isEmpty(StatisticConfig.mHostUrl)) {
            Log.e(TAG, "uploadByProtoBuf error: url is invalid.");
            result = false;
        } else {
            try {
                OkHttpClient client = new OkHttpClient();
                // The JSON text is sent as UTF-8 under the declared charset.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                String url = StatisticConfig.mHostUrl + "/regionnavdm/appEventDataV4";
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    String resMsg = response.body().string();
                    JSONObject jo = new JSONObject(resMsg);
                    int code = jo.getInt("code");
                    if (code == 1) {
                        result = false;
                        Log.d(TAG, "uploadByJson failed: " + resMsg);
                    } else {
                        result = true;
                        Log.d(TAG, "uploadByJson completed: " + resMsg);
                        // A non-zero code other than 1 still counts as success, so the caller
                        // deletes the row, but later uploads are turned off.
                        PreferenceUtils.setStatisticEnable(mContext, code == 0);
                    }
                } else {
                    result = false;
                    Log.e(TAG, "uploadByJson error: server exception");
                    response.close();
                }
            } catch (Exception e) {
                // Network and parse errors mark this single event as failed, which makes the
                // caller requeue.
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }
}
