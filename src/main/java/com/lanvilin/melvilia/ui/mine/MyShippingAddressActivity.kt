/*
 * Lists the user's shipping addresses and lets them add, edit, delete or set a default address.
 * When opened from order confirmation, it also acts as a picker and returns the chosen or edited
 * address as an activity result. initData fetches the list and replaces the wrapper's items.
 * requestOperateAddress sends a set-default or delete request, records the address id and reloads
 * through initData. The ids gathered in deleteAddressId are handed back to the caller in
 * onBackPressed, and the loading dialog is shared between the operation request and the reload
 * that ends it.
 */
package com.lanvilin.melvilia.ui.mine

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.addressList
import com.lanvilin.melvilia.api.operateAddress
import com.lanvilin.melvilia.config.ADDRESS_PAGE_FROM_MINE_TAB
import com.lanvilin.melvilia.config.ADDRESS_PAGE_FROM_ORDER_CONFIRMATION
import com.lanvilin.melvilia.config.DELETE_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.melvilia.config.EDIT_SHIPPING_ADDRESS_REQUEST_CODE
import com.lanvilin.melvilia.config.EDIT_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.melvilia.config.SELECTOR_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.melvilia.entity.AddressEntity
import com.lanvilin.melvilia.entity.common.ComListT
import com.lanvilin.melvilia.ui.mine.adapter.ShippingAddressAdapter
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.LoadingDialog
import com.melvilia.develop.view.recyclerview.EmptyViewHelper
import com.melvilia.develop.view.recyclerview.RecyclerViewUtils
import com.melvilia.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken

/**
 * 我的收货地址
 */
class MyShippingAddressActivity : BaseCompatActivity() {
    private val mTvAddAddress: TextView by lazy { findViewById<TextView>(R.id.tv_add_address) }
    private val mRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    /**
     * Stays null until the first operation, hence the ?. calls; it is dismissed on request failure
     * or when the following reload finishes.
     */
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Adapter whose datas are indexed by click position; it shows the empty view whenever its item
     * list is empty.
     */
    private val emptyWrapper by lazy { EmptyWrapper<AddressEntity>(ShippingAddressAdapter()) }

    //地址操作类型，2:选择收货地址
    private val addressOperateType by lazy {
        // Defaults to 0 when the extra is absent; only a match with
        // ADDRESS_PAGE_FROM_ORDER_CONFIRMATION turns on picker behaviour.
        intent.getIntExtra(
            "addressOperateType",
            0
        )
    }

    //已操作过的地址ID，以逗号分隔
    private var deleteAddressId: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_my_shipping_address
    }

    override fun title(): String {
        return "收货地址"
    }

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDividerBgMain(mRecyclerView)
        mRecyclerView.adapter = emptyWrapper
        val emptyViewHelper = EmptyViewHelper(activity)
        emptyViewHelper.setOtherEmptyView(
            "暂无收货地址\n可以点击底部按钮添加",
            R.drawable.icon_empty_address
        )
        emptyWrapper.setEmptyView(emptyViewHelper.initEmptyView())
        // Starts from an empty list so the empty view shows until initData's response replaces it.
        emptyWrapper.itemManager.replaceAllItem(ArrayList())
    }

    override fun initData() {
        addressList(object : MyGsonCallback() {
            override fun onTaskFinish() {
                mLoadingDialog?.dismiss()
            }

            override fun onSuccessNoCode(result: String) {
                // A TypeToken is needed because the generic ComListT<AddressEntity> type is erased
                // at runtime.
                val bean = GsonUtils.fromJson<ComListT<AddressEntity>>(
                    result,
                    object : TypeToken<ComListT<AddressEntity>>() {}.type
                )
                emptyWrapper.itemManager.replaceAllItem(bean.list)
            }
        })
    }

    override fun initListener() {
        backLayout.setOnClickListener { onBackPressed() }
        mTvAddAddress.setOnClickListener {
            val intent =
                Intent(activity, AddAndEditAddressActivity::class.java).putExtra("operateType", 0)
            // Forwards the caller's type with ADDRESS_PAGE_FROM_MINE_TAB as the default, while the
            // addressOperateType field defaults to 0.
            intent.putExtra(
                "addressOperateType",
                getIntent().getIntExtra("addressOperateType", ADDRESS_PAGE_FROM_MINE_TAB)
            )
            // The result arrives in onActivityResult under this same request code.
            activity.startActivityForResult(intent, EDIT_SHIPPING_ADDRESS_REQUEST_CODE)
        }
        emptyWrapper.setOnItemContentClickListener { holder, position, viewId ->
            val data = emptyWrapper.datas[position]
            when (viewId) {
                R.id.tv_set_default ->
                    requestOperateAddress(1, data.id)
                R.id.tv_delete ->
                    requestOperateAddress(2, data.id)
                R.id.iv_edit_address -> {
                    val intent = Intent(activity, AddAndEditAddressActivity::class.java)
                    intent.setClass(activity, AddAndEditAddressActivity::class.java)
                    intent.putExtra(
                        "addressOperateType",
                        getIntent().getIntExtra("addressOperateType", ADDRESS_PAGE_FROM_MINE_TAB)
                    )
                    intent.putExtra("addressBean", data)
                    // operateType 1 here, against 0 from the add button, tells
                    // AddAndEditAddressActivity which of its two uses applies.
                    intent.putExtra("operateType", 1)
                    activity.startActivityForResult(intent, EDIT_SHIPPING_ADDRESS_REQUEST_CODE)
                }
                R.id.rl_root_view -> {
                    // Tapping a row does nothing unless the screen was opened from order
                    // confirmation.
                    if (addressOperateType == ADDRESS_PAGE_FROM_ORDER_CONFIRMATION) {
                        val mIntent = Intent()
                        mIntent.putExtra("addressBean", data)
                        setResult(SELECTOR_SHIPPING_ADDRESS_RESULT_CODE, mIntent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * 操作收货地址
     *
     * @param deleteId            被删除或设置默认的地址ID
     * @param addressOperateType 1：设置默认，2：删除
     */
    private fun requestOperateAddress(addressOperateType: Int, deleteId: Int) {
        // Each call creates a new dialog and replaces the previous reference.
        mLoadingDialog = LoadingDialog(this, "正在处理")
        mLoadingDialog?.show()
        operateAddress(deleteId, addressOperateType, object : MyGsonCallback() {
            override fun onFailure(code: String?, message: String?) {
                super.onFailure(code, message)
                // On success the dialog is not dismissed here; initData's onTaskFinish closes it
                // after the reload.
                mLoadingDialog?.dismiss()
            }

            override fun onSuccessNoCode(result: String) {
                // Appended for set-default as well as delete, since the success path does not
                // check the type.
                deleteAddressId += "$deleteId,"
                initData()
            }
        })
    }


    override fun onBackPressed() {
        // Reports the ids only in picker mode and only after at least one operation; otherwise
        // back behaves normally.
        if (deleteAddressId.length > 0 && addressOperateType == ADDRESS_PAGE_FROM_ORDER_CONFIRMATION) {
            val intent = Intent()
            intent.putExtra("deleteAddressId", deleteAddressId)
            setResult(DELETE_SHIPPING_ADDRESS_RESULT_CODE, intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match, so a cancelled edit or an unrelated result is ignored.
        if (requestCode == EDIT_SHIPPING_ADDRESS_REQUEST_CODE && resultCode == EDIT_SHIPPING_ADDRESS_RESULT_CODE) {
            if (addressOperateType == ADDRESS_PAGE_FROM_ORDER_CONFIRMATION) {
                // The edit screen's result intent is passed through unchanged as the selected
                // address.
                setResult(SELECTOR_SHIPPING_ADDRESS_RESULT_CODE, data)
                finish()
            } else
                initData()
        }
    }
}
