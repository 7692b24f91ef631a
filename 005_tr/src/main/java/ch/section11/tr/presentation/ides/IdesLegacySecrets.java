package ch.section11.tr.presentation.ides;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates the IDES passwords written by TRSuite 26.02 or older.
 *
 * <p>Those versions obscured the passwords with AES and a single hard-coded key. {@code migrate} recovers the
 * password so it gets saved protected the next time.</p>
 */
public final class IdesLegacySecrets {
    private static final Logger logger = LoggerFactory.getLogger(IdesLegacySecrets.class);

    /** The obfuscation key of the versions up to 26.02. */
    @Deprecated
    private static final String LEGACY_KEY = "LEGACY_KEY_PLACEHOLDER";

    /** Legacy values were Base64; anything else is not a legacy value. */
    private static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/\\r\\n]+={0,2}");

    private IdesLegacySecrets() {
    }

    /**
     * Returns the password a legacy value hides, or the value unchanged if it is not a legacy value.
     *
     * @param secret the stored value
     */
    public static String migrate(String secret) {
        if (secret == null || secret.isEmpty()) {
            return secret;
        }
        String recovered = decryptLegacy(secret);
        if (recovered == null) {
            return secret;
        }
        logger.info("Password of the IDES configuration read in the format of TRSuite 26.02 or older - it is stored protected with the next save");
        return recovered;
    }

    /** Whether the value was written by TRSuite 26.02 or older. */
    static boolean isLegacy(String secret) {
        // This runs the full decryption, just like migrate.
        return secret != null && !secret.isEmpty() && decryptLegacy(secret) != null;
    }

    /**
     * Reverses the old obfuscation. Returns {@code null} when the value is not Base64 over full AES blocks, cannot be
     * decrypted, or decrypts to text containing control characters.
     */
    private static String decryptLegacy(String secret) {
        String body = secret.trim();
        // The MIME decoder skips line breaks, so the pattern admits them inside the body.
        if (!BASE64.matcher(body).matches()) {
            return null;
        }
        try {
            byte[] encrypted = Base64.getMimeDecoder().decode(body);
            // ECB with PKCS5 padding only produces whole 16-byte blocks, never zero, e.g. 24
            // Base64 characters ending in "==" decode to 16 bytes.
            if (encrypted.length == 0 || encrypted.length % 16 != 0) {
                return null;
            }
            // SHA-256 always yields 32 bytes, so copyOf keeps the digest whole and the key is
            // AES-256.
            byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(LEGACY_KEY.getBytes("UTF-8")), 32);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            String decrypted = new String(cipher.doFinal(encrypted));
            // A non-legacy value that still unpads decrypts to arbitrary bytes, which this check
            // turns back into "not legacy". The bytes are decoded with the platform charset.
            for (int i = 0; i < decrypted.length(); i++) {
                if (Character.isISOControl(decrypted.charAt(i))) {
                    return null;
                }
            }
            return decrypted;
        } catch (Exception e) {
            return null;
        }
    }
}
