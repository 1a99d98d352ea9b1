/*
 * Decrypts a Base64 token into UTF-8 text with AES in CBC mode, using the fixed key and IV
 * constants, and reduces every failure to null.
 */
package com.melvilia.develop.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 剪贴板口令解密: AES/CBC/PKCS5Padding, AES-128,
 * key = {@link #KEY} ("dyMelviliaAesKey"), iv = {@link #IV} ("dyMelviliaAes_IV"), 均按 UTF-8 取字节;
 * 输入为密文的 Base64 (android.util.Base64.DEFAULT 规则, 可含换行).
 */
public class EasyAES {

    static final String KEY = "dyMelviliaAesKey";
    static final String IV = "dyMelviliaAes_IV";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * @return 明文; 输入为空、非 Base64、密钥不符等任何失败都返回 null
     */
    public static String decryptString(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // trim drops surrounding whitespace; invalid Base64 throws IllegalArgumentException,
            // which the catch turns into null.
            byte[] encrypted = Base64.decode(base64.trim(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            // Bad padding or a wrong block length makes doFinal throw, which also ends as null.
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
