/*
 * Builds the common request headers anew on each call, so the token reflects whoever is logged in
 * at that moment. The same map feeds OkRequest's HTTP headers and, as JSON text or Base64 of that
 * text, the H5 side.
 */
package com.melvilia.develop.utils.http;

import android.content.Context;
import android.util.Base64;

import com.lanvilin.melvilia.entity.user.UserInfo;
import com.melvilia.develop.utils.AppInfoUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 公共请求头: token(当前用户 accessToken, 可为空)、channel、version、platform.
 * 接口请求(OkRequest)和 H5(sdkInit / getHeadInfo)共用.
 */
public class HttpHeaderUtil {

    public static final String PLATFORM = "android";

    public static Map<String, String> getHeaders() {
        // Insertion order is kept, so the JSON text lists token, channel, version and platform in
        // that order.
        Map<String, String> headers = new LinkedHashMap<>();
        String token = UserInfo.getInstance().getAccessToken();
        // A null token becomes an empty header value rather than a missing key.
        headers.put("token", token == null ? "" : token);
        headers.put("channel", AppInfoUtils.getChannel());
        headers.put("version", getVersionName());
        headers.put("platform", PLATFORM);
        return headers;
    }

    private static String getVersionName() {
        try {
            Context context = AppInfoUtils.getAppContext();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 请求头的 JSON 文本
     */
    public static String getHeaderInfoJsonString() {
        return new JSONObject(getHeaders()).toString();
    }

    /**
     * @return 请求头 JSON 文本的 Base64(UTF-8, 不换行)
     */
    public static String getHeaderInfoJsonStringBase64() {
        return Base64.encodeToString(getHeaderInfoJsonString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
