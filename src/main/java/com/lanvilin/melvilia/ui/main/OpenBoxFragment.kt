package com.lanvilin.melvilia.ui.main

import android.os.Bundle
import com.lanvilin.melvilia.R
import com.melvilia.develop.base.BaseFragment
/**
 * Same key strings that newInstance writes and initView reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [OpenBoxFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OpenBoxFragment : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null
    override fun initView() {
        super.initView()
        // Arguments are null if the fragment wasn't made by newInstance, and both params then stay
        // null.
        arguments?.let {
             // A missing key gives null, not an exception.
             param1 = it.getString(ARG_PARAM1)
             param2 = it.getString(ARG_PARAM2)
        }
    }
    override fun getLayoutId(): Int {
       return R.layout.fragment_open_box
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OpenBoxFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OpenBoxFragment().apply {
                // Passing values through arguments lets them come back when the system recreates
                // the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
