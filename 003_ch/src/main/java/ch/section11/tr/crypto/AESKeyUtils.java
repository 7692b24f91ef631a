/*
 * Encrypts and decrypts files with AES, wraps and unwraps the resulting AES key file with RSA, and
 * checks the certificates that supply the RSA public keys. The static initializer reads the cipher
 * settings from crypto.properties, falling back to defaults, and registers the BouncyCastle
 * provider that every cipher and key generator lookup here names as "BC". encryptFileWithAES
 * creates a fresh key (plus IV for CBC) and streams the file through transformFile. It then writes
 * a key file of 32 bytes (ECB) or 48 bytes (CBC), which decryptFileWithAES later reads back by
 * length. The encryptAESKey methods RSA-encrypt that key file with a public key from a bundled
 * resource or a user file, and decryptAESKeyWithPrivateKey reverses this. All certificate reading
 * that must pick among several certificates goes through chooseEncryptionCertificate.
 */
package ch.section11.tr.crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static cipher settings are fixed once by the static initializer and shared by all instances,
 * while key and IV sizes are per-instance constants read by the instance methods.
 */
public class AESKeyUtils {

	private static final Logger logger = LoggerFactory.getLogger(AESKeyUtils.class);

	public static final String ECB_7_CIPHER = "AES/ECB/PKCS7PADDING";
	public static final String CBC_7_CIPHER = "AES/CBC/PKCS7PADDING";
	public static final String CBC_7_15_CIPHER = "AES/CBC/PKCS7PADDING";
	/**
	 * Default for CIPHER_TYPE, used both to wrap and to unwrap key files. With PKCS#1 v1.5 padding
	 * the input can be at most the RSA modulus size minus 11 bytes, which a 32 or 48 byte key file
	 * stays well under for common key sizes.
	 */
	public static final String RSA_1_CIPHER = "RSA/None/PKCS1Padding";

	/**
	 * Mode selectors passed to encryptFileWithAES and used as the expected mode in
	 * decryptFileWithAES. encryptFileWithAES rejects any other value with an exception.
	 */
	public static final int ECB_MODE = 0;
	public static final int CBC_MODE = 1;

	/**
	 * CIPHER_TYPE names the RSA transformation. AES_CIPHER_TYPE is only compared with CBC_7_CIPHER
	 * to choose the default encryption mode. KEY_TYPE is the algorithm name given to KeyGenerator
	 * and SecretKeySpec.
	 */
	private static String CIPHER_TYPE = null;
	private static String AES_CIPHER_TYPE = null;
	private static String KEY_TYPE = null;

	/**
	 * The three sizes must agree: 256 bits is 32 bytes, and a CBC key file is 32 + 16 = 48 bytes.
	 * decryptFileWithAES tells ECB from CBC solely by these two lengths.
	 */
	final public int KEYLEN_BITS = 256;
	final public int KEYLEN_BYTES = 32;
	final public int IV_LENGTH_BYTE = 16;

	public int blockSize = 16;
	byte buf[] = new byte[blockSize];
	byte obuf[] = new byte[512];

	static {
		InputStream inputStream = null;
		try {
			// When the resource is missing, prop stays empty and every getProperty call below
			// returns its default. So a missing file only logs an error.
			Properties prop = new Properties();
			String propFileName = "crypto.properties";

			inputStream = AESKeyUtils.class.getClassLoader().getResourceAsStream(propFileName);
			if (inputStream != null) {
				prop.load(inputStream);
			} else {
				logger.error("property file '{}' not found in the classpath", propFileName);
			}

			// getProperty with a default never returns null, so after either branch the three
			// settings are always non-null. Later code relies on this, for example
			// AES_CIPHER_TYPE.equals.
			CIPHER_TYPE = prop.getProperty("Cipher", RSA_1_CIPHER);
			KEY_TYPE = prop.getProperty("KeyGen", "AES");
			AES_CIPHER_TYPE = prop.getProperty("AESCipher", CBC_7_CIPHER);
		} catch (Exception e) {
			// Any failure while loading, such as a malformed properties stream, resets all three
			// settings to the same defaults used when keys are absent.
			CIPHER_TYPE = RSA_1_CIPHER;
			AES_CIPHER_TYPE = CBC_7_CIPHER;
			KEY_TYPE = "AES";
			logger.error("Exception loading cipher properties", e);
		} finally {
			// The stream is closed quietly so a close failure cannot abort class initialization.
			if (Objects.nonNull(inputStream)) {
				try {
					inputStream.close();
				} catch (IOException ioex) {
				}
			}
		}
		logger.debug("Cipher values set: CIPHER_TYPE={}, AES_CIPHER_TYPE={}, KEY_TYPE={}", CIPHER_TYPE, AES_CIPHER_TYPE, KEY_TYPE);
		// hexArray is declared final further down and gets its only assignment here. Assignment by
		// simple name before the declaration is allowed in a static initializer.
		hexArray = "0123456789ABCDEF".toCharArray();

		logger.debug("Adding BouncyCastleProvider");
		// Must run before any getInstance(..., "BC") call in this class, or those calls throw
		// NoSuchProviderException.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Builds a 16-byte IV, the AES block size that CBC requires, from a freshly seeded
	 * SecureRandom. Each call yields an independent IV.
	 */
	public final IvParameterSpec generateIV() {
		logger.debug("entering generateIV()");

		SecureRandom r = new SecureRandom();
		byte[] newSeed = r.generateSeed(IV_LENGTH_BYTE);
		r.setSeed(newSeed);
		byte[] byteIV = new byte[16];
		r.nextBytes(byteIV);
		IvParameterSpec iv = new IvParameterSpec(byteIV);
		if (logger.isDebugEnabled()) {
			logger.debug("Generated AES IV: length={} byte", IV_LENGTH_BYTE);
		}

		return iv;
	}

	/**
	 * Generates a KEY_TYPE key of KEYLEN_BITS (256) through the BC provider. getEncoded on the
	 * result gives 32 bytes, which is the key-file layout the rest of the class expects.
	 */
	public final SecretKey generateAESSecretKey() throws NoSuchAlgorithmException, NoSuchProviderException {
		logger.debug("entering generateAESSecretKey()");
		SecretKey retVal = null;
		KeyGenerator keyGen = KeyGenerator.getInstance(KEY_TYPE, "BC");
		keyGen.init(KEYLEN_BITS);
		retVal = keyGen.generateKey();
		if (logger.isDebugEnabled()) {
			logger.debug("Generated AES secret key: algorithm={}, key length={} bit", KEY_TYPE, KEYLEN_BITS);
		}
		return retVal;
	}

	/**
	 * Days before expiry from which a certificate is reported as expiring soon.
	 */
	public static final int CERT_EXPIRY_WARNING_DAYS = 30;

	/** Bundled IRS encryption certificate. */
	public static final String IRS_CERT_RESOURCE = "encryption-service_services_irs_gov.crt";
	/** Bundled ESTV certificate. */
	public static final String ESTV_CERT_RESOURCE = "aia-publickey.cer";
	/** Bundled Macau DSF encryption certificate (PKCS#7 bundle). */
	public static final String MO_DSF_CERT_RESOURCE = "cert.p7c";

	// X.509 KeyUsage bit indexes (RFC 5280): 2 = keyEncipherment, 3 = dataEncipherment
	private static final int KEY_USAGE_KEY_ENCIPHERMENT = 2;
	private static final int KEY_USAGE_DATA_ENCIPHERMENT = 3;

	/** Result of a certificate validity check. */
	public static final class CertificateExpiry {

		/**
		 * UNREADABLE is used whenever no certificate could be obtained. In that case notBefore,
		 * notAfter and subject are null and daysLeft is 0.
		 */
		public enum Status {
			VALID, EXPIRES_SOON, EXPIRED, NOT_YET_VALID, UNREADABLE
		}

		private final Status status;
		private final Date notBefore;
		private final Date notAfter;
		private final long daysLeft;
		private final String subject;
		private final String source;
		private final boolean bundled;
		private final String problem;

		/**
		 * Instances are built by checkCertificateExpiry. Every status except UNREADABLE carries
		 * both dates and a null problem.
		 */
		CertificateExpiry(Status status, Date notBefore, Date notAfter, long daysLeft, String subject,
				String source, boolean bundled, String problem) {
			this.status = status;
			this.notBefore = notBefore;
			this.notAfter = notAfter;
			this.daysLeft = daysLeft;
			this.subject = subject;
			this.source = source;
			this.bundled = bundled;
			this.problem = problem;
		}

		public Status getStatus() {
			return status;
		}

		public Date getNotBefore() {
			return notBefore;
		}

		public Date getNotAfter() {
			return notAfter;
		}

		/** Whole days until expiry (negative if already expired). */
		public long getDaysLeft() {
			return daysLeft;
		}

		public String getSubject() {
			return subject;
		}

		/** Resource name or absolute file path the certificate came from. */
		public String getSource() {
			return source;
		}

		public boolean isBundled() {
			return bundled;
		}

		/** Human-readable problem description for {@link Status#UNREADABLE}. */
		public String getProblem() {
			return problem;
		}

		/** True for EXPIRED, EXPIRES_SOON, NOT_YET_VALID and UNREADABLE. */
		public boolean needsAttention() {
			return status != Status.VALID;
		}

		public boolean isExpired() {
			return status == Status.EXPIRED;
		}

		@Override
		public String toString() {
			// Dates and daysLeft appear only when notAfter is present, that is, never for
			// UNREADABLE results.
			return "CertificateExpiry[" + status
					+ ", source=" + (bundled ? "bundled " : "") + source
					+ (notAfter != null ? ", notAfter=" + notAfter + ", daysLeft=" + daysLeft : "")
					+ (problem != null ? ", problem=" + problem : "") + "]";
		}
	}

	/**
	 * Checks the validity of a certificate without throwing.
	 *
	 * @param resourceName the bundled resource to check if no custom path is configured
	 * @param customPath   optional path of a configured certificate file; takes precedence over the resource
	 */
	public static CertificateExpiry checkCertificateExpiry(String resourceName, String customPath) {
		// Uses the current time and the 30-day CERT_EXPIRY_WARNING_DAYS window.
		return checkCertificateExpiry(resourceName, customPath, new Date(), CERT_EXPIRY_WARNING_DAYS);
	}

	/** See {@link #checkCertificateExpiry(String, String)}; lets callers inject the check date and warning window. */
	public static CertificateExpiry checkCertificateExpiry(String resourceName, String customPath, Date now,
			int warningDays) {
		// A null, empty or whitespace-only customPath means the bundled resource is checked.
		// Otherwise the trimmed path is made absolute, so source in messages is always the full
		// path.
		boolean bundled = (customPath == null || customPath.trim().isEmpty());
		String source = bundled ? resourceName : new File(customPath.trim()).getAbsolutePath();
		X509Certificate cert;
		// A missing resource yields a null stream, handled just below. A missing file instead
		// throws FileNotFoundException, handled by the first catch. Both end as UNREADABLE with
		// different problem texts.
		try (InputStream in = bundled ? AESKeyUtils.class.getResourceAsStream(resourceName)
				: new FileInputStream(source)) {
			if (in == null) {
				return new CertificateExpiry(CertificateExpiry.Status.UNREADABLE, null, null, 0, null, source,
						bundled, "certificate not found");
			}
			// generateCertificates accepts a single X.509 certificate or a PKCS#7 bundle. The pick
			// returns null for an empty collection, which is caught after the try.
			cert = pickEncryptionCertificate(CertificateFactory.getInstance("X.509").generateCertificates(in));
		} catch (FileNotFoundException fnfe) {
			return new CertificateExpiry(CertificateExpiry.Status.UNREADABLE, null, null, 0, null, source, bundled,
					"file not found or not readable");
		} catch (Exception e) {
			// Parse failures and any other exception become UNREADABLE, naming only the
			// exception's simple class name.
			return new CertificateExpiry(CertificateExpiry.Status.UNREADABLE, null, null, 0, null, source, bundled,
					"not a valid X.509 certificate (" + e.getClass().getSimpleName() + ")");
		}
		if (cert == null) {
			return new CertificateExpiry(CertificateExpiry.Status.UNREADABLE, null, null, 0, null, source, bundled,
					"the file contains no certificate");
		}
		Date notAfter = cert.getNotAfter();
		Date notBefore = cert.getNotBefore();
		// The warning window is computed in long arithmetic. As an int, 30 days of milliseconds
		// (2,592,000,000) would overflow past 2,147,483,647.
		long millisLeft = notAfter.getTime() - now.getTime();
		// floorDiv rounds toward negative infinity, so 36 hours left gives 1, while 12 hours past
		// expiry gives -1 rather than 0.
		long daysLeft = Math.floorDiv(millisLeft, 24L * 60 * 60 * 1000);
		CertificateExpiry.Status status;
		// Order matters: expiry is tested first, then start date, then the window. At exactly
		// notAfter, now is not after it, so millisLeft is 0 and the result is EXPIRES_SOON.
		if (now.after(notAfter)) {
			status = CertificateExpiry.Status.EXPIRED;
		} else if (now.before(notBefore)) {
			status = CertificateExpiry.Status.NOT_YET_VALID;
		} else if (millisLeft <= (long) warningDays * 24 * 60 * 60 * 1000) {
			status = CertificateExpiry.Status.EXPIRES_SOON;
		} else {
			status = CertificateExpiry.Status.VALID;
		}
		return new CertificateExpiry(status, notBefore, notAfter, daysLeft,
				cert.getSubjectX500Principal().getName(), source, bundled, null);
	}

	/**
	 * Logs a warning for problematic certificates (see {@link CertificateExpiry#needsAttention()}) and returns the result.
	 *
	 * @param purpose one-line description of what the certificate is used for, e.g. "IRS encryption certificate"
	 */
	public static CertificateExpiry warnIfCertificateNeedsAttention(String resourceName, String customPath, String purpose) {
		// Always returns the check result, whether or not a warning was logged, so callers can
		// still inspect it.
		CertificateExpiry result = checkCertificateExpiry(resourceName, customPath);
		if (result.needsAttention()) {
			// For UNREADABLE results the "valid until" value logs as null, and the problem text is
			// appended to the source.
			logger.warn("{}: {} (valid until {}, {} certificate {})", purpose, result.getStatus(), result.getNotAfter(),
					result.isBundled() ? "bundled" : "configured", result.getSource()
							+ (result.getProblem() != null ? " - " + result.getProblem() : ""));
		}
		return result;
	}

	/**
	 * Picks the certificate to encrypt with from a file that may hold several certificates (e.g. a PKCS#7 bundle) and
	 * logs a warning if none of them permits encryption.
	 */
	private static X509Certificate pickEncryptionCertificate(Collection<? extends Certificate> certs) {
		// When the fallback certificate lacks encipherment usage, this only logs; the certificate
		// is still returned and used.
		EncryptionCertificateChoice choice = chooseEncryptionCertificate(certs);
		if (Objects.nonNull(choice.certificate) && !choice.usableForEncryption) {
			logger.warn("No certificate in the file permits encryption (KeyUsage keyEncipherment/dataEncipherment) - using {}",
					choice.certificate.getSubjectX500Principal().getName());
		}
		return choice.certificate;
	}

	/** The certificate picked from a collection, together with whether its KeyUsage allows encryption. */
	static final class EncryptionCertificateChoice {
		/**
		 * A null certificate means the collection held no X.509 certificate. usableForEncryption
		 * is then true, so no warning is logged.
		 */
		final X509Certificate certificate;
		final boolean usableForEncryption;

		EncryptionCertificateChoice(X509Certificate certificate, boolean usableForEncryption) {
			this.certificate = certificate;
			this.usableForEncryption = usableForEncryption;
		}
	}

	/**
	 * Picks the certificate from a collection that is allowed to encrypt. Among the non-CA certificates, prefers one
	 * whose KeyUsage contains keyEncipherment, then dataEncipherment, then one without KeyUsage extension; otherwise
	 * the first non-CA certificate, flagged as unusable. Without any non-CA certificate the first certificate is used.
	 */
	static EncryptionCertificateChoice chooseEncryptionCertificate(Collection<? extends Certificate> certs) {
		// first remembers the first X.509 certificate of any kind, for when no end-entity
		// certificate exists. Non-X.509 entries are skipped entirely.
		X509Certificate first = null;
		List<X509Certificate> leaves = new ArrayList<>();
		for (Certificate c : certs) {
			if (!(c instanceof X509Certificate)) {
				continue;
			}
			X509Certificate x = (X509Certificate) c;
			if (first == null) {
				first = x;
			}
			// getBasicConstraints returns -1 for a certificate that is not a CA, so leaves
			// collects end-entity certificates in file order.
			if (x.getBasicConstraints() < 0) {
				leaves.add(x);
			}
		}
		// no end-entity certificate: fall back to the first certificate
		if (leaves.isEmpty()) {
			// With only CA certificates, the first one is returned and flagged by
			// permitsEncryption. With none at all, certificate is null and the flag is true.
			return new EncryptionCertificateChoice(first, Objects.isNull(first) || permitsEncryption(first));
		}
		// Bits form the outer loop so keyEncipherment on any leaf beats dataEncipherment. For
		// leaves [A with dataEncipherment, B with keyEncipherment], B is chosen.
		for (int bit : new int[] { KEY_USAGE_KEY_ENCIPHERMENT, KEY_USAGE_DATA_ENCIPHERMENT }) {
			for (X509Certificate leaf : leaves) {
				boolean[] usage = leaf.getKeyUsage();
				// The length check guards against KeyUsage arrays shorter than the tested index.
				if (Objects.nonNull(usage) && usage.length > bit && usage[bit]) {
					return new EncryptionCertificateChoice(leaf, true);
				}
			}
		}
		// Reached only when no leaf sets either bit. A leaf without the extension is preferred
		// over one whose KeyUsage excludes both.
		for (X509Certificate leaf : leaves) {
			// no KeyUsage extension: usage is not restricted
			if (Objects.isNull(leaf.getKeyUsage())) {
				return new EncryptionCertificateChoice(leaf, true);
			}
		}
		// Last resort: the first leaf, flagged so callers can warn or reject it.
		return new EncryptionCertificateChoice(leaves.get(0), false);
	}

	/** KeyUsage-wise allowed to encrypt: a missing KeyUsage extension imposes no restriction. */
	static boolean permitsEncryption(X509Certificate cert) {
		// Applies the same bit rule as the leaf search to one certificate. It is used for the
		// CA-only fallback.
		boolean[] usage = cert.getKeyUsage();
		return Objects.isNull(usage)
				|| (usage.length > KEY_USAGE_KEY_ENCIPHERMENT && usage[KEY_USAGE_KEY_ENCIPHERMENT])
				|| (usage.length > KEY_USAGE_DATA_ENCIPHERMENT && usage[KEY_USAGE_DATA_ENCIPHERMENT]);
	}

	/**
	 * Takes the first certificate in the resource as is, with no key-usage selection. Returns null
	 * when the resource is missing or unreadable.
	 */
	public PublicKey getStoredPublicKeyFromRessource(String certName) {
		logger.debug("entering getStoredPublicKeyFromRessource() with param: {}", certName);

		X509Certificate cert = readCertificateResource(certName);
		return Objects.isNull(cert) ? null : cert.getPublicKey();
	}

	/** The bundled certificate as X509Certificate, or null if it cannot be read. */
	private static X509Certificate readCertificateResource(String certName) {
		// The name is resolved relative to this class's package unless it starts with '/'.
		// generateCertificate reads only one certificate from the stream.
		try (InputStream in = AESKeyUtils.class.getResourceAsStream(certName)) {
			if (Objects.isNull(in)) {
				logger.error("Bundled certificate {} not found on the class path", certName);
				return null;
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// An X.509 CertificateFactory produces X509Certificate instances, so the cast holds
			// for any parsed certificate.
			X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
			if (logger.isDebugEnabled()) {
				logger.debug("Cert loaded: {}", cert.getSubjectX500Principal());
			}
			return cert;
		} catch (CertificateException | IOException | RuntimeException e) {
			logger.error("Error reading certificate {}", certName, e);
			return null;
		}
	}

	/**
	 * Same lookup and error handling as getStoredPublicKeyFromRessource, but returns the whole
	 * certificate.
	 */
	public Certificate getStoredCertFromRessource(String certName) {
		logger.debug("entering getStoredCertFromRessource() with param: {}", certName);
		return readCertificateResource(certName);
	}

	/** The encryption certificate from a user-supplied file (X.509 certificate or PKCS#7 bundle), or null on error. */
	public static X509Certificate readEncryptionCertificate(String filePath) {
		// A blank path returns null without logging. Read or parse errors are logged and also
		// return null.
		if (Objects.isNull(filePath) || filePath.trim().isEmpty()) {
			return null;
		}
		try (InputStream in = new FileInputStream(filePath.trim())) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return pickEncryptionCertificate(cf.generateCertificates(in));
		} catch (Exception e) {
			logger.error("Error reading certificate {}", filePath, e);
			return null;
		}
	}

	/**
	 * Describes a problem with an authority certificate given by the user - unreadable file, or a certificate unusable
	 * for encryption.
	 *
	 * @return a message for the error dialog, or null if the certificate is ok
	 */
	public static String authorityCertificateProblem(String filePath, String authority) {
		// Passing a null resource name restricts the check to the user's file. Unreadable input
		// returns a message at once, before the key-usage check.
		CertificateExpiry result = checkCertificateExpiry(null, filePath);
		if (result.getStatus() == CertificateExpiry.Status.UNREADABLE) {
			return authority + " certificate read error, please verify your entry - expected an X.509 certificate (.crt/.cer/.pem) or a PKCS#7 file (.p7b/.p7c): "
					+ result.getProblem() + ".\n";
		}
		// The file is read a second time to apply the key-usage choice. This is reached only after
		// the first read succeeded, so a failure here is logged at debug level and treated as no
		// problem.
		try (InputStream in = new FileInputStream(filePath.trim())) {
			EncryptionCertificateChoice choice = chooseEncryptionCertificate(
					CertificateFactory.getInstance("X.509").generateCertificates(in));
			if (Objects.nonNull(choice.certificate) && !choice.usableForEncryption) {
				return authority
						+ " certificate cannot be used for encryption, please verify your entry - no certificate in the file permits key or data encipherment (KeyUsage);"
						+ " it may be the authority's signature certificate.\n";
			}
		} catch (Exception e) {
			logger.debug("Second read of the certificate failed", e);
		}
		// readable, but not (or not much longer) valid: only logged, no message
		if (result.needsAttention()) {
			// Expiring, expired or not-yet-valid certificates are only logged. Only unreadable or
			// non-encrypting files produce a message.
			logger.warn("{} encryption certificate: {} (valid until {}) - {}", authority, result.getStatus(),
					result.getNotAfter(), result.getSource());
		}
		return null;
	}

	/** The encryption public key from a user-supplied file (X.509 certificate or PKCS#7 bundle), or null on error. */
	public static PublicKey readEncryptionPublicKey(String filePath) {
		// Works for single certificates and PKCS#7 bundles alike. Null when the file is blank,
		// unreadable or empty.
		X509Certificate cert = readEncryptionCertificate(filePath);
		return Objects.isNull(cert) ? null : cert.getPublicKey();
	}

	public PublicKey getStoredPublicKey(String filePath) {
		logger.debug("entering getStoredPublicKey() with param: {}", filePath);

		// the file may hold several certificates; the one permitting encryption is picked
		return readEncryptionPublicKey(filePath);
	}

	/**
	 * Behaves exactly like getStoredPublicKey; both delegate to readEncryptionPublicKey.
	 */
	public PublicKey getStoredPublicKeyPKCS7(String filePath) {
		logger.debug("entering getStoredPublicKeyPKCS7() with param: {}", filePath);

		return readEncryptionPublicKey(filePath);
	}

	/**
	 * Unlike getStoredPublicKeyFromRessource, this reads every certificate in the resource and
	 * applies the key-usage choice. It returns null when the resource is missing or unreadable, or
	 * contains no certificate.
	 */
	public PublicKey getStoredPublicKeyPKCS7FromRessource(String certName) {
		logger.debug("entering getStoredPublicKeyPKCS7FromRessource() with param: {}", certName);

		X509Certificate cert = null;
		try (InputStream in = AESKeyUtils.class.getResourceAsStream(certName)) {
			if (Objects.isNull(in)) {
				logger.error("Certificate resource {} not found", certName);
				return null;
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = pickEncryptionCertificate(cf.generateCertificates(in));
		} catch (Exception e) {
			logger.error("Error reading certificate {}", certName, e);
			return null;
		}

		if (Objects.isNull(cert)) {
			logger.error("Certificate resource {} contains no certificate", certName);
			return null;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Cert loaded: {}", cert.toString());
		}

		return cert.getPublicKey();
	}

	/**
	 * RSA-decrypts a key file with a private key loaded from a PKCS#12 or PEM file and writes the
	 * recovered bytes to outFile. It returns false and appends a message to errors on failure. A
	 * null errors list is replaced by a local one, so those messages are not seen by the caller.
	 */
	public boolean decryptAESKeyWithPrivateKey(File encryptedAESKeyFile, File outFile, File privateKeyFile,
			String password, boolean readBase64, boolean writeBase64, ArrayList<String> errors) {

		boolean retVal = true;

		if (logger.isDebugEnabled()) {
			logger.debug(
					"entering decryptAESKeyWithPrivateKey() with param:  encryptedAESKeyFile: {} outFile: {} privateKeyFile: {}",
							(encryptedAESKeyFile == null ? "null" : encryptedAESKeyFile.getAbsolutePath()),
							(outFile == null ? "null" : outFile.getAbsolutePath()),
							(privateKeyFile == null ? "null" : privateKeyFile.getAbsolutePath()));
		}

		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}

		try {
			// get RSA cipher object and print the provider
			Cipher rsaCipherForEncryption = Cipher.getInstance(CIPHER_TYPE, "BC");
			logger.debug("RSA cipher: {}", rsaCipherForEncryption.getAlgorithm());

			PrivateKey privateKey = null;
			// read private key

			try {

				// File extension only, case-insensitive: names ending in PFX or P12 go to the
				// PKCS#12 loader, anything else to the PEM loader with the same password.
				if (privateKeyFile.getName().toUpperCase().endsWith("PFX") || privateKeyFile.getName().toUpperCase().endsWith("P12")) {
					privateKey = new KryptoUtil().getPrivateKeyFromPFX(privateKeyFile.getAbsolutePath(), password);
				} else {
					privateKey = new KryptoUtil().getPrivateKeyFromPEM(privateKeyFile.getAbsolutePath(), password);
				}

			} catch (Exception e) {
				// A key that fails to load ends the method before the encrypted file is read or
				// outFile is touched.
				logger.error("Error loading private key!", e);
				errors.add(e.getLocalizedMessage());
				return false;
			}

			// Path to the encrypted file
			Path encryptedAESKeyFilePath = encryptedAESKeyFile.toPath();

			byte[] cipherInput = null;
			if (readBase64) {
				// With readBase64 the whole file content is Base64-decoded first, so the encoding
				// must match how the key was written.
				cipherInput = Base64.decodeBase64(Files.readAllBytes(encryptedAESKeyFilePath));
			} else {
				cipherInput = Files.readAllBytes(encryptedAESKeyFilePath);
			}

			rsaCipherForEncryption.init(Cipher.DECRYPT_MODE, privateKey);

			// Despite its name, cipherText holds the decrypted key bytes, 32 or 48 of them for key
			// files made by encryptFileWithAES.
			byte[] cipherText = rsaCipherForEncryption.doFinal(cipherInput);

			// Path to the decrypted file
			Path outputFilePath = outFile.toPath();

			// create the output file
			if (writeBase64) {
				// Base64 output is written as US-ASCII text. Otherwise the raw bytes are written,
				// creating or truncating outFile.
				String enKey = Base64.encodeBase64String(cipherText);
				Files.write(outputFilePath, enKey.getBytes(StandardCharsets.US_ASCII));
			} else {
				Files.write(outputFilePath, cipherText);
			}

		} catch (Exception e) {
			// Any failure after the key loaded, including a wrong key or bad padding, ends here as
			// false with the exception's message.
			retVal = false;
			errors.add(e.getLocalizedMessage());
			logger.error("decryptAESKeyWithPrivateKey failed! ", e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("file decrypted: {}", retVal);
		}
		return retVal;
	}

	/**
	 * With no irsCertFile, the bundled IRS_CERT_RESOURCE is used and its expiry state is logged.
	 * Otherwise the user's file goes through the key-usage choice. Failures are reported through
	 * errors instead of thrown.
	 */
	public boolean encryptAESKeyWithIRSPublicKey(File aesKeyFile, File outFile, File irsCertFile, boolean writeBase64,
			ArrayList<String> errors) {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"entering encryptAESKeyWithIRSPublicKey() with param:  aesKeyFile: {} outFile: {} irsCertFile: {}",
							(aesKeyFile == null ? "null" : aesKeyFile.getAbsolutePath()),
							(outFile == null ? "null" : outFile.getAbsolutePath()),
							(irsCertFile == null ? "null" : irsCertFile.getAbsolutePath()));
		}

		boolean retVal = true;

		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}

		Path aesKeyFilePath = aesKeyFile.toPath();
		try {
			// get RSA cipher object
			Cipher rsaCipherForEncryption = Cipher.getInstance(CIPHER_TYPE, "BC");

			PublicKey irsKey = null;
			if (irsCertFile == null) {
				// get the public key from the cert (bundled IRS certificate)
				warnIfCertificateNeedsAttention(IRS_CERT_RESOURCE, null, "IRS encryption certificate (IDES)");
				// The bundled path takes the resource's first certificate without key-usage
				// selection.
				irsKey = getStoredPublicKeyFromRessource(IRS_CERT_RESOURCE);
			} else {
				irsKey = getStoredPublicKey(irsCertFile.getAbsolutePath());
			}
			// A missing key is reported with the file or resource name, and nothing is encrypted
			// or written.
			if (Objects.isNull(irsKey)) {
				errors.add("The encryption certificate could not be read: "
						+ (irsCertFile == null ? "bundled IRS certificate (" + IRS_CERT_RESOURCE + ")" : irsCertFile.getName()));
				return false;
			}

			// The whole key file is encrypted as one RSA block, which is why it must fit the
			// padding limit.
			byte[] cipherInput = Files.readAllBytes(aesKeyFilePath);

			rsaCipherForEncryption.init(Cipher.ENCRYPT_MODE, irsKey);

			byte[] cipherText = rsaCipherForEncryption.doFinal(cipherInput);

			// Path to the encrypted file
			Path outputFilePath = outFile.toPath();

			// create the output file
			if (writeBase64) {
				String enKey = Base64.encodeBase64String(cipherText);
				Files.write(outputFilePath, enKey.getBytes(StandardCharsets.US_ASCII));
			} else {
				Files.write(outputFilePath, cipherText);
			}
		} catch (Exception e) {
			retVal = false;
			errors.add(e.getLocalizedMessage());
			logger.error("encryptAESKeyWithIRSPublicKey failed! ", e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("file encrypted: {}", retVal);
		}
		return retVal;
	}

	public boolean encryptAESKeyWithFSBPublicKey(File aesKeyFile, File outFile, File fsbCertFile, boolean writeBase64,
			ArrayList<String> errors) {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"entering encryptAESKeyWithFSBPublicKey() with param:  aesKeyFile: {} outFile: {} fsbCertFile: {}",
							(aesKeyFile == null ? "null" : aesKeyFile.getAbsolutePath()),
							(outFile == null ? "null" : outFile.getAbsolutePath()),
							(fsbCertFile == null ? "null" : fsbCertFile.getAbsolutePath()));
		}

		boolean retVal = true;

		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}

		Path aesKeyFilePath = aesKeyFile.toPath();
		try {
			// The expiry check covers the custom file when one is given, otherwise the bundled
			// MO_DSF_CERT_RESOURCE.
			warnIfCertificateNeedsAttention(MO_DSF_CERT_RESOURCE,
					fsbCertFile == null ? null : fsbCertFile.getAbsolutePath(), "DSF Macau encryption certificate");
			// get RSA cipher object
			Cipher rsaCipherForEncryption = Cipher.getInstance(CIPHER_TYPE, "BC");

			PublicKey irsKey = null;
			// Both branches read every certificate in the source and apply the key-usage choice.
			if (fsbCertFile == null) {
				// get the public key from the cert
				irsKey = getStoredPublicKeyPKCS7FromRessource(MO_DSF_CERT_RESOURCE);
			} else {
				irsKey = getStoredPublicKeyPKCS7(fsbCertFile.getAbsolutePath());
			}

			byte[] cipherInput = Files.readAllBytes(aesKeyFilePath);

			rsaCipherForEncryption.init(Cipher.ENCRYPT_MODE, irsKey);

			byte[] cipherText = rsaCipherForEncryption.doFinal(cipherInput);

			// Path to the encrypted file
			Path outputFilePath = outFile.toPath();

			// create the output file
			if (writeBase64) {
				String enKey = Base64.encodeBase64String(cipherText);
				Files.write(outputFilePath, enKey.getBytes(StandardCharsets.US_ASCII));
			} else {
				Files.write(outputFilePath, cipherText);
			}
		} catch (Exception e) {
			retVal = false;
			errors.add(e.getLocalizedMessage());
			logger.error("encryptAESKeyWithFSBPublicKey failed! ", e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("file encrypted: {}", retVal);
		}
		return retVal;
	}

	/**
	 * Throwing variant of the key-wrapping method: all exceptions reach the caller. When
	 * aesKeyFile is null nothing happens and true is returned.
	 */
	public boolean encryptAESKeyWithIRSPublicKey(File aesKeyFile, File outFile, File irsCertFile, boolean writeBase64)
			throws IOException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"entering encryptAESKeyWithIRSPublicKey() with param:  aesKeyFile: {} outFile: {} irsCertFile: {}",
							(aesKeyFile == null ? "null" : aesKeyFile.getAbsolutePath()),
							(outFile == null ? "null" : outFile.getAbsolutePath()),
							(irsCertFile == null ? "null" : irsCertFile.getAbsolutePath()));
		}

		boolean retVal = true;
		if (Objects.nonNull(aesKeyFile)) {
			Path aesKeyFilePath = aesKeyFile.toPath();

			// get RSA cipher object
			Cipher rsaCipherForEncryption = Cipher.getInstance(CIPHER_TYPE, "BC");

			PublicKey irsKey = null;
			if (irsCertFile == null) {
				// get the public key from the cert
				warnIfCertificateNeedsAttention(IRS_CERT_RESOURCE, null, "IRS encryption certificate (IDES)");
				irsKey = getStoredPublicKeyFromRessource(IRS_CERT_RESOURCE);
			} else {
				irsKey = getStoredPublicKey(irsCertFile.getAbsolutePath());
			}

			byte[] cipherInput = Files.readAllBytes(aesKeyFilePath);

			rsaCipherForEncryption.init(Cipher.ENCRYPT_MODE, irsKey);

			byte[] cipherText = rsaCipherForEncryption.doFinal(cipherInput);

			// Path to the encrypted file
			Path outputFilePath = outFile.toPath();

			// create the output file
			if (writeBase64) {
				String enKey = Base64.encodeBase64String(cipherText);
				Files.write(outputFilePath, enKey.getBytes(StandardCharsets.US_ASCII));
			} else {
				Files.write(outputFilePath, cipherText);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("file encrypted: {}", retVal);
			}
		}
		return retVal;
	}

	/**
	 * Chooses the AES mode from the key file's length: 32 bytes means ECB with that key, and 48
	 * bytes means CBC with bytes 0–31 as key and 32–47 as IV. With forceCipher, the found mode
	 * must equal cipher; -1 with false accepts either.
	 */
	public boolean decryptFileWithAES(File inFile, File outFile, File aesKeyFile, ArrayList<String> errors, int cipher,
			boolean forceCipher) {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"entering decryptFileWithAES() with param:  aesKeyFile: {} outFile: {} inFile: {}",
							(aesKeyFile == null ? "null" : aesKeyFile.getAbsolutePath()),
							(outFile == null ? "null" : outFile.getAbsolutePath()),
							(inFile == null ? "null" : inFile.getAbsolutePath()));
		}

		boolean retVal = true;

		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}

		// All three files are required. A null one is reported without reading anything.
		if (aesKeyFile != null && inFile != null && outFile != null) {
			try {
				Cipher aesCipherForEncryption = null;
				SecretKey aesKey = null;
				byte[] fullkey = Files.readAllBytes(aesKeyFile.toPath());
				if (fullkey.length == KEYLEN_BYTES) {
					// For example, forceCipher true, cipher 1 (CBC_MODE) and a 32-byte key file
					// are rejected before any output is written.
					if (forceCipher && ECB_MODE != cipher) {
						logger.error("Not the expected cipher mode. Expected: {} found:{} (ECB)", cipher, ECB_MODE);
						errors.add("Not the expected cipher mode. Expected CBC, but found ECB");
						return false;
					}
					aesCipherForEncryption = Cipher.getInstance(ECB_7_CIPHER, "BC");
					// Only the first KEYLEN_BYTES of the array form the key.
					aesKey = new SecretKeySpec(fullkey, 0, KEYLEN_BYTES, KEY_TYPE);
					aesCipherForEncryption.init(Cipher.DECRYPT_MODE, aesKey);
				} else if (fullkey.length == (KEYLEN_BYTES + IV_LENGTH_BYTE)) {
					if (forceCipher && CBC_MODE != cipher) {
						logger.error("Not the expected cipher mode. Expected: {} found:{} (CBC)", cipher, CBC_MODE);
						errors.add("Not the expected cipher mode. Expected ECB, but found CBC");
						return false;
					}
					// use CBC: key followed by IV
					aesCipherForEncryption = Cipher.getInstance(CBC_7_CIPHER, "BC");
					aesKey = new SecretKeySpec(fullkey, 0, KEYLEN_BYTES, KEY_TYPE);
					// The IV is taken from the bytes after the key, matching the key-then-IV
					// layout written by encryptFileWithAES.
					IvParameterSpec iv = new IvParameterSpec(fullkey, KEYLEN_BYTES, IV_LENGTH_BYTE);

					aesCipherForEncryption.init(Cipher.DECRYPT_MODE, aesKey, iv);
				} else {
					logger.error("aesKey file size does not match ECB nor CBC exptected length");
					errors.add("AES Key length not supported.\nSize does not match ECB nor CBC exptected length");
					return false;
				}

				// A wrong key usually surfaces at the final padding check as an exception.
				// transformFile then deletes the partial output and this method returns false.
				transformFile(aesCipherForEncryption, inFile, outFile);

			} catch (Exception e) {
				errors.add(e.getLocalizedMessage());
				retVal = false;
				logger.error(" error during decrypting file with AES!", e);
			}
		} else {
			errors.add("One of the given files was null!");
			return false;
		}
		return retVal;
	}

	/**
	 * No mode is enforced; the key file length alone decides.
	 */
	public boolean decryptFileWithAES(File inFile, File outFile, File aesKeyFile, ArrayList<String> errors) {
		return decryptFileWithAES(inFile, outFile, aesKeyFile, errors, -1, false);
	}

	public boolean encryptFileWithAES_CBC(File inFile, File outFile, File aesKeyFile) throws NoSuchAlgorithmException,
	NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException, ShortBufferException,
	IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		// Always CBC, whatever AES_CIPHER_TYPE is configured.
		return encryptFileWithAES(inFile, outFile, aesKeyFile, CBC_MODE);
	}

	public boolean encryptFileWithAES(File inFile, File outFile, File aesKeyFile) throws NoSuchAlgorithmException,
	NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException, ShortBufferException,
	IllegalBlockSizeException, BadPaddingException {
		boolean retVal = false;
		try {
			// CBC only when the configured string equals CBC_7_CIPHER exactly; any other value
			// means ECB. An InvalidAlgorithmParameterException is swallowed and yields false.
			if (AES_CIPHER_TYPE.equals(CBC_7_CIPHER)) {
				retVal = encryptFileWithAES(inFile, outFile, aesKeyFile, CBC_MODE);
			} else {
				retVal = encryptFileWithAES(inFile, outFile, aesKeyFile, ECB_MODE);
			}
		} catch (InvalidAlgorithmParameterException e) {
			// should not occur if using ECB!!!
			logger.error("Unexpected Error with ECB encryption: ", e);
		}

		return retVal;
	}

	/**
	 * Core encryption: a fresh key and IV per call, the file encrypted first and the key file
	 * written afterwards. A failed encryption therefore leaves any existing key file unchanged.
	 * The key file holds raw key bytes (ECB, 32) or key followed by IV (CBC, 48).
	 */
	public boolean encryptFileWithAES(File inFile, File outFile, File aesKeyFile, int mode)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
			IOException, ShortBufferException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"entering encryptFileWithAES() with param:  aesKeyFile: {} outFile: {} inFile: {} mode: {}",
							(aesKeyFile == null ? "null" : aesKeyFile.getAbsolutePath()),
							(outFile == null ? "null" : outFile.getAbsolutePath()),
							(inFile == null ? "null" : inFile.getAbsolutePath()), mode);
		}

		boolean retVal = true;
		Path plainTextFilePath = inFile.toPath();

		// get AES SecretKey
		final SecretKey aesKey = generateAESSecretKey();
		// The IV is generated in both modes but only used by CBC.
		final IvParameterSpec iv = generateIV();
		final byte[] raw = aesKey.getEncoded();

		byte[] fullKeyForFile = null;

		Cipher aesCipherForEncryption = null;

		switch (mode) {
		case ECB_MODE:
			if (logger.isDebugEnabled()) {
				logger.debug("encrypting with AES/ECB, key length={} bit", raw.length * 8);
			}
			aesCipherForEncryption = Cipher.getInstance(ECB_7_CIPHER, "BC");
			aesCipherForEncryption.init(Cipher.ENCRYPT_MODE, aesKey);
			fullKeyForFile = raw;
			break;
		case CBC_MODE:
			// we use CBC_PKCS; the key file holds the key followed by the IV
			if (logger.isDebugEnabled()) {
				logger.debug("encrypting with AES/CBC, key length={} bit, IV length={} byte", raw.length * 8, iv.getIV().length);
			}
			aesCipherForEncryption = Cipher.getInstance(CBC_7_CIPHER, "BC");
			aesCipherForEncryption.init(Cipher.ENCRYPT_MODE, aesKey, iv);

			// Layout key then IV, for example 32 + 16 = 48 bytes, the second length
			// decryptFileWithAES accepts.
			fullKeyForFile = new byte[raw.length + iv.getIV().length];
			System.arraycopy(raw, 0, fullKeyForFile, 0, raw.length);
			System.arraycopy(iv.getIV(), 0, fullKeyForFile, raw.length, iv.getIV().length);
			break;
		default:
			logger.error("Mode not defined: {}", mode);
			// An unknown mode throws before any file is written.
			throw new IllegalArgumentException("Unsupported cipher mode: " + mode);
		}

		transformFile(aesCipherForEncryption, plainTextFilePath.toFile(), outFile);

		// write out the contents to the output file
		Path aesKeyFilePath = aesKeyFile.toPath();
		// Creates or overwrites the key file with the raw, unencrypted key material.
		Files.write(aesKeyFilePath, fullKeyForFile);

		// delete a leftover Hex key file
		KeyMaterialFiles.deleteQuietly(new File(aesKeyFile.getAbsolutePath() + ".HEX"));

		logger.debug("encryptFileWithAES done, mode: {}", mode);

		return retVal;
	}

	public boolean encryptFileWithAES_CBC(File inFile, File outFile, File aesKeyFile,
			ArrayList<String> errors) {
		// Always CBC, with exceptions turned into messages in errors.
		return encryptFileWithAES(inFile, outFile, aesKeyFile, CBC_MODE, errors);
	}

	public boolean encryptFileWithAES(File inFile, File outFile, File aesKeyFile,
			ArrayList<String> errors) {
		boolean retVal = false;

		// Same configured-mode choice as the throwing variant, but failures are collected in
		// errors.
		if (AES_CIPHER_TYPE.equals(CBC_7_CIPHER)) {
			retVal = encryptFileWithAES(inFile, outFile, aesKeyFile, CBC_MODE, errors);
		} else {
			retVal = encryptFileWithAES(inFile, outFile, aesKeyFile, ECB_MODE, errors);
		}
		return retVal;
	}

	/**
	 * Converts any exception from the throwing variant into false plus a message. A null errors
	 * list means the messages are lost.
	 */
	public boolean encryptFileWithAES(File inFile, File outFile, File aesKeyFile, int mode, ArrayList<String> errors) {
		boolean retVal = false;
		if (errors == null) {
			errors = new ArrayList<String>();
		}
		try {
			retVal = encryptFileWithAES(inFile, outFile, aesKeyFile, mode);
		} catch (Exception e) {
			errors.add(e.getLocalizedMessage());
			retVal = false;
			logger.error(" error during encrypting file with AES!", e);
		}
		return retVal;
	}

	/**
	 * Streams the input file through the cipher into the output file, so large files never have to be held in memory
	 * as a whole. On failure the partial output file is removed again.
	 */
	private static void transformFile(Cipher cipher, File inFile, File outFile)
			throws IOException, IllegalBlockSizeException, BadPaddingException {
		// The same-file test runs only when outFile exists, since isSameFile on a missing path
		// would fail. Opening the output stream would truncate the input before it is read.
		if (outFile.exists() && Files.isSameFile(inFile.toPath(), outFile.toPath())) {
			// cannot stream from and to the same file
			byte[] input = Files.readAllBytes(inFile.toPath());
			Files.write(outFile.toPath(), cipher.doFinal(input));
			return;
		}
		boolean done = false;
		try (InputStream in = new BufferedInputStream(Files.newInputStream(inFile.toPath()));
				OutputStream out = new BufferedOutputStream(Files.newOutputStream(outFile.toPath()))) {
			// A 64 KiB buffer bounds memory use regardless of file size.
			byte[] buffer = new byte[65536];
			int read;
			while ((read = in.read(buffer)) > -1) {
				// update can return null or an empty array when the bytes so far do not complete a
				// block, so null is skipped.
				byte[] part = cipher.update(buffer, 0, read);
				if (part != null) {
					out.write(part);
				}
			}
			// doFinal emits the last block with padding when encrypting. When decrypting it checks
			// the padding, and a wrong key typically throws here.
			byte[] last = cipher.doFinal();
			if (last != null) {
				out.write(last);
			}
			done = true;
		} finally {
			// done is false whenever an exception escaped the loop or doFinal, so the incomplete
			// output is removed. A failed delete is only logged and the original exception still
			// propagates.
			if (!done) {
				try {
					Files.deleteIfExists(outFile.toPath());
				} catch (IOException e) {
					logger.warn("Could not remove incomplete file {}", outFile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Upper-case hex digits indexed by nibble value. It is assigned in the static initializer.
	 */
	final protected static char[] hexArray;

	/**
	 * Null gives an empty string. Each byte becomes two upper-case hex digits, high nibble first,
	 * so {0x0A, -1} becomes "0AFF".
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF turns a negative byte into 0–255. Without it, -1 >>> 4 would be a
			// huge index outside hexArray.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

}
