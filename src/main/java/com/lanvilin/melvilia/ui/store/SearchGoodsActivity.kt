/*
 * Shows a two-column grid of goods found by a keyword, optionally narrowed to one price range. The
 * keyword, a balance string and the list of price ranges arrive in the launching intent. The
 * search box, the search button and the price popup each change currentKey or mCurrentId and then
 * call requestData(true), which restarts at page 1. Each successful page replaces or extends the
 * list, rewrites the balance line and lets the refresh layout decide on load-more; onTaskFinish
 * ends the layout's loading state. currentPage, shared with the base list activity, advances only
 * after a page has arrived.
 */
package com.lanvilin.melvilia.ui.store

import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.getH5HttpUrl
import com.lanvilin.melvilia.api.H5_URL_GOODS_DETAIL
import com.lanvilin.melvilia.api.searchGoodsList
import com.lanvilin.melvilia.entity.goods.GoodsComListT
import com.lanvilin.melvilia.entity.goods.GoodsEntity
import com.lanvilin.melvilia.entity.goods.PriceFiltrateEntity
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.lanvilin.melvilia.ui.store.adapter.StoreTabGoodsAdapter
import com.lanvilin.melvilia.view.PriceFiltratePopup
import com.melvilia.develop.base.AbsListActivity
import com.melvilia.develop.utils.PageJumpUtils
import com.melvilia.develop.utils.SmartRefreshHelper
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.ToastHelper
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.melvilia.develop.view.recyclerview.EmptyViewHelper
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.ViewHolder
import com.melvilia.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken

class SearchGoodsActivity : AbsListActivity<GoodsEntity>(), View.OnClickListener {
    /**
     * Each view is looked up on first read, so none may be read before the layout is set;
     * findViewById would return null there and the non-null property type would throw.
     */
    private val mEtStoreSearch: EditText by lazy { findViewById(R.id.et_store_search) }
    private val mTvSearch: TextView by lazy { findViewById(R.id.stv_search) }
    internal val mTvCurrentBalance: TextView by lazy { findViewById(R.id.tv_current_balance) }
    private val mLlPriceFiltrate: LinearLayout by lazy { findViewById(R.id.ll_price_filtrate) }
    private val mTvPrice: TextView by lazy { findViewById(R.id.tv_price) }
    private val mIvDown: ImageView by lazy { findViewById(R.id.iv_price_down) }

    /**
     * Replaced by the intent extra in initView; if that extra is absent it becomes null, and
     * requestData sends nothing until the user searches.
     */
    private var currentKey: String? = ""
    /**
     * Sent as screen_id and left at 0 until a range is picked; also keeps the picked range out of
     * the popup.
     */
    private var mCurrentId: Int = 0
    /**
     * Filled only from the intent; while it is empty the price button just shows a toast.
     */
    private val mPriceFiltrateList: MutableList<PriceFiltrateEntity> = mutableListOf()


    override fun initView() {
        currentKey = intent.getStringExtra("searchKey")
        val beanNum = intent.getStringExtra("beanNum")
        if (!StringUtils.isEmpty(beanNum)) {
            mTvCurrentBalance.text = Html.fromHtml(beanNum)
        }
        val priceFiltrateList = intent.getStringExtra("priceFiltrateList")
        // A failed parse is caught and treated like no list, so the price filter row and its
        // spacer stay hidden.
        var list = try {
            GsonUtils.fromJson<MutableList<PriceFiltrateEntity>>(
                priceFiltrateList,
                object : TypeToken<MutableList<PriceFiltrateEntity>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        if (list != null) {
            findViewById<View>(R.id.ll_price_filtrate).visibility = View.VISIBLE
            findViewById<View>(R.id.view_holder1).visibility = View.VISIBLE
            mPriceFiltrateList.addAll(list)
        }
        mEtStoreSearch.setText(currentKey)
        RecyclerViewUtils.setGridLayoutManager(mRecyclerView, 2, 6f, true)
        requestData(true)
        // The empty view takes the whole row when there is no data
        (mRecyclerView?.layoutManager as? GridLayoutManager)?.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                // With two columns, an empty data list means the only item is the empty view, so
                // it spans both columns.
                override fun getSpanSize(position: Int): Int {
                    return if (emptyWrapper.datas.isNullOrEmpty()) 2 else 1
                }
            }


    }

    override fun getEmptyView(): View {
        val helper = EmptyViewHelper(activity)
        helper.setOtherEmptyView("该分类暂无此价格档位的商品", R.drawable.icon_empty_address)
        return helper.initEmptyView()
    }

    override fun onClick(v: View) {
    }


    override fun initListener() {
        findViewById<View>(R.id.tv_price).setOnClickListener {
            if (mPriceFiltrateList.isEmpty()) {
                ToastHelper.showShort("暂无价格区间")
                return@setOnClickListener
            }
            activity?.run {
                // Offer every price range except the one currently selected
                val currentList = mutableListOf<PriceFiltrateEntity>()
                mPriceFiltrateList.forEach {
                    // For example, with ranges of ids 1, 2 and 3 and mCurrentId 2, the popup
                    // offers 1 and 3.
                    if (it.id != mCurrentId)
                        currentList.add(it)
                }
                // The arrow points up while the popup is open and is set back on dismiss.
                mIvDown.setImageResource(R.drawable.icon_price_up)
                PriceFiltratePopup(
                    this,
                    currentList,
                    mLlPriceFiltrate,
                    BaseSimpleRecyclerAdapter.OnItemClickListener { _, position ->
                        mTvPrice.text = currentList[position].name
                        // The choice is stored before the refresh, so page 1 is requested with the
                        // new screen_id and replaces the list.
                        mCurrentId = currentList[position].id
                        requestData(true)
                    }).setOnDismissListener {
                    mIvDown.setImageResource(R.drawable.icon_price_down)
                }

            }
        }
        // Every editor action hides the keyboard and is consumed by returning true, but only the
        // search action starts a query.
        mEtStoreSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                currentKey = mEtStoreSearch.text.toString()
                requestData(true)
            }
            KeyboardUtils.hideSoftInput(activity)
            true
        }
        mTvSearch.setOnClickListener {
            // The text is read at click time; an empty box still queries, because currentKey is
            // then an empty string, not null.
            currentKey = mEtStoreSearch.text.toString()
            requestData(true)
        }
        emptyWrapper.setOnItemClickListener { _: ViewHolder, position: Int ->
            PageJumpUtils.jumpByUrl(
                activity,
                getH5HttpUrl(H5_URL_GOODS_DETAIL) + emptyWrapper.datas[position].id
            )
        }
    }


    override fun requestData(isRefresh: Boolean) {
        currentKey?.run {
            val param: MutableMap<String, String> = mutableMapOf()
            // After page 2 has loaded, loading more asks for page 3. currentPage is set only in
            // the success callback, so a failed page is asked for again.
            val page = if (isRefresh) 1 else currentPage + 1
            param["page"] = page.toString()
            param["keyword"] = this
            param["screen_id"] = mCurrentId.toString()
            searchGoodsList(param, object : MyGsonCallback() {
                override fun onSuccessNoCode(result: String) {
                    val t: GoodsComListT<GoodsEntity> = GsonUtils.fromJson(
                        result,
                        object : TypeToken<GoodsComListT<GoodsEntity>>() {}.type
                    )
                    currentPage = page
                    if (isRefresh)
                        emptyWrapper.itemManager.replaceAllItem(t.list)
                    else
                        emptyWrapper.itemManager.addAllItems(t.list)
                    // The balance line is rebuilt from money2 on every page, replacing the text
                    // taken from the intent.
                    mTvCurrentBalance.text = Html.fromHtml(
                        "当前彩豆<font color='#893DC6'>${getAmountString(t.money2)}</font>个"
                    )

                    // The number of goods in this page is passed on, so the helper can judge
                    // whether to keep load-more enabled.
                    SmartRefreshHelper.enableLoadMore(mSmartRefreshLayout, t.list.size)
                }

                override fun onTaskFinish() {
                    SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
                }
            })
        }

    }

    override fun title(): String {
        return "商品列表"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_goods
    }

    /**
     * The goods adapter is wrapped in an EmptyWrapper, which is the type of the emptyWrapper
     * property read throughout this class.
     */
    override fun initAdapter(): BaseSimpleRecyclerAdapter<GoodsEntity> = EmptyWrapper(
        StoreTabGoodsAdapter(
            0
        )
    )
}
