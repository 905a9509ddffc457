/*
 * Checks CryptoUtils.encrypt and decrypt against a plain AES/CBC/PKCS5Padding cipher, built the
 * way the server is expected to build it. The key and IV strings are taken as UTF-8 bytes cut or
 * zero-padded to 16, and the cipher text is standard Base64. A second test replaces a stored value
 * and expects earlier cipher text no longer to decrypt to the same plain text.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.SecurePrefs;
import crypto.CryptoUtils;

/**
 * The request/response envelope cipher, with the key and IV the application stores at start.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {
    /**
     * A JSON body like the request envelope's; it matters only as text to round-trip.
     */
    private static final String PLAIN = "{\"auth_token\":\"Bearer t\",\"time_stamp\":\"1700000000000\"}";

    @Test
    public void encryptsWithTheKeyAndIvStoredAtStartAsTheServerDecryptsIt() throws Exception {
        String cipherText = CryptoUtils.encrypt(PLAIN);

        Cipher server = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // bytes16 zero-pads or cuts each string to 16 bytes, the AES-128 key length and the CBC IV
        // length. A 7-character string such as "YOUR_IV" gets 9 zero bytes appended.
        server.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes16("YOUR_PRIVATE_KEY"), "AES"),
                new IvParameterSpec(bytes16("YOUR_IV")));
        String seenByServer = new String(server.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);

        assertEquals(PLAIN, seenByServer);
        assertEquals(PLAIN, CryptoUtils.decrypt(cipherText));
    }

    @Test
    public void aReplyEncryptedUnderAnotherKeyDoesNotDecrypt() throws Exception {
        String cipherText = CryptoUtils.encrypt(PLAIN);
        // the hello reply replaces the key
        SecurePrefs.getInstance().putString("Ep2mDJyS-5svyqKV", "secret-from-hello");

        // Decrypting under the wrong key can throw, commonly as a padding error, or it can return
        // other bytes. Both count as failure here, so an exception becomes null.
        String result;
        try {
            result = CryptoUtils.decrypt(cipherText);
        } catch (Exception e) {
            result = null;
        }
        assertNotEquals(PLAIN, result);
        // Encrypting and decrypting after the change both use the new stored value, so a fresh
        // round trip still holds.
        assertEquals(PLAIN, CryptoUtils.decrypt(CryptoUtils.encrypt(PLAIN)));
    }

    private static byte[] bytes16(String value) {
        // Arrays.copyOf pads a shorter array with zero bytes and truncates a longer one.
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), 16);
    }
}
