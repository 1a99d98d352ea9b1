package com.melvilia.develop.utils.http.okhttp;

/**
 * OkRequest 的回调基类, 所有方法都在主线程回调.
 * 每次请求: onResponse(body) 或 onError(e) 二选一, 最后一定调用 onTaskFinish().
 */
public abstract class OkHttpCallback {

    /**
     * HTTP 请求成功, body 为响应原文
     */
    public abstract void onResponse(String body);

    /**
     * 网络异常或 HTTP 状态码非 2xx
     */
    public abstract void onError(Exception e);

    /**
     * 请求结束(成功或失败)后最后调用, 子类按需覆盖(如关闭 loading / 结束刷新)
     */
    public void onTaskFinish() {
    }
}
