/*
 * Turns every 《…》 title in an agreement text into a colored link without underline. Each link
 * opens the matching H5 agreement page in WebViewActivity.
 */
package com.lanvilin.melvilia.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanvilin.melvilia.R;
import com.lanvilin.melvilia.api.HttpUrlKt;
import com.melvilia.develop.ui.WebViewActivity;

import static com.lanvilin.melvilia.api.HttpUrlKt.H5_PRIVACY_POLICY_URL;
import static com.lanvilin.melvilia.api.HttpUrlKt.H5_PROTOCOL_PAY_URL;
import static com.lanvilin.melvilia.api.HttpUrlKt.H5_USER_PROTOCOL_URL;

public class StringSpanUtils {

    /**
     * 协议文字中每个《…》变为可点击的链接, 按标题打开对应的协议页
     */
    public static void spanProtocol(TextView tv, String text) {
        int color = ContextCompat.getColor(tv.getContext(), R.color.colorPrimary);
        SpannableString ss = new SpannableString(text);
        // Example: in "同意《用户协议》和《隐私政策》" the spans cover indices 2 to 7 and 9 to 14, opening the
        // user agreement and the privacy policy.
        int start = text.indexOf('《');
        while (start >= 0) {
            int end = text.indexOf('》', start);
            // An unmatched 《 ends the scan, and the text after it stays plain.
            if (end < 0) break;
            String title = text.substring(start, end + 1);
            String path;
            if (title.contains("隐私政策")) {
                path = H5_PRIVACY_POLICY_URL;
            } else if (title.contains("付费协议")) {
                path = H5_PROTOCOL_PAY_URL;
            } else {
                // Titles naming neither the privacy policy nor the paid agreement open the user
                // agreement.
                path = H5_USER_PROTOCOL_URL;
            }
            ss.setSpan(getProtocolSpan(HttpUrlKt.getH5HttpUrl(path), color), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching on from the closing bracket finds the next pair without revisiting this
            // one.
            start = text.indexOf('《', end);
        }
        // 去掉点击时的背景色
        tv.setHighlightColor(Color.TRANSPARENT);
        // Spans receive clicks only when LinkMovementMethod is set on the TextView.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss);
    }

    private static ClickableSpan getProtocolSpan(String url, int color) {
        // Each span keeps its own url, and updateDrawState applies the color so it replaces the
        // default link color.
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.launch(view.getContext(), url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);//去掉下划线
            }
        };
    }
}
