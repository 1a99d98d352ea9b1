/*
 * Maps a URL to an explicit Intent. Web URLs go to WebViewActivity, the app's activity scheme goes
 * to a named Activity, and anything else goes to MainActivity; the title extra is added in every
 * case.
 */
package com.lanvilin.melvilia.utils.intent_parse_utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilin.melvilia.config.MainActivity;
import com.lanvilin.melvilia.config.ThirdTypeConfigKt;
import com.melvilia.develop.ui.WebViewActivity;
import com.melvilia.develop.utils.PageJumpUtils;

/**
 * 地址解析为打开页面的显式 Intent
 */
public class JumpUtils {

    /**
     * http(s) → WebViewActivity; dcmh://activity/SimpleClassName?k=v → 本应用中同名的 Activity (查询参数作为 extras);
     * 其它或找不到页面时打开首页
     */
    public static Intent parseIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(Constants.HTTP_SCHEME) || url.startsWith(Constants.HTTPS_SCHEME)) {
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(Constants.URL, url);
            } else if (url.startsWith(ThirdTypeConfigKt.APP_SCHEME + ThirdTypeConfigKt.APP_ACTIVITY + "/")) {
                Uri uri = Uri.parse(url);
                // Only the last path segment names the Activity. For example,
                // .../OrderActivity?id=5 looks up OrderActivity and passes the extra id as the
                // String "5".
                String className = PageJumpUtils.findActivity(context, uri.getLastPathSegment());
                // If no Activity matches, the MainActivity intent stays and the query parameters
                // are dropped.
                if (className != null) {
                    intent = new Intent();
                    intent.setClassName(context, className);
                    for (String key : uri.getQueryParameterNames()) {
                        // Repeated keys keep only their first value.
                        intent.putExtra(key, uri.getQueryParameter(key));
                    }
                }
            }
        }
        intent.putExtra(Constants.TITLE, title);
        return intent;
    }
}
