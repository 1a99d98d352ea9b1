/*
 * Keeps one root view per fragment instance, with two flags for one-time work: one gates the init
 * hooks, the other keeps status-bar padding from being added twice. The lifecycle overrides only
 * create or reattach that root and pair EventBus registration with the view's life. Subclasses
 * hook in through the empty methods and the two event callbacks.
 */
package com.melvilia.develop.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.BarUtils;
import com.melvilia.develop.utils.eventbus.EventBusUtils;
import com.melvilia.develop.utils.eventbus.LoginEvent;
import com.melvilia.develop.utils.eventbus.PageRefreshEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment 基类：
 * 首次创建 View 时先调用 getLayoutId()（有的子类在其中读取 arguments），再依次 initView → initExtraView → initListener → initData。
 * 根 View 随 Fragment 实例保留：ViewPager 中 View 被销毁后重建时复用同一个根 View、不再重复 init，
 * 子类中 by lazy { findViewById(..) } 拿到的 View 始终有效。
 * View 存在期间注册 EventBus：LoginEvent → login()，PageRefreshEvent → pageRefresh()。
 */
public abstract class BaseFragment extends Fragment {

    private View mRootView;
    private boolean mInitialized;
    private boolean mStatusBarPadded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the retained root may still sit in its old container. It is detached
        // first, because adding a View that already has a parent throws IllegalStateException.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with onDestroyView, so events posted between onDestroyView and the next
        // onCreateView are missed and not replayed.
        EventBusUtils.register(this);
        // Without this flag, every view recreation would run initView and initData again on the
        // reused root, adding listeners and loading data twice.
        if (!mInitialized) {
            mInitialized = true;
            // initView 先于 initExtraView：有的子类在 initView 里读取 arguments，initExtraView（AbsListFragment）创建 Adapter 时要用
            initView();
            initExtraView();
            initListener();
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.unRegister(this);
        super.onDestroyView();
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
     * 登录状态变化（LoginEvent）时回调，需要时子类重写
     */
    public void login(boolean isLogin) {
    }

    /**
     * 首页底部 tab 切换到本页时回调
     */
    public void onTabSelect(int position) {
    }

    /**
     * 首页底部 tab 从本页切走时回调
     */
    public void onTabUnSelect(int position) {
    }

    /**
     * 收到 PageRefreshEvent 时回调
     */
    public void pageRefresh() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        login(event.isLogin());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageRefreshEvent(PageRefreshEvent event) {
        pageRefresh();
    }

    /**
     * 沉浸式页面：根 View 顶部留出状态栏高度
     */
    public void setStatusBar() {
        // Before the view exists this returns without setting the flag, so a later call still
        // pads. After one success, repeat calls do nothing instead of stacking padding.
        if (mRootView == null || mStatusBarPadded) {
            return;
        }
        mStatusBarPadded = true;
        // Example: a top padding of 10 px and a 60 px status bar give 70 px; the other sides keep
        // their padding.
        mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop() + BarUtils.getStatusBarHeight(),
                mRootView.getPaddingRight(), mRootView.getPaddingBottom());
    }

    public <T extends View> T findViewById(@IdRes int id) {
        // Needs the root view. Before onCreateView it throws a NullPointerException; after
        // onDestroyView it still finds views in the retained root.
        return mRootView.findViewById(id);
    }

    public View getRootView() {
        return mRootView;
    }
}
