/*
 * Converts an accounts YAML file so that each account holds only an encrypted API key and tags,
 * then prints the resulting YAML to stdout. run loads the file into EncryptedAccountsYml. The
 * outer encrypt walks each named account, and the inner encrypt decides per account whether to
 * keep an existing encrypted key or to encrypt a plain ID and secret, using one passphrase cryptor
 * for all accounts.
 */
package io.dalbero.enigma.tools;

import static com.google.common.base.MoreObjects.firstNonNull;
import static io.dalbero.enigma.tools.KeyboardInput.withQuestion;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.dalbero.enigma.IApiKeyCryptor;
import io.dalbero.enigma.PassphraseApiKeyCryptor;
import io.dalbero.enigma.store.EncryptedAccountsYml;
import io.dalbero.invoker.security.ApiKey;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

import org.yaml.snakeyaml.Yaml;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "encrypt-accounts-yml", description = "Encrypt AccountsYml.")
@NotThreadSafe
final class EncryptAccountsYml implements Runnable {

    private final PassphraseResolver passphrase;

    @Option(
            names = {"-f", "--file"},
            arity = "1",
            description = "The input yaml file path.")
    public Path file;

    @Inject
    EncryptAccountsYml(PassphraseResolver passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public void run() {
        if (file == null) {
            file = withQuestion("Enter the path of the yaml file to encrypt:").readPath();
        }

        var yaml = new Yaml();
        var cryptor = new PassphraseApiKeyCryptor(passphrase.get());

        // A missing or unreadable file surfaces as IOException and is rethrown as
        // IllegalArgumentException; the input file itself is only read.
        try (var input = Files.newInputStream(file)) {
            var yml = yaml.loadAs(input, EncryptedAccountsYml.class);
            var encrypted = encrypt(yml, cryptor);
            var dump = yaml.dump(encrypted);
            System.out.println("Output yaml value: ");
            System.out.println(dump);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static EncryptedAccountsYml encrypt(EncryptedAccountsYml yml, IApiKeyCryptor cryptor) {
        var result = new EncryptedAccountsYml();
        // Each account is stored under its input name, so the output keeps the same account names.
        yml.accounts.forEach((name, account) -> result.accounts.put(name, encrypt(account, cryptor)));
        return result;
    }

    private static EncryptedAccountsYml.Account encrypt(EncryptedAccountsYml.Account account, IApiKeyCryptor cryptor) {
        var result = new EncryptedAccountsYml.Account();
        // An existing encrypted_api_key wins and is copied unchanged even when a plain ID and
        // secret are also present. If only one of ID or secret is given, this method sets no key.
        if (account.encrypted_api_key != null) {
            result.encrypted_api_key = account.encrypted_api_key;
        } else if (account.api_key_id != null && account.api_key_secret != null) {
            var apiKey = ApiKey.newBuilder()
                    .setId(account.api_key_id)
                    .setSecret(account.api_key_secret)
                    .setProperties(firstNonNull(account.properties, ImmutableMap.of()))
                    .build();
            result.encrypted_api_key = cryptor.encrypt(apiKey).toString();
        }
        // Only encrypted_api_key and tags are set on the result, so the plain ID, secret and
        // properties are left out of the dump; missing tags become an empty list.
        result.tags = firstNonNull(account.tags, ImmutableList.of());
        return result;
    }
}
