/*
 * Re-encrypts an API key under a new passphrase. The key is first decrypted with the passphrase
 * from PassphraseResolver, then encrypted by a second cryptor built from the new passphrase, and
 * the new value is printed.
 */
package io.dalbero.enigma.tools;

import static io.dalbero.enigma.tools.KeyboardInput.withQuestion;

import io.dalbero.enigma.EncryptedApiKey;
import io.dalbero.enigma.IncorrectPassphraseException;
import io.dalbero.enigma.Passphrase;
import io.dalbero.enigma.PassphraseApiKeyCryptor;
import io.dalbero.invoker.security.ApiKey;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "rotate-encrypted-api-key", description = "Rotate an encrypted API key.")
@NotThreadSafe
final class RotateEncryptedApiKey implements Runnable {

    private final PassphraseResolver passphrase;

    @Option(
            names = {"-e", "--encrypted-api-key"},
            arity = "1",
            description = "The encrypted API key value.")
    public String encryptedApiKey;

    @Option(
            names = {"-p", "--new-passphrase"},
            arity = "1",
            description = "The new passphrase to encrypt API key with.")
    public String newPassphrase;

    @Inject
    RotateEncryptedApiKey(PassphraseResolver passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public void run() {
        if (encryptedApiKey == null) {
            encryptedApiKey = withQuestion("Enter your encrypted API key value:").read();
        }

        // The old passphrase is checked by decrypting before the new one is asked for, so a wrong
        // old passphrase stops the command without further prompts.
        var decrypt = new PassphraseApiKeyCryptor(passphrase.get());

        ApiKey key;
        try {
            key = decrypt.decrypt(EncryptedApiKey.of(encryptedApiKey));
        } catch (IncorrectPassphraseException e) {
            System.err.println("Passphrase is incorrect");
            return;
        }

        if (newPassphrase == null) {
            // The new passphrase comes only from -p or this hidden prompt; the PASSPHRASE
            // environment variable supplies just the old one.
            newPassphrase = withQuestion("Enter your new passphrase:").setHide(true).read();
        }

        // The decrypted key, properties included, is passed to the new cryptor as it is.
        var encrypt = new PassphraseApiKeyCryptor(Passphrase.of(newPassphrase));
        var encrypted = encrypt.encrypt(key);

        System.out.println("New encrypted API key value: " + encrypted);
    }
}
