/*
 * Decrypts one encrypted API key and prints its ID, secret and properties. The value comes from -e
 * or a prompt, the passphrase comes from the shared PassphraseResolver, and a wrong passphrase
 * ends the command with a message instead of output.
 */
package io.dalbero.enigma.tools;

import static io.dalbero.enigma.tools.KeyboardInput.withQuestion;

import io.dalbero.enigma.EncryptedApiKey;
import io.dalbero.enigma.IncorrectPassphraseException;
import io.dalbero.enigma.PassphraseApiKeyCryptor;
import io.dalbero.invoker.security.ApiKey;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "decrypt-api-key", description = "Decrypt an API key.")
@NotThreadSafe
final class DecryptApiKey implements Runnable {

    private final PassphraseResolver passphrase;

    @Option(
            names = {"-e", "--encrypted-api-key"},
            arity = "1",
            description = "The encrypted API key value.")
    public String encryptedApiKey;

    @Inject
    DecryptApiKey(PassphraseResolver passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public void run() {
        // The encrypted value is read before the passphrase, so a missing -e prompts for the key
        // first.
        if (encryptedApiKey == null) {
            encryptedApiKey = withQuestion("Enter your encrypted API key value:").read();
        }

        var cryptor = new PassphraseApiKeyCryptor(passphrase.get());

        ApiKey key;
        try {
            key = cryptor.decrypt(EncryptedApiKey.of(encryptedApiKey));
        } catch (IncorrectPassphraseException e) {
            // A wrong passphrase is reported on stderr and run returns normally, so nothing about
            // the key is printed.
            System.err.println("Passphrase is incorrect");
            return;
        }

        System.out.println("API Key ID: " + key.getId());
        System.out.println("API Key secret: " + key.getSecret());
        // The properties header appears only when there is at least one property, and each entry
        // prints on its own tab-indented line.
        if (!key.getProperties().isEmpty()) {
            System.out.println("API key properties: ");
            key.getProperties().forEach((k, v) -> System.out.println("\t" + k + ": " + v));
        }
    }
}
