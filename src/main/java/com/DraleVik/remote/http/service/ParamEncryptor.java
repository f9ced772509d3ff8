/*
 * Stateless helper that turns a parameter string into the Base64 text the server decrypts with the
 * same key string.
 */
package com.DraleVik.remote.http.service;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request parameters: AES with the MD5 of the key string as its 128-bit key,
 * ECB/PKCS5Padding, as Base64 without line breaks. The server decrypts with the same rule.
 */
public class ParamEncryptor {

    public static String encrypt(String data, String key) {
        try {
            // MD5 always yields 16 bytes, so a key string of any length becomes a valid AES-128
            // key.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line, so it can go into a form field unbroken.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null data or key, returns an empty string instead of
            // throwing.
            return "";
        }
    }
}
