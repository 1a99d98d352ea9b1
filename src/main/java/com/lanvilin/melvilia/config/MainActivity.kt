/*
 * Hosts the main screen: bottom tabs built from the FragmentIndexConfig helpers, fragments swapped
 * by hide and show, and the login flow. initView registers for EventBus, builds the tabs and
 * selects tab 0. initData either reuses the stored login or calls userLogin behind a loading
 * overlay, with an error page whose refresh retries. EventBus events switch tabs, show the
 * purchase dialog or restart login with another user token, and OperateMusic is posted on pause,
 * resume and tab clicks.
 */
package com.lanvilin.melvilia.config

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.userLogin
import com.lanvilin.melvilia.entity.eventbus.BoxBuySuccess
import com.lanvilin.melvilia.entity.eventbus.BoxTabEvent
import com.lanvilin.melvilia.entity.eventbus.OperateMusic
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.utils.BuglyUtils
import com.lanvilin.melvilia.utils.MediaUtils
import com.lanvilin.melvilia.view.showBindMobileDialog
import com.lanvilin.melvilia.view.showBuySuccessDialog
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.base.BaseFragment
import com.melvilia.develop.entity.TabHolder
import com.melvilia.develop.entity.TabInfo
import com.melvilia.develop.ui.WebViewFragment
import com.melvilia.develop.utils.AppInfoUtils
import com.melvilia.develop.utils.PermissionHelper
import com.melvilia.develop.utils.eventbus.ChangeUserEvent
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.LoginEvent
import com.melvilia.develop.utils.eventbus.TabSelectedEvent
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.utils.thinkingdata.ThinkingDataEvent
import com.melvilia.develop.utils.thinkingdata.ThinkingDataUtil
import com.melvilia.develop.view.ToastHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseCompatActivity() {
    private val mIvLoading: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.iv_loading) }
    private val mBottomTabLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.bottom_tab_layout) }
    private var tabInfoList: ArrayList<TabInfo>? = null
    /**
     * -1 means no tab is selected yet, so the first changeBottomTab(0) passes the equality check.
     */
    private var currentPosition = -1
    private val fragmentList = arrayListOf<BaseFragment>()
    /**
     * The fragment now shown; switchFragment hides it before showing the target.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * Filled by createBottomTabLayout; index i matches fragmentList[i] and tabInfoList[i].
     */
    private var tabHolderList = arrayListOf<TabHolder>()
    private var bindMbDialog: Dialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }


    override fun initView() {
        // Runs the update check on the main thread 3000 ms after initView.
        mIvLoading.postDelayed({
            BuglyUtils.checkUpdate()
        }, 3000)

        // Paired with unRegister in onDestroy; the @Subscribe methods below receive events only
        // while registered.
        EventBusUtils.register(this)

        // The error page's retry button runs the whole login flow again.
        refreshTv?.setOnClickListener {
            initData()
        }

        // Must run before changeBottomTab(0), which indexes fragmentList and tabHolderList.
        initBottomTab()

        BarUtils.setStatusBarLightMode(this, true)
        changeBottomTab(0)

        PermissionHelper.hasPermission(this)

    }

    override fun initData() {
        initUserLogin()
    }

    private fun initUserLogin() {
        // With a stored login, no network call is made and the overlay is hidden at once.
        if (UserInfo.getInstance().isLogin()) {
            mIvLoading.visibility = View.GONE
            changeBottomTab(0)
            ThinkingDataUtil.getInstance().loginOrOut()
            showBindMobile()
        } else {
            requestLogin("")
        }
    }

    private fun showBindMobile() {
        val channel = AppInfoUtils.getChannel()
        // The prompt is limited to these two channel values and shown only when the stored mobile
        // is empty. The dialog is kept so a ChangeUserEvent can dismiss it.
        if (channel == "h5share" || channel == "tuiach01_install") {

            if (StringUtils.isEmpty(UserInfo.getInstance().mobile)) {

                bindMbDialog = showBindMobileDialog(this, false)
            }
        }
    }

    /**
     * A non-empty token is sent as "expire_token"; requestLogin("") sends an empty map, so
     * params.size is 0.
     */
    private fun requestLogin(extra_token: String) {
        mIvLoading.visibility = View.VISIBLE
        hideErrorPage()
        val params = mutableMapOf<String, String>()
        if (!StringUtils.isEmpty(extra_token)) {
            params["expire_token"] = extra_token
        }
        userLogin(params.size, params, object : MyGsonCallback(false) {
            override fun onSuccessNoCode(result: String?) {
                // On success it selects tab 0, stores the user, then announces LoginEvent(true)
                // and clears the change-user flag.
                changeBottomTab(0)
                UserInfo.getInstance().updateUserInfo(result)

                showBindMobile()
                EventBusUtils.post(LoginEvent(true))
                hideErrorPage()
                ChangeUserEvent.currentIsChangeUser = false
            }

            override fun onFailureNoCode() {
                super.onFailureNoCode()
                showErrorPage()
            }

            override fun onTaskFinish() {
                // On either outcome the overlay hides 300 ms after the request finishes.
                mIvLoading.postDelayed({
                    mIvLoading.visibility = View.GONE
                }, 300)
            }
        })

    }

    private fun initBottomTab() {
        // Clears old tab views before createBottomTabLayout adds one per TabInfo.
        mBottomTabLayout.removeAllViews()
        tabInfoList = initMainTabInfo()
        fragmentList.addAll(initMainTabFrag())
        createBottomTabLayout(this, mBottomTabLayout, tabInfoList!!, tabHolderList)

        for (i in 0 until mBottomTabLayout.childCount) {
            val tabView = mBottomTabLayout.getChildAt(i)
            tabView.setOnClickListener {
                val position = it.tag as Int
                // Leaving for any tab other than 0 pauses music; tapping tab 0 posts nothing, and
                // only onResume restarts music.
                if (position != 0) {
                    EventBusUtils.post(OperateMusic(false))
                }
                // Positions 3 and above all track as "navigation_my".
                ThinkingDataEvent.eventTrack(when (position) {
                    0 -> "navigation_homepage"
                    1 -> "navigation_cabinet"
                    2 -> "navigation_shop"
                    else -> "navigation_my"
                })
                changeBottomTab(position)
            }
        }

    }

    override fun onPause() {
        super.onPause()
        EventBusUtils.post(OperateMusic(false))
    }

    override fun onResume() {
        super.onResume()
        // Music resumes only when tab 0 is current.
        if (currentPosition == 0) {
            EventBusUtils.post(OperateMusic(true))
        }
    }

    /**
     * 切换底部 tab
     */
    private fun changeBottomTab(position: Int) {

        // Reselecting the current tab does nothing, so repeated taps neither refresh the WebView
        // nor call onTabSelect again.
        if (position == currentPosition) {
            return
        }

        val fragment = fragmentList[position]
        switchFragment(fragment)
        if (fragment is WebViewFragment) {
            fragment.refresh()
        }

        // Every fragment is notified on each switch: the chosen one gets onTabSelect, all others
        // onTabUnSelect, alongside text colour and icon.
        for ((index, tabHolder) in tabHolderList.withIndex()) {
            val tabFragment = fragmentList[index]
            // 文字颜色切换
            if (index == position) {
                tabHolder.tabNameTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.homeBottomTabColorSel))
                tabFragment.onTabSelect(index)
            } else {
                tabHolder.tabNameTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.homeBottomTabColorNor))
                tabFragment.onTabUnSelect(index)
            }

            // 切换icon
            val tabIv = tabHolder.tabIconIv
            if (index == position) {
                tabIv.setImageResource(tabInfoList!![index].selectedIcon)
            } else {
                tabIv.setImageResource(tabInfoList!![index].normalIcon)
            }

        }

        // Set last, so the check at the top compares against the previous tab.
        currentPosition = position
    }

    /**
     * 主navi的fragment切换
     */
    private fun switchFragment(targetFragment: BaseFragment) {
        // Fragments are hidden and shown rather than replaced, so each keeps its state. It is
        // added on first use under its class name as tag.
        val transaction = supportFragmentManager.beginTransaction()
        val curFragment = currentFragment
        if (curFragment != null) {
            // Returning here leaves the begun transaction uncommitted.
            if (targetFragment == curFragment) {
                return
            }
            transaction.hide(curFragment)
        }
        if (targetFragment.isAdded) {
            transaction.show(targetFragment)
        } else {
            transaction.add(R.id.container_layout, targetFragment, targetFragment.javaClass.name)
        }
        currentFragment = targetFragment

        // Allows the switch even after the activity has saved its state, at the risk of it being
        // lost on restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 返回键响应
     */
    private var lastBackTime = 0L
    /**
     * Two presses within 1000 ms exit. A press at 5000 shows the toast; a press at 5800 is 800 ms
     * later and exits, while one at 6200 (1200 ms) shows the toast again and resets the time.
     */
    override fun onBackPressed() {
        val currentTime = TimeUtils.getNowMills()
        if (currentTime - lastBackTime > 1000) {
            ToastHelper.showShort("再按一次退出应用")
            lastBackTime = currentTime
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Stops playback before unregistering and destroying.
        MediaUtils.stopPlayer()
        EventBusUtils.unRegister(this)
        super.onDestroy()
    }

    /**
     * Refreshes analytics login state whatever isLogin is.
     */
    override fun login(isLogin: Boolean) {
        ThinkingDataUtil.getInstance().loginOrOut()
    }

    /**
     * Switches tab, then posts BoxTabEvent 100 ms later on the main looper. Tab 1 with a negative
     * boxTab becomes CABINET_TAB_WAIT_CLAIM; in every other case boxTab is forwarded as is, even
     * for non-cabinet tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(tab: TabSelectedEvent) {
        changeBottomTab(tab.tabIndex)
        if (tab.tabIndex == 1 && tab.boxTab < 0) {
            //切换盒柜
            Handler().postDelayed({ EventBusUtils.post(BoxTabEvent(CABINET_TAB_WAIT_CLAIM)) }, 100)
        } else {
            Handler().postDelayed({ EventBusUtils.post(BoxTabEvent(tab.boxTab)) }, 100)
        }
    }

    /**
     * Shows the purchase dialog on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(entity: BoxBuySuccess) {
        showBuySuccessDialog(this, entity)
    }

    /**
     * Launches MainActivity again and dismisses an open bind-mobile dialog, then logs in with the
     * event's token sent as expire_token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: ChangeUserEvent) {
        startActivity(Intent(this, MainActivity::class.java))
        if (bindMbDialog != null && bindMbDialog!!.isShowing) {
            bindMbDialog!!.dismiss()
        }
        requestLogin(event.userToken)
    }
}
