/*
 * Pairs an AES key with its IV in final fields. The constructor and getters are package-private,
 * so only code in this package creates or reads a pair.
 */
package ch.section11.estv;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SymmetricKeyIvPair {

  private final SecretKey symmetricKey;
  private final IvParameterSpec ivParameterSpec;

  SymmetricKeyIvPair(SecretKey symmetricKey, IvParameterSpec ivParameterSpec) {
    this.symmetricKey = symmetricKey;
    this.ivParameterSpec = ivParameterSpec;
  }

  SecretKey getSymmetricKey() {
    return symmetricKey;
  }

  IvParameterSpec getIvParameterSpec() {
    return ivParameterSpec;
  }
}
