/*
 * Turns the raw body from OkRequest into one of three outcomes through the final onResponse and
 * onError. A parsed envelope whose status_code reads as "200" goes to onSuccessNoCode with the
 * data text. Any other code goes to onFailure with the message. An unparseable body or a network
 * error goes to onFailureNoCode. parseEnvelope and messageText are package-private so
 * MyOkHttpCallback applies the same rules.
 */
package com.melvilia.develop.utils.http.okhttp;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvilia.develop.view.ToastHelper;

/**
 * 解析接口信封 {"status_code":200,"message":"ok","data":...}.
 * status_code == 200 → {@link #onSuccessNoCode(String)} 收到 data 的 JSON 文本(data 是字符串时为其原值, 缺省为 "");
 * 其它 code → {@link #onFailure(String, String)};
 * 网络错误或无法解析 → {@link #onFailureNoCode()}.
 * <p>
 * 必须是 Java: Kotlin 子类既有 onSuccessNoCode(String) 也有 onSuccessNoCode(String?) 的覆盖写法.
 */
public abstract class MyGsonCallback extends OkHttpCallback {

    static final int CODE_SUCCESS = 200;

    /**
     * Only the default onFailure and onFailureNoCode read this. A subclass that overrides them
     * decides on its own whether to toast.
     */
    private final boolean showToast;

    public MyGsonCallback() {
        this(true);
    }

    /**
     * @param showToast 失败时是否弹出提示
     */
    public MyGsonCallback(boolean showToast) {
        this.showToast = showToast;
    }

    public abstract void onSuccessNoCode(String result);

    /**
     * 接口返回了非 200 的状态码
     */
    public void onFailure(String code, String message) {
        if (showToast && !TextUtils.isEmpty(message)) {
            ToastHelper.showShort(message);
        }
    }

    /**
     * 网络连接失败 / 返回内容无法解析
     */
    public void onFailureNoCode() {
        if (showToast) {
            ToastHelper.showShort("网络连接失败");
        }
    }

    @Override
    public final void onResponse(String body) {
        JsonObject envelope = parseEnvelope(body);
        if (envelope == null) {
            onFailureNoCode();
            return;
        }
        // getAsString cannot fail here, because parseEnvelope only returns objects whose
        // status_code is a primitive.
        String code = envelope.get("status_code").getAsString();
        // Compared as text, so both 200 and "200" match. A value of 200.0 reads as "200.0" and is
        // treated as a failure.
        if (String.valueOf(CODE_SUCCESS).equals(code)) {
            onSuccessNoCode(dataText(envelope.get("data")));
        } else {
            onFailure(code, messageText(envelope));
        }
    }

    @Override
    public final void onError(Exception e) {
        onFailureNoCode();
    }

    /**
     * @return 含 status_code 的信封对象, 否则 null
     */
    @SuppressWarnings("deprecation")
    static JsonObject parseEnvelope(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            if (element != null && element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                JsonElement code = object.get("status_code");
                if (code != null && code.isJsonPrimitive()) {
                    return object;
                }
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    static String messageText(JsonObject envelope) {
        JsonElement message = envelope.get("message");
        if (message == null || message.isJsonNull()) {
            return "";
        }
        return message.isJsonPrimitive() ? message.getAsString() : message.toString();
    }

    private static String dataText(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return "";
        }
        // A JSON string is passed unquoted, so {"data":"abc"} gives abc. {"data":{"id":1}} gives
        // {"id":1}, and a number 5 gives 5.
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return data.getAsString();
        }
        return data.toString();
    }
}
