package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.SecurePrefs;

/**
 * Encryption of the request/response envelope shared with the server: AES/CBC/PKCS5Padding with
 * the key and IV kept in SecurePrefs (the hello reply replaces the key), each as UTF-8 bytes
 * zero-padded or cut to 16 bytes; the cipher text travels as Base64 without line breaks. Once a
 * session's end has cleared them (SecurePrefs.preserveSession), the handshake starts again from the
 * values StriveApplication stores at the start.
 */
public class CryptoUtils {
    private static final String KEY = "Ep2mDJyS-5svyqKV";
    private static final String IV = "CEV8s3B3K4-WZ*Y4";
    private static final String BOOTSTRAP_KEY = "YOUR_PRIVATE_KEY";
    private static final String BOOTSTRAP_IV = "YOUR_IV";

    public static String encrypt(String plain) throws GeneralSecurityException {
        byte[] cipherBytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws GeneralSecurityException {
        byte[] plainBytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(plainBytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes16(KEY, BOOTSTRAP_KEY), "AES"), new IvParameterSpec(bytes16(IV, BOOTSTRAP_IV)));
        return cipher;
    }

    private static byte[] bytes16(String prefsKey, String bootstrap) {
        String value = SecurePrefs.getInstance().getString(prefsKey, "");
        if (value.isEmpty()) {
            value = bootstrap;
        }
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), 16);
    }
}
