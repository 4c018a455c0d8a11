package io.dalbero.enigma;

import javax.annotation.concurrent.NotThreadSafe;

/** Unchecked, so a key can be decrypted inside a stream; the tools catch it. */
@NotThreadSafe
public final class IncorrectPassphraseException extends IllegalArgumentException {

  public IncorrectPassphraseException(Throwable cause) {
    super("Passphrase is incorrect", cause);
  }
}
