/*
 * Checks three cases: a passphrase-encrypted key decrypts under the same passphrase, another
 * passphrase raises IncorrectPassphraseException, and the plaintext cryptor round-trips through
 * its text form.
 */
package io.dalbero.enigma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableMap;

import io.dalbero.invoker.security.ApiKey;

import org.junit.jupiter.api.Test;

class PassphraseApiKeyCryptorTest {

  private static final ApiKey KEY = ApiKey.newBuilder()
      .setId("id")
      .setSecret("secret")
      .setProperties(ImmutableMap.of("z", "1", "a", "2"))
      .build();

  static void assertSameKey(ApiKey expected, ApiKey actual) {
    assertEquals(expected.getId(), actual.getId());
    assertEquals(expected.getSecret(), actual.getSecret());
    // Comparing entry lists rather than maps also checks property order; KEY sets z before a, so a
    // sorted result would fail.
    assertEquals(expected.getProperties().entrySet().asList(), actual.getProperties().entrySet().asList());
  }

  @Test
  void roundTripsUnderTheSamePassphraseOnly() {
    var encrypted = new PassphraseApiKeyCryptor(Passphrase.of("right")).encrypt(KEY);
    assertSameKey(KEY, new PassphraseApiKeyCryptor(Passphrase.of("right")).decrypt(encrypted));
    assertThrows(IncorrectPassphraseException.class,
        () -> new PassphraseApiKeyCryptor(Passphrase.of("wrong")).decrypt(encrypted));
  }

  @Test
  void plaintextRoundTrips() {
    var cryptor = IApiKeyCryptor.plaintext();
    // Rebuilding the value from its string shows that the printed text alone is enough to decrypt.
    assertSameKey(KEY, cryptor.decrypt(EncryptedApiKey.of(cryptor.encrypt(KEY).toString())));
  }
}
