/*
 * Routes an address string to a screen. Web addresses open WebViewActivity, and app-scheme
 * addresses are matched to a declared activity by simple class name through findActivity. Anything
 * else shows an error toast.
 */
package com.melvilia.develop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilin.melvilia.config.ThirdTypeConfigKt;
import com.melvilia.develop.ui.WebViewActivity;
import com.melvilia.develop.view.ToastHelper;

/**
 * 按地址跳转:
 * http(s):// → WebViewActivity;
 * dcmh://activity/SimpleClassName?k=v → 本应用中同名(类的简单名)的 Activity, 查询参数作为 String extras.
 */
public class PageJumpUtils {

    public static void jumpByUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WebViewActivity.launch(context, url);
            return;
        }
        if (url.startsWith(ThirdTypeConfigKt.APP_SCHEME + ThirdTypeConfigKt.APP_ACTIVITY + "/")) {
            Uri uri = Uri.parse(url);
            // Example: an app-scheme address ending in /OrderActivity?id=5 gives the last segment
            // OrderActivity and one extra, id = "5".
            String className = findActivity(context, uri.getLastPathSegment());
            if (className != null) {
                Intent intent = new Intent();
                intent.setClassName(context, className);
                for (String key : uri.getQueryParameterNames()) {
                    // Every value is put as a String, and a repeated key keeps only its first
                    // value.
                    intent.putExtra(key, uri.getQueryParameter(key));
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            }
        }
        // Reached for other schemes and for app-scheme addresses whose class is not found.
        ToastHelper.showShort("页面地址有误");
    }

    /**
     * @return manifest 中类名简单名为 simpleName 的 Activity 全名, 没有时 null
     */
    public static String findActivity(Context context, String simpleName) {
        if (TextUtils.isEmpty(simpleName)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    // The dot before the name keeps Order from matching MyOrder. When two packages
                    // declare the same simple name, the first one listed wins.
                    if (activity.name.endsWith("." + simpleName)) {
                        return activity.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
