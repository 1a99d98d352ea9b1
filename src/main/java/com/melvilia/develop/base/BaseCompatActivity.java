/*
 * Gives each screen a shared shell. Subclasses supply getLayoutId and optionally title, and
 * onCreate places their layout under a common title bar and error overlay before running the init
 * hooks, which are empty by default. The getters and showErrorPage/hideErrorPage depend on views
 * looked up in onCreate, so they only work after it has run. The static helpers need no instance.
 */
package com.melvilia.develop.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvilin.melvilia.R;
import com.melvilia.develop.utils.eventbus.EventBusUtils;
import com.melvilia.develop.utils.eventbus.LoginEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类：
 * 页面布局 getLayoutId() 放进 activity_base 的 base_content 中，上面是标题栏（title() 不为空时显示），
 * 内容之上可盖一层错误页（showErrorPage/hideErrorPage，重试按钮为 refreshTv）。
 * onCreate 中依次调用 initView → initExtraView → initListener → initData；
 * 自动注册 EventBus（onDestroy 注销），收到 LoginEvent 时回调 login()。
 */
public abstract class BaseCompatActivity extends AppCompatActivity {

    /**
     * 两次点击间隔小于该值视为重复点击
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500L;
    /**
     * Static, so one timestamp is shared by every screen and every caller; a tap on one page can
     * mark a tap on another page as repeated.
     */
    private static long sLastClickTime = 0L;

    private View mRootView;
    private View mBackLayout;
    private View mErrorPage;
    private TextView mRefreshTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先取布局 id：子类可能在这里设置 window（如软键盘模式），必须在 setContentView 之前
        int layoutId = getLayoutId();
        setContentView(R.layout.activity_base);
        ViewGroup baseContent = findViewById(R.id.base_content);
        mRootView = getLayoutInflater().inflate(layoutId, baseContent, false);
        // 放在最底层，错误页（base_content 中的 layout_error_page）盖在内容上面
        baseContent.addView(mRootView, 0);
        mErrorPage = findViewById(R.id.error_page_layout);
        mRefreshTv = mErrorPage.findViewById(R.id.tv_refresh);
        initTitleBar();

        // Registered from onCreate to onDestroy, so events also arrive while the screen is stopped
        // in the background, not only while it is visible.
        EventBusUtils.register(this);

        // initView 先于 initExtraView：子类在 initView 里读取参数、做 registerForActivityResult 等，
        // AbsListActivity 的 initExtraView 再给列表设置 Adapter
        initView();
        initExtraView();
        initListener();
        initData();
    }

    /**
     * title() 不为空时显示标题栏，返回区域关闭页面
     */
    private void initTitleBar() {
        View titleBar = findViewById(R.id.title_bar_layout);
        mBackLayout = titleBar.findViewById(R.id.back_layout);
        // Goes through onBackPressed, so subclass overrides, such as going back in WebView
        // history, also apply to this button.
        mBackLayout.setOnClickListener(v -> onBackPressed());
        String title = title();
        // Only a non-null title changes visibility. With null the bar keeps the visibility it has
        // in activity_base, and an empty string still shows the bar.
        if (title != null) {
            TextView tvTitle = titleBar.findViewById(R.id.tv_title);
            tvTitle.setText(title);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unRegister(this);
        super.onDestroy();
    }

    @LayoutRes
    public abstract int getLayoutId();

    public void initView() {
    }

    public void initExtraView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    /**
     * 标题栏文字；返回 null 时不显示标题栏
     */
    public String title() {
        return null;
    }

    /**
     * 登录状态变化（LoginEvent）时回调，需要时子类重写
     */
    public void login(boolean isLogin) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // ThreadMode.MAIN, so login() runs on the main thread whatever thread posted the event.
        login(event.isLogin());
    }

    public BaseCompatActivity getActivity() {
        return this;
    }

    /**
     * 页面自己的布局（getLayoutId() 加载出的 View）
     */
    public View getRootView() {
        return mRootView;
    }

    public View getBackLayout() {
        return mBackLayout;
    }

    @Nullable
    public TextView getRefreshTv() {
        return mRefreshTv;
    }

    public void showErrorPage() {
        // mErrorPage is set in onCreate; calling this earlier throws a NullPointerException.
        mErrorPage.setVisibility(View.VISIBLE);
    }

    public void hideErrorPage() {
        mErrorPage.setVisibility(View.GONE);
    }

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    public void setText(@IdRes int viewId, String text) {
        // The id must belong to a TextView or the cast throws; an id that is not found gives null,
        // which setText ignores.
        setText((TextView) findViewById(viewId), text);
    }

    public void setOnClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 打开页面；context 为空时不做任何事，非 Activity 的 context 加 FLAG_ACTIVITY_NEW_TASK
     */
    public static void launcherActivity(Context context, Class<?> cls) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 距离上一次调用不到 500ms 时返回 true（用于过滤重复点击）
     */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - sLastClickTime;
        // The timestamp is updated on every call, even one reported as a repeat, so taps every 300
        // ms all count as repeats after the first.
        sLastClickTime = now;
        // Example: calls at 1000 and 1300 ms give an interval of 300, so the result is true; a
        // next call at 2000 gives 700, so it is false. The first call measures from 0, and a clock
        // set backwards gives a negative interval; both return false.
        return interval >= 0 && interval < DOUBLE_CLICK_INTERVAL;
    }
}
