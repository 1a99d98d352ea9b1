package com.lanvilin.melvilia.ui.main

/**
 * Same key strings that newInstance writes and initView reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
