/*
 * Shows short toasts with the application context from any thread, posting to the main looper when
 * called elsewhere. Null or empty text is ignored.
 */
package com.melvilia.develop.view;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvilia.develop.utils.AppInfoUtils;

/**
 * 短时 Toast，可在任意线程调用（非主线程时切到主线程显示）
 */
public class ToastHelper {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static void showShort(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Compares loopers so a call on the main thread shows at once rather than one message
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            MAIN_HANDLER.post(() -> show(text));
        }
    }

    private static void show(CharSequence text) {
        Toast.makeText(AppInfoUtils.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
