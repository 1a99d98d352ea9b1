/*
 * Opens a QQ group join page through QQ's URI scheme. When no app handles the scheme, a toast is
 * shown instead.
 */
package com.lanvilin.melvilia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvilia.develop.view.ToastHelper;

/**
 * 三方应用相关
 */
public class ThirdSdkUtils {
    /**
     * QQ群 key
     */
    private static final String QQ_GROUP_KEY = "qq_group_key";

    /**
     * 加入QQ群
     */
    public static void joinQQ(Context context) {
        if (context == null) return;
        Intent intent = new Intent();
        // The group key is appended as the last query value inside the already encoded parameter.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + QQ_GROUP_KEY));
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 未安装手Q或安装的版本不支持
            ToastHelper.showShort("未安装手Q或安装的版本不支持");
        }
    }
}
