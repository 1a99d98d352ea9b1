/*
 * Edits a shipping address, either adding a new one or editing the one passed in as "addressBean",
 * and returns the result to the calling screen. The form is filled from addressEntity by splitting
 * its address into region and detail. On save, checkAddressFormat validates the fields in order
 * and writes them back into the same addressEntity. requestAddAddress then sends that entity, and
 * on success returns it through setResult with EDIT_SHIPPING_ADDRESS_RESULT_CODE.
 */
package com.lanvilin.melvilia.ui.mine

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.melvilia.R
import com.lanvilin.melvilia.api.addAndEditAddress
import com.lanvilin.melvilia.config.ADDRESS_PAGE_FROM_MINE_TAB
import com.lanvilin.melvilia.config.EDIT_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.melvilia.entity.AddressEntity
import com.lanvilin.melvilia.utils.initCityPicker
import com.melvilia.develop.base.BaseCompatActivity
import com.melvilia.develop.utils.http.okhttp.MyGsonCallback
import com.melvilia.develop.view.ToastHelper
import com.lljjcoder.citypickerview.widget.CityPicker

/**
 * 添加 编辑收货地址
 */
class AddAndEditAddressActivity : BaseCompatActivity(), View.OnClickListener {
    private val mUserNameTv: TextView by lazy { findViewById(R.id.et_address_user_name) }
    private val mUserPhoneTv: TextView by lazy { findViewById(R.id.et_address_user_phone) }
    private val mUserCityTv: TextView by lazy { findViewById(R.id.tv_address_city) }
    private val mUserDetailAddressTv: EditText by lazy { findViewById(R.id.et_address_detail) }
    private val mSwitch: Switch by lazy { findViewById(R.id.switch_set_default) }
    private val mTvSure: TextView by lazy { findViewById(R.id.tv_sure) }
    private val initCityPicker: CityPicker by lazy { initCityPicker(this, mUserCityTv) }
    /**
     * Without an extra this is a blank address with id -1 and is_default 2. Here 1 means default
     * and 2 means not default, the same mapping used by the switch.
     */
    private val addressEntity by lazy {
        intent.getSerializableExtra("addressBean") as AddressEntity?
            ?: AddressEntity("", "", -1, 2, -1, "", "", "")
    }
    private val addressPageFrom by lazy { intent.getIntExtra("addressOperateType", ADDRESS_PAGE_FROM_MINE_TAB) }
    private val operateType by lazy { intent.getIntExtra("operateType", 0) }//0  添加   1 编辑


    override fun getLayoutId(): Int {
        return R.layout.activity_add_shipping_address
    }

    override fun title(): String? {
        return "编辑收货地址"
    }

    override fun initView() {
        // Only callers from the mine tab change the button text. Any other addressOperateType
        // keeps the layout's own text.
        if (addressPageFrom == ADDRESS_PAGE_FROM_MINE_TAB) {
            BaseCompatActivity.setText(mTvSure, "保存地址")
        }
        updateAddressInfo()
    }

    private fun updateAddressInfo() {
        addressEntity.run {
            setText(R.id.et_address_user_name, user_name)
            setText(R.id.et_address_user_phone, mobile)
            if (!StringUtils.isEmpty(address)) {
                // The last space-separated part is the detail address, the rest is the region
                val address = address.split(" ")
                // For example, "Guangdong Shenzhen Road5" gives the detail "Road5" and the region
                // "Guangdong Shenzhen " with its trailing space kept.
                val addressDetail = address[address.size - 1]
                setText(R.id.tv_address_city, this.address.replace(addressDetail, ""))
                setText(R.id.et_address_detail, addressDetail)
            } else {
                setText(R.id.tv_address_city, "")
                setText(R.id.et_address_detail, "")
            }
            mSwitch.isChecked = is_default == 1
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_sure).setOnClickListener(this)
        mUserCityTv.setOnClickListener(this)
        mSwitch.setOnCheckedChangeListener { _, isChecked ->
            addressEntity.is_default = if (isChecked) 1 else 2
        }
        mUserDetailAddressTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Spaces are stripped from the detail field because updateAddressInfo takes the
                // last space-separated token as the detail. Calling setText runs this watcher
                // again, but the text then has no spaces, so it stops after one pass.
                if (editable.contains(" ")) {
                    val str = editable.toString().replace(" ", "")
                    mUserDetailAddressTv.setText(str)
                    // Puts the cursor at the end, since setText would otherwise move it.
                    mUserDetailAddressTv.setSelection(str.length)
                }
            }
        })
    }

    /**
     * The checks run in order and only the first failure is toasted. The entity is changed only
     * after every check passes, so a rejected form leaves addressEntity as it was.
     */
    private fun checkAddressFormat(): Boolean {
        val name = mUserNameTv.text
        if (name.isEmpty()) {
            ToastHelper.showShort("收货人不能为空")
            return false
        }
        val phone = mUserPhoneTv.text
        if (phone.isEmpty()) {
            ToastHelper.showShort("手机号不能为空")
            return false
        }
        // The phone number needs at least 11 characters and a leading "1". For example,
        // "1380013800" (10 characters) fails, "23800138000" fails, and a longer number starting
        // with "1" passes.
        if (phone.length < 11 || !phone.startsWith("1")) {
            ToastHelper.showShort("手机号格式不正确")
            return false
        }
        val cityName = mUserCityTv.text
        if (cityName.isEmpty()) {
            ToastHelper.showShort("所在地区不能为空")
            return false
        }
        val cityDetail = mUserDetailAddressTv.text
        if (cityDetail.isEmpty()) {
            ToastHelper.showShort("详细地址不能为空")
            return false
        }
        addressEntity.user_name = mUserNameTv.text.toString()
        addressEntity.mobile = phone.toString()
        // The region and detail are joined with no separator added.
        addressEntity.address = "${mUserCityTv.text}${mUserDetailAddressTv.text}"
        addressEntity.is_default = if (mSwitch.isChecked) 1 else 2
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_address_city -> {
                showHyPickerView()
            }

            R.id.tv_sure -> {
                if (!checkAddressFormat()) {
                    return
                }
                requestAddAddress()
            }
        }
    }

    private fun requestAddAddress() {
        val map = mutableMapOf<String, String>().apply {
            put("mobile", addressEntity.mobile)
            put("name", addressEntity.user_name)
            put("address", addressEntity.address)
            put("is_default", "" + addressEntity.is_default)
            // The id is sent only when editing. On add, the server's reply supplies it instead.
            if (operateType == 1) {
                put("id", "" + addressEntity.id)
            }
        }
        addAndEditAddress(operateType, map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val intent = Intent()
                if (operateType == 0) {
                    // The reply body is parsed as an AddressEntity only to copy its id, so the
                    // returned entity has the server-assigned id in place of the default -1.
                    val resultObj = GsonUtils.fromJson(result, AddressEntity::class.java)
                    addressEntity.id = resultObj.id
                }
                intent.putExtra("addressBean", addressEntity)
                setResult(EDIT_SHIPPING_ADDRESS_RESULT_CODE, intent)
                finish()
            }
        })
    }

    private fun showHyPickerView() {
        // The keyboard is hidden first, so it does not stay open over the city picker.
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mUserDetailAddressTv.windowToken, 0)
        initCityPicker.show()
    }
}
