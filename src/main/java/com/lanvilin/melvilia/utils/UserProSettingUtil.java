/*
 * Builds styled, clickable text for TextViews. getClickableSpan returns a span whose click sends a
 * URL to PageJumpUtils. setVideoUploadProSpannable colours part of a fixed notice and makes it
 * open WebViewActivity.launchUserServiceProtocol. getMyWalletWithdrawInfoSpan highlights the last
 * occurrence of a substring and also sets it on the view.
 */
package com.lanvilin.melvilia.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvilia.develop.ui.WebViewActivity;
import com.melvilia.develop.utils.PageJumpUtils;

public class UserProSettingUtil {
    @NonNull
    public static ClickableSpan getClickableSpan(Context context,String url) {
        // The empty URL passed to URLSpan is never used, because onClick is overridden. The
        // inherited link styling still applies.
        return new URLSpan(""){
            @Override
            public void onClick(@NonNull View view) {
                PageJumpUtils.jumpByUrl(context,url);
            }
        };
    }

    public static void setVideoUploadProSpannable(TextView contentView){
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5A00"));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.launchUserServiceProtocol(contentView.getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the default paint colour, so the orange from colorSpan shows without an
                // underline.
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        String content = "在您发布视频之前，请仔细阅读并\n同意《喵看短视频用户协议》";
        SpannableString ss = new SpannableString(content);
        // Indices 18 to 29 cover the bracketed agreement title, from 《 through the closing 》,
        // which is the last character (index 28). Editing the content string means recounting both
        // offsets.
        ss.setSpan(colorSpan, 18, 29, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(clickableSpan, 18, 29, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // A transparent highlight hides the background that LinkMovementMethod paints behind a
        // tapped span.
        contentView.setHighlightColor(contentView.getContext().getResources().getColor(android.R.color.transparent));
        // ClickableSpan.onClick fires only when the TextView has a LinkMovementMethod set.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(ss);
    }
    public static SpannableString getMyWalletWithdrawInfoSpan(TextView textView, String content, String oldValue) {
        // Example: content "Balance 100" with oldValue "100" gives start 8 and span 8..11. If
        // oldValue is absent, start is -1 and setSpan throws.
        int start = content.lastIndexOf(oldValue);

        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFCD43"));
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(span,start,oldValue.length() + start,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
        return spannableString;
    }
}
