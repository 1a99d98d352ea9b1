/*
 * Exposes native app actions to JavaScript in a web page: the page calls the annotated methods,
 * most of which move onto the UI thread through the bound activity and then open screens, post
 * EventBus events, call store APIs or return values to the page. Each instance is tied to one
 * activity and its web view, and registers that activity in a static list shared by all instances,
 * which finishAllWebView and finishWebActivityToMain walk to close pages. The token and header
 * getters, sdkInit and openActivity first ask isOwnPage whether the shown URL belongs to the app's
 * own hosts; that check reads the URL on the UI thread and blocks until it has it. The purchase
 * calls turn the page's arguments into a form map, request order info, and on success open
 * OrderConfirmationActivity with the server's response.
 */
package com.melvilia.develop.utils.java_impi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.GsonUtils;
import com.lanvilin.melvilia.api.CabinetBoxApiKt;
import com.lanvilin.melvilia.api.HttpHost;
import com.lanvilin.melvilia.api.HttpUrlKt;
import com.lanvilin.melvilia.api.StoreApiKt;
import com.lanvilin.melvilia.config.FragmentIndexConfigKt;
import com.lanvilin.melvilia.config.MainActivity;
import com.lanvilin.melvilia.config.OrderTpeConfigKt;
import com.lanvilin.melvilia.entity.blind_box.H5BlindBoxEntity;
import com.lanvilin.melvilia.entity.eventbus.BoxTabEvent;
import com.lanvilin.melvilia.entity.eventbus.OpenBoxEvent;
import com.lanvilin.melvilia.entity.eventbus.OperateMusic;
import com.lanvilin.melvilia.entity.user.UserInfo;
import com.lanvilin.melvilia.ui.blindbox.OpenBoxAnimationActivity;
import com.lanvilin.melvilia.ui.mine.MyBillActivity;
import com.lanvilin.melvilia.ui.mine.MyCouponActivity;
import com.lanvilin.melvilia.ui.mine.RechargeActivity;
import com.lanvilin.melvilia.ui.store.BlindBoxsActivity;
import com.lanvilin.melvilia.ui.store.OrderConfirmationActivity;
import com.lanvilin.melvilia.utils.BuglyUtils;
import com.lanvilin.melvilia.utils.MediaUtils;
import com.lanvilin.melvilia.utils.ThirdSdkUtils;
import com.melvilia.develop.application.DyApplication;
import com.melvilia.develop.base.BaseCompatActivity;
import com.melvilia.develop.ui.WebViewActivity;
import com.melvilia.develop.utils.AppInfoUtils;
import com.melvilia.develop.utils.CommonUtils;
import com.melvilia.develop.utils.LogUtil;
import com.melvilia.develop.utils.SPManager;
import com.melvilia.develop.utils.eventbus.ChangeUserEvent;
import com.melvilia.develop.utils.eventbus.EventBusUtils;
import com.melvilia.develop.utils.eventbus.TabSelectedEvent;
import com.melvilia.develop.utils.http.HttpHeaderUtil;
import com.melvilia.develop.utils.http.JSONUtils;
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback;
import com.melvilia.develop.utils.image.DyImageUtilsKt;
import com.melvilia.develop.view.ToastHelper;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class JavaScriptInterfaceImpl {


    /**
     * Read only on the UI thread, inside isOwnPage's task, sdkInit and clearCache; may be null,
     * which those paths check.
     */
    private WebView webView;

    /**
     * The activity whose thread runs the UI work, which screens are launched from, and which is
     * finished by back and goback.
     */
    Activity activity;

    public JavaScriptInterfaceImpl(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;

        // Registers at construction, so the owner must call removeFromActivityList when the
        // activity ends, or it stays in the shared list.
        addToActivityList();
    }


    /**
     * Whether the url is on the app's own servers (its H5 site or its API host): only their pages get the user's token
     * and may open any screen.
     */
    public static boolean isOwnUrl(String url) {
        try {
            Uri page = Uri.parse(url);
            String origin = page.getScheme() + "://" + page.getEncodedAuthority() + "/";
            // True when the H5 base URL or the API host begins with that origin; any exception
            // while parsing, such as from a null url, gives false.
            return HttpUrlKt.getH5HttpUrl("").startsWith(origin) || HttpHost.INSTANCE.getHOST().startsWith(origin);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the web view shows a page of the app's own servers. The page calls the bridge on its own thread, the web
     * view is read on the UI thread.
     */
    private boolean isOwnPage() {
        // A null web view yields a null URL, which isOwnUrl turns into false.
        FutureTask<String> url = new FutureTask<>(() -> webView == null ? null : webView.getUrl());
        // Activity.runOnUiThread runs the task at once when already on the UI thread, so callers
        // inside runOnUiThread (sdkInit, openActivity) get the URL without waiting; from the
        // bridge thread get() waits for the UI thread.
        activity.runOnUiThread(url);
        try {
            return isOwnUrl(url.get());
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public void startWebViewPage(String url) {
        // Opens a new WebViewActivity, whose bridge adds that activity to the shared list as well.
        activity.runOnUiThread(() -> WebViewActivity.launch(activity, url));
    }


    @JavascriptInterface
    public void back() {
        // Finishes only this activity and leaves it in activityList; back and goback behave the
        // same.
        activity.finish();
    }

    @JavascriptInterface
    public void goback() {
        activity.finish();
    }

    /**
     * Shared by every instance; it keeps insertion order and duplicates, and remove takes out one
     * occurrence per call.
     */
    public static List<Activity> activityList = new ArrayList<>();

    public void removeFromActivityList() {
        activityList.remove(activity);
    }

    public void addToActivityList() {
        activityList.add(activity);
    }

    @JavascriptInterface
    public void sdkInit() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The header JSON is sent back only after the user agreed to the protocol and
                    // only to the app's own pages; otherwise the page's sdkInit is never called.
                    if(SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false) && isOwnPage()) {
                        String headerInfoJsonString = HttpHeaderUtil.getHeaderInfoJsonString();
                        // Calls back into the page's own sdkInit function, passing the header JSON
                        // as a single-quoted string argument.
                        webView.loadUrl(String.format("javascript:sdkInit('%s')", headerInfoJsonString));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void checkUpdate() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BuglyUtils.checkUpdate();
            }
        });
    }

    /**
     * @param type 1开始播放, 2暂停播放
     */
    @JavascriptInterface
    public void operateMusic(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 1 starts playback; 2 and every other value pause.
                if (type == 1) {
                    MediaUtils.INSTANCE.startUrlPlayer(true);

                } else {
                    MediaUtils.INSTANCE.pausePlayer();
                }

            }
        });
    }

    @JavascriptInterface
    public void openBrowser(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.openBrowser(activity, url);
            }
        });
    }

    @JavascriptInterface
    public void openActivity(String name) {
        activity.runOnUiThread(() -> {
            // Runs on the UI thread, so isOwnPage completes synchronously here; pages from other
            // hosts get no reaction and no toast.
            if (!isOwnPage()) return;
            try {

                // The name must be a full class name inside this app's package, since
                // ComponentName(Context, String) takes the package from the activity; an unknown
                // class makes startActivity throw and shows the toast.
                ComponentName component = new ComponentName(activity, name);
                Intent intent = new Intent();
                intent.setComponent(component);
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastHelper.showShort("页面地址有误");
            }
        });
    }

    @JavascriptInterface
    public void openCouponActivity() {
        activity.runOnUiThread(() -> BaseCompatActivity.launcherActivity(activity, MyCouponActivity.class));
    }

    @JavascriptInterface
    public void openBoxSuccess() {
        // Posts from the bridge thread that the page calls on, not the UI thread; openPageForTab,
        // changeBoxCabinetTab and logout do the same.
        EventBusUtils.post(new OpenBoxEvent());
    }

    @JavascriptInterface
    public void showToast(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showShort(text);
            }
        });
    }


    @JavascriptInterface
    public String getToken() {
        // Called on the bridge thread, so this waits for the UI thread to report the URL; other
        // hosts get null rather than the token.
        if (!isOwnPage()) return null;
        return UserInfo.getInstance().getAccessToken();
    }


    @JavascriptInterface
    public void clearCache() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.clearCache(true);
                }
                ToastHelper.showShort("缓存清除成功");
            }
        });
    }

    @JavascriptInterface
    public void launchApp(String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.startApp(url);
            }
        });
    }

    @JavascriptInterface
    public void finishAllWebView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishing does not remove entries, so already finished activities stay in the
                // list until their owners remove them.
                for (int i = 0; i < activityList.size(); i++) {
                    activityList.get(i).finish();
                }
            }
        });

    }

    public static void finishWebActivityToMain() {
        // Uses whichever activity the application reports as current, as a static method has no
        // bound activity.
        DyApplication.Companion.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activityList != null && activityList.size() > 0) {
                    // Walks from the newest entry to the oldest and finishes every activity except
                    // MainActivity, leaving the list's contents unchanged.
                    for (int i = activityList.size() - 1; i >= 0; i--) {
                        Activity activity = activityList.get(i);

                        if (!(activity instanceof MainActivity)) {
                            activity.finish();
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void copyText(String text) {
        activity.runOnUiThread(() -> CommonUtils.copyText(activity, text));
    }

    @JavascriptInterface
    public void buyBlindBox(String json) {
        activity.runOnUiThread(() -> {
            H5BlindBoxEntity entity = GsonUtils.fromJson(json, H5BlindBoxEntity.class);
            Map<String, String> map = new ArrayMap<>();
            List<Map<String, String>> list = new ArrayList<>();
            Map<String, String> body = new ArrayMap<>();
            // Example: box_id 5 and num 2 give a body list holding one map with id "5" and nums
            // "2", which is sent as a JSON string under "body".
            body.put("id", entity.getBox_id() + "");
            body.put("nums", entity.getNum() + "");
            list.add(body);
            map.put("body", GsonUtils.toJson(list));
            // Fixed values for this request: type "2" and pay_type "0", whatever the page sent.
            map.put("type", "2");
            map.put("pay_type", "0");
            LogUtil.i(json);
            CabinetBoxApiKt.orderAmount(map, new MyGsonCallback() {
                @Override
                public void onSuccessNoCode(String gsonData) {
                    Intent intent = new Intent(activity, OrderConfirmationActivity.class);
                    intent.putExtra("orderInfoJson", gsonData);
                    intent.putExtra("goodsInfoJson", json);
                    // The confirmation screen receives the server's amount response and the page's
                    // original JSON, marked as a blind box order.
                    intent.putExtra("orderType", OrderTpeConfigKt.ORDER_TYPE_BLIND_BOX);
                    activity.startActivity(intent);
                }
            });
        });
    }

    @JavascriptInterface
    public void openBoxCabinetList() {
        activity.runOnUiThread(() -> {
            EventBusUtils.post(new OperateMusic(false));
            // Selects main tab 1 and, inside it, the cabinet's waiting-to-claim sub tab; the music
            // event before it carries false.
            TabSelectedEvent event = new TabSelectedEvent(1);
            event.setBoxTab(FragmentIndexConfigKt.CABINET_TAB_WAIT_CLAIM);
            EventBusUtils.post(event);
        });
    }

    @JavascriptInterface
    public void openBillActivity(final int selectorType) {
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, MyBillActivity.class);
            intent.putExtra("selectorType", selectorType);
            activity.startActivity(intent);
        });
    }

    @JavascriptInterface
    public void openActivityForType(final int type) {
        activity.runOnUiThread(() -> {
            switch (type) {
                //充值页面
                case 1:
                    Intent intent = new Intent(activity, RechargeActivity.class);
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        });
    }

    @JavascriptInterface
    public void freeTryOn() {
        //免费试戴
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, OpenBoxAnimationActivity.class);
            activity.startActivity(intent);
        });
    }

    @JavascriptInterface
    public void openBlindBoxList() {
        activity.runOnUiThread(() -> BaseCompatActivity.launcherActivity(activity, BlindBoxsActivity.class));
    }

    @JavascriptInterface
    public void openPageForTab(final int tab) {
        EventBusUtils.post(new TabSelectedEvent(tab));
    }

    @JavascriptInterface
    public void changeBoxCabinetTab(final int tab) {
        EventBusUtils.post(new BoxTabEvent(tab));
    }

    @JavascriptInterface
    public void logout() {
        // The shared flag lets only the first logout post a ChangeUserEvent; later calls do
        // nothing until something resets the flag.
        if(!ChangeUserEvent.Companion.getCurrentIsChangeUser()) {
            EventBusUtils.post(new ChangeUserEvent(""));
            ChangeUserEvent.Companion.setCurrentIsChangeUser(true);
        }
    }

    @JavascriptInterface
    public void shareImage(String url) {
        DyImageUtilsKt.shareImage(activity, url);
    }

    @JavascriptInterface
    public void saveImage(String url) {
        DyImageUtilsKt.saveImage2SDCARD(url);
    }

    @JavascriptInterface
    public String getChannel() {
        return AppInfoUtils.getChannel();
    }

    @JavascriptInterface
    public String getUserId() {
        // Logged-out users get an empty string, never null.
        return UserInfo.getInstance().isLogin() ? UserInfo.getInstance().getUid() + "" : "";
    }


    @JavascriptInterface
    public String getHeadInfo() {
        if(SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false) && isOwnPage()) {
            // Same gate as sdkInit: before agreement or on other hosts the page gets null instead
            // of the Base64 header.
            return HttpHeaderUtil.getHeaderInfoJsonStringBase64();
        }

        return null;
    }

    /**
     * 1抽谷子,2星币,商品id
     */
    @JavascriptInterface
    public void goodsPay(String json) {
        LogUtil.i("goodsPay--   ", "  attr_conf = " + json);
        activity.runOnUiThread(() -> {
            JSONObject object = JSONUtils.formatJSONObject(json);
            Map<String, String> map = new ArrayMap<>();
            // optString and optInt give "" and 0 for missing keys, so a page omitting num sends
            // goods_num "0".
            map.put("goods_id", object.optString("id"));
            map.put("goods_num", object.optInt("num") + "");
            map.put("type", object.optInt("type") + "");
            map.put("attr_conf", object.optString("attr_conf"));
            StoreApiKt.getGoodsOrderInfo(map, new MyGsonCallback() {
                @Override
                public void onSuccessNoCode(String gsonData) {
                    Intent intent = new Intent(activity, OrderConfirmationActivity.class);
                    intent.putExtra("orderInfoJson", gsonData);
                    // The order type comes from the same parsed JSON, as an int; a missing type
                    // gives 0.
                    intent.putExtra("orderType", object.optInt("type"));
                    activity.startActivity(intent);
                }
            });
        });
    }

    /**
     * 1抽谷子,2星币,商品id
     */
    @JavascriptInterface
    public void goodsPay(String goods_id, String num, final String type) {
        LogUtil.i("goodsPay--   ", "  goodsid = " + goods_id + "    " + num + "  " + type);
        activity.runOnUiThread(() -> {
            Map<String, String> map = new ArrayMap<>();
            map.put("goods_id", goods_id);
            map.put("goods_num", num);
            map.put("type", type);
            StoreApiKt.getGoodsOrderInfo(map, new MyGsonCallback() {
                @Override
                public void onSuccessNoCode(String gsonData) {
                    Intent intent = new Intent(activity, OrderConfirmationActivity.class);
                    intent.putExtra("orderInfoJson", gsonData);
                    // type must be an integer string: it is sent as is to the API, and a
                    // non-numeric value makes parseInt throw here, after the request succeeded.
                    intent.putExtra("orderType", Integer.parseInt(type));
                    activity.startActivity(intent);
                }
            });
        });
    }

    @JavascriptInterface
    public int getCurrentMusicStatus() {
        // Always returns 0, whatever the player's state.
        return 0;
    }

    @JavascriptInterface
    public void openQQ() {
        activity.runOnUiThread(() -> ThirdSdkUtils.joinQQ(activity));
    }

    public static void mmm() {

    }
}
