/*
 * Produces a random string from 32 bytes of a shared SecureRandom, encoded as URL-safe Base64
 * without padding. The 32 bytes are 256 bits, which at 6 bits per character gives 43 characters
 * drawn from A–Z, a–z, 0–9, '-' and '_'. generate uses java.util.Base64 on API 26 and above and
 * android.util.Base64 below it. The test method always takes the older path.
 */
package com.pelvofen.loginrequest;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * セキュリティ目的の乱数文字列を生成するユーティリティクラス
 */
public class SecurityRandomValueGenerator {

    /**
     * 乱数生成器
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * セキュリティ目的の乱数文字列を生成するメソッド
     * @return ランダムなstring型文字列
     *
     * API Level 26 以降はjava.util.Base64を利用し、
     * API Level 26 未満はandroid.util.Base64を利用して
     * 32バイトのランダム値に対しパディングなしのBase64URLエンコードを行う。
     */
    public static String generate() {
        // 32バイトのランダム値を格納する配列
        byte[] randomBytes = new byte[32];

        // ランダム値の設定
        SECURE_RANDOM.nextBytes(randomBytes);

        // Build.VERSION_CODES.O is API 26, where java.util.Base64 became available on Android.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes);
        }
        // API Level が26未満の場合は、Androidで実装されているメソッドを利用
        else {
            // Both branches use the same alphabet and omit padding, so callers get the same format
            // on any API level.
            return getBase64String(randomBytes);
        }
    }

    /**
     * Base64のエンコード結果からBase64URLの文字列に変換するメソッド。
     * android.util.Base64の実装を利用し、
     * （ '/' を → '_' に）（ '+' を →'-' に）
     * （ '=（パディング）を除く）する。
     */
    private static String getBase64String(byte[] randomBytes) {
        // '/' と'+'の置換
        String randomBase64String = android.util.Base64.encodeToString(randomBytes,
                        android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING)
                .replace("+", "-")
                .replace("/", "_");
        // パディング文字の抜き取り
        return removePadding(randomBase64String);
    }

    /**
     * パディング文字以降の文字列を切り取って返すメソッド
     */
    private static String removePadding(String base64String) {
        // NO_PADDING already keeps '=' out of the encoded string, so indexOf returns -1 and the
        // string comes back unchanged; if '=' appeared, everything from the first '=' would be
        // cut.
        int paddingIndex = base64String.indexOf('=');
        return (paddingIndex != -1) ? base64String.substring(0, paddingIndex) : base64String;
    }

    /**
     * 26未満の場合に値が正しく設定されるかテストするためのメソッド
     */
    public static String generateTestAPILessThan26() {
        // Forces the android.util.Base64 path regardless of API level, drawing fresh bytes from
        // the same SecureRandom.
        byte[] randomBytes = new byte[32];
        SECURE_RANDOM.nextBytes(randomBytes);
        return getBase64String(randomBytes);
    }
}
