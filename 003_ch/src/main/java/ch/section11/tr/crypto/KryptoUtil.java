/*
 * Loads RSA private keys, public keys and X.509 certificates from files in several encodings, and
 * encrypts or decrypts short texts with an AES key hashed from a password. getPrivateKeyFromFile
 * routes by file-name suffix to the PKCS#12 reader or to getPrivateKeyFromPEM, which falls back to
 * binary PKCS#8 and then PKCS#12 when the file holds no PEM object. The PKCS#12 readers and the
 * certificate lookup all pick the first key entry in alias order. The only shared state is the
 * Bouncy Castle provider registered once in the static block, which every lookup naming "BC"
 * depends on. Failures are logged and become a null or empty result rather than an exception, and
 * some readers also append one readable line per failure to a caller-supplied StringBuilder.
 */
package ch.section11.tr.crypto;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state apart from the static logger and the provider registration, so instances are
 * interchangeable and the static methods need no instance at all.
 */
public class KryptoUtil {

	/**
	 * Logger instance.
	 */
	private static final Logger logger = LoggerFactory.getLogger(KryptoUtil.class);

	/**
	 * Algorithm for reading and saving private key PEM files. Only RSA is supported;
	 * this can be changed here.
	 */
	private static final String ALGORITHM = "RSA";

	public static final int RSA_KEY_SIZE = 2048;

	/** Legacy bytes per line for formatting base64 */
	private static final int LEGACY_BASE64_BYTES_PER_LINE = 57;

	static {
		// initialize BC keystore.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Reads the file into an array sized by File.length() with one read call. A missing file has
	 * length 0 and gives an empty array, and an IOException is only logged, so the caller always
	 * gets an array, never null. The cast to int expects a file under 2 GB.
	 */
	private byte[] getKeyData(final String filePath) {
		logger.debug("Entering getKeyData with param: {}", filePath);
		final File file = new File(filePath);
		final byte keydata[] = new byte[(int) file.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.read(keydata);
		} catch (IOException e) {
			logger.error("Error reading data!", e);
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					logger.error("Error closing stream!", e);
				}
		}
		return keydata;
	}

	/**
	 * Retrieving a stored private key in PEM format from a class path resource.
	 * Reads a fixed number of bytes from the resource.
	 * 
	 * @param resName name of the resource to read
	 * @return private key read from the resource, or {@code null} if it couldn't
	 *         be read.
	 */
	@Deprecated
	public PrivateKey _getStoredPrivateKeyResAsStream(String resName) {
		// Reads exactly 1679 bytes. A shorter resource makes readFully throw EOFException, which
		// is only logged, and the rest of the array stays zero. The BEGIN/END lines built from
		// ALGORITHM are removed, and the commons-codec decoder skips the remaining line breaks
		// while it decodes the Base64. The bytes are then parsed as a PKCS#8 key spec, and any
		// parse failure gives null.
		logger.debug("Entering( getStoredPrivateKeyResAsStream with param: {}", resName);
		final InputStream pri = getClass().getResourceAsStream(resName);
		final DataInputStream dis = new DataInputStream(pri);
		final byte keyBytes[] = new byte[1679];
		try {
			dis.readFully(keyBytes);
			dis.close();
		} catch (IOException e) {
			logger.error("Error reading ressource stream {}", resName, e);
		}

		final String temp = new String(keyBytes, StandardCharsets.US_ASCII);
		if (logger.isDebugEnabled()) {
			logger.debug("preparing key: ");
		}

		// removing the fence posts
		String privKeyPEM = temp.replace("-----BEGIN " + ALGORITHM + " PRIVATE KEY-----\n", "");
		privKeyPEM = privKeyPEM.replace("-----END " + ALGORITHM + " PRIVATE KEY-----", "");
		if (logger.isDebugEnabled()) {
			logger.debug("using private key");
		}

		// Base64 decoding
		final byte[] encoded = Base64.decodeBase64(privKeyPEM);

		// assemble key
		final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
		PrivateKey privKey = null;
		try {
			// The provider is named explicitly, so this lookup works only because the static block
			// registered BC.
			final KeyFactory kf = KeyFactory.getInstance(ALGORITHM, "BC");
			privKey = kf.generatePrivate(keySpec);
		} catch (Exception e) {
			logger.error("Error reading private key", e);
		}

		return privKey;
	}

	/**
	 * Get the private key from the given file, depending on the extension either
	 * from Java key store (assuming if file name ends with PFX or P12), or PEM
	 * otherwise.
	 * 
	 * @param filePath
	 * @param password
	 * @param errorMessage
	 * @return private key from the given file.
	 * @see #getPrivateKeyFromPFX(String, String, StringBuilder)
	 * @see #getPrivateKeyFromPEM(String, String, StringBuilder)
	 */
	public PrivateKey getPrivateKeyFromFile(String filePath, String password, StringBuilder errorMessage) {
		PrivateKey privateKey = null;

		// A null builder is replaced locally so the reader never needs a null check, but then the
		// caller never sees the messages.
		if (errorMessage == null) {
			errorMessage = new StringBuilder();
		}

		if (filePath != null) {
			// The suffix test ignores case and looks for no dot, so "cert.p12", "CERT.PFX" and
			// even "mypfx" all go to the PKCS#12 reader, while .pem, .der and everything else go
			// to the PEM reader. The PEM call uses the two-argument overload, so errorMessage only
			// gets messages from the PKCS#12 path. A null filePath returns null and adds no
			// message.
			if (filePath.toUpperCase().endsWith("PFX") || filePath.toUpperCase().endsWith("P12")) {
				privateKey = getPrivateKeyFromPFX(filePath, password, errorMessage);
			} else {
				privateKey = getPrivateKeyFromPEM(filePath, password);
			}
		}
		return privateKey;
	}

	/**
	 * Reads the key from a PFX file and returns an RSA private key.
	 * 
	 * @param pfxFilePath
	 * @param password
	 * @return an RSA private key from the given PFX file.
	 */
	public PrivateKey getPrivateKeyFromPFX(String pfxFilePath, String password) {
		// Passes a throwaway builder, so the error details are only logged.
		return getPrivateKeyFromPFX(pfxFilePath, password, new StringBuilder());
	}

	/**
	 * Reads the key from a PFX file and returns an RSA private key.
	 * 
	 * @param pfxFilePath
	 * @param password
	 * @param errorMessage
	 * @return an RSA private key from the given PFX file.
	 */
	public PrivateKey getPrivateKeyFromPFX(String pfxFilePath, String password, StringBuilder errorMessage) {
		PrivateKey retVal = null;

		if (errorMessage == null) {
			errorMessage = new StringBuilder();
		}

		if (pfxFilePath == null) {
			errorMessage.append("No private key file given\n");
			return null;
		}

		final File pfxFile = new File(pfxFilePath);
		if (pfxFile.exists()) {
			try (FileInputStream pfxIn = new FileInputStream(pfxFilePath)) {
				KeyStore keystore;
				keystore = KeyStore.getInstance("PKCS12", "BC");
				// The same string serves as store password and key password. For the key lookup
				// below, a null password becomes an empty array.
				keystore.load(pfxIn, password == null ? null : password.toCharArray());

				// A null alias makes getPrivateKey use the first key entry in the store's alias
				// order.
				KeyPair keyPair = getPrivateKey(keystore, null, password == null ? new char[0] : password.toCharArray());

				if (keyPair == null) {
					errorMessage.append("No private key found in " + pfxFile.getName() + "\n");
				} else {
					retVal = keyPair.getPrivate();
				}
			} catch (Exception e) {
				logger.error("Error loading private key from PFX: {}", pfxFilePath, e);
				// Uses the exception's message, or its simple class name when the message is null,
				// so each failure adds exactly one non-empty line.
				errorMessage.append(
						(e.getLocalizedMessage() == null ? e.getClass().getSimpleName() : e.getLocalizedMessage())
								+ "\n");
			}
		} else {
			// Only the file name, not the full path, goes into the readable message.
			errorMessage.append("Private key file not found: " + pfxFile.getName() + "\n");
		}

		return retVal;
	}

	/**
	 * Reads the public key from a PFX file.
	 * 
	 * @param pfxFilePath
	 * @param password
	 * @return the public key from the given PFX file.
	 */
	public PublicKey getPublicKeyFromPFX(String pfxFilePath, String password) {
		PublicKey retVal = null;

		// Unlike the private-key reader, this one reports nothing beyond the log: a null path, a
		// missing file and a load error all just give null.
		if (pfxFilePath == null) {
			return null;
		}

		final File pfxFile = new File(pfxFilePath);
		if (pfxFile.exists()) {
			try (FileInputStream pfxIn = new FileInputStream(pfxFilePath)) {
				KeyStore keystore;
				keystore = KeyStore.getInstance("PKCS12", "BC");
				keystore.load(pfxIn, password == null ? null : password.toCharArray());

				// The aliases are listed only for the debug log, and this enumeration is separate
				// from the one inside getPrivateKey.
				Enumeration<String> alias = keystore.aliases();
				while (alias.hasMoreElements()) {
					logger.debug("PFX key store alias: {}", alias.nextElement());
				}

				KeyPair keyPair = getPrivateKey(keystore, null, password == null ? new char[0] : password.toCharArray());
				// The public key comes from the certificate stored under the chosen key entry, so
				// it is found only when a private key with a certificate exists.
				retVal = keyPair == null ? null : keyPair.getPublic();
			} catch (Exception e) {
				logger.error("Error loading public key from PFX: {}", pfxFilePath, e);
			}
		}

		return retVal;
	}

	/**
	 * Reads the key from a PKCS#8 file and returns an RSA private key (decryption
	 * and hybrid encryption)
	 * 
	 * @param pfxFilePath
	 * @param password
	 * @param errorMessage
	 * @return an RSA private key from the given PKCS#8 file.
	 */
	public PrivateKey getPrivateKeyFromPKCS8(String pfxFilePath, String password, StringBuilder errorMessage) {
		PrivateKey retVal = null;

		// pfxFilePath names a binary PKCS#8 file here. A missing file throws
		// FileNotFoundException, which is caught below.
		try (FileInputStream pkcs8In = new FileInputStream(pfxFilePath)) {
			// With a non-empty password the bytes are read as DER EncryptedPrivateKeyInfo. With a
			// null or empty password they are read as plain DER PKCS#8. Either way the key is
			// built as RSA through the default provider.
			if (Objects.nonNull(password) && !password.isEmpty()) {
				EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = new EncryptedPrivateKeyInfo(
						IOUtils.toByteArray(pkcs8In));

				// The PBE algorithm name stored inside the structure selects both the
				// SecretKeyFactory and the Cipher, so no algorithm is fixed in this code.
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(encryptedPrivateKeyInfo.getAlgName());
				SecretKey secretKey = keyFactory.generateSecret(new PBEKeySpec(password.toCharArray()));
				Cipher cipher = Cipher.getInstance(encryptedPrivateKeyInfo.getAlgName());
				// The salt and iteration count come from the stored algorithm parameters, so the
				// password is the only input the caller supplies.
				cipher.init(Cipher.DECRYPT_MODE, secretKey, encryptedPrivateKeyInfo.getAlgParameters());
				PKCS8EncodedKeySpec spec = encryptedPrivateKeyInfo.getKeySpec(cipher);
				KeyFactory factory = KeyFactory.getInstance("RSA");

				retVal = factory.generatePrivate(spec);
			} else {
				PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(IOUtils.toByteArray(pkcs8In));
				KeyFactory factory = KeyFactory.getInstance("RSA");

				retVal = factory.generatePrivate(spec);
			}
		} catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException | InvalidKeyException
				| InvalidAlgorithmParameterException | NoSuchPaddingException e) {
			// Only the listed checked exceptions are caught here, and others, such as the
			// NullPointerException from a null path, reach the caller. A null errorMessage is
			// allowed and just skips the message.
			logger.error("Cannot read private key from PKCS#8 file: {}", pfxFilePath, e);
			if (Objects.nonNull(errorMessage)) {
				errorMessage.append(e.getLocalizedMessage()).append('\n');
			}
		}

		return retVal;
	}

	/**
	 * Get the private key from the given key store.
	 * 
	 * @param keystore
	 * @param alias    alias of the private key to read, or null if any alias found
	 *                 will be used. This can only be used if the keystore only
	 *                 holds one private key.
	 * @param password
	 * @return the private key, or null if none was found.
	 */
	private static KeyPair getPrivateKey(KeyStore keystore, String alias, char[] password) {
		try {
			// With no alias given, the first entry for which isKeyEntry is true wins, so with
			// several private keys the choice depends on the store's alias order. If none matches,
			// alias stays null and getKey decides the outcome.
			if (alias == null) {
				// find the key entry
				Enumeration<String> aliasList = keystore.aliases();
				while (aliasList.hasMoreElements()) {
					String temp = aliasList.nextElement();
					if (keystore.isKeyEntry(temp)) {
						alias = temp;
						logger.debug("found key entry alias: {}", temp);
						break;
					}
				}
			}

			Key key = keystore.getKey(alias, password);
			// A key pair is returned only when the entry holds a PrivateKey and a certificate
			// supplies the public key. Secret-key entries give null, and any exception, including
			// an entry without a certificate, ends in the catch and gives null.
			if (key instanceof PrivateKey) {
				Certificate cert = keystore.getCertificate(alias);
				PublicKey publicKey = cert.getPublicKey();

				return new KeyPair(publicKey, (PrivateKey) key);
			}
		} catch (Exception e) {
			logger.error("Error getting key from keystore", e);
		}
		return null;
	}

	/**
	 * Get the certificate belonging to a private key from the given PFX file.
	 * 
	 * @param pfxFilePath
	 * @param alias       alias of the private key entry to read, or null if any
	 *                    alias found will be used. This can only be used if the
	 *                    keystore only holds one private key.
	 * @param password
	 * @return the certificate, or null if none was found.
	 */
	public static Certificate getCertificate(String pfxFilePath, String alias, char[] password) {
		// Uses the same alias search as getPrivateKey, but the given char array serves as both
		// store and key password. The certificate is returned only when the entry's key is a
		// PrivateKey.
		try (FileInputStream pfxIn = new FileInputStream(pfxFilePath)) {
			KeyStore keystore;
			keystore = KeyStore.getInstance("PKCS12", "BC");
			keystore.load(pfxIn, password == null ? null : password);

			if (alias == null) {
				// find the key entry
				Enumeration<String> aliasList = keystore.aliases();
				while (aliasList.hasMoreElements()) {
					String temp = aliasList.nextElement();
					if (keystore.isKeyEntry(temp)) {
						alias = temp;
						logger.debug("found key entry alias: {}", temp);
						break;
					}
				}
			}

			Key key = keystore.getKey(alias, password);
			if (key instanceof PrivateKey) {
				return keystore.getCertificate(alias);
			}
		} catch (Exception e) {
			logger.error("Error getting key from keystore", e);
		}
		return null;
	}

	/**
	 * Get the private key from the given file in PEM format
	 * 
	 * @param fileName
	 * @param password (optional) password to decrypt the key; only needed if the
	 *                 key is encrypted.
	 * @return the private key, or {@code null} if none was found.
	 */
	public PrivateKey getPrivateKeyFromPEM(final String fileName, String password) {
		// Passes a throwaway builder, so messages reach only the log.
		return getPrivateKeyFromPEM(fileName, password, new StringBuilder());
	}

	/**
	 * Get the private key from the given file in PEM format
	 * 
	 * @param fileName
	 * @param password     (optional) password to decrypt the key; only needed if the
	 *                     key is encrypted.
	 * @param errorMessage to store user readable error messages.
	 * @return the private key, or {@code null} if none was found.
	 */
	public PrivateKey getPrivateKeyFromPEM(final String fileName, String password, StringBuilder errorMessage) {
		if (logger.isDebugEnabled()) {
			logger.debug("Entering with param: fileName={}; password=***", fileName);
		}
		PrivateKey retVal = null;
		PEMParser pemParser = null;

		try {
			KeyPair kp = null;
			// Text is read as US-ASCII. readObject gives null when the parser finds no PEM object,
			// and that null selects the binary fallbacks below.
			pemParser = new PEMParser(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.US_ASCII));

			// Only the first PEM object is examined, so any later block, such as a following
			// certificate, is ignored.
			Object object = pemParser.readObject();
			JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");

			// Fallback order is binary PKCS#8 first (encrypted if a password is given), then
			// PKCS#12. Both append to errorMessage, so a file that fails both collects a message
			// from each attempt.
			if (Objects.isNull(object)) {
				// try reading as PKCS8 binary file
				retVal = getPrivateKeyFromPKCS8(fileName, password, errorMessage);
				if (Objects.isNull(retVal)) {
					// try reading as PFX
					retVal = getPrivateKeyFromPFX(fileName, password, errorMessage);
				}
			} else if (object instanceof PEMEncryptedKeyPair) {
				// Encrypted key - we will use provided password
				logger.debug("PEMEncryptedKeyPair, using password");
				PEMEncryptedKeyPair ckp = (PEMEncryptedKeyPair) object;
				// This branch needs a non-null password; with a null one, toCharArray fails and
				// the outer catch handles it.
				PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(password.toCharArray());
				// decryptKeyPair yields a plain PEMKeyPair, which the BC-backed converter turns
				// into a JCA key pair.
				kp = converter.getKeyPair(ckp.decryptKeyPair(decProv));
				retVal = kp == null ? null : kp.getPrivate();
			} else if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
				// Encrypted key - we will use provided password
				logger.debug("PKCS8EncryptedPrivateKeyInfo, using password");
				try {
					PKCS8EncryptedPrivateKeyInfo encryptedInfo = (PKCS8EncryptedPrivateKeyInfo) object;

					// A null password becomes an empty one here, so decryption is still attempted.
					InputDecryptorProvider provider = new JceOpenSSLPKCS8DecryptorProviderBuilder()
							.build(Objects.nonNull(password) ? password.toCharArray() : "".toCharArray());

					PrivateKeyInfo privateKeyInfo = encryptedInfo.decryptPrivateKeyInfo(provider);
					retVal = converter.getPrivateKey(privateKeyInfo);
				} catch (PKCSException | OperatorCreationException e) {
					logger.error("Unable to decrypt private key (PKCS8EncryptedPrivateKeyInfo)", e);
				}
			} else if (object instanceof PrivateKeyInfo) {
				// Unencrypted key - no password needed
				logger.debug("PrivateKeyInfo, using no password");
				retVal = converter.getPrivateKey((PrivateKeyInfo) object);
			} else {
				// Unencrypted key - no password needed
				logger.debug("Unencrypted key pair, using no password");
				// Any other object type, such as a certificate or a public key, fails this cast.
				// The ClassCastException lands in the outer catch, and its message is appended
				// there.
				PEMKeyPair ukp = (PEMKeyPair) object;
				kp = converter.getKeyPair(ukp);
				retVal = kp == null ? null : kp.getPrivate();
			}
		} catch (Exception e) {
			// errorMessage must be non-null here, and both public overloads always pass one.
			errorMessage.append(e.getLocalizedMessage() + "\n");
			logger.error("Problem reading private key!", e);
		} finally {
			// The parser wraps the file stream, so closing it releases the file. It is created
			// inside the try, so it can still be null if opening the file failed.
			if (Objects.nonNull(pemParser)) {
				try {
					pemParser.close();
				} catch (IOException e) {
					// not interested in this exception.
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("returning key: {}", retVal == null ? "null" : retVal.getAlgorithm() + "/" + retVal.getFormat());
		}

		return retVal;
	}

	/**
	 * Retrieving a stored private key from PEM format from a file.
	 * 
	 * @param fileName name of the file to read
	 * @return private key read from the file, or {@code null} if none found or
	 *         couldn't read from stream.
	 */
	@Deprecated
	public PrivateKey _getStoredPrivateKeyPEM(String fileName) {
		// Follows the same steps as the resource variant, but sizes the array to the file and
		// reads it fully with try-with-resources. Any read, decode or parse failure gives null.
		logger.debug("Entering_getStoredPrivateKeyPEM with param: {}", fileName);
		final File f = new File(fileName);
		PrivateKey privKey = null;

		try {
			final byte keyBytes[] = new byte[(int) f.length()];
			try (FileInputStream fis = new FileInputStream(f); DataInputStream dis = new DataInputStream(fis);) {
				dis.readFully(keyBytes);
			}

			final String temp = new String(keyBytes, StandardCharsets.US_ASCII);

			// removing the fence posts
			String privKeyPEM = temp.replace("-----BEGIN " + ALGORITHM + " PRIVATE KEY-----\n", "");
			privKeyPEM = privKeyPEM.replace("-----END " + ALGORITHM + " PRIVATE KEY-----", "");

			// Base64 decoding
			final byte[] encoded = Base64.decodeBase64(privKeyPEM);

			// assemble key
			final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
			final KeyFactory kf = KeyFactory.getInstance(ALGORITHM, "BC");
			privKey = kf.generatePrivate(keySpec);
		} catch (Exception e) {
			logger.error("Error reading stored private key from PEM file", e);
		}

		return privKey;
	}

	/**
	 * Retrieving a stored private key.
	 * 
	 * @param filePath
	 * @return the private key read from the file, or {@code null} if it couldn't
	 *         be read.
	 */
	public PrivateKey getStoredPrivateKey(String filePath) {
		logger.debug("Entering getStoredPrivateKey with param: {}", filePath);
		// A null path is rejected with an exception, while most other readers here return null.
		if (filePath == null) {
			throw new IllegalArgumentException("Given file path was null! ");
		}

		PrivateKey privateKey = null;

		// getKeyData never returns null. A missing file gives an empty array, which
		// generatePrivate rejects, so the method returns null.
		final byte[] keydata = getKeyData(filePath);
		logger.debug("Key data read: {} byte", keydata == null ? 0 : keydata.length);
		final PKCS8EncodedKeySpec encodedPrivateKey = new PKCS8EncodedKeySpec(keydata);
		KeyFactory keyFactory = null;
		try {
			// Expects raw DER PKCS#8 with no PEM armour, and uses the default provider rather than
			// BC.
			keyFactory = KeyFactory.getInstance(ALGORITHM);
			privateKey = keyFactory.generatePrivate(encodedPrivateKey);
		} catch (Exception e) {
			logger.error("Exception reading private key", e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Returning private key: {}",
					privateKey == null ? "null" : privateKey.getAlgorithm() + "/" + privateKey.getFormat());
		}

		return privateKey;
	}

	/**
	 * Retrieving a stored key. Returns null if given file is corrupted or missing.
	 * 
	 * @param filePath
	 * @return the public key of the X.509 certificate in the given file.
	 */
	public PublicKey getStoredPublicKey(final String filePath) {
		logger.debug("Entering getStoredPublicKey with param: {}", filePath);
		if (filePath == null) {
			throw new IllegalArgumentException("Given file path was null! ");
		}

		X509Certificate cert = null;

		try (InputStream in = new FileInputStream(filePath)) {
			// CertificateFactory accepts DER or PEM-armoured X.509, and generateCertificate reads
			// only the first certificate in the stream.
			final CertificateFactory factory = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) factory.generateCertificate(in);
		} catch (Exception e) {
			logger.error("Error reading public key", e);
		}

		// A failed read leaves cert null, so the method then returns null instead of a key.
		PublicKey retVal = cert == null ? null : cert.getPublicKey();

		if (logger.isDebugEnabled()) {
			logger.debug("returning public key: {}", retVal == null ? "null"
					: retVal.getAlgorithm() + ", " + retVal.getEncoded().length + " bytes encoded");
		}

		return retVal;
	}

	/**
	 * Retrieving a stored key from a PKCS#7 stream. Returns null if given file is
	 * corrupted or missing.
	 * 
	 * @param filePath
	 * @return a public key from the given PKCS#7 stream.
	 */
	public PublicKey getStoredPublicKeyPKCS7(String filePath) {
		logger.debug("entering getStoredPublicKeyPKCS7() with param: {}", filePath);
		// All PKCS#7 parsing happens in AESKeyUtils.readEncryptionPublicKey; this method only logs
		// and delegates.
		return AESKeyUtils.readEncryptionPublicKey(filePath);
	}

	/**
	 * Retrieving a stored certificate. Returns null if given file is corrupted or
	 * missing.
	 * 
	 * @param filePath
	 * @return the X.509 certificate read from the given file.
	 */
	public X509Certificate getStoredX509Cert(final String filePath) {
		logger.debug("Entering getStoredX509Cert with param: {}", filePath);
		if (filePath == null) {
			throw new IllegalArgumentException("Given file path was null! ");
		}

		X509Certificate cert = null;

		// Parses the same way as getStoredPublicKey but returns the certificate itself.
		try (InputStream in = new FileInputStream(filePath)) {
			final CertificateFactory factory = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) factory.generateCertificate(in);
		} catch (Exception e) {
			logger.error("Error reading public key", e);
		}

		if (logger.isDebugEnabled()) {
			// getEncoded can throw only while the debug message is built, so it is caught here and
			// never changes the returned certificate.
			try {
				logger.debug("returning cert key: {}", cert == null ? "null"
						: cert.getSigAlgName() + ", " + cert.getEncoded().length + " bytes encoded");
			} catch (CertificateEncodingException e) {
				logger.error("error logging certificate: ", e);
			}
		}
		return cert;
	}

	/**
	 * Generates AES KEY from the key string
	 * 
	 * @param password
	 * @return AES key spec
	 */
	public final static SecretKeySpec generateAESKeyFromPassword(String password) {
		SecretKeySpec retVal = null;

		try {
			// password must be non-null, because a NullPointerException here is not caught.
			// SHA-256 gives 32 bytes, so the copy keeps the whole digest and the key is always
			// AES-256. The same password always yields the same key, which lets
			// decryptTextWithAESKey reverse encryptTextWithAESKey with only the password.
			byte[] key = password.getBytes(StandardCharsets.UTF_8);

			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			key = sha.digest(key);
			key = Arrays.copyOf(key, 32); // use only first 256 bit

			retVal = new SecretKeySpec(key, "AES");
		} catch (NoSuchAlgorithmException e) {
			logger.error("Error generateAESKeyFromPassword", e);
		}

		return retVal;
	}

	/**
	 * Encrypts the given text with the given crypto key spec (!) using AES.
	 * 
	 * @param text
	 * @param secretKeySpec (can be preferably obtained from
	 *               {@link #generateAESKeyFromPassword(String)})
	 * @return encrypted text as base64 encoded string, or an empty string if
	 *         text or key spec was null.
	 */
	public final static String encryptTextWithAESKey(String text, SecretKeySpec secretKeySpec) {
		if (Objects.isNull(secretKeySpec) || Objects.isNull(text)) {
			return "";
		}

		String retVal = "";
		try {
			// The bare "AES" transformation leaves mode and padding to the provider's default.
			// decryptTextWithAESKey uses the same string, so both sides match.
			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			// text.getBytes() uses the platform default charset, and decryption rebuilds the text
			// with new String(bytes), so a round trip needs the same default on both sides.
			final byte[] encrypted = cipher.doFinal(text.getBytes());
			// The result is MIME-style Base64. For example, 16 bytes of ciphertext give 24
			// characters on one line with no trailing separator, because 16 is not a multiple of
			// 57.
			retVal = legacyBase64Encode(encrypted);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
				| BadPaddingException e) {
			logger.error("encryptTextWithAESKey failed", e);
		}

		return retVal;
	}

	/**
	 * Reverses encryptTextWithAESKey: it decodes the MIME Base64, decrypts with the same
	 * transformation string, and turns the bytes into a String in the default charset. A null
	 * input or key gives "", and so does any failure, including an IllegalArgumentException from
	 * malformed Base64, so an empty result cannot be told apart from an empty plaintext.
	 */
	public final static String decryptTextWithAESKey(String geheim, SecretKeySpec secretKeySpec) {
		if (Objects.isNull(secretKeySpec) || Objects.isNull(geheim)) {
			return "";
		}

		String retVal = "";
		try {
			final byte[] crypted2 = legacyBase64Decode(geheim);

			final Cipher cipher2 = Cipher.getInstance("AES");
			cipher2.init(Cipher.DECRYPT_MODE, secretKeySpec);
			final byte[] cipherData2 = cipher2.doFinal(crypted2);
			retVal = new String(cipherData2);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
				| BadPaddingException | IllegalArgumentException e) {
			logger.error("decryptTextWithAESKey failed", e);
		}

		return retVal;
	}

	

	/* ************************************ UTIL Methods ************************************** */

	/**
	 * Legacy method to retain compatibility with Apache MimeUtils
	 * 
	 * @param data
	 * @return base 64 encoded string with line separators following standard rules
	 */
	public static String legacyBase64Encode(byte[] data) {
		// Null and empty input both give "" rather than an encoded empty array.
		if (Objects.isNull(data) || data.length == 0) {
			return "";
		}

		String separator = System.lineSeparator();
		byte[] separatorBytes = separator.getBytes(StandardCharsets.US_ASCII);
		// The MIME encoder breaks lines every 76 characters with the platform line separator, but
		// adds none after the last line.
		String encoded = java.util.Base64.getMimeEncoder(76, separatorBytes).encodeToString(data);
		// 76 characters hold 57 input bytes (76 / 4 * 3), so when the length is a multiple of 57
		// the last line is exactly full and one separator is appended. With 57 bytes that gives 76
		// characters plus a separator. With 58 bytes it gives 76 characters, a separator and 4
		// more characters, and nothing is appended.
		if (data.length % LEGACY_BASE64_BYTES_PER_LINE == 0) {
			encoded += separator;
		}

		return encoded;
	}

	/**
	 * Legacy method to retain compatibility with Apache MimeUtils
	 * 
	 * @param text
	 * @return base 64 decoded data from the given base 64 string
	 */
	public static byte[] legacyBase64Decode(String text) {
		// Null gives an empty array instead of an exception.
		if (Objects.isNull(text)) {
			return new byte[0];
		}

		// The MIME decoder ignores line separators and other characters outside the Base64
		// alphabet, so the trailing separator added by legacyBase64Encode does no harm. Bad
		// padding still throws IllegalArgumentException.
		byte[] decoded = java.util.Base64.getMimeDecoder().decode(text);

		return decoded;
	}

}
