/*
 * Supplies the passphrase, taking it from the PASSPHRASE environment variable when that is set and
 * otherwise asking on the keyboard with hidden input.
 */
package io.dalbero.enigma.tools;

import static io.dalbero.enigma.tools.KeyboardInput.withQuestion;

import io.dalbero.enigma.Passphrase;

import java.util.function.Supplier;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class PassphraseResolver implements Supplier<Passphrase> {

    private static final String PASSPHRASE_ENV_KEY = "PASSPHRASE";

    private static final String PASSPHRASE_QUESTION = "Enter your passphrase:";

    @Override
    public Passphrase get() {
        // Nothing is cached: each get call rechecks the environment and, without the variable,
        // prompts again.
        var passphraseEnvValue = System.getenv(PASSPHRASE_ENV_KEY);
        if (passphraseEnvValue != null) {
            return Passphrase.of(passphraseEnvValue);
        }

        var input = withQuestion(PASSPHRASE_QUESTION).setHide(true).read();
        return Passphrase.of(input);
    }
}
