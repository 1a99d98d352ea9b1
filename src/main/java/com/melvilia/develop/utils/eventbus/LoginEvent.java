/*
 * Immutable event whose login flag is fixed at construction and read back through isLogin().
 */
package com.melvilia.develop.utils.eventbus;

/**
 * 登录状态变化, BaseCompatActivity / BaseFragment 收到后调用 login(isLogin)
 */
public class LoginEvent {

    private final boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
