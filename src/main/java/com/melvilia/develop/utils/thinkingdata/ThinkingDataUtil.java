/*
 * Holds one lazily created ThinkingAnalytics SDK instance and keeps its account in step with the
 * app's login state. loginOrOut reads the current UserInfo each time, so it reflects the login
 * state at the moment of the call.
 */
package com.melvilia.develop.utils.thinkingdata;

import com.lanvilin.melvilia.entity.user.UserInfo;
import com.melvilia.develop.utils.AppInfoUtils;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * 数数(ThinkingData)统计: 实例与账号
 */
public class ThinkingDataUtil {

    static final String TA_APP_ID = "melvilia-android";
    static final String TA_SERVER_URL = "https://receiver.ta.thinkingdata.cn";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ThinkingDataUtil instance;

    private ThinkingAnalyticsSDK sdk;

    private ThinkingDataUtil() {
    }

    public static ThinkingDataUtil getInstance() {
        if (instance == null) {
            synchronized (ThinkingDataUtil.class) {
                if (instance == null) {
                    instance = new ThinkingDataUtil();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so concurrent first calls create the SDK instance only once. Later calls return
     * the cached one.
     */
    synchronized ThinkingAnalyticsSDK getSdk() {
        if (sdk == null) {
            sdk = ThinkingAnalyticsSDK.sharedInstance(AppInfoUtils.getAppContext(), TA_APP_ID, TA_SERVER_URL);
        }
        return sdk;
    }

    /**
     * 已登录: 以 uid 登录统计账号; 未登录: 登出
     */
    public void loginOrOut() {
        UserInfo userInfo = UserInfo.getInstance();
        if (userInfo.isLogin()) {
            getSdk().login(String.valueOf(userInfo.getUid()));
        } else {
            getSdk().logout();
        }
    }
}
