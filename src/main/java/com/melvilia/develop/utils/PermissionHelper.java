/*
 * Checks whether images may be written to storage and asks the user when they may not. From
 * Android 10 (Q) it returns true without checking. Below that, both write and read external
 * storage must already be granted.
 */
package com.melvilia.develop.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 存储权限: 图片保存在应用自己的外部目录, Android 10 起无需权限;
 * 9 及以下检查 WRITE_EXTERNAL_STORAGE, 没有时申请.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE_STORAGE = 0x100;

    /**
     * @return 当前是否已有存储权限(没有时发起申请)
     */
    public static boolean hasPermission(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The first missing permission triggers one request for both. The answer reaches
                // the Activity's onRequestPermissionsResult under REQUEST_CODE_STORAGE, so false
                // means the caller must wait for that result.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_STORAGE);
                return false;
            }
        }
        return true;
    }
}
