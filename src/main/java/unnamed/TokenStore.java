/*
 * Reads and removes the sealed login token kept in the app's private preferences. loadKey fetches
 * the AES-GCM key from the AndroidKeyStore or generates it once under the same alias. readToken
 * splits the stored text at the first colon into IV and ciphertext and decrypts with a 128-bit
 * tag. Any failure along that path reads as no token.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The login token, sealed with an AES key that the AndroidKeyStore holds. SecureLoginTask stores it
 * in prefs "account-v1" under "sealed" as "base64(iv):base64(ciphertext+tag)".
 */
public final class TokenStore {
    public static final String KEY_ALIAS = "account-v1";
    public final int kind;
    public final Activity host;

    public TokenStore(int kind, Activity host) {
        this.kind = kind;
        this.host = host;
    }

    // The key is made on first use and never leaves the key store.
    public static SecretKey loadKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore must be loaded before it can be queried; it takes no stream or
        // password.
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        if (key != null) {
            return key;
        }
        // A key generated by the AndroidKeyStore provider is stored under the alias, so the next
        // call finds it through getKey.
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    /**
     * The stored token, or "" when none is stored or it cannot be opened.
     */
    public String readToken() {
        String sealed = prefs().getString("sealed", "");
        int split = sealed.indexOf(':');
        // A missing colon covers both the empty default and malformed text.
        if (split < 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, loadKey(),
                    new GCMParameterSpec(128, Base64.decode(sealed.substring(0, split), Base64.NO_WRAP)));
            // doFinal checks the GCM tag, so a wrong key or altered bytes throw; so does bad
            // Base64 above, and all of these fall to the catch.
            byte[] token = cipher.doFinal(Base64.decode(sealed.substring(split + 1), Base64.NO_WRAP));
            return new String(token, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public void clear() {
        // commit writes synchronously, so a readToken right after this returns "".
        prefs().edit().remove("sealed").commit();
    }

    public SharedPreferences prefs() {
        return host.getSharedPreferences("account-v1", Activity.MODE_PRIVATE);
    }
}
