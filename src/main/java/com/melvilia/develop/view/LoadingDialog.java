/*
 * A modal spinner dialog with a message. All public constructors feed the private one, which
 * defaults the text and always ignores taps outside the dialog. show() is overridden to do nothing
 * when the owning Activity is finishing or destroyed.
 */
package com.melvilia.develop.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.lanvilin.melvilia.R;

/**
 * 加载中弹窗（转圈 + 提示文字）
 */
public class LoadingDialog extends Dialog {

    private static final String DEFAULT_MSG = "加载中...";

    public LoadingDialog(Context context) {
        this(context, DEFAULT_MSG, true);
    }

    public LoadingDialog(Context context, String msg) {
        this(context, msg, true);
    }

    /**
     * @param cancelable false 时返回键不能关闭，只能等调用 dismiss()
     */
    public LoadingDialog(Context context, boolean cancelable) {
        this(context, DEFAULT_MSG, cancelable);
    }

    private LoadingDialog(Context context, String msg, boolean cancelable) {
        super(context, R.style.DuoDialogStyle);
        // The layout must contain tv_loading_msg. Otherwise findViewById returns null and setText
        // throws.
        setContentView(R.layout.dialog_loading);
        TextView tvMsg = findViewById(R.id.tv_loading_msg);
        tvMsg.setText(msg == null ? DEFAULT_MSG : msg);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // 页面已关闭时不再弹出，避免 BadTokenException
        Activity activity = findActivity(getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        super.show();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Finding no Activity, as with the application context, skips the check, and show()
        // proceeds.
        return null;
    }
}
