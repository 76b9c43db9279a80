package com.sylania.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's wire encryption: AES/CBC/PKCS5Padding with 16-byte keys, cipher text carried as
 * Base64 text, and RSA (X.509 public key, PKCS#1 padding) for sending a new session key.
 * Keys and IVs given as text use the first 16 bytes of their UTF-8 form.
 * The methods that do not declare an exception return null when the data cannot be
 * encrypted or decrypted.
 */
public class AesUtils {
    private static final String TAG = "AesUtils";
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] keyBytes(String key) {
        byte[] b = key.getBytes(StandardCharsets.UTF_8);
        return b.length > 16 ? Arrays.copyOf(b, 16) : b;
    }

    public static String aes_encryption_byte(String plain, byte[] key, byte[] iv) {
        try {
            byte[] enc = aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key, iv);
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "encrypt: " + e);
            return null;
        }
    }

    public static String aes_decryption_byte(String cipherText, byte[] key, byte[] iv) {
        byte[] dec = decryption_gzip(cipherText, key, iv);
        return dec == null ? null : new String(dec, StandardCharsets.UTF_8);
    }

    public static String aes_encryption_string(String plain, String key, String iv) {
        return aes_encryption_byte(plain, keyBytes(key), keyBytes(iv));
    }

    public static String aes_decryption_string(String cipherText, String key, String iv) {
        return aes_decryption_byte(cipherText, keyBytes(key), keyBytes(iv));
    }

    /** Same cipher as aes_encryption_string, with the key and IV first. */
    public static String aesEncrypt(String key, String iv, String plain) {
        return aes_encryption_string(plain, key, iv);
    }

    /** Same cipher as aes_decryption_string, with the key and IV first. */
    public static String aesDecrypt(String key, String iv, String cipherText) {
        return aes_decryption_string(cipherText, key, iv);
    }

    /** Encrypts with the given Base64 X.509 RSA public key; the result is Base64 text. */
    public static String encryptRSA(String plain, String publicKey) throws Exception {
        byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 cipher text to its raw bytes. The realname replies carry gzipped data, which
     * the callers then pass to GZipUtil.uncompressToString.
     */
    public static byte[] decryption_gzip(String cipherText, byte[] key, byte[] iv) {
        try {
            return aes(Cipher.DECRYPT_MODE, Base64.decode(cipherText, Base64.DEFAULT), key, iv);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.e(TAG, "decrypt: " + e);
            return null;
        }
    }

    /** Encrypts raw bytes (the gzipped realname request) and returns the raw cipher bytes. */
    public static byte[] encryption(byte[] data, byte[] key, byte[] iv) {
        try {
            return aes(Cipher.ENCRYPT_MODE, data, key, iv);
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "encrypt: " + e);
            return null;
        }
    }
}
