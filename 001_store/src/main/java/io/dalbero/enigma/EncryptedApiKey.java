package io.dalbero.enigma;

import javax.annotation.concurrent.Immutable;

/** The text form of an encrypted API key, as the tools print it and encrypted_api_key holds it. */
@Immutable
public final class EncryptedApiKey {

  private final String value;

  private EncryptedApiKey(String value) {
    this.value = value;
  }

  public static EncryptedApiKey of(String value) {
    return new EncryptedApiKey(value);
  }

  @Override
  public String toString() {
    return value;
  }
}
