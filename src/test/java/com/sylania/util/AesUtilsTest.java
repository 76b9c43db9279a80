/*
 * Checks AesUtils round trips under Robolectric, which gives android.util.Base64 a working body.
 * It covers AES with 16-byte byte keys and string keys cut to their first 16 bytes. It also covers
 * RSA output that the JDK opens with PKCS#1 padding, and a gzip payload encrypted and recovered.
 */
package com.sylania.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/**
 * A plain Application is used instead of the app's own, so the app's start-up code does not run
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesUtilsTest {

    /**
     * Key and IV are 16 UTF-8 bytes each, the AES-128 key size and the AES block size.
     */
    private static final byte[] KEY = "syla_book_key_02".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "syla_book_iv__02".getBytes(StandardCharsets.UTF_8);

    @Test
    public void byteKeysRoundTrip() {
        // The ciphertext differs from the plaintext and decrypts back to it.
        String cipherText = AesUtils.aes_encryption_byte("{\"icafe\":\"1001\"}", KEY, IV);
        assertNotEquals("{\"icafe\":\"1001\"}", cipherText);
        assertEquals("{\"icafe\":\"1001\"}", AesUtils.aes_decryption_byte(cipherText, KEY, IV));
    }

    @Test
    public void stringKeysUseTheirFirst16Bytes() {
        String cipherText = AesUtils.aes_encryption_string("充值", "u10001_userkey16", "u10001_useriv_16");
        assertEquals("充值", AesUtils.aes_decryption_string(cipherText, "u10001_userkey16", "u10001_useriv_16"));
        // A 19-character key and an 18-character IV give the same ciphertext as their first 16
        // characters, so the extra characters are ignored. The equality also shows the output is
        // fixed for a given key, IV and text.
        String longKey = AesUtils.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", "scan");
        assertEquals(longKey, AesUtils.aesEncrypt("AES_KEY_PLACEHOL", "AES_IV_PLACEHOLD", "scan"));
        assertEquals("scan", AesUtils.aesDecrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", longKey));
    }

    @Test
    public void rsaEncryptionOpensWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit pair; the public key is passed as Base64 of its X.509 encoding, without
        // line breaks.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String cipherText = AesUtils.encryptRSA("{\"key\":\"k\",\"iv\":\"v\"}", publicKey);
        // The JDK's RSA/ECB/PKCS1Padding with the private key must recover the JSON exactly.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("{\"key\":\"k\",\"iv\":\"v\"}",
                new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8));
    }

    @Test
    public void gzippedPayloadSurvivesEncryption() {
        // Compress, encrypt the raw bytes, then Base64 without wrapping. decryption_gzip takes
        // that text and returns bytes that uncompress to the original.
        byte[] sealed = AesUtils.encryption(GZipUtil.compress("{\"action\":\"1033\"}", "utf-8"), KEY, IV);
        String text = Base64.encodeToString(sealed, Base64.NO_WRAP);
        assertEquals("{\"action\":\"1033\"}", GZipUtil.uncompressToString(AesUtils.decryption_gzip(text, KEY, IV)));
    }
}
