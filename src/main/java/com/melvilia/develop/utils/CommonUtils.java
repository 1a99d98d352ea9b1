/*
 * Small helpers for the clipboard, the browser and launching other apps. Null or empty input
 * becomes a false result, an empty string or a toast rather than a crash in the paths checked
 * here.
 */
package com.melvilia.develop.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvilia.develop.view.ToastHelper;

public class CommonUtils {

    /**
     * 复制文本到剪贴板(不提示)
     */
    public static boolean copyText(Context context, String text) {
        return copyText(context, text, false);
    }

    /**
     * 复制文本到剪贴板
     *
     * @param showToast 成功后提示"复制成功"
     * @return 是否复制成功
     */
    public static boolean copyText(Context context, String text, boolean showToast) {
        if (context == null) {
            return false;
        }
        // getSystemService can return null, which is reported as a failed copy.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // A null text still succeeds and writes an empty clip labelled text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        if (showToast) {
            ToastHelper.showShort("复制成功");
        }
        return true;
    }

    /**
     * @return 剪贴板第一条文本, 没有时为 ""
     */
    public static String getClipboardContent(Context context) {
        if (context == null) {
            return "";
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read; coerceToText also turns non-text items such as a URI into
        // text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    /**
     * 用系统浏览器打开
     */
    public static void openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Reached when startActivity throws, for example when no installed app handles the
            // URI.
            ToastHelper.showShort("未找到可用的浏览器");
        }
    }

    /**
     * 按包名启动其它应用
     */
    public static void startApp(String packageName) {
        Context context = AppInfoUtils.getAppContext();
        // Uses the application context, so the launch intent always needs FLAG_ACTIVITY_NEW_TASK.
        // An empty package name gets the same toast as an app that is not installed.
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastHelper.showShort("未安装该应用");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
