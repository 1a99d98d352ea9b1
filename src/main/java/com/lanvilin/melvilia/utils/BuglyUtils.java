package com.lanvilin.melvilia.utils;

import android.util.Log;

import com.tencent.bugly.beta.Beta;

/**
 * 版本更新检查 (Bugly 升级SDK)
 */
public class BuglyUtils {

    public static void checkUpdate() {
        checkUpdate(false);
    }

    /**
     * @param manual true: 用户手动检查, 显示检查中/已是最新的提示; false: 静默检查
     */
    public static void checkUpdate(boolean manual) {
        try {
            Beta.checkUpgrade(manual, !manual);
        } catch (Exception e) {
            // 未初始化或无网络时只记录, 不影响页面
            Log.w("BuglyUtils", "checkUpgrade failed", e);
        }
    }
}
