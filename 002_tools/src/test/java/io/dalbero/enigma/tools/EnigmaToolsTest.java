/*
 * Drives EnigmaTools.main end to end with redirected standard streams: each run feeds text as
 * stdin, captures stdout and stderr, and the tests read printed values back by their labels. They
 * cover encrypting with options and then decrypting, and prompting for the command and every field
 * when there are no arguments. They also cover rotating a key only under the right current
 * passphrase, encrypting an accounts.yml that EncryptedAccountStore then loads, and hashing a
 * passphrase. Results are cross-checked against PassphraseApiKeyCryptor directly.
 */
package io.dalbero.enigma.tools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;

import io.dalbero.enigma.EncryptedApiKey;
import io.dalbero.enigma.Passphrase;
import io.dalbero.enigma.PassphraseApiKeyCryptor;
import io.dalbero.enigma.store.EncryptedAccountStore;
import io.dalbero.invoker.security.ApiKey;
import io.dalbero.zeus.AccountName;
import io.dalbero.zeus.server.account.AccountTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the commands as main joins them; the passphrase and other prompts are answered on stdin. */
class EnigmaToolsTest {

    private String out;
    private String err;

    /**
     * The finally block restores System.in, out and err, so a failing command cannot leave later
     * tests writing into these buffers; the captured text is read only after that.
     */
    private void run(String input, String... args) {
        var stdin = System.in;
        var stdout = System.out;
        var stderr = System.err;
        var outBytes = new ByteArrayOutputStream();
        var errBytes = new ByteArrayOutputStream();
        // KeyboardInput rebuilds its reader whenever System.in changes, so each run reads its own
        // answers.
        System.setIn(new ByteArrayInputStream(input.getBytes(UTF_8)));
        System.setOut(new PrintStream(outBytes, true, UTF_8));
        System.setErr(new PrintStream(errBytes, true, UTF_8));
        try {
            EnigmaTools.main(args);
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
            System.setErr(stderr);
        }
        out = outBytes.toString(UTF_8);
        err = errBytes.toString(UTF_8);
    }

    private static ApiKey decrypt(String passphrase, String value) {
        return new PassphraseApiKeyCryptor(Passphrase.of(passphrase)).decrypt(EncryptedApiKey.of(value));
    }

    private String printed(String label) {
        // Returns everything after the label's first occurrence, trimmed, so it yields just the
        // value only when nothing is printed after it.
        return out.substring(out.indexOf(label) + label.length()).trim();
    }

    @Test
    void encryptsWithOptionsThenDecrypts() {
        run("pass\n", "encrypt-api-key", "-i", "id", "-s", "secret", "-p", "k=v", "-p", "k2=v2");
        var value = printed("Encrypted API key value: ");

        run("pass\n", "decrypt-api-key", "-e", value);
        assertTrue(out.endsWith("API Key ID: id\nAPI Key secret: secret\nAPI key properties: \n\tk: v\n\tk2: v2\n"), out);

        // Under the wrong passphrase no key field may be printed, and stderr holds only the
        // exception's message.
        run("wrong\n", "decrypt-api-key", "-e", value);
        assertFalse(out.contains("API Key"), out);
        assertEquals("Passphrase is incorrect\n", err);
    }

    @Test
    void startsWithoutArgumentsAndPromptsForEverything() {
        // The answers come in this order: command name, id, secret, one property name and value,
        // an empty line ending the properties, then the passphrase.
        run("encrypt-api-key\nid\nsecret\nk\nv\n\npass\n");
        assertTrue(out.startsWith("Usage:"), out);
        var key = decrypt("pass", printed("Encrypted API key value: "));
        assertEquals("secret", key.getSecret());
        assertEquals(ImmutableMap.of("k", "v"), key.getProperties());
    }

    @Test
    void rotatesUnderTheCurrentPassphraseOnly() {
        var value = new PassphraseApiKeyCryptor(Passphrase.of("old"))
                .encrypt(ApiKey.newBuilder().setId("id").setSecret("secret").build()).toString();

        run("old\n", "rotate-encrypted-api-key", "-e", value, "-p", "new");
        assertEquals("secret", decrypt("new", printed("New encrypted API key value: ")).getSecret());

        // The first answer is a wrong current passphrase, so the command stops before asking for
        // the new one.
        run("bad\nnew\n", "rotate-encrypted-api-key", "-e", value);
        assertFalse(out.contains("new passphrase"), out);
        assertEquals("Passphrase is incorrect\n", err);
    }

    @Test
    void encryptsAccountsYmlThatTheStoreLoads(@TempDir Path dir) throws Exception {
        var encrypted = new PassphraseApiKeyCryptor(Passphrase.of("pass"))
                .encrypt(ApiKey.newBuilder().setId("b-id").setSecret("b-secret").build()).toString();
        var file = Files.writeString(dir.resolve("plain.yml"), "accounts:\n"
                + "  a:\n    api_key_id: a-id\n    api_key_secret: a-secret\n    properties: {k: v}\n    tags: [t]\n"
                + "  b:\n    encrypted_api_key: " + encrypted + "\n");

        run("pass\n", "encrypt-accounts-yml", "-f", file.toString());
        // The plaintext secret must not be printed, while b's already encrypted value passes
        // through unchanged.
        assertFalse(out.contains("a-secret"), out);
        assertTrue(out.contains("encrypted_api_key: " + encrypted), out);

        // The printed yaml is written to a file as is and loaded by the store under the same
        // passphrase.
        var store = new EncryptedAccountStore(
                Files.writeString(dir.resolve("encrypted.yml"), printed("Output yaml value:")), Passphrase.of("pass"));
        var a = store.getAccount(AccountName.of("a"));
        assertEquals(ImmutableMap.of("k", "v"), a.getApiKey().getProperties());
        assertTrue(a.getTags().contains(AccountTag.of("t")));
        assertEquals("b-secret", store.getAccount(AccountName.of("b")).getApiKey().getSecret());
    }

    @Test
    void hashesPassphrase() {
        // The published SHA-256 test vector for "abc".
        run("abc\n", "hash-passphrase");
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                printed("Hash digest base16 encoded value: "));

        // An unknown algorithm name ends the command with no digest printed, and stderr names
        // NoSuchAlgorithmException.
        run("abc\n", "hash-passphrase", "-a", "NO-SUCH-HASH");
        assertFalse(out.contains("Hash digest"), out);
        assertTrue(err.contains("NoSuchAlgorithmException"), err);
    }
}
