/*
 * Runs a store screen made of a banner carousel, category tabs that each hold a StoreTabFragment,
 * a bean balance line, a search box and a price-range filter popup. initView binds the banner to
 * the shared bannerBeans list. initData then starts two requests, and their callbacks fill that
 * list, the price list and the balance text, and build the pager adapter on the first success
 * only. Picking a price range pushes it to every tab fragment and posts it on EventBus. Search
 * hands the price list and the balance string to SearchGoodsActivity, and login changes or balance
 * events rerun the loads.
 */
package com.lanvilin.melvilia.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.ArrayMap
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.goodsCategoryIndex
import com.lanvilin.melvilia.api.storeBannerIndex
import com.lanvilin.melvilia.entity.common.ComListT
import com.lanvilin.melvilia.entity.eventbus.OpenBoxEvent
import com.lanvilin.melvilia.entity.eventbus.UpdateCurrentBalance
import com.lanvilin.melvilia.entity.goods.GoodsComListT
import com.lanvilin.melvilia.entity.goods.PriceFiltrateEntity
import com.lanvilin.melvilia.entity.store.BannerBean
import com.lanvilin.melvilia.entity.store.StoreGoodsCategoryEntity
import com.lanvilin.melvilia.ui.main.adapter.MineBannerViewHolder
import com.lanvilin.melvilia.ui.mine.adapter.getAmountString
import com.lanvilin.melvilia.ui.store.SearchGoodsActivity
import com.lanvilin.melvilia.ui.store.StoreTabFragment
import com.lanvilin.melvilia.view.PriceFiltratePopup
import com.melvilia.develop.adapter.CurrencyFragmentAdapter
import com.melvilia.develop.base.BaseFragment
import com.melvilia.develop.utils.LogUtil
import com.melvilia.develop.utils.eventbus.EventBusUtils
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.utils.thinkingdata.ThinkingDataEvent
import com.melvilia.develop.view.ToastHelper
import com.melvilia.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * newInstance stores the title and id under these keys, and initView reads them back from the
 * arguments.
 */
private const val ARG_PARAM1 = "title"
private const val ARG_PARAM2 = "id"

/**
 * A simple [BaseFragment] subclass.
 * Use the [StoreFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class StoreFragment : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment StoreFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): StoreFragment {
            return StoreFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
        }
    }


    private val mViewPager: ViewPager by lazy {
        findViewById(R.id.view_pager)
    }
    private val mTabLayout: SlidingTabLayout by lazy {
        findViewById(R.id.tab_layout)
    }

    private val mCbStore by lazy {
        findViewById<ConvenientBanner<BannerBean>>(R.id.cb_store)
    }
    private val mEtStoreSearch by lazy {
        findViewById<EditText>(R.id.et_store_search)
    }
    private val mTvSearch by lazy {
        findViewById<View>(R.id.tv_search)
    }
    private val mTvCurrentBalance by lazy {
        findViewById<TextView>(R.id.tv_current_balance)
    }
    private val mLlPriceFiltrate by lazy {
        findViewById<LinearLayout>(R.id.ll_price_filtrate)
    }
    private val mAppBarLayout by lazy {
        findViewById<AppBarLayout>(R.id.app_bar)
    }
    private val mTvPrice by lazy {
        findViewById<TextView>(R.id.tv_price)
    }
    private val mIvDown by lazy {
        findViewById<ImageView>(R.id.iv_price_down)
    }

    /**
     * The banner receives this exact list instance in initView, so loadBannerData must refill it
     * in place and notify rather than assign a new list.
     */
    private val bannerBeans = mutableListOf<BannerBean>()
    /**
     * Holds an HTML string built in loadGoodCategory and stays empty until that request first
     * succeeds; it goes to SearchGoodsActivity unchanged as "beanNum".
     */
    private var currentBeanNum = ""

    /**
     * Holds the price ranges from the category response's screen field and is cleared and refilled
     * on every successful load.
     */
    private val  mPriceList = mutableListOf<PriceFiltrateEntity>()
    /**
     * Holds the id of the selected price range and starts at 0, so a range whose id is 0 is left
     * out of the popup until another range is chosen.
     */
    private var mCurrentId = 0

    /**
     * Gets one tab fragment per category, added only while the pager has no adapter.
     */
    private val arrayListFragment: ArrayList<BaseFragment> = ArrayList()

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }


        // The loop setting is provisional, because loadBannerData resets it once the real banner
        // count is known.
        mCbStore.setPages(
            object : CBViewHolderCreator<MineBannerViewHolder> {
                override fun createHolder(itemView: View): MineBannerViewHolder {
                    return MineBannerViewHolder(itemView)
                }

                override fun getLayoutId(): Int {
                    return R.layout.item_store_banner_layout
                }
            },
            bannerBeans
        )
            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
            .setCanLoop(true)
            .setPageIndicator(intArrayOf(R.drawable.banner_home_indi_nor, R.drawable.banner_home_indi_checked))
    }

    override fun initData() {

        // The two loads run independently and their callbacks touch separate state, so their order
        // does not matter.
        loadGoodCategory()
        loadBannerData()
    }


    override fun initListener() {
        /**
         * search
         */
        mTvSearch.setOnClickListener {
            val searchKey = mEtStoreSearch.text.toString()

            ThinkingDataEvent.eventTrack("shop_search", ArrayMap<String, Any>().apply {
                put("search_written", searchKey)
            })

            startActivity(
                Intent(activity, SearchGoodsActivity::class.java)
                    .apply {
                        // The price list travels as a JSON string because the intent carries it as
                        // a plain extra.
                        putExtra("priceFiltrateList", GsonUtils.toJson(mPriceList))
                        putExtra("beanNum", currentBeanNum)
                        putExtra("searchKey", searchKey)
                    }
            )
        }

        findViewById<View>(R.id.tv_price).setOnClickListener {
            // With no ranges loaded yet, only a toast is shown and no popup opens.
            if (mPriceList.isEmpty()) {
                ToastHelper.showShort("暂无价格区间")
                return@setOnClickListener
            }
            activity?.let {
                // Builds the popup list from every range except the selected one, so positions in
                // the click callback index filteredPrices, not mPriceList.
                val filteredPrices = mutableListOf<PriceFiltrateEntity>()
                mPriceList.forEach { price ->
                    if (price.id != mCurrentId) {
                        filteredPrices.add(price)
                    }
                }
                // The arrow points up while the popup is open, and the dismiss listener sets it
                // back down.
                mIvDown.setImageResource(R.drawable.icon_price_up)
                PriceFiltratePopup(it, filteredPrices, mLlPriceFiltrate, BaseSimpleRecyclerAdapter.OnItemClickListener { _, position ->
                    mTvPrice.text = filteredPrices[position].name
                    mCurrentId = filteredPrices[position].id
                    // The cast holds because arrayListFragment is filled only with
                    // StoreTabFragment instances in loadGoodCategory.
                    arrayListFragment.forEach { fragment ->
                        (fragment as StoreTabFragment).updatePriceFiltrate(filteredPrices[position].id)
                    }

                    // Posts the chosen entity too, so EventBus subscribers elsewhere receive the
                    // same selection.
                    EventBusUtils.post(filteredPrices[position])

                }).setOnDismissListener {
                    mIvDown.setImageResource(R.drawable.icon_price_down)
                }
            }

        }


        // When the bar is expanded, verticalOffset is 0 and f is 0; when fully collapsed it is
        // -totalScrollRange and f equals maxScrollSize. At a density of 3, f runs from 0 to 84 px,
        // so translationY goes from -84 to 0 and elevation goes from 0 to maxElevation. A
        // totalScrollRange of 0 makes the float division give NaN.
        val maxScrollSize = SizeUtils.dp2px(28f)
        val maxElevation = SizeUtils.dp2px(2f)
        mAppBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val f = maxScrollSize * verticalOffset * -1f / mAppBarLayout.totalScrollRange
            mLlPriceFiltrate.translationY = f - 84f
            LogUtil.i("trsss---", "f2 = $f")
            mLlPriceFiltrate.elevation = (f * maxElevation) / 84f
        })



        // Only the search action opens SearchGoodsActivity, with the same extras as the search
        // tap. The keyboard is hidden and true is returned for every action, so each one counts as
        // handled.
        mEtStoreSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                val searchKey = mEtStoreSearch.text.toString()
                startActivity(
                    Intent(activity, SearchGoodsActivity::class.java)
                        .apply {
                            putExtra("searchKey", searchKey)
                            putExtra("priceFiltrateList", GsonUtils.toJson(mPriceList))
                            putExtra("beanNum", currentBeanNum)
                        }
                )

                ThinkingDataEvent.eventTrack("shop_search", ArrayMap<String, Any>().apply {
                    put("search_written", searchKey)
                })
            }
            KeyboardUtils.hideSoftInput(activity as Activity)
            return@setOnEditorActionListener true
        }
    }

    private fun loadGoodCategory() {
        goodsCategoryIndex(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val fromJson =
                    GsonUtils.fromJson<GoodsComListT<StoreGoodsCategoryEntity>>(
                        result,
                        object :
                            TypeToken<GoodsComListT<StoreGoodsCategoryEntity>>() {}.type
                    )
                // The amount is wrapped in a coloured font tag, and the whole string goes through
                // Html.fromHtml, so the same markup is what SearchGoodsActivity receives.
                val amountString = fromJson.money2.getAmountString()
                currentBeanNum = "当前彩豆" + "<font color='#893DC6'>${amountString}</font>" + "个"
                mTvCurrentBalance.text = Html.fromHtml(currentBeanNum)


                mPriceList.clear()
                mPriceList.addAll(fromJson.screen)

                // Tabs are built only on the first success. Later calls from login or balance
                // events refresh the balance and price ranges but leave the tabs as they are.
                if (mViewPager.adapter == null) {
                    fromJson.list.forEach {
                        arrayListFragment.add(StoreTabFragment.newInstance(it.name, it.id.toString()))
                    }
                    mViewPager.adapter = CurrencyFragmentAdapter(childFragmentManager, arrayListFragment)
                    // The tab layout is attached only after the adapter is set, so it reads the
                    // page titles from that adapter.
                    mTabLayout.setViewPager(mViewPager)
                }

            }
        })
    }

    private fun loadBannerData() {
        storeBannerIndex(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val fromJson =
                    GsonUtils.fromJson<ComListT<BannerBean>>(result,
                        object :
                            TypeToken<ComListT<BannerBean>>() {}.type)
                // The list is refilled in place and the banner is notified, because the banner
                // keeps the reference it got in initView.
                bannerBeans.clear()
                bannerBeans.addAll(fromJson.list)
                mCbStore.notifyDataSetChanged()
                // Looping is switched on only when there are at least two banners, so zero or one
                // banner stays still.
                mCbStore.setCanLoop(bannerBeans.size > 1)

            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_store

    /**
     * A login change, either way, repeats both loads so the balance, prices and banners match the
     * new session.
     */
    override fun login(isLogin: Boolean) {
        initData()
    }


    /**
     * Both handlers share one name and differ by event type, and EventBus chooses the handler from
     * the parameter type. Each reloads the category data only to refresh the balance and the price
     * ranges.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCurrentBalance(event: OpenBoxEvent) {
        loadGoodCategory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCurrentBalance(event: UpdateCurrentBalance) {
        loadGoodCategory()
    }
}
