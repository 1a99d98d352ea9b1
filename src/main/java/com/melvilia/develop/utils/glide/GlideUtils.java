/*
 * Loads a URL or a drawable resource into an ImageView with Glide. The load is skipped when the
 * context or view is null, or when the context's Activity is finishing or destroyed.
 */
package com.melvilia.develop.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

public class GlideUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static void loadImage(Context context, @DrawableRes int resId, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    /**
     * context 为空或所属 Activity 已销毁时不加载(Glide 会抛异常)
     */
    private static boolean canLoad(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return false;
        }
        Context base = context;
        // Unwraps wrappers such as a ContextThemeWrapper until an Activity appears. The null and
        // self checks stop a wrapper with no distinct base from looping forever.
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            Context next = ((ContextWrapper) base).getBaseContext();
            if (next == null || next == base) {
                break;
            }
            base = next;
        }
        if (base instanceof Activity) {
            Activity activity = (Activity) base;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // No Activity was found, as with the application context, so loading goes ahead.
        return true;
    }
}
