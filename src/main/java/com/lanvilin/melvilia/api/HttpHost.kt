package com.lanvilin.melvilia.api

import com.melvilia.develop.utils.AppInfoUtils
import com.melvilia.develop.utils.SPManager

/**
 * 接口及H5地址的当前取值
 */
object HttpHost {

    /**
     * 接口地址, 以"/"结尾
     */
    var HOST: String = HOST_VAL

    /**
     * H5地址, 以"#/"结尾
     */
    private var h5Host: String = HOST_H5_VAL

    init {
        // 启动时即确定地址
        initHttpHost()
    }

    /**
     * 按系统属性 app.host 或 SP "server_release" 选择地址
     * The flag defaults to AppInfoUtils.isDebug(), so true means the test server: debug builds start on it,
     * and About's hidden switch flips it.
     */
    fun initHttpHost() {
        val host = System.getProperty("app.host")
        if (!host.isNullOrEmpty()) {
            HOST = if (host.endsWith("/")) host else "$host/"
            h5Host = HOST + "h5/#/"
            return
        }
        if (SPManager.getValue("server_release", AppInfoUtils.isDebug())) {
            HOST = HOST_VAL_T
            h5Host = HOST_H5_VAL_T
        } else {
            HOST = HOST_VAL
            h5Host = HOST_H5_VAL
        }
    }

    /**
     * H5地址 + path, 不追加任何参数 (callers append their own query)
     */
    fun getH5HttpUrl(path: String): String {
        return h5Host + path
    }
}
