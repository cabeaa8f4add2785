/*
 * Each value is UTF-8 encoded, encrypted with AES in ECB mode with PKCS5 padding, Base64-encoded
 * without line breaks and stored as a string; reads undo those steps in reverse. storedKey picks
 * the preference name for both reads and writes, so entries written with hashKeys on are found
 * only by an instance that also has it on.
 */
package ie.calronia.ptsbandroid.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are stored AES-encrypted with a key derived from the given
 * secret; with hashKeys the keys are stored as SHA-256 hashes. A value written under one secret
 * reads back as null under another.
 */
public class EncryptedPreferences {

    private final SharedPreferences preferences;
    private final SecretKeySpec key;
    private final boolean hashKeys;

    public EncryptedPreferences(Context context, String fileName, String secret, boolean hashKeys) {
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The key is the first 16 bytes of the secret's SHA-256 digest, so a secret of any length
        // gives an AES-128 key.
        this.key = new SecretKeySpec(sha256(secret), 0, 16, "AES");
        this.hashKeys = hashKeys;
    }

    public String getString(String name) {
        String stored = preferences.getString(storedKey(name), null);
        if (stored == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public void putString(String name, String value) {
        if (value == null) {
            // Writing null removes the entry, so a later getString returns null.
            preferences.edit().remove(storedKey(name)).apply();
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String stored = Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            preferences.edit().putString(storedKey(name), stored).apply();
        } catch (Exception e) {
            // Unlike a read, a failed write throws instead of being ignored.
            throw new IllegalStateException(e);
        }
    }

    private String storedKey(String name) {
        // A hashed name is the fixed-length Base64 of its digest, so the stored names do not show
        // the names callers pass.
        return hashKeys ? Base64.encodeToString(sha256(name), Base64.NO_WRAP) : name;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
