/*
 * Sends form-encoded POST requests on a shared OkHttpClient and hands the outcome to an
 * OkHttpCallback on the main thread. post builds the form and headers, then enqueues the call. A
 * build failure, network failure, non-2xx status, body read error or success each posts exactly
 * one onError or onResponse, followed by onTaskFinish through MAIN_HANDLER.
 */
package com.melvilia.develop.utils.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.lanvilin.melvilia.api.HttpUrlKt;
import com.melvilia.develop.utils.http.HttpHeaderUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求: 表单 POST 到 HOST + url, 公共请求头见 {@link HttpHeaderUtil}, 结果在主线程回调.
 */
public class OkRequest {

    /**
     * One client serves all requests and, through getClient, image downloads too, so timeout
     * changes affect both.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    /**
     * @param params 表单参数, 值为 null 的参数不提交
     * @param url    接口相对路径(如 "api/login")或完整 http(s) 地址
     */
    public static void post(Map<String, ? extends String> params, String url, final OkHttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ? extends String> entry : params.entrySet()) {
                // Null keys are skipped as well as null values, e.g. {"page":"1","q":null} submits
                // only page=1.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request;
        try {
            Request.Builder builder = new Request.Builder()
                    .url(HttpUrlKt.getUrlWithHost(url))
                    .post(form.build());
            for (Map.Entry<String, String> header : HttpHeaderUtil.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            // 地址或请求头不合法
            deliverError(callback, e);
            return;
        }

        // enqueue runs the call on OkHttp's own threads. Both callbacks below run off the main
        // thread, which is why every result is posted to MAIN_HANDLER.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                // try-with-resources closes the body on every path, including the non-2xx return.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        // A 404 becomes onError with the message "HTTP 404", and the body is not
                        // read.
                        deliverError(callback, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // Read here on the background thread, because string() blocks and the body
                    // cannot be read once it is closed.
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(callback, e);
                    return;
                }
                MAIN_HANDLER.post(() -> {
                    if (callback == null) {
                        return;
                    }
                    try {
                        callback.onResponse(body);
                    } finally {
                        callback.onTaskFinish();
                    }
                });
            }
        });
    }

    /**
     * Posts even when already on the main thread, so build errors from post() arrive
     * asynchronously, just like network errors.
     */
    private static void deliverError(final OkHttpCallback callback, final Exception e) {
        MAIN_HANDLER.post(() -> {
            if (callback == null) {
                return;
            }
            try {
                callback.onError(e);
            } finally {
                callback.onTaskFinish();
            }
        });
    }
}
