/*
 * Produces a PKCE verifier and challenge pair. Call generateCodeVerifier first, then pass its
 * output to generateCodeChallenge, which hashes it with SHA-256 and encodes the digest the same
 * way. Both methods return null below API 26 (Android O), because java.util.Base64 only exists
 * from that level.
 */
package com.pelvofen.loginrequest;

import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

//ランダム文字列(32byte)を生成し、そこから、Base64URLエンコードされたSHA256Hash値を生成する。
public class CodeChallengeGenerator {
    private static final SecureRandom random = new SecureRandom();

    // ランダム文字列（generate the code verifier）生成
    public static String generateCodeVerifier() {
        String codeverifier = null;
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unpadded Base64URL turns 32 bytes into 43 characters (256 bits / 6 rounds up to 43).
            codeverifier = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes);
        }

        return codeverifier;
    }

    // Hash値（generate the code challenge）生成
    public static String generateCodeChallenge(String data) {
        String codechallenge = null;
        // The verifier is plain ASCII, so the default charset gives one byte per character; a null
        // argument throws here.
        byte[] dataBytes = data.getBytes();
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 algorithm not found", e);
        }
        messageDigest.update(dataBytes);
        byte[] digestBytes = messageDigest.digest();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            codechallenge = Base64.getUrlEncoder().withoutPadding().encodeToString(digestBytes);
        }

        return codechallenge;
    }
}
