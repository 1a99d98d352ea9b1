/*
 * Launch screen that continues only once the user has agreed to the protocol. A stored flag skips
 * the dialog. Otherwise the dialog's result either saves the flag and continues or finishes the
 * screen. startMainActivity initializes third-party SDKs only after agreement, then opens
 * MainActivity and finishes.
 */
package com.lanvilin.melvilia.ui.main

import android.content.Intent
import android.os.Handler
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.config.MainActivity
import com.lanvilin.melvilia.utils.ThirdSdkInit
import com.lanvilin.melvilia.view.ProtocolDialog
import com.lanvilin.melvilia.view.ProtocolOperate
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.SPManager

/**
 * 启动页
 */
class SplashActivity : BaseCompatActivity() {
    override fun initView() {
        // A missing flag reads as false, so a first launch always shows the dialog.
        if (SPManager.getValue(SPManager.AGREE_USER_PROTOCOL, false)){
            Handler().postDelayed({
                startMainActivity()
            }, 200)
        } else {
        //弹出协议弹窗
            ProtocolDialog.showUserProtocolDialog(this, 1, object : ProtocolOperate {
                override fun operateResult(result: Boolean) {
                    if (result){
                        //是否同意
                        SPManager.putValue(SPManager.AGREE_USER_PROTOCOL, true)
                        startMainActivity()
                    } else {
                        finish()
                    }
                }

            })
        }
    }

    /**
     * This adds 100 ms, so the already-agreed path waits 300 ms in total.
     */
    private fun startMainActivity(){
        Handler().postDelayed({
            //三方sdk 初始化
            ThirdSdkInit.initSdk()
            startActivity(Intent(getActivity(), MainActivity::class.java))
            finish()
        }, 100)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }
}
