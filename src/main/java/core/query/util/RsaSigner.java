package core.query.util;

import android.util.Base64;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

/**
 * Signs gateway requests of sign_type "RSA" (SHA1withRSA) with the partner's private key.
 */
public class RsaSigner {

    /**
     * Class-path folder of the partners' PKCS#12 key stores; it is the stand-in gateway's
     * folder, which holds each key's public half beside it.
     */
    private static final String KEY_FOLDER = "/netbarserver/";

    /**
     * Signs content, encoded in charset, with the first key in the PKCS#12 key store pfxFileName
     * (opened with password), and returns the signature in Base64.
     */
    public static String sign(String content, String charset, String pfxFileName, String password) throws Exception {

        char[] pass = password == null ? new char[0] : password.toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");

        try (InputStream in = RsaSigner.class.getResourceAsStream(KEY_FOLDER + pfxFileName)) {

            if (in == null) {
                throw new FileNotFoundException(pfxFileName);
            }

            keyStore.load(in, pass);
        }

        PrivateKey key = null;

        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements() && key == null; ) {
            String alias = aliases.nextElement();

            if (keyStore.isKeyEntry(alias)) {
                key = (PrivateKey) keyStore.getKey(alias, pass);
            }
        }

        if (key == null) {
            throw new IllegalArgumentException("no private key in " + pfxFileName);
        }

        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(content.getBytes(charset));

        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
