package io.dalbero.enigma;

import io.dalbero.invoker.security.ApiKey;

public interface IApiKeyCryptor {

  EncryptedApiKey encrypt(ApiKey apiKey);

  ApiKey decrypt(EncryptedApiKey encryptedApiKey);

  /** Writes and reads the key in the same encoding as the other cryptors, with no encryption. */
  static IApiKeyCryptor plaintext() {
    return PlaintextApiKeyCryptor.INSTANCE;
  }
}
