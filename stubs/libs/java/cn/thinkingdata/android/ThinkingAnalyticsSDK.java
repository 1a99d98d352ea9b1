// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android), which no registry here serves and whose
// service cannot be reached here: only the members this app calls. Each call is written to the log.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingData";
    private static ThinkingAnalyticsSDK sInstance;

    private String mAccountId;

    private ThinkingAnalyticsSDK() {
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (sInstance == null) {
            sInstance = new ThinkingAnalyticsSDK();
            Log.i(TAG, "init appId=" + appId + " serverUrl=" + serverUrl);
        }
        return sInstance;
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " account=" + mAccountId + " " + properties);
    }

    public void login(String accountId) {
        mAccountId = accountId;
        Log.i(TAG, "login " + accountId);
    }

    public void logout() {
        Log.i(TAG, "logout " + mAccountId);
        mAccountId = null;
    }
}
