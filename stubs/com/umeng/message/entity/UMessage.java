// Stand-in for com.umeng.message.entity.UMessage of the Umeng push SDK (closed SDK served by no package
// registry): a small working replacement, a push message read from its JSON
// ({"msg_id":..,"display_type":"notification"|"custom","body":{"title":..,"text":..,"play_sound":..}}).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String title;

    public String text;

    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
