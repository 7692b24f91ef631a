package ch.section11.tr.crypto;

import com.sun.jna.platform.win32.Crypt32Util;
import com.sun.jna.platform.win32.Win32Exception;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Protection of locally stored secrets at rest using an AES key that is generated on first
 * use and stored in the user preferences of this program (protected with Windows DPAPI on
 * Windows, stored as plain Base64 elsewhere).
 *
 * <p>Stored values are transparently wrapped in AES-256/GCM ({@code "v2:" + Base64(iv || ciphertext+tag)}).
 * Values without the marker prefix are returned unchanged; protected values that cannot be
 * read yield an empty string.</p>
 */
public final class LocalSecretProtector {

	private static final Logger logger = LoggerFactory.getLogger(LocalSecretProtector.class);

	/** Marker prefix for protected values ("v2" = AES-256 under the local key). */
	public static final String PREFIX = "v2:";

	/** Key (name) in the user preferences of this program for the local secret key. */
	public static final String PREF_NODE_KEY = "localSecretKey";

	/**
	 * Prefix for backups in the user preferences of unreadable local secret keys
	 * (appended with the timestamp of the backup, e.g. "localSecretKey.unreadable.20250114-130203").
	 */
	public static final String BACKUP_PREFIX = "localSecretKey.unreadable.";

	/**
	 * Maximum number of backups of unreadable local secret keys in the user preferences.
	 * Older backups are removed when a new backup is added.
	 */
	public static final int MAX_BACKUPS = 3;

	private static final String DPAPI_MARK = "dpapi:";
	private static final String RAW_MARK = "raw:";
	/**
	 * 32 bytes gives AES-256. GCM uses a 12-byte IV, and TAG_BITS is 16 × 8 = 128.
	 */
	private static final int KEY_LENGTH = 32;
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 16 * Byte.SIZE;
	private static final DateTimeFormatter BACKUP_STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

	/** Logged when a stored key cannot be used and a new one is generated. */
	private static final String MSG_KEY_REPLACED = "The key protecting locally stored passwords cannot be used: {}. "
			+ "A new key is created; passwords saved with the old key (configuration files, PIN, API key) "
			+ "cannot be read any more and have to be entered again. The old value is kept in the user "
			+ "preferences {} under {}<timestamp>";

	/** Logged when the new key cannot be stored in the user preferences. */
	private static final String MSG_KEY_NOT_STORED = "The new key for local secrets cannot be stored in the "
			+ "user preferences {} ({}) - it is kept for this session only; passwords saved now have to be "
			+ "entered again after a restart";

	/** What happened with the key of locally stored secrets during this session. */
	public enum KeyNotice {
		/** A stored key was unusable and was replaced (old value backed up in the user preferences). */
		REPLACED,
		/** A key exists only for this session, it could not be stored in the user preferences. */
		NOT_STORED,
		/** Both happened with the same key. */
		REPLACED_NOT_STORED
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * These fields are only touched inside synchronized methods. UNREADABLE is atomic because
	 * unprotect runs without the lock.
	 */
	private static byte[] cachedKey;
	private static Preferences preferencesOverride; // test hook
	private static boolean keyReplaced;
	private static boolean keyNotStored;
	private static boolean noticeTaken;
	private static final AtomicInteger UNREADABLE = new AtomicInteger();

	private LocalSecretProtector() {
		// utility
	}

	/**
	 * Test hook: use the given preferences node instead of the real user preferences and
	 * reset the session state (cached key, protection notice).
	 */
	public static synchronized void setPreferencesForTest(Preferences prefs) {
		preferencesOverride = prefs;
		cachedKey = null;
		keyReplaced = false;
		keyNotStored = false;
		noticeTaken = false;
		UNREADABLE.set(0);
	}

	/**
	 * Whether the given stored value is protected by this class (marker prefix present).
	 */
	public static boolean isProtected(String value) {
		return Objects.nonNull(value) && value.startsWith(PREFIX);
	}

	/**
	 * Protects a secret for local storage. Already protected values and empty/null values
	 * are returned unchanged.
	 *
	 * @param plain Runtime value e.g. a password, may be {@code null}
	 * @return Protected value (marker prefix + Base64) or the input unchanged for empty values
	 * @throws IllegalStateException If the protection fails
	 */
	public static String protect(String plain) {
		if (Objects.isNull(plain) || plain.isEmpty() || isProtected(plain)) {
			return plain;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// Every value gets a fresh random IV; GCM must never see the same IV twice under one
			// key.
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"),
					new GCMParameterSpec(TAG_BITS, iv));
			byte[] ct = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// Layout is iv (12 bytes) followed by ciphertext plus tag (16 bytes). Example: a
			// 5-byte UTF-8 secret gives 33 bytes, which is 44 Base64 characters, or 47 with the
			// prefix.
			byte[] out = new byte[iv.length + ct.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(ct, 0, out, iv.length, ct.length);
			return PREFIX + Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot protect local secret (" + e.getClass().getSimpleName() + ")", e);
		}
	}

	/**
	 * Reverses {@link #protect(String)}. Unprotected (plain) values and values without the
	 * marker prefix are returned as-is; protected values that cannot be read (e.g. the saved
	 * value comes from another computer or from another user) yield an empty string and have
	 * to be re-entered.
	 *
	 * @param stored Stored value, may be {@code null}
	 * @return Runtime value
	 */
	public static String unprotect(String stored) {
		if (!isProtected(stored)) {
			return stored;
		}
		try {
			byte[] in = Base64.getDecoder().decode(stored.substring(PREFIX.length()));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"),
					new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// The counter covers the whole session and is reset only by the test hook. Only the
			// first failure is logged as a warning.
			int n = UNREADABLE.incrementAndGet();
			if (n == 1) {
				// once as a warning, all further failures on DEBUG level only
				logger.warn("A stored secret cannot be read on this installation (saved by another user or "
						+ "computer, or with a key that has been replaced?) - it has to be entered again. "
						+ "Further unreadable secrets in this session are logged at DEBUG level only.");
			} else {
				logger.debug("Another stored secret cannot be read ({} in this session) - it has to be entered again", n);
			}
			return "";
		}
	}

	/**
	 * Number of protected values that could not be read during this session.
	 */
	public static int unreadableCount() {
		return UNREADABLE.get();
	}

	/**
	 * Creates the local secret key if it does not exist yet (best effort).
	 */
	public static void ensureKey() {
		key();
	}

	/**
	 * Returns what happened with the key of locally stored secrets during this session (a
	 * stored key was unusable and replaced, and/or the new key could not be stored in the user
	 * preferences), or {@code null} if nothing happened or the notice was already taken.
	 * <ul>
	 * <li>Key replaced: passwords saved with the old key (configuration files, PIN, API key)
	 * cannot be read any more and have to be entered again; the old value is kept as a backup
	 * in the user preferences ({@link #BACKUP_PREFIX}).</li>
	 * <li>Key not stored: the key is kept for this session only, passwords saved now have
	 * to be entered again after a restart.</li>
	 * </ul>
	 *
	 * @return Notice kind, handed out once per session
	 */
	public static synchronized KeyNotice takeKeyNotice() {
		// key() must run first because creating the key is what sets keyReplaced and keyNotStored.
		// Both methods lock the same class monitor, so the nested call is reentrant.
		key(); // make sure the key state below is final
		if (noticeTaken || (!keyReplaced && !keyNotStored)) {
			return null;
		}
		noticeTaken = true;
		if (keyReplaced && keyNotStored) {
			return KeyNotice.REPLACED_NOT_STORED;
		}
		return keyReplaced ? KeyNotice.REPLACED : KeyNotice.NOT_STORED;
	}

	private static Preferences preferences() {
		return preferencesOverride != null ? preferencesOverride
				: Preferences.userNodeForPackage(LocalSecretProtector.class);
	}

	/**
	 * Lazily loads or creates the AES-256 key. Unreadable stored keys are replaced with a
	 * warning (the old value is kept as a backup in the user preferences).
	 */
	private static synchronized byte[] key() {
		// Once chosen, the key stays for the JVM lifetime, even if it could not be stored. Every
		// protect and unprotect in the session then uses the same key.
		if (cachedKey != null) {
			return cachedKey;
		}
		Preferences prefs = preferences();
		String stored = null;
		try {
			// A runtime failure while reading counts as a replaced key, since values saved with
			// the unread key can no longer be decrypted.
			stored = prefs.get(PREF_NODE_KEY, null);
		} catch (RuntimeException e) {
			logger.warn("The key for local secrets cannot be read from the user preferences {} ({}) "
					+ "- a new key is used", prefs.absolutePath(), e.getClass().getSimpleName());
			keyReplaced = true;
		}
		// No stored value means first use: a key is created without setting the replaced flag.
		if (stored != null) {
			String[] cause = new String[1];
			byte[] decoded = decodeStoredKey(stored, cause);
			if (decoded != null) {
				cachedKey = decoded;
				return cachedKey;
			}
			logger.warn(MSG_KEY_REPLACED, cause[0], prefs.absolutePath(), BACKUP_PREFIX);
			keyReplaced = true;
			// The backup must happen before line 741 overwrites the entry, otherwise the old value
			// is lost.
			backupUnusable(prefs, stored);
		}

		byte[] fresh = new byte[KEY_LENGTH];
		RANDOM.nextBytes(fresh);
		cachedKey = fresh;

		// store machine-bound where possible, otherwise plain (still defence in depth only)
		try {
			String toStore;
			// The choice of DPAPI follows os.name only. Other systems store the key Base64-encoded
			// behind "raw:".
			if (System.getProperty("os.name", "").toLowerCase().contains("win")) {
				toStore = DPAPI_MARK + Base64.getEncoder()
						.encodeToString(Crypt32Util.cryptProtectData(fresh));
			} else {
				logger.warn("No Windows DPAPI available - the key for local secrets is stored without "
						+ "binding to the user account");
				toStore = RAW_MARK + Base64.getEncoder().encodeToString(fresh);
			}
			prefs.put(PREF_NODE_KEY, toStore);
			prefs.flush();
		} catch (Exception | LinkageError e) {
			keyNotStored = true;
			logger.warn(MSG_KEY_NOT_STORED, prefs.absolutePath(), e.getClass().getSimpleName());
		}
		return cachedKey;
	}

	/**
	 * Decodes a stored key (machine-bound or plain). On failure returns {@code null}
	 * and fills {@code cause[0]} with the reason for the user-facing warning.
	 */
	static byte[] decodeStoredKey(String stored, String[] cause) {
		String body;
		boolean dpapi;
		// The marker chooses the decoding path. Error texts report only the length of the stored
		// value, never its content.
		if (stored.startsWith(DPAPI_MARK)) {
			body = stored.substring(DPAPI_MARK.length());
			dpapi = true;
		} else if (stored.startsWith(RAW_MARK)) {
			body = stored.substring(RAW_MARK.length());
			dpapi = false;
		} else {
			cause[0] = "unknown format (" + stored.length() + " characters)";
			return null;
		}
		byte[] raw;
		try {
			raw = Base64.getDecoder().decode(body);
		} catch (IllegalArgumentException e) {
			cause[0] = "stored value is not valid Base64 (" + stored.length() + " characters)";
			return null;
		}
		byte[] key = raw;
		if (dpapi) {
			try {
				key = Crypt32Util.cryptUnprotectData(raw);
			} catch (Exception | LinkageError e) {
				// Only a Win32Exception contributes its message; for other errors just the class
				// name is shown.
				String text = e instanceof Win32Exception ? ": " + e.getMessage() : "";
				cause[0] = "Windows DPAPI cannot decrypt the stored key (" + e.getClass().getSimpleName() + text + ")";
				return null;
			}
		}
		// Whatever the path, the result must be exactly 32 bytes. A 24-byte body, for instance, is
		// rejected.
		if (key == null || key.length != KEY_LENGTH) {
			cause[0] = "stored key has " + (key == null ? 0 : key.length)
					+ " bytes instead of " + KEY_LENGTH;
			return null;
		}
		return key;
	}

	/**
	 * Keeps the unusable stored key (best effort): copies it to a
	 * {@link #BACKUP_PREFIX timestamped} entry in the user preferences and limits the number
	 * of retained backups to {@link #MAX_BACKUPS}.
	 */
	private static void backupUnusable(Preferences prefs, String stored) {
		try {
			// already backed up by a previous start?
			List<String> backups = backupKeys(prefs);
			for (String k : backups) {
				if (stored.equals(prefs.get(k, null))) {
					return;
				}
			}
			String stamp = LocalDateTime.now().format(BACKUP_STAMP);
			String name = BACKUP_PREFIX + stamp;
			// A name collision within one second gets the suffix -2, -3 and so on.
			for (int i = 2; backups.contains(name); i++) {
				// two replaced keys within the same second
				name = BACKUP_PREFIX + stamp + "-" + i;
			}
			prefs.put(name, stored);
			backups.add(name);
			// keep the newest MAX_BACKUPS only (names collate in chronological order)
			Collections.sort(backups);
			while (backups.size() > MAX_BACKUPS) {
				// Removes the oldest names from both the list and the preferences, so adding a
				// fourth backup drops the first one.
				prefs.remove(backups.remove(0));
			}
			prefs.flush();
		} catch (Exception e) {
			logger.warn("The unusable key for local secrets cannot be backed up in the user preferences {} ({})",
					prefs.absolutePath(), e.getClass().getSimpleName());
		}
	}

	/**
	 * Names of the backups of unusable local secret keys present in the user preferences of
	 * this program, sorted oldest to newest.
	 */
	public static List<String> backupKeys(Preferences prefs) throws BackingStoreException {
		List<String> out = new ArrayList<>();
		// The order of keys() is unspecified, hence the sort below.
		for (String k : prefs.keys()) {
			if (k.startsWith(BACKUP_PREFIX)) {
				out.add(k);
			}
		}
		Collections.sort(out);
		return out;
	}
}
