/*
 * Applies MyGsonCallback's envelope test but hands the whole body to onSuccessNoCode and sends
 * every failure to onFailure. Network errors and unparseable bodies arrive with CODE_NO_RESPONSE
 * and a fixed message, so the default onFailure always toasts them. Non-200 codes toast only when
 * the envelope's message is non-empty.
 */
package com.melvilia.develop.utils.http.okhttp;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.melvilia.develop.view.ToastHelper;

/**
 * 与 {@link MyGsonCallback} 相同的信封判断, 但成功时交出整个信封原文(调用方自行解析 data).
 * 非 200 状态码、网络错误、无法解析都走 {@link #onFailure(String, String)}.
 */
public abstract class MyOkHttpCallback extends OkHttpCallback {

    /**
     * 网络错误 / 无法解析时的错误码
     */
    public static final String CODE_NO_RESPONSE = "-1";

    public abstract void onSuccessNoCode(String result);

    public void onFailure(String errorCode, String errorInfo) {
        if (!TextUtils.isEmpty(errorInfo)) {
            ToastHelper.showShort(errorInfo);
        }
    }

    @Override
    public final void onResponse(String body) {
        JsonObject envelope = MyGsonCallback.parseEnvelope(body);
        if (envelope == null) {
            onFailure(CODE_NO_RESPONSE, "网络连接失败");
            return;
        }
        String code = envelope.get("status_code").getAsString();
        if (String.valueOf(MyGsonCallback.CODE_SUCCESS).equals(code)) {
            onSuccessNoCode(body);
        } else {
            onFailure(code, MyGsonCallback.messageText(envelope));
        }
    }

    @Override
    public final void onError(Exception e) {
        onFailure(CODE_NO_RESPONSE, "网络连接失败");
    }
}
