/*
 * Shows a full-screen popup, anchored to the bottom, for choosing how to recover goods and
 * submitting that choice. showPopup builds the window, and the init block inflates the layout and
 * wires the listeners. updatePage then fills the value text and the option list from a
 * RecoverInfoEntity and stores the ids, and show displays the window. Tapping an option updates
 * currentCheck and the header views. The confirm button sends the ids with a type taken from
 * currentCheck, and on success it shows an award dialog, dismisses the popup and posts refresh and
 * balance events.
 */
package com.lanvilin.melvilia.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.recoverSubmit
import com.lanvilin.melvilia.entity.CommonBean
import com.lanvilin.melvilia.entity.box_cient.RecoverInfoEntity
import com.lanvilin.melvilia.entity.box_cient.RecoverOptionEntity
import com.lanvilin.melvilia.entity.eventbus.UpdateCurrentBalance
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.eventbus.PageRefreshEvent
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.LoadingDialog
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.melvilia.develop.view.recyclerview.wrapper.EmptyWrapper

class GoodsRecyclerPopup(private val mContext: Context, private val targetView: View) : PopupWindow() {

    /**
     * Sent unchanged as the "ids" request parameter, and null until updatePage runs, so submit
     * relies on updatePage being called first.
     */
    private var mIds: String? = null
    /**
     * Adapter position of the selected option: position 0 is sent as type "1", and any other
     * position as "2".
     */
    private var currentCheck = 0
    /**
     * These lazy lookups resolve against contentView, so they must not be read before initView
     * assigns it.
     */
    private val mTvUseTip by lazy {
        contentView.findViewById<TextView>(R.id.tv_recycler_use_tip)
    }
    private val mTvRecyclerValue by lazy {
        contentView.findViewById<TextView>(R.id.tv_recycler_value)
    }
    private val mIvRecyclerModeIcon by lazy {
        contentView.findViewById<ImageView>(R.id.iv_recycler_mode_icon)
    }
    private val containView by lazy {
        contentView.findViewById<ConstraintLayout>(R.id.cl_contain)
    }
    /**
     * The wrapper is the adapter the RecyclerView holds, and its datas list is what the click
     * listener reads and changes.
     */
    private val emptyWrapper = EmptyWrapper(BlindRecyclerModeAdapter())
    /**
     * Kept so the click listener can redraw the value text, and null until updatePage stores an
     * entity.
     */
    private var mRecoverInfoEntity: RecoverInfoEntity? = null

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_window_goods_recycler,
            null)
        // contentView must be set here before setListener and the lazy containView run, because
        // both look up views in it.
        contentView = view
        // Both dimensions match the parent so the translucent background drawable covers the whole
        // screen behind the content.
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.MATCH_PARENT
        isFocusable = true
        isClippingEnabled = false
        //外部是根据view的touch来进行范围设置的
        //如果true，二次点击弹出窗口以外，它会自动退出
        isOutsideTouchable = true

        //设置背景
        val dw = ColorDrawable(Color.parseColor("#B2000000"))
        setBackgroundDrawable(dw)

        val rvList: RecyclerView = view.findViewById(R.id.recycler_view)
        RecyclerViewUtils.setRecyclerViewDivider(rvList)
        // The wrapper is attached rather than the inner adapter, so item clicks and data go
        // through emptyWrapper.
        rvList.adapter = emptyWrapper

        setListener()
        //设置动画
        containView.animation =
            AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_bottom_to_top)
    }

    /**
     * The single option is created already selected, which matches currentCheck starting at 0.
     */
    fun updatePage(entity: RecoverInfoEntity, ids: String) {
        mRecoverInfoEntity = entity
        mIds = ids
        mTvRecyclerValue.text = "彩豆可兑换${entity.bean.getAmountString()}个"
        val options = mutableListOf<RecoverOptionEntity>()
        val newUserWelfare = if (entity.is_new == 1) entity.new_coin_scale else entity.coin_scale
        options.add(
            RecoverOptionEntity(
                true,
                R.drawable.icon_payment_mode_caidou,
                "回收成彩豆",
                "",
                entity.is_new == 1
            )
        )
        // replaceAllItem drops any earlier options, so a second call resets the list to this one
        // selected option.
        emptyWrapper.itemManager.replaceAllItem(options)
    }

    private fun submit() {
        val loadingDialog = LoadingDialog(mContext)
        loadingDialog.show()
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["ids"] = mIds
        params["type"] = if (currentCheck == 0) "1" else "2"
        recoverSubmit(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(responseStr: String) {
                val bean = GsonUtils.fromJson(responseStr, CommonBean::class.java)
                // currentCheck is passed so the dialog can reflect the chosen mode, and dismiss
                // runs only in this success path.
                showGetAwardDialog(mContext, bean.nums.getAmountString(), currentCheck)
                dismiss()
                EventBusUtils.post(PageRefreshEvent())
                EventBusUtils.post(UpdateCurrentBalance())
            }

            // Closes the loading dialog that was opened at the start of submit.
            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    private fun setListener() {
        val frameLayout = contentView.findViewById<View>(R.id.frame_layout)
        // Tapping frame_layout closes the popup without submitting.
        frameLayout.setOnClickListener { dismiss() }

        contentView.findViewById<View>(R.id.tv_sure).setOnClickListener { submit() }
        emptyWrapper.setOnItemClickListener { _, position ->
            var currentOption = emptyWrapper.datas[position]
            // Tapping the option that is already selected returns early and leaves the state and
            // views unchanged.
            if (currentOption.selected) return@setOnItemClickListener
            // Every option is cleared before one is set, so exactly one stays selected, and
            // notifyDataSetChanged redraws each row's selector icon and tips.
            emptyWrapper.datas.forEach { it.selected = false }
            currentOption.selected = true
            emptyWrapper.notifyDataSetChanged()
            currentCheck = position
            if (position == 0) {
                mTvUseTip.text = "可用于购买商城物品"
                GlideUtils.loadImage(
                    mContext,
                    R.drawable.icon_recycer_mode_caidou,
                    mIvRecyclerModeIcon
                )
                // When no entity has been loaded yet, a zero count is shown instead.
                if (mRecoverInfoEntity != null) {
                    mTvRecyclerValue.text =
                        "彩豆可兑换${mRecoverInfoEntity?.bean?.getAmountString()}个"
                } else {
                    mTvRecyclerValue.text = "彩豆可兑换0个"
                }
            } else {
                mTvUseTip.text = "可用于抽盲盒"
                GlideUtils.loadImage(mContext, R.drawable.icon_recycer_mode_caibi, mIvRecyclerModeIcon)
                mTvRecyclerValue.text = "彩币可兑换${mRecoverInfoEntity?.coin}个"
            }
        }
    }

    /**
     * Shown at the bottom with zero offsets; because the window matches its parent, it fills the
     * window that holds targetView.
     */
    fun show() {
        showAtLocation(targetView, Gravity.BOTTOM, 0, 0)
    }

    companion object {
        fun showPopup(
            mContext: Context?,
            targetView: View,
            entity: RecoverInfoEntity,
            ids: String
        ) {
            // A null context returns at once, so no popup is built or shown.
            if (mContext == null) return
            val recyclerPopup = GoodsRecyclerPopup(mContext, targetView)
            recyclerPopup.updatePage(entity, ids)
            recyclerPopup.show()
        }
    }

    /**
     * Binds one recovery option per row, showing its selected state through the selector icon and
     * the visible tips.
     */
    class BlindRecyclerModeAdapter : BaseSimpleRecyclerAdapter<RecoverOptionEntity>() {
        override fun convert(holder: ViewHolder, t: RecoverOptionEntity, position: Int) {
            // The sales tip shows only on the selected row, and the new-user tag below also needs
            // isNew.
            holder.setVisible(R.id.tv_sales_tip, t.selected)
            holder.setText(R.id.tv_recycler_mode, t.recoverTitle)
            holder.setText(R.id.tv_sales_tip, t.sale)
            holder.setVisible(R.id.tv_new_user_welfare, t.selected && t.isNew)
            holder.getImageView(R.id.iv_selector).setImageResource(
                if (t.selected) {
                    R.drawable.icon_option_selected
                } else {
                    R.drawable.icon_option_select_nor
                }
            )
            GlideUtils.loadImage(
                holder.context,
                t.recoverIcon,
                holder.getImageView(R.id.iv_recycler_mode_icon)
            )
        }

        override fun getLayoutId(): Int {
            return R.layout.layout_item_blind_recycler_mode
        }

    }
}
