/*
 * Exercises EncryptedAccountStore on a temporary accounts.yml. Entries written as api_key_id and
 * api_key_secret are served next to entries written as encrypted_api_key, and an empty file gives
 * no accounts. The store picks up edits to the file, and keeps its last good accounts when an edit
 * fails to load. Each write moves the modified time past the one before it, so every change can be
 * noticed.
 */
package io.dalbero.enigma.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.dalbero.enigma.Passphrase;
import io.dalbero.enigma.PassphraseApiKeyCryptor;
import io.dalbero.invoker.security.ApiKey;
import io.dalbero.zeus.AccountName;
import io.dalbero.zeus.server.account.AccountTag;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptedAccountStoreTest {

  private static final Passphrase PASSPHRASE = Passphrase.of("pass");
  private static final String PLAIN = "accounts:\n  a:\n    api_key_id: a-id\n    api_key_secret: a-secret\n";

  @TempDir Path dir;
  private int writes;

  private Path write(String yml) throws Exception {
    Path file = Files.writeString(dir.resolve("accounts.yml"), yml);
    // A later modified time than any earlier write, however coarse the file system's clock.
    return Files.setLastModifiedTime(file, FileTime.from(Instant.now().plusSeconds(++writes)));
  }

  @Test
  void servesPlaintextAndEncryptedAccounts() throws Exception {
    var encrypted = new PassphraseApiKeyCryptor(PASSPHRASE).encrypt(ApiKey.newBuilder()
        .setId("b-id").setSecret("b-secret").setProperties(ImmutableMap.of("k", "v")).build());
    // PLAIN ends inside account a, so the appended tags line belongs to a rather than starting a
    // new entry.
    var store = new EncryptedAccountStore(
        write(PLAIN + "    tags: [t1, t2]\n  b:\n    encrypted_api_key: " + encrypted + "\n"), PASSPHRASE);

    assertEquals(ImmutableSet.of(AccountName.of("a"), AccountName.of("b")), store.getAllAccountNames());
    assertEquals(ImmutableSet.of(AccountTag.of("t1"), AccountTag.of("t2")), store.getAccount(AccountName.of("a")).getTags());
    var b = store.getAllAccounts().get(AccountName.of("b")).getApiKey();
    assertEquals("b-secret", b.getSecret());
    assertEquals(ImmutableMap.of("k", "v"), b.getProperties());
    var e = assertThrows(AccountNotFoundException.class, () -> store.getAccount(AccountName.of("c")));
    assertEquals("Could not find account c", e.getMessage());
  }

  @Test
  void emptyFileGivesNoAccounts() throws Exception {
    // A null passphrase is used here and in the reload test, where the file holds no
    // encrypted_api_key entries.
    assertTrue(new EncryptedAccountStore(write(""), null).getAllAccounts().isEmpty());
  }

  @Test
  void reloadsChangesAndKeepsTheLastGoodAccounts() throws Exception {
    var store = new EncryptedAccountStore(write(PLAIN), null);
    write(PLAIN + "  b:\n    api_key_id: b-id\n    api_key_secret: b-secret\n");
    // Polls up to 50 times at 100 ms, about five seconds, for the background reload to show the
    // second account.
    for (int i = 0; i < 50 && store.getAllAccounts().size() < 2; i++) {
      Thread.sleep(100);
    }
    assertEquals("b-id", store.getAccount(AccountName.of("b")).getApiKey().getId());

    // An entry with neither key form fails the whole load.
    write(PLAIN + "  c:\n    tags: [t]\n");
    // A fixed wait for the store to see the broken file; the names must still be a and b
    // afterwards.
    Thread.sleep(1000);
    assertEquals(ImmutableSet.of(AccountName.of("a"), AccountName.of("b")), store.getAllAccountNames());
  }
}
