/*
 * Prints the lowercase hex digest of the passphrase's string value, hashed with the MessageDigest
 * algorithm chosen by -a.
 */
package io.dalbero.enigma.tools;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = "hash-passphrase", description = "Calculate the hash value of the hash phrase.")
@NotThreadSafe
final class HashPassphrase implements Runnable {

    private final PassphraseResolver passphrase;

    @Option(
            names = {"-a", "--algorithm"},
            arity = "1",
            description = "The hashing algorithm.",
            defaultValue = "SHA-256")
    public String algorithm;

    @Inject
    HashPassphrase(PassphraseResolver passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public void run() {
        try {
            // An unknown algorithm name makes getInstance throw NoSuchAlgorithmException, rethrown
            // as IllegalArgumentException before any passphrase is asked for.
            var hashing = MessageDigest.getInstance(algorithm);
            // The string is encoded as UTF-8, so the same passphrase always hashes to the same
            // bytes.
            var digest = hashing.digest(passphrase.get().getStringValue().getBytes(StandardCharsets.UTF_8));
            // Each digest byte becomes two hex characters, so the 32 bytes of the default SHA-256
            // print as 64 characters.
            var encoded = BaseEncoding.base16().lowerCase().encode(digest);
            System.out.println("Hash digest base16 encoded value: " + encoded);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
