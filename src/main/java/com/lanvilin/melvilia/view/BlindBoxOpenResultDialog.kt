/*
 * Shows the outcome of opening a blind box in a full-screen dialog that cannot be cancelled, and
 * passes the user's next action back to the caller. Callers use showResultDialog, which fills the
 * lazily inflated views from the result entity before show() runs onCreate, so onCreate attaches
 * the same layout that was already filled in. The try-play flag and whether any boxes remain
 * decide which buttons appear. onClick then either continues through ResultDialogClick.openNext,
 * or ends through close(), sometimes also posting a tab event or opening the H5 box detail page.
 */
package com.lanvilin.melvilia.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.H5_URL_BLIND_BOX_DETAIL
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.config.CABINET_TAB_WAIT_OPEN
import com.lanvilin.melvilia.entity.blind_box.BlindOpenResultEntity
import com.lanvilin.melvilia.entity.blind_box.OpenResultEntity
import com.lanvilin.melvilia.entity.eventbus.BoxTabEvent
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.glide.GlideUtils
import com.hjq.shape.view.ShapeTextView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * @Desc: 开盒结果弹窗
 *
 */class BlindBoxOpenResultDialog(
    private val mContext: Context,
    private val isTryPlay: Boolean,
    val isEnd: Boolean,
    private val mListener: ResultDialogClick
) : Dialog(mContext, R.style.DuoDialogStyle), OnClickListener {
    /**
     * Inflated on first access, which can come before onCreate. Every view field below finds its
     * child in this one instance, so the views filled in by showOpenResultAnimation are the ones
     * later set as content.
     */
    private val mContentView: View by lazy {
        View.inflate(mContext, R.layout.lay_dialog_blind_open_result, null)
    }
    private val mTvSure: ShapeTextView by lazy { mContentView.findViewById(R.id.tv_sure) }
    private val mTvGoodsName: ShapeTextView by lazy { mContentView.findViewById(R.id.tv_goods_name) }
    private val mTvExtraAwardTip: TextView by lazy { mContentView.findViewById(R.id.tv_extra_award_tip) }
    private val mTvGoodsPrice: TextView by lazy { mContentView.findViewById(R.id.tv_goods_price) }
    private val mIvClose: ImageView by lazy { mContentView.findViewById(R.id.iv_close) }
    private val mIvOpenResultTip: ImageView by lazy { mContentView.findViewById(R.id.iv_open_result_tip) }
    private val mIvOpenResultTip2: ImageView by lazy { mContentView.findViewById(R.id.iv_open_result_tip2) }
    private val mIvLuckyTop: ImageView by lazy { mContentView.findViewById(R.id.iv_lucky_top) }
    private val mIvBuySuccessTipBg: ImageView by lazy { mContentView.findViewById(R.id.iv_buy_success_tip_bg) }
    private val mRivGoodsIcon: RoundedImageView by lazy { mContentView.findViewById(R.id.riv_goods_icon) }
    private val mIvBlindOpenResultBg: ImageView by lazy { mContentView.findViewById(R.id.iv_blind_open_result_bg) }
    private val mIvGoodsLevel: ImageView by lazy { mContentView.findViewById(R.id.iv_goods_level) }
    private val mViewStatusBar: View by lazy { mContentView.findViewById(R.id.view_status_bar) }
    private val mViewOptionLeft: View by lazy { mContentView.findViewById(R.id.tv_option_left) }
    private val mViewOptionRight: TextView by lazy { mContentView.findViewById(R.id.tv_option_right) }

    /**
     * True when no other box is waiting to be opened in this round. It decides whether the single
     * sure button or the left/right option pair is shown, and what the sure button does.
     */
    private var mIsLast = true
    /**
     * Kept so that onClick can read cheap_box_id when it builds the H5 link.
     */
    private var mEntity: BlindOpenResultEntity? = null
    private var goodsId: Int? = null

    private fun initView() {
        mTvSure.setOnClickListener(this)
        mIvClose.setOnClickListener(this)
        mViewOptionLeft.setOnClickListener(this)
        mViewOptionRight.setOnClickListener(this)
    }

    /**
     * Binds the result to the views before the dialog is shown. A null entity returns at once and
     * leaves every view as the layout defines it.
     */
    private fun showOpenResultAnimation(entity: BlindOpenResultEntity?) {
        if (entity == null) {
            return
        }
        mEntity = entity
        // Example: wait_open_nums = 3 with isEnd false gives false, so the sure button later calls
        // openNext. wait_open_nums = 0 gives true.
        mIsLast = entity.wait_open_nums == 0 || isEnd

        // Only the first goods item is displayed, so the list must hold at least one entry.
        val goods: OpenResultEntity = entity.goods[0]

        goodsId = goods.goods_id
        GlideUtils.loadImage(mContext, goods.list_image, mRivGoodsIcon)

        //额外奖励提示
        if (entity.bean_nums != 0) {
            // Reached only for a non-zero bean count. The number is found by its first occurrence
            // in the formatted text, and that range is coloured and enlarged 1.3 times. For
            // example, bean_nums 20 gives the string "20" and a span from index to index + 2.
            val extraAward = entity.bean_nums.toString()
            val text: String = mContext.getString(R.string.text_open_box_extra_award, extraAward)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#FFF600"))
            val spannableString: SpannableString = SpannableString(text)
            val index: Int = text.indexOf(extraAward)
            val relativeSizeSpan = RelativeSizeSpan(1.3f)
            spannableString.setSpan(
                colorSpan,
                index,
                index + extraAward.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                relativeSizeSpan,
                index,
                index + extraAward.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            mTvExtraAwardTip.text = spannableString
            mTvExtraAwardTip.visibility = View.VISIBLE
        }
        mTvGoodsPrice.text = "售价¥${goods.sell_price}"
        // In try-play mode the second tip image is chosen by goods_level (4, 5, or any other
        // value), and a single sure button is shown. The lucky top image appears only at level 5.
        if (isTryPlay) {
            mTvSure.text = "查看商品详情"
            mIvOpenResultTip.visibility = View.GONE
            mIvOpenResultTip2.visibility = View.VISIBLE
            mViewOptionLeft.visibility = View.GONE
            mViewOptionRight.visibility = View.GONE
            mTvSure.visibility = View.VISIBLE
            mTvSure.text = "去整一盒瞧瞧"
            mIvLuckyTop.visibility = if (goods.goods_level == 5) View.VISIBLE else View.GONE
            mIvOpenResultTip2.setImageResource(
                when (goods.goods_level) {
                    4 -> R.drawable.icon_try_play_lucky_two
                    5 -> R.drawable.icon_try_play_lucky_three
                    else -> R.drawable.icon_try_play_lucky_one
                }
            )
        } else {
            // On the last box the sure button is replaced by two options: go to the waiting tab,
            // or buy again at cheap_box_price as formatted by getAmountString.
            if (mIsLast) {
                mViewOptionLeft.visibility = View.VISIBLE
                mViewOptionRight.visibility = View.VISIBLE
                mTvSure.visibility = View.GONE
                mViewOptionRight.text = "再来一发¥${entity.cheap_box_price.getAmountString()}"
            } else {
                mViewOptionLeft.visibility = View.GONE
                mViewOptionRight.visibility = View.GONE
                mTvSure.visibility = View.VISIBLE
            }
            mIvOpenResultTip.visibility = View.VISIBLE
            mIvOpenResultTip2.visibility = View.GONE
            mIvLuckyTop.visibility = View.GONE

        }
        mTvGoodsName.text = goods.goods_name

        // Runs after both branches, so level 1 shows the first tip image even in try-play mode,
        // where it appears alongside the second.
        if (goods.goods_level == 1) {
            mIvOpenResultTip.visibility = View.VISIBLE
        }
    }

    companion object {
        fun showResultDialog(
            context: Activity?,
            entity: BlindOpenResultEntity?,
            isTryPlay: Boolean,
            isEnd: Boolean,
            listener: ResultDialogClick
        ) {
            // A null activity shows nothing, and the listener is never called.
            if (context == null) return
            val dialog = BlindBoxOpenResultDialog(
                context,
                isTryPlay,
                isEnd,
                listener
            )
            // Filling the views before show() works because the views are lazy. show() then
            // triggers onCreate, which sets this same content view.
            dialog.showOpenResultAnimation(entity)
            dialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mContentView)
        // Makes the dialog full-screen: the window draws behind the system bars, the navigation
        // bar is hidden, and the layout matches the parent in both directions. On Android P and
        // later it also extends into the display cutout.
        val dialogWindow: Window = window!!
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        dialogWindow.let { BarUtils.setNavBarVisibility(it, false) }
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // The back press and touches outside the dialog do not dismiss it, so only the buttons
        // handled in onClick can close it.
        setCancelable(false)
        dialogWindow.setAttributes(lp)
        initView()
    }


    override fun onClick(v: View) {
        // Fast repeated taps are dropped by the shared double-click check, so the listener is not
        // called twice for one gesture.
        if (BaseCompatActivity.isDoubleClick()) return
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
                mListener.close()
            }

            R.id.tv_option_left -> {
                // Asks subscribers to switch to the waiting-to-open cabinet tab, then ends the
                // flow.
                EventBusUtils.post(BoxTabEvent(CABINET_TAB_WAIT_OPEN))
                mListener.close()
                dismiss()
            }
            R.id.tv_option_right -> {
                // Opens the H5 box detail page for the cheap box, with isBuy=1 appended after its
                // id.
                PageJumpUtils.jumpByUrl(
                    mContext,
                    getH5HttpUrl(H5_URL_BLIND_BOX_DETAIL) + "${mEntity?.cheap_box_id}&isBuy=1"
                )
                mListener.close()
                dismiss()
            }

            // Dismisses first. Outside try-play, the last box closes the flow and switches to the
            // waiting tab. Otherwise the caller is asked to open the next box, and close() is not
            // called.
            R.id.tv_sure -> {
                dismiss()
                //试玩
                if (isTryPlay) {
                    PageJumpUtils.jumpByUrl(
                        mContext,
                        getH5HttpUrl(H5_URL_BLIND_BOX_DETAIL) + "${mEntity?.cheap_box_id}&isBuy=1"
                    )
                    mListener.close()
                } else {
                    if(mIsLast){
                        mListener.close()
                        EventBusUtils.post(BoxTabEvent(CABINET_TAB_WAIT_OPEN))
                    }
                    else { mListener.openNext() }
                }
            }
        }
    }

    /**
     * Implemented by the host. close ends the opening flow, and openNext continues with the next
     * box that is still waiting.
     */
    interface ResultDialogClick {
        //关闭
        fun close()

        //开启下一个
        fun openNext()
    }
}
