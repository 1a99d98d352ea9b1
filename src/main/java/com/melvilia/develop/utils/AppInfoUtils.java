/*
 * Reads app-level facts through the application context: the distribution channel, with two
 * fallbacks, and whether the build is debuggable.
 */
package com.melvilia.develop.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.melvilia.develop.application.DyApplication;

public class AppInfoUtils {

    public static final String DEFAULT_CHANNEL = "official";

    /**
     * @return Application context (DyApplication, 否则 utilcode 的 Utils.getApp())
     */
    public static Context getAppContext() {
        Context context = DyApplication.Companion.getContext();
        // Falls back to the utilcode application when DyApplication has not provided a context.
        return context != null ? context : Utils.getApp();
    }

    /**
     * 渠道: manifest application 的 meta-data "CHANNEL", 没有时取系统属性 app.channel, 都没有为 "official"
     */
    public static String getChannel() {
        // Any failure while reading meta-data is swallowed, and the lookup moves on to the system
        // property.
        try {
            Context context = getAppContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object channel = metaData.get("CHANNEL");
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    // toString also covers meta-data stored as a number; for example, 123 becomes
                    // "123".
                    return channel.toString();
                }
            }
        } catch (Exception ignored) {
        }
        // This is a Java system property of the app process, not an Android system property; a
        // null or empty value falls back to official.
        String channel = System.getProperty("app.channel");
        return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }

    /**
     * @return 是否可调试包
     */
    public static boolean isDebug() {
        ApplicationInfo info = getAppContext().getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
