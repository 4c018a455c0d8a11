/*
 * Holds the passphrase text that PassphraseApiKeyCryptor turns into characters for PBKDF2 key
 * derivation on every encrypt and decrypt.
 */
package io.dalbero.enigma;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Passphrase {

  private final String value;

  private Passphrase(String value) {
    this.value = value;
  }

  public static Passphrase of(String value) {
    return new Passphrase(value);
  }

  public String getStringValue() {
    return value;
  }
}
