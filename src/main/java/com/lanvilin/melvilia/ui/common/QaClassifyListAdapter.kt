/*
 * Binds each FAQ category as a header with an expand arrow and a nested list of question rows,
 * shown only while the category is expanded. Each bind creates a new `QaListAdapter` over the
 * category's content. Tapping a question collapses every question in that category, flips the
 * tapped one, and reattaches the inner adapter to redraw. Header taps go to the outer content
 * click listener.
 */
package com.lanvilin.melvilia.ui.common

import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.entity.QAClassifyEntity
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder

/*
 *问答分类列表的adapter
 */
class QaClassifyListAdapter : BaseSimpleRecyclerAdapter<QAClassifyEntity>() {
    override fun getLayoutId(): Int {
        return R.layout.lay_item_qa_classify
    }

    override fun convert(holder: ViewHolder, t: QAClassifyEntity, position: Int) {
        holder.setText(R.id.tv_classify_title, t.title)

        val qaRecyclerView: RecyclerView = holder.getView(R.id.recycler_view)
        // Divider setup runs only while the nested list has no layout manager, so it is skipped
        // once one is attached.
        if (qaRecyclerView.layoutManager == null) {
            RecyclerViewUtils.setRecyclerViewDivider(qaRecyclerView)
        }
        val qaListAdapter = QaListAdapter()
        qaListAdapter.setDatas(t.content)
        qaRecyclerView.adapter = qaListAdapter
        holder.setBackgroundRes(
            R.id.iv_expand_tip,
            if (t.isExpand) R.drawable.icon_online_service_up else R.drawable.icon_online_service_down
        )
        holder.setVisible(R.id.recycler_view, t.isExpand)
        holder.setOnClickListener(R.id.ll_classify_contain, position, onItemContentClickListener)
        // The nested rows act as an accordion: with A open, tapping B gives A closed and B open,
        // and tapping B again closes all of them.
        qaListAdapter.setOnItemContentClickListener { holder, position, viewId ->
            val content = t.content[position]
            val expand = content.isExpand
            for (contentBean in t.content) {
                contentBean.isExpand = false
            }
            content.isExpand = !expand
            qaRecyclerView.adapter = qaListAdapter
        }

    }

    class QaListAdapter : BaseSimpleRecyclerAdapter<QAClassifyEntity.Content>() {

        override fun convert(holder: ViewHolder, t: QAClassifyEntity.Content, position: Int) {
            // The first question gets no top padding and later ones get 16dp, while every row gets
            // 16dp at the bottom.
            holder.getView<android.view.View>(R.id.ll_qa_contain).setPadding(0, if (position == 0)0 else SizeUtils.dp2px(16f), 0, SizeUtils.dp2px(16f))
            holder.setText(R.id.tv_question, t.problem)
            holder.setText(R.id.tv_answer, t.answer)
            holder.setVisible(R.id.tv_answer, t.isExpand)
            // The separator shows only under a collapsed question that is not the last row.
            holder.setVisible(R.id.view_line, !t.isExpand && datas.size > 1&&position!=datas.size-1)
            holder.setBackgroundRes(
                R.id.iv_expand_tip,
                if (t.isExpand) R.drawable.icon_online_service_up else R.drawable.icon_online_service_down
            )
            holder.setOnClickListener(R.id.ll_qa_contain, position, onItemContentClickListener)

        }

        override fun getLayoutId(): Int {
            return R.layout.lay_item_qa_list
        }
    }

}
