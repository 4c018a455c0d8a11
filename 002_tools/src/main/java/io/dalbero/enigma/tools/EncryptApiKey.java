/*
 * Builds an API key from options or prompts, encrypts it with the passphrase from
 * PassphraseResolver, and prints the encrypted value. ID, secret and properties are all gathered
 * before the passphrase is asked for.
 */
package io.dalbero.enigma.tools;

import static io.dalbero.enigma.tools.KeyboardInput.withQuestion;

import io.dalbero.enigma.PassphraseApiKeyCryptor;
import io.dalbero.invoker.security.ApiKey;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "encrypt-api-key", description = "Encrypt an API key.")
@NotThreadSafe
final class EncryptApiKey implements Runnable {

    private final PassphraseResolver passphrase;

    @Option(
            names = {"-i", "--id"},
            arity = "1",
            description = "The API key ID.")
    public String id;

    @Option(
            names = {"-s", "--secret"},
            arity = "1",
            description = "The API key secret.")
    public String secret;

    /**
     * Filled from repeated -p key=value options. It stays null when none are given, which starts
     * the interactive loop in run.
     */
    @Option(
            names = {"-p", "--properties"},
            description = "Any additional API key properties.")
    public Map<String, String> properties;

    @Inject
    EncryptApiKey(PassphraseResolver passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public void run() {
        if (id == null) {
            id = withQuestion("Enter your API key ID:").read();
        }

        if (secret == null) {
            secret = withQuestion("Enter your API key secret:").read();
        }

        // Properties are prompted for even when -i and -s were given. An empty key ends the loop:
        // for example, keys region and tier followed by ENTER give two properties in that order.
        if (properties == null) {
            properties = new LinkedHashMap<>();
            while (true) {
                var key = withQuestion("Enter property key if any (press ENTER to skip):").read();
                if (key.isEmpty()) {
                    break;
                }
                var value = withQuestion("Enter property value:").read();
                // A repeated key replaces the earlier value but keeps its first position.
                properties.put(key, value);
            }
        }

        var cryptor = new PassphraseApiKeyCryptor(passphrase.get());
        var key = ApiKey.newBuilder()
                .setId(id)
                .setSecret(secret)
                .setProperties(properties)
                .build();

        var encrypted = cryptor.encrypt(key);

        System.out.println("Encrypted API key value: " + encrypted);
    }
}
