/*
 * Shows the "About us" option list and opens a page or runs an action for whichever option is
 * tapped. The list is built once in initView and swapped for a fuller list by a logo-tap counter
 * in initListener. Option ids 1 to 6 choose the action. Id 6 flips the "server_release"
 * preference, re-initialises HttpHost, logs the user out at most once, then closes the screen.
 */
package com.lanvilin.melvilia.ui.mine

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.HttpHost
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.H5_USER_PROTOCOL_URL
import com.lanvilin.melvilia.api.H5_PRIVACY_POLICY_URL
import com.lanvilin.melvilia.api.H5_PROTOCOL_PAY_URL
import com.lanvilin.melvilia.entity.common.OptionEntity
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.ui.mine.adapter.OptionAdapter
import com.lanvilin.melvilia.utils.BuglyUtils
import com.lanvilin.melvilia.utils.ListOptionUtil
import com.lanvilin.melvilia.utils.ThirdSdkUtils
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.AppInfoUtils
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.SPManager
import com.melvilia.develop.utils.eventbus.ChangeUserEvent
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.view.ToastHelper
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.melvilia.develop.view.recyclerview.wrapper.EmptyWrapper

class AboutMeActivity : BaseCompatActivity() {

    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recycler_view) }
    private val emptyWrapper: EmptyWrapper<OptionEntity> by lazy {
        EmptyWrapper(OptionAdapter())
    }
    /**
     * Counts taps on the logo and is never reset while this screen lives.
     */
    private var current = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_about_me
    }

    override fun title(): String? {
        return "关于我们"
    }

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDividerBgMain(mRecyclerView)
        mRecyclerView.adapter = emptyWrapper
        emptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initAboutMeOption(false))
    }

    override fun initListener() {
        // Tapping the logo ten times shows channel info and unlocks the hidden options
        findViewById<View>(R.id.iv_app_logo).setOnClickListener {
            current += 1
            if (current >= 10) {
                // Once the count reaches 10, every further tap shows this toast again.
                ToastHelper.showShort(
                    "channel=${AppInfoUtils.getChannel()} oaid=${
                        SPManager.getValue(
                            "oaid",
                            ""
                        )
                    }"
                )
                // The check is == rather than >=, so the hidden list is loaded once on the tenth
                // tap and not rebuilt on taps 11, 12 and so on.
                if (current == 10) {
                    emptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initAboutMeOption(true))
                }
            }
        }

        // The option's id, not its position, picks the action, so reordering the list in
        // ListOptionUtil does not change what each option does.
        emptyWrapper.setOnItemClickListener { _: ViewHolder, position: Int ->
            when (emptyWrapper.datas[position].id) {
                1 -> PageJumpUtils.jumpByUrl(activity, getH5HttpUrl(H5_USER_PROTOCOL_URL))
                2 -> PageJumpUtils.jumpByUrl(activity, getH5HttpUrl(H5_PRIVACY_POLICY_URL))
                3 -> PageJumpUtils.jumpByUrl(activity, getH5HttpUrl(H5_PROTOCOL_PAY_URL))
                4 -> {
                    ThirdSdkUtils.joinQQ(activity)
                }

                5 -> BuglyUtils.checkUpdate(true)
                6 -> {
                    // Stores the negation of the current value. With nothing stored yet, the
                    // current value is AppInfoUtils.isDebug(), so a debug build first stores false
                    // and a release build first stores true.
                    SPManager.putValue(
                        "server_release",
                        !SPManager.getValue("server_release", AppInfoUtils.isDebug())
                    )
                    // Runs after the new flag is written, so anything it reads from that key sees
                    // the toggled value.
                    HttpHost.initHttpHost()
                    // This shared flag makes logout and the ChangeUserEvent happen only once, even
                    // if the option is tapped again on a later visit.
                    if (!ChangeUserEvent.currentIsChangeUser) {
                        UserInfo.getInstance().logout()
                        EventBusUtils.post(ChangeUserEvent(""))
                        ChangeUserEvent.currentIsChangeUser = true
                    }
                    finish()
                }
            }
        }
    }
}
