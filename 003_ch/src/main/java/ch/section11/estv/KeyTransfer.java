/*
 * Encrypts an AES key and its IV together into one RSA block with PKCS#1 v1.5 padding, using the
 * recipient's public key. The result is the content of the CRS_Key entry.
 */
package ch.section11.estv;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyTransfer {

  private final static Logger logger = LoggerFactory.getLogger(KeyTransfer.class);

  private static final String ASYMMETRIC_ENCRYPTION_ALGORITHM = "RSA/ECB/PKCS1Padding";

  static byte[] encryptSymmetricKeyIvPair(final PublicKey publicKey, SymmetricKeyIvPair symmetricKeyIvPair)
      throws GeneralSecurityException {
    final byte[] encrypted;
    try {
      final Cipher cipher = Cipher.getInstance(ASYMMETRIC_ENCRYPTION_ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey, new SecureRandom());

      // The key bytes come first and the IV after, as one plaintext. For a 256-bit key that is 32
      // + 16 = 48 bytes, which must fit within the RSA modulus size minus 11 padding bytes.
      cipher.update(symmetricKeyIvPair.getSymmetricKey().getEncoded());
      cipher.update(symmetricKeyIvPair.getIvParameterSpec().getIV());

      logger.debug("encrypt, using provider: {}", cipher.getProvider());

      encrypted = cipher.doFinal();
      return encrypted;

    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      // Only a missing algorithm or padding becomes unchecked; other failures such as an unusable
      // key reach the caller as GeneralSecurityException.
      throw new IllegalStateException(e);
    }
  }
}
