// Stands in for com.tamic.novate.Novate, the Novate HTTP client (not served by any package registry):
// a small working replacement doing the requests with OkHttp 3 and answering on the main thread.
package com.tamic.novate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class Novate {

    private final OkHttpClient client;
    private final String baseUrl;
    private final Map<String, String> headers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Novate(Builder builder) {
        OkHttpClient.Builder ok = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS);
        if (builder.cache) {
            ok.cache(new Cache(new File(builder.context.getCacheDir(), "novate_cache"), 10 * 1024 * 1024));
        }
        client = ok.build();
        baseUrl = builder.baseUrl;
        headers = builder.headers;
    }

    /** GET url (resolved against the base URL) with the non-null params as the query string. */
    public void get(String url, Map<String, Object> params, BaseSubscriber<ResponseBody> subscriber) {
        HttpUrl httpUrl = resolve(url);
        if (httpUrl == null) {
            deliver(subscriber, null, new Throwable(-1, "Bad URL: " + baseUrl + " + " + url, null));
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    urlBuilder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        execute(new Request.Builder().url(urlBuilder.build()), subscriber);
    }

    /** POST url (resolved against the base URL) with the non-null params as a form body. */
    public void post(String url, Map<String, Object> params, BaseSubscriber<ResponseBody> subscriber) {
        HttpUrl httpUrl = resolve(url);
        if (httpUrl == null) {
            deliver(subscriber, null, new Throwable(-1, "Bad URL: " + baseUrl + " + " + url, null));
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        execute(new Request.Builder().url(httpUrl).post(form.build()), subscriber);
    }

    private HttpUrl resolve(String url) {
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        return base == null ? HttpUrl.parse(url) : base.resolve(url);
    }

    private void execute(Request.Builder request, final BaseSubscriber<ResponseBody> subscriber) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            request.header(e.getKey(), e.getValue());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(subscriber, null, new Throwable(-1, String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliver(subscriber, null, new Throwable(response.code(),
                                "HTTP " + response.code() + " " + response.message(), null));
                        return;
                    }
                    // read here, off the main thread; the subscriber gets a buffered copy
                    deliver(subscriber, ResponseBody.create(body.contentType(), body.bytes()), null);
                } catch (IOException e) {
                    deliver(subscriber, null, new Throwable(-1, String.valueOf(e.getMessage()), e));
                }
            }
        });
    }

    private void deliver(final BaseSubscriber<ResponseBody> subscriber, final ResponseBody body,
                         final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RxApiManager.get().remove(subscriber);
                if (error != null) {
                    subscriber.onError(error);
                } else {
                    subscriber.onNext(body);
                }
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private int connectTimeout = 10;
        private int writeTimeout = 10;
        private int readTimeout = 10;
        private boolean cache;
        private String baseUrl;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** In seconds. */
        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        /** In seconds. */
        public Builder writeTimeout(int seconds) {
            writeTimeout = seconds;
            return this;
        }

        /** In seconds. */
        public Builder readTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        /** true: an HTTP cache in the app's cache directory. */
        public Builder addCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addHeader(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Novate build() {
            return new Novate(this);
        }
    }
}
