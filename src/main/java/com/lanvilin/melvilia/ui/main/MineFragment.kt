/*
 * Shows the signed-in user's profile header, balances and a grid of option tiles, and sends taps
 * on them to other screens or dialogs. initView first fills the header from the cached UserInfo
 * singleton and requests the option list. initData then calls the index endpoint, writes the
 * member fields back into that singleton and refreshes the balances and the pending-shipment row.
 * Login changes, page refresh, an UpdateMobileEvent, every tab selection after the first and a
 * finished sign-in call each re-run initData. Header views share one onClick, while grid taps are
 * handled by key in the listener set up in initListener.
 */
package com.lanvilin.melvilia.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView


import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.H5_SHARE
import com.lanvilin.melvilia.api.mineIndex
import com.lanvilin.melvilia.api.mineOptions
import com.lanvilin.melvilia.api.userSign
import com.lanvilin.melvilia.config.ADDRESS_PAGE_FROM_MINE_TAB
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_SHIPMENTS
import com.lanvilin.melvilia.entity.MineOptions
import com.lanvilin.melvilia.entity.eventbus.UpdateMobileEvent
import com.lanvilin.melvilia.entity.mine.MineIndexEntity
import com.lanvilin.melvilia.entity.user.UserInfo
import com.lanvilin.melvilia.ui.common.OnlineServiceActivity
import com.lanvilin.melvilia.ui.mine.AboutMeActivity
import com.lanvilin.melvilia.ui.mine.MyBillActivity
import com.lanvilin.melvilia.ui.mine.MyCouponActivity
import com.lanvilin.melvilia.ui.mine.MyShippingAddressActivity
import com.lanvilin.melvilia.ui.mine.RechargeActivity
import com.lanvilin.melvilia.ui.mine.adapter.MineOptionAdapter
import com.lanvilin.melvilia.ui.store.MyFavoriteActivity
import com.lanvilin.melvilia.utils.ThirdSdkUtils
import com.lanvilin.melvilia.view.showBindMobileDialog
import com.lanvilin.melvilia.view.showGetAwardDialog
import com.lanvilin.melvilia.view.showMineOptionDialog
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.base.BaseFragment
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.TabSelectedEvent
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.utils.http.JSONUtils
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.utils.thinkingdata.ThinkingDataEvent
import com.melvilia.develop.view.ToastHelper
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.melvilia.develop.view.recyclerview.wrapper.HeaderAndFootWrapper
import com.hjq.shape.layout.ShapeRecyclerView
import com.hjq.shape.view.ShapeTextView
import com.makeramen.roundedimageview.RoundedImageView

import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Implements View.OnClickListener so a single onClick handles every header view registered in
 * initListener.
 */
class MineFragment : BaseFragment(), View.OnClickListener {
    /**
     * Filled from the fragment arguments in initView; both stay null when the fragment was created
     * without newInstance.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Each view is looked up on first access and the result is cached by lazy, so later reads do
     * not repeat findViewById.
     */
    private val mRecyclerView by lazy { findViewById<ShapeRecyclerView>(R.id.recycler_view) }
    private val mTvMineBill by lazy { findViewById<TextView>(R.id.tv_mine_bill) }

    private val mTvMineCaiBi by lazy { findViewById<TextView>(R.id.tv_mine_bi) }

    private val mIvEditPhoneNum by lazy { findViewById<ImageView>(R.id.iv_edit_phone_num) }

    private val mTvMineCaidou by lazy { findViewById<TextView>(R.id.tv_mine_caidou) }

    private val mTvRecharge by lazy { findViewById<ShapeTextView>(R.id.tv_recharge) }

    private val mTvMineUserId by lazy { findViewById<TextView>(R.id.tv_mine_user_id) }

    private val mTvMineUserPhone by lazy { findViewById<TextView>(R.id.tv_mine_user_phone) }

    private val mTvUserNickname by lazy { findViewById<TextView>(R.id.tv_user_nickname) }

    private val mIvMinePortrait by lazy { findViewById<RoundedImageView>(R.id.iv_mine_portrait) }


    /**
     * Wraps MineOptionAdapter; its itemManager receives the option list, and its datas list is
     * what the item-click position indexes into.
     */
    private val emptyWrapper: HeaderAndFootWrapper<MineOptions> by lazy {
        HeaderAndFootWrapper(MineOptionAdapter())
    }

    val base64Str = "data:image/jpg;base64,iVBORw0KGgoAAAANSUhEUgAAARkAAADHCAYAAAAtUyf8AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAACxKSURBVHhe7Z15lFTVve8ja7GW+ke8Wb77rknQRJ6umLRArj6SvFxzHd6N991nRMJKO8QhNzfcKJjBISGaRNOI4oCgiIKgKIoDNOq7EogICIogKjP0PM/dVdVTVY/Q0L+3f/sMtc8+v1Ndw2m6TvHbrM+qU799ztn7/Pbv9zczSijuWa+wADAGo1v6Wwm2cPklHgLHgpYutrOixhbvLs0OfATNeLSLpG+lWH5cSaaLCsl+yoZ89zqCD6b6vfPVlvmzl78y3C1qabpnt4I+7P/EB8f+mY6fIjYh2RRhM3u0aQFqWLjb4Ig7lUMKBR6qcbU7lx6eSoU0ZvOEvm1hkTprrPBvtzw67+ikSXMQHFXbHyMn5XJo5dtL9TopGF9ZDHzgwM/ovj4bQmIeoA7GOKfsGRoBY2NfpRl0LK9sEiwjxKpfWlyYVaAfmYjctHwv4dxQ+PcOrgaXahNnfBpXNFbagoJd5YiO/WbQT72dH6Mx1nbkRkZTz8tnjFxXfROp6n0VzV3GLK8bYRSxhnz+FgK22y7HXQHnZd6M2X5yTjlFYbWS1E0d+Myb/oRQ0vUU9DInD5n2VRUzBnN/VpxXNAqMS6S8G4d0uRNZpXVUX0D0LbPw8gTS/0BdRXzf+bT6SW8y+NLvtvmqSuwtqhpWxTOwjrn/wf1GpIExqDY5vH3lPbkG9Ld1OZ30ohRs/JOAv0qhUFTj6kAVdWTRhQQ+b5bP4hMhiXLL2wV4GbzBZ1P/w8H9sMmp8DIWM40RNT/zDRBzGe/zAhBpvRrV/AJhzf1NRzNh5npGA/ASiIhn/N5BRX3nxbU5aElpP8vx6IMgEXcdgAxDCsfcEp4Gp3sk+dDoBDOvcvF9rzCIYY2czH2E4o0sz2RhgTupsTqzPu3qgoz1+jSa6VvljrcgFvvJlBl5stbgzdeGAbRySJDNPbDfkwQkbPtLM9tSM1Rnh3MYbE6sv9M4hMv00VGPqRRKFWYUdnqGVrwl1wl4b7dTz6J05W6xXx8zlVfEPwAuWWc51gtgh7uQ7l1TwKWcVn04pcoeOoHS2z44SlxwG1OQYFfR4dFCNkuw1YeqgfTAEXTnZl7LRyhejgFkNNN6ZjFdYBdhP1I1Tfd0lm9CHtJeQCZHjE5xSdjb1Kj1uwCG2kTaAqjDFs0ZCzdSlNcWGvqW0hmNnKpHcJONHWHyyy8DfUCiT+m7F73uRV9Q37dHvbZ7kfp8mJw1jN3yT1y5lBJTV7HHMDlFJuyRtm2Hiz4IbMRU2mpRkK8hf4V3XQX6xgLF2TNqxXr5FvPK+QJAAhPCGlpPsr8e4iOQiS5wKGvW9svhHYqqzTkh0Z6QQC+ClZbTHNXrg3YCs7SZdHzbjlsLJ9JZXlY1HYMGm32zAmtoI8aR2wdyT4cYCf0yw/tBr/2Bdd0mQYg9R9MHlVKhHU9IHjmBhxJLDrkZn3vOZbTbzJKtXfbjRyF2Qp5xENpLmkrYsQMr7ACkqfeX2BXsb/zFebxZ6iUtNhnCMk0TbxdTI5g6iJ3c6NT7s3Q22XeU3r7s+y+s5d1XF0bBZnctwMlYvEIhJ9SfOVB+GEzdnXCNHiwi4QpXGbRbaZNidgwhG+Z6M4DWZf1Pc1RnWxYu4ceodXf4JRZ0JqChIQIRDUnPFZk1BzfmMlzC/Npz7SxtIdCRcDsk9jv7DdIMDwJX3K3Mt/EeWuhKoHVmnIVGvDtNBbZcb/+j2VPwdJJgwbd2W9iTs9eX6Kz5y+TIerI2M09Pe9IdBfX6sLbR9yDQrfvtcOGHwNXNzQQkDqCoKsBLMuR6IAZAIZ7Qx1JRv9tn6a6GDPvcYHZ1x5ugpz2l/qjSKttZ8/6qq/S9/b4Z5jnPsKt6Cq3tTU/Qhw5HO2i+P9DqM5kBYSM9eNBGFh6h9kVaPSkG4K+rPh5f8J/TwZbOyLGXtdozzoM3dN9Uj1nOyLMyyHz/L+zfrTZ7wf7kcaJVjFgZDTfSf6T/MUX5VmpFJOpeq6kN2gPlGQlNoVjIvbIJe6UD9M7n6GhbiCLAvYiFFBSiVLhEXAnFAGb1fbItVqBCgROwDbl14bpm7uO0wcXdtmeYrsRYvlXk1RfqiLK2IR6hwMZ/tdd5I4KXJ3g6Zx4hIRWgibs7MuzubmCi0wbVwYbO2pJcRRdrqR+dgUJ/aiktlEw2nz5pTUm1mwP9yWqBCR5C5fDTkAh+Z5lXi4Ze8n6xYkHK98IN2Ny1yqOX6kyEW/gJX1EQKs5L4QcmP8pWtPh1hCNyFfaq39FaD7NX9zBOt+r0eH/Tz5CfAIWqK9aPudA+2bUoKHsjo6T9ZIrI59+rS5v1H33W1dw/tMBJxfWcDOdrtVs36vP1hfYH8ZvNJKsJ3rV/cZbA1LqMtyHexGiInrWLZGFJthsp6WNhSmFLGu95hwB0N55qxg0z2wNC4vUsS3iCbNtArhiyAhZN9mIbtIwmHjS5FZzvD4FJZF6vK9/hzeAKqAxo+IqDJWXoczZdhGBtyP3oDj16vq1OcCQ6EoHvUyeVB+2/iv5VxU0x5LxaSlXQD1rgGAPvtdkqYbRXGUUtvZMPdE3yuB0TVRDrX1WAmTMzrCA6Lz/PTdsrL/WYuKrSMKhrWxbiy8MpSPGwvN+8JpbYv6zFVUGh5Xi9dqRjuO3S/EqSNpNvHd1yfpfN8Ucj0t+WcGsxLrEaZ5I8OxhdSKXr2TO9pxiz4L6Ge17hlaC7gUKzV9Oy+6xVxfJc5N+ya5SeGt0rdL9WJbz7t1WtRB6gf6Em5QsUKRn8EwDn79EL9qOVJlKSr79IlgrDSyz7qFpTnBsrYO/OFUs1HxaF3WvjT4Nxu/TKUTNZrbDT4RA8qsnLxF/hsT5oSn3oY00S/ZinyLPdBZmOF1ZJ9Lc4y2KplW+I5h4lHUk5mODLt0jG6fuwfRNBvD7iVzB6rYxhtZeC9gxvaN+vcWjz1RQNA1/vr/vO7tTeG/MFKMuVnLV7S4uWFPc8mZ/d7bcP/lIcJVNzlHV7NTgmO9gZJe79A8SMOcf+jmn/6fQLvL3V+UY86hQoGVPXDgNzjPZkiFeu7tDmPJs5z+4BEm52pwXeQ+c4/6mVYijk5HXRiNFGyEScF4JzmF2zfV3zzEg6dSMfF2fktgtc4v7GbFaLbvQFybVMvU3Vxcz/jX4nPPtEVWdmS/ZqjQJC1ICL+Q44hsb9zOHd3vuMz3ULf4eDyvhOa9Oug2v8dU3Xvf/M5vurFpcI4Go6uqemSw1S0Gw5Ra3M4uWWVvfLPHGSYuRS3OdmhTQ8E2iRL4Z6dm5R9rU2yn6zyuVmdPJvUtjlJ5NVDWVbE3tUvWMoDCo8eR+5RLmWhZx0vQ5Cwm6MAZKuzjFR82MQ8HN2ipdMPfE6aCMuWCVP2cnrwZs0tHVKRFEhCcoFhhAaWg3dA0vVwJS3Fh4iCJxi9AhrDOIHs8NNHW9jEQKmJ7Gt4LI9zVfOcEYVX7H6BBxIsM3Yt6NaBm0bcjQZMBpVTKjcH+AbQmtZM7HdFWHkbyCiO7qFH3ZvQ2wtxpJPlmiq7vYS5VSn2mqFfq8VJr6wUSjE2n8tM2MF8YG1D5Zh4Bk+n1d31F7CpT2L3T9Kq8H1Q7C6x5H1wZ0qWR1ZH0HpE8m7Z4Nd0zFKbHvW3eZTdRPcb5iCVqHp6vDLZ7J8pZ4Vr9vUkD3W4d2zvnG7pYhwUyn4tQo/2r6WYM3HXrl5X8BTx4Sns9L3TWA3lPJlkQl+5K7cxhL/zP6Kn5vTRoXY8U0kK7FjTo1a5l4+Q7I+7Z2Q4KmZ4WwVs7WvO3qNk7j6ZP6e6fRtq5dK8KCkJcLxgCZ+Y4eX5pGvDqcUi2s0mqmzW6XyWlZfAn8r3Z7W9mgY7mX9rDoGwU/Nl4j3T5EoF0iH0mqZcZT6X+ZBNtRv5FVm3U8fC0aFqA6fWyKz+mNyNT1ZgXy/Z3jCg7DdD1m4YpK+0Y2T5wF2bNjh+Yd3m3+L/7WmZa5rU1Vb+H5f7kM3M6cR7Pf3K4yV0YaL3u8l/eLZ8kCs1xG7+3wGw=="

    /**
     * Lets onTabSelect skip the first selection, since the initial data load already comes from
     * the fragment's own initData.
     */
    private var isFirst = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Sets up the status bar, reads the arguments, prepares the grid, paints the cached user, then
     * starts the option request.
     */
    override fun initView() {
        setStatusBar()
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        // Four columns, so for example 9 options give three rows, with a single tile in the last
        // row.
        RecyclerViewUtils.setGridLayoutManager(mRecyclerView, 4)
        mRecyclerView.adapter = emptyWrapper
        // Paints from the cache before any network reply so the header is not blank; initData
        // overwrites these views once the index response arrives.
        updateUserInfo()

        loadOptions()
    }

    private fun updateUserInfo() {
        // %d formatting gives, for uid 1024, the text "ID:1024".
        mTvMineUserId.text = String.format("ID:%d", UserInfo.getInstance().uid)
        mTvUserNickname.text = UserInfo.getInstance().nickname
        // StringUtils.isEmpty is true for both null and "", so a missing mobile shows the
        // placeholder text instead.
        if (StringUtils.isEmpty(UserInfo.getInstance().mobile)) mTvMineUserPhone.text =
            "未绑定手机号" else mTvMineUserPhone.text = UserInfo.getInstance().mobile
        // With no header picture URL, the local placeholder drawable is loaded instead.
        if (StringUtils.isEmpty(UserInfo.getInstance().headerpic)) {
            GlideUtils.loadImage(activity, R.drawable.icon_user_portrait_holder, mIvMinePortrait)
        } else {
            GlideUtils.loadImage(activity, UserInfo.getInstance().headerpic, mIvMinePortrait)
        }
    }

    /**
     * Fetches the option tiles; the grid is only made visible after a successful parse, so it
     * stays hidden when the request fails.
     */
    private fun loadOptions() = mineOptions(object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String?) {

            // Builds a TypeToken because the generic List element type is erased at runtime and
            // Gson needs it to create MineOptions items.
            val typeToken = object : TypeToken<List<MineOptions>>() {
            }.type

            val list: List<MineOptions> = GsonUtils.fromJson(result, typeToken)
            // Replaces the whole list, so when login calls this again the tiles are refreshed
            // rather than appended twice.
            emptyWrapper.itemManager.replaceAllItem(list)
            mRecyclerView.visibility = View.VISIBLE
        }
    })

    /**
     * Requests the index data and updates the header, the three balances and the pending-order row
     * from the response.
     */
    override fun initData() {
        mineIndex(linkedMapOf(), object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                // The whole response body is parsed into MineIndexEntity; member_info supplies the
                // profile fields used below.
                val entity: MineIndexEntity = GsonUtils.fromJson(result, MineIndexEntity::class.java)
                val userInfo = UserInfo.getInstance()
                val memberInfo = entity.member_info
                mTvUserNickname.text = memberInfo.nickname
                mTvMineUserId.text = "ID:${memberInfo.uid}"

                // Copies the member fields into the shared singleton, then passes it to
                // updateUserInfo, so the next updateUserInfo call in this fragment reads these
                // server values.
                userInfo.nickname = memberInfo.nickname
                userInfo.headerpic = memberInfo.headerpic
                userInfo.mobile = memberInfo.mobile
                userInfo.uid = memberInfo.uid
                UserInfo.getInstance().updateUserInfo(userInfo)

                // Chooses the portrait source the same way as updateUserInfo: the placeholder
                // drawable when the URL is empty, otherwise the URL.
                if (StringUtils.isEmpty(userInfo.headerpic)) {
                    GlideUtils.loadImage(activity, R.drawable.icon_user_portrait_holder, mIvMinePortrait)
                } else {
                    GlideUtils.loadImage(activity, userInfo.headerpic, mIvMinePortrait)
                }

                // The edit icon is shown only when no mobile is bound, so the bind-mobile dialog
                // in onClick can only be reached in that state.
                if (StringUtils.isEmpty(memberInfo.mobile)) {
                    mTvMineUserPhone.text = "未绑定手机号"
                    mIvEditPhoneNum.visibility = View.VISIBLE
                } else {
                    mTvMineUserPhone.text = memberInfo.mobile
                    mIvEditPhoneNum.visibility = View.GONE
                }
                // money2, money1 and money fill the caidou, caibi and bill tiles; onClick opens
                // MyBillActivity with selectorType 0, 1 and 2 for those same tiles.
                mTvMineCaidou.text = entity.money2.toString()
                mTvMineCaiBi.text = entity.money1.toString()
                mTvMineBill.text = entity.money.toString()

                // A wait_send of 0 hides the order row; a value of 3 shows the row with the text
                // "3".
                findViewById<View>(R.id.rl_order_contain).visibility = if (entity.wait_send == 0) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.tv_current_order_num).text = entity.wait_send.toString()
            }
        })
    }

    /**
     * Registers the header click targets and the grid item handler.
     */
    override fun initListener() {
        mTvRecharge.setOnClickListener(this)
        mIvEditPhoneNum.setOnClickListener(this)
        findViewById<View>(R.id.view_holder_bill).setOnClickListener(this)
        findViewById<View>(R.id.view_holder_caidou).setOnClickListener(this)
        findViewById<View>(R.id.view_holder_caibi).setOnClickListener(this)
        findViewById<View>(R.id.rl_order_contain).setOnClickListener(this)
        // position indexes emptyWrapper.datas, so it matches the list last passed to
        // replaceAllItem in loadOptions.
        emptyWrapper.setOnItemClickListener { holder: ViewHolder?, position: Int ->
            val key = emptyWrapper.datas[position].key
            // Dispatches on the option key from the server; any key not listed here shows a short
            // toast.
            when (key) {
                "my_customer" -> ThirdSdkUtils.joinQQ(activity)

                "my_coupons" -> BaseCompatActivity.launcherActivity(
                    activity,
                    MyCouponActivity::class.java
                )

                "my_collect" -> BaseCompatActivity.launcherActivity(
                    activity,
                    MyFavoriteActivity::class.java
                )

                "my_cooperat" -> showMineOptionDialog(
                    activity,
                    "联系我们",
                    "您可通过此邮箱联系我们",
                    key
                )

                "my_exchange" -> showMineOptionDialog(
                    activity,
                    "兑换好礼",
                    "请在下方输入兑换码",
                    key
                )

                "my_address" -> {
                    // Adds ADDRESS_PAGE_FROM_MINE_TAB under the "addressOperateType" extra before
                    // starting the address screen.
                    val intent = Intent(activity, MyShippingAddressActivity::class.java)
                    intent.putExtra("addressOperateType", ADDRESS_PAGE_FROM_MINE_TAB)
                    startActivity(intent)
                }

                "my_invite" -> {
                    // Appends the query "?setMarginTop=1" to the share page URL built by
                    // getH5HttpUrl and opens it through PageJumpUtils.
                    PageJumpUtils.jumpByUrl(activity, getH5HttpUrl(H5_SHARE) + "?setMarginTop=1")
                }

                "my_about" -> BaseCompatActivity.launcherActivity(
                    activity,
                    AboutMeActivity::class.java
                )

                "my_problem" -> BaseCompatActivity.launcherActivity(
                    activity,
                    OnlineServiceActivity::class.java
                )

                "my_sign" -> userSign(object : MyGsonCallback() {
                    // Runs after the sign-in request succeeds; it shows an award dialog when one
                    // applies and then reloads the balances.
                    override fun onSuccessNoCode(result: String?) {
                        try {
                            // optJSONObject returns null when "award" is absent, so obj?. gives a
                            // null numMoney and no dialog is shown.
                            val obj = JSONUtils.formatJSONObject(result).optJSONObject("award")
                            val numMoney = obj?.optInt("money2", 0)
                            if (numMoney != null) {
                                // Only a positive amount shows the dialog: money2 = 5 shows "5",
                                // while 0 or a missing value shows nothing.
                                if (numMoney > 0) {
                                    showGetAwardDialog(
                                        activity, numMoney.toString(), 0
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // A parse error is only logged and not rethrown, so initData below
                            // still runs.
                            e.printStackTrace()
                        }
                        // Reloads the index data after every successful sign-in, whether or not an
                        // award was granted.
                        initData()
                    }
                })
                else -> ToastHelper.showShort("敬请期待")
            }
        }
    }

    /**
     * Routes header taps by view id; ids not listed fall into the empty else branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_recharge -> {
                ThinkingDataEvent.eventTrack("my_recharge")
                BaseCompatActivity.launcherActivity(activity, RechargeActivity::class.java)
            }
            R.id.iv_edit_phone_num -> showBindMobileDialog(activity)
            // All three balance tiles open MyBillActivity and differ only in the selectorType
            // extra: 0, 2 and 1 in the order they appear below.
            R.id.view_holder_caidou -> {
                val intent = Intent(activity, MyBillActivity::class.java)
                intent.putExtra("selectorType", 0)
                startActivity(intent)
            }
            R.id.view_holder_bill -> {
                val intent = Intent(activity, MyBillActivity::class.java)
                intent.putExtra("selectorType", 2)
                startActivity(intent)
            }
            R.id.view_holder_caibi -> {
                val intent = Intent(activity, MyBillActivity::class.java)
                intent.putExtra("selectorType", 1)
                startActivity(intent)
            }
            R.id.rl_order_contain -> {
                // Sets boxTab to CABINET_TAB_WAIT_SHIPMENTS on a TabSelectedEvent(1) and posts it
                // on the EventBus for other subscribers.
                val selectorEvent = TabSelectedEvent(1)
                selectorEvent.boxTab = CABINET_TAB_WAIT_SHIPMENTS
                EventBusUtils.post(selectorEvent)
            }
            else -> {
            }
        }
    }

    /**
     * On login, reloads both the options and the index data; on logout, resets the header texts
     * and the three balances to "0".
     */
    override fun login(isLogin: Boolean) {
        if (isLogin) {
            loadOptions()
            initData()
        } else {
            mTvUserNickname.text = "未登录"
            mTvMineUserId.text = "未登录"
            mTvMineUserPhone.text = ""
            mTvMineCaidou.text = "0"
            mTvMineCaiBi.text = "0"
            mTvMineBill.text = "0"
        }
    }

    /**
     * A page refresh reloads only the index data, not the option grid.
     */
    override fun pageRefresh() {
        initData()
    }

    /**
     * The MAIN thread mode makes these view writes run on the UI thread. The phone text is taken
     * from the cached singleton at once, and initData then reloads it from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateInfo(en: UpdateMobileEvent) {
        val userInfo = UserInfo.getInstance()
        mTvMineUserPhone.text = userInfo.mobile
        mIvEditPhoneNum.visibility = View.GONE
        initData()
    }

    /**
     * The first call only clears the flag; each later tab selection reloads the index data.
     */
    override fun onTabSelect(position: Int) {
        if (isFirst) {
            isFirst = false
        } else {
            initData()
        }
    }

    companion object {
        /**
         * Creates the fragment with both strings stored in its arguments under ARG_PARAM1 and
         * ARG_PARAM2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MineFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
