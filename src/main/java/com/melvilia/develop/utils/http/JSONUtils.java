package com.melvilia.develop.utils.http;

import android.text.TextUtils;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * @return 解析后的对象; null、空串或非法 JSON 时返回空对象(不会返回 null)
     */
    public static JSONObject formatJSONObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * @param json 接口信封 {"status_code","message","data"}
     * @return 信封里的 data 对象; 没有时返回空对象
     */
    public static JSONObject formatJSONObjectWithData(String json) {
        JSONObject data = formatJSONObject(json).optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }
}
