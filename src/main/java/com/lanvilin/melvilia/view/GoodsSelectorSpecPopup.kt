/*
 * Bottom-sheet popup that lets the user pick one value per spec group (color, size, model) of a
 * goods item before confirming. showPopup builds it and shows it, then posts updatePage, which
 * fills the header and appends one option list plus one matching ArrayMap for each non-empty
 * group. BlindRecyclerModeAdapter draws each group as a flow of option views and writes each tap
 * into that group's map. submit checks that every map has a choice, then hands the list to the
 * listener.
 */
package com.lanvilin.melvilia.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.GoodsSpecBean
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.melvilia.develop.utils.glide.GlideUtils
import com.melvilia.develop.view.ToastHelper
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.melvilia.develop.view.recyclerview.wrapper.EmptyWrapper
import com.example.library.AutoFlowLayout
import com.example.library.FlowAdapter

class GoodsSelectorSpecPopup(private val mContext: Context?, private val targetView: View,
                             val mListener: SelectPopupListener?
) : PopupWindow() {
    /**
     * One entry per spec group, kept in the same order as checkedList, so the adapter's row
     * position indexes both.
     */
    private val optionsList = mutableListOf<List<String>>()
    /**
     * Per-group state map: "title" is the row label and "key" names the field. After a tap,
     * "checked" holds the option index as a string, and the map also maps the key to the chosen
     * text, e.g. size -> "M".
     */
    private val checkedList = mutableListOf<ArrayMap<String, String>>()
    private val emptyWrapper = EmptyWrapper(BlindRecyclerModeAdapter(checkedList))
    /**
     * Lazy so the lookup runs only after initView has assigned contentView; a plain initializer
     * would run before init.
     */
    private val containView: ConstraintLayout by lazy { contentView.findViewById(R.id.cl_contain) }

    init {
        initView()
    }

    private fun initView() {
        contentView =
            LayoutInflater.from(mContext).inflate(R.layout.layout_window_goods_selector_spec, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isClippingEnabled = false
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#B2000000")))
        contentView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            RecyclerViewUtils.setRecyclerViewDivider(this)
            adapter = emptyWrapper
        }
        setListener()
        containView.animation =
            AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_bottom_to_top)
    }

    /**
     * Groups are appended only when their option list is non-empty and always in color, size,
     * model order. A bean with only color and model options therefore yields two rows, at
     * positions 0 and 1.
     */
    fun updatePage(specBean: GoodsSpecBean) {
        GlideUtils.loadImage(mContext, specBean.list_image, containView.findViewById(R.id.iv_good_icon))
        containView.findViewById<TextView>(R.id.tv_good_name).text = specBean.name
        containView.findViewById<TextView>(R.id.tv_goods_bean_price).text =
            getAmountString(specBean.integral_price)
        containView.findViewById<TextView>(R.id.tv_goods_price).text =
            getAmountString(specBean.good_cost)

        specBean.attr_conf.apply {
            if (color.isNotEmpty()) {
                optionsList.add(color)
                checkedList.add(ArrayMap<String, String>().apply {
                    put("title", "类别")
                    put("key", "color")
                })
            }

            if (size.isNotEmpty()) {
                optionsList.add(size)
                checkedList.add(ArrayMap<String, String>().apply {
                    put("title", "尺寸")
                    put("key", "size")
                })
            }

            if (model.isNotEmpty()) {
                optionsList.add(model)
                checkedList.add(ArrayMap<String, String>().apply {
                    put("title", "型号")
                    put("key", "model")
                })
            }
        }

        // The adapter gets the option lists, while checkedList is shared with it by reference, so
        // the rows write into the same maps that submit later checks.
        emptyWrapper.itemManager.replaceAllItem(optionsList)
    }

    /**
     * Walks the groups in order and stops at the first one with no "checked" entry, showing a
     * toast with that group's title. Only when every group has a choice does the listener receive
     * the maps and the popup close. With no groups at all, the loop is skipped and submit succeeds
     * at once.
     */
    private fun submit() {
        for (item in checkedList) {
            if (item["checked"].isNullOrEmpty()) {
                ToastHelper.showShort("请选择${item["title"]}")
                return
            }
        }

        mListener?.selected(checkedList)
        dismiss()
    }

    private fun setListener() {
        // Tapping frame_layout dismisses the popup first and then reports cancel to the listener.
        contentView.findViewById<View>(R.id.frame_layout).setOnClickListener {
            dismiss()
            mListener?.cancel()
        }

        contentView.findViewById<View>(R.id.tv_sure).setOnClickListener {
            submit()
        }
    }

    /**
     * position is the group index into checkedList. optionPosition is the option index within
     * that group.
     */
    class BlindRecyclerModeAdapter(private val checkedList: MutableList<ArrayMap<String, String>>) :
        BaseSimpleRecyclerAdapter<List<String>>() {
        override fun getLayoutId(): Int {
            return R.layout.lay_item_goods_selector_spec
        }

        /**
         * Binds one group row: the title comes from checkedList at the same position, and the flow
         * layout gets a fresh FlowAdapter over that group's options t.
         */
        override fun convert(holder: ViewHolder, t: List<String>, position: Int) {
            val view = holder.getView(R.id.auto_flow_layout) as AutoFlowLayout<String>
            holder.setText(R.id.tv_classify, checkedList[position]["title"])
            view.adapter = object : FlowAdapter<String>(t) {
                override fun getView(optionPosition: Int): View {
                    val array = checkedList[position]
                    val checked: String? = array["checked"]
                    val item = View.inflate(holder.context, R.layout.lay_item_goods_selector_child_spec, null)
                    val textView = item.findViewById<TextView>(R.id.tv_options)
                    textView.text = t[optionPosition]
                    // the currently checked option is shown disabled
                    textView.isEnabled = checked.isNullOrEmpty() || checked.toInt() != optionPosition

                    textView.setOnClickListener {
                        // Records the index and, under the group's key, the option text. For
                        // example, tapping "M" at index 1 in the size group stores checked="1" and
                        // size="M".
                        array.put("checked", "$optionPosition")
                        array.put(array["key"], t[optionPosition])
                        // Clearing the views and reassigning the same adapter rebuilds every
                        // option view, so the enabled states reflect the new choice.
                        view.clearViews()
                        view.adapter = this
                    }

                    return item
                }
            }
        }
    }

    interface SelectPopupListener {
        fun selected(checkedList: MutableList<ArrayMap<String, String>>?)

        fun cancel()
    }

    fun show() {
        // Anchors the popup at the bottom of targetView's window with no offset.
        showAtLocation(targetView, Gravity.BOTTOM, 0, 0)
    }

    companion object {

        /**
         * 展示POPUP
         */
        fun showPopup(mContext: Context?, targetView: View,
                      specBean: GoodsSpecBean, listener: SelectPopupListener?
        ) {
            // Without a context, the method returns silently and no popup is created.
            if (mContext == null) return
            val selectorPopup = GoodsSelectorSpecPopup(mContext, targetView, listener)
            // Because updatePage is posted to targetView, it runs after show() has placed the
            // popup, and the content is filled in once the popup is visible.
            targetView.post {
                selectorPopup.updatePage(specBean)
            }
            selectorPopup.show()
        }
    }
}
