/*
 * Makes a dialog full width (full height too when flag is true), centres it and shows it.
 */
package com.lanvilin.melvilia.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager

/**
 * 弹窗铺满宽度后显示
 * @param flag true: 高度也铺满; false: 高度随内容
 */
fun setFullScreenDialog(context: Context?, dialog: Dialog, flag: Boolean) {
    // 页面已关闭时不再显示
    if (context is Activity && (context.isFinishing || context.isDestroyed)) return
    // When the dialog has no window yet, sizing and gravity are skipped, but show() still runs.
    dialog.window?.apply {
        setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            if (flag) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
        )
        setGravity(Gravity.CENTER)
    }
    dialog.show()
}
