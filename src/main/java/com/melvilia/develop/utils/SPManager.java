/*
 * Reads and writes typed values in the private "sp_config" preferences file through the
 * application context. putValue picks the editor method from the runtime type of the value, and
 * getValue picks the getter from the type of the default. A key must therefore be read with a
 * default of the same type it was written with.
 */
package com.melvilia.develop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences "sp_config" 读写
 */
public class SPManager {

    public static final String SP_NAME = "sp_config";

    /**
     * 是否已同意用户协议
     */
    public static final String AGREE_USER_PROTOCOL = "agree_user_protocol";

    private static SharedPreferences getSp() {
        return AppInfoUtils.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型(Boolean/String/Integer/Long/Float)读取; 未保存或类型不符时返回默认值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key, T defValue) {
        SharedPreferences sp = getSp();
        // A missing key returns the default before any getter runs, so an absent key read with a
        // null default yields null.
        if (!sp.contains(key)) {
            return defValue;
        }
        try {
            Object value;
            if (defValue instanceof Boolean) {
                value = sp.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Integer) {
                value = sp.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Long) {
                value = sp.getLong(key, (Long) defValue);
            } else if (defValue instanceof Float) {
                value = sp.getFloat(key, (Float) defValue);
            } else if (defValue == null || defValue instanceof String) {
                value = sp.getString(key, (String) defValue);
            } else {
                // Unsupported default types such as Double always get the default back. putValue
                // stores a Double as a String, e.g. 1.5 as "1.5", so it is readable only with a
                // String default.
                return defValue;
            }
            return (T) value;
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    /**
     * 按值的类型保存; null 删除该键, 其它类型存为 toString()
     */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getValue already sees the change.
        editor.apply();
    }
}
