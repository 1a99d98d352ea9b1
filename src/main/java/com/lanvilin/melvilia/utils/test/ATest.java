/*
 * Scratch demos: filling and trimming a SparseArray, and assembling an OkHttp form POST request
 * with a header.
 */
package com.lanvilin.melvilia.utils.test;

import android.util.SparseArray;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 与测试相关的 demo
 */
public class ATest {

    public static void main(String[] args) {
        SparseArray<String> s = new SparseArray<>();
        s.put(1,"11111");
        s.put(2,"22222");
        s.put(3,"33333");
        s.put(4,"44444");
        s.put(5,"55555");
        // removeAt takes an index, not a key. Keys are held sorted 1 to 5, so index 1 is key 2,
        // and "22222" is removed.
        s.removeAt(1);
    }

    public static void post() {
        OkHttpClient client = new OkHttpClient.Builder().build();
        //创建一个请求对象
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("");
        //header
        Headers.Builder headers = new Headers.Builder();
        // Headers.Builder.add keeps duplicates, whereas set would replace an existing value.
        headers.add("heads","");
        requestBuilder.headers(headers.build());

        FormBody.Builder form = new FormBody.Builder();
        form.add("","");
        requestBuilder.post(form.build());
        client.newCall(requestBuilder.build());
    }
}
