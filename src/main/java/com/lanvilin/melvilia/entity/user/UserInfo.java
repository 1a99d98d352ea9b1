/*
 * Holds the signed-in user as one process-wide instance. The first getInstance loads it lazily
 * from shared preferences, and every update or logout writes it back as Gson JSON. Login JSON and
 * partial UserInfo objects both merge through updateFrom; the two paths differ only in whether
 * null profile fields overwrite. An empty token never replaces the current one, so the login state
 * read by isLogin survives updates that omit it.
 */
package com.lanvilin.melvilia.entity.user;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.melvilia.develop.utils.SPManager;

/**
 * 当前用户, 以登录数据的JSON格式保存在SP "user_info"
 */
public class UserInfo {
    private static final String SP_USER_INFO = "user_info";
    /**
     * Null until the first getInstance, then set once and never replaced, so callers may keep the
     * reference.
     */
    private static UserInfo instance;

    @SerializedName("token")
    private String accessToken = "";
    private int uid;
    private String nickname;
    private String mobile;
    private String headerpic;

    private UserInfo() {
    }

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
            // An empty stored string means nothing is saved yet, so the instance keeps an empty
            // token and counts as logged out.
            String json = SPManager.getValue(SP_USER_INFO, "");
            if (!TextUtils.isEmpty(json)) {
                instance.updateFrom(GsonUtils.fromJson(json, UserInfo.class), true);
            }
        }
        return instance;
    }

    /**
     * 登录成功后的用户数据: token, uid, nickname, mobile, headerpic; 没有token时保留当前token
     */
    public void updateUserInfo(String json) {
        if (TextUtils.isEmpty(json)) return;
        updateFrom(GsonUtils.fromJson(json, UserInfo.class), true);
        save();
    }

    /**
     * 只复制非空字段
     */
    public void updateUserInfo(UserInfo info) {
        // Passing the singleton itself skips the merge and only persists it. This is how callers
        // save fields set through the setters.
        if (info != null && info != this) {
            updateFrom(info, false);
        }
        save();
    }

    public void logout() {
        accessToken = "";
        uid = 0;
        nickname = null;
        mobile = null;
        headerpic = null;
        save();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(accessToken);
    }

    private void updateFrom(UserInfo info, boolean all) {
        if (info == null) return;
        if (!TextUtils.isEmpty(info.accessToken)) accessToken = info.accessToken;
        // uid is copied in both modes, so a partial update without uid resets it to 0.
        uid = info.uid;
        if (all || info.nickname != null) nickname = info.nickname;
        if (all || info.mobile != null) mobile = info.mobile;
        if (all || info.headerpic != null) headerpic = info.headerpic;
    }

    private void save() {
        SPManager.putValue(SP_USER_INFO, GsonUtils.toJson(this));
    }

    public String getAccessToken() {
        return accessToken == null ? "" : accessToken;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeaderpic() {
        return headerpic;
    }

    public void setHeaderpic(String headerpic) {
        this.headerpic = headerpic;
    }
}
