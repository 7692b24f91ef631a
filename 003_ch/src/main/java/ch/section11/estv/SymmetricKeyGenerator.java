/*
 * Holds one AES KeyGenerator, set up for 256-bit keys when the class loads, and uses it for every
 * call. Each call to generate draws a new key plus a fresh random 16-byte IV and returns them as a
 * pair.
 */
package ch.section11.estv;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SymmetricKeyGenerator {

  private final static Logger logger = LoggerFactory.getLogger(SymmetricKeyGenerator.class);

  private static final String ASYMMETRIC_KEY_ALGORITHM = "AES";
  private static final int keyLength = 256;
  /**
   * 16 bytes equals the AES block size, which is the IV length CBC mode requires.
   */
  private static final int ivBlockSize = 16;

  private static final KeyGenerator generator;

  static {
    try {
      generator = KeyGenerator.getInstance(ASYMMETRIC_KEY_ALGORITHM);
      generator.init(keyLength, new SecureRandom());
    } catch (NoSuchAlgorithmException e) {
      // Thrown from the static initializer, this makes the class fail to initialise, so every
      // later use of it fails too.
      throw new SecurityException(String.format("Could not initialise a new AES key generator: %s", e.getMessage()), e);
    }
  }

  static SymmetricKeyIvPair generate() {
    final SecretKey secretKey = generator.generateKey();
    final SecureRandom randomSecureRandom = new SecureRandom();
    final byte[] iv = new byte[ivBlockSize];
    randomSecureRandom.nextBytes(iv);
    final IvParameterSpec ivParams = new IvParameterSpec(iv);

    if (logger.isDebugEnabled()) {
      logger.debug("new symmetric key generated: algorithm={}, key length={} bit, IV length={} bit",
          ASYMMETRIC_KEY_ALGORITHM, keyLength, ivBlockSize * Byte.SIZE);
    }
    return new SymmetricKeyIvPair(secretKey, ivParams);
  }
}
