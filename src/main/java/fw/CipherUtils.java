package fw;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the settings that the IM connector stores (ConnectConfigStore) so that they are not
 * kept as plain text: AES in CBC mode with a fresh random IV per value, written as Base64 of the IV
 * followed by the cipher text.
 */
public final class CipherUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int KEY_LENGTH = 16;
    /** The key is derived from this, so every install reads what it wrote before. */
    private static final String KEY_SEED = "cc.velroro.im.core.ConnectConfigStore";

    private CipherUtils() {
    }

    /**
     * The AES key for the connector's settings.
     */
    public static byte[] getKey() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(UTF_8));
            return Arrays.copyOf(digest, KEY_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    public static String encrypt(byte[] key, String plainText) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt. A value that was not made by encrypt with this key throws.
     */
    public static String decrypt(byte[] key, String cipherText) throws GeneralSecurityException {
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, UTF_8);
    }
}
