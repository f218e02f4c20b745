// Stand-in for com.taobao.accs.ACCSClient of the Taobao ACCS push channel (closed SDK served by no
// package registry): a small working replacement that keeps each initialised config by its tag.
package com.taobao.accs;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {

    private static final Map<String, AccsClientConfig> configs = new HashMap<>();

    public static synchronized void init(Context context, AccsClientConfig config) throws AccsException {
        if (config == null || TextUtils.isEmpty(config.getAppKey())) {
            throw new AccsException("appkey null");
        }
        configs.put(config.getTag(), config);
    }

    /** The config initialised under this tag, or null. */
    public static synchronized AccsClientConfig getConfig(String tag) {
        return configs.get(tag);
    }
}
