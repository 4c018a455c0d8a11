/*
 * Entry point that builds a Guice injector and lets picocli create each subcommand through it, so
 * every command receives the same singleton PassphraseResolver.
 */
package io.dalbero.enigma.tools;

import static io.dalbero.enigma.tools.KeyboardInput.withQuestion;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import picocli.CommandLine;
import picocli.CommandLine.Command;

@Command(
        subcommands = {
            EncryptApiKey.class,
            EncryptAccountsYml.class,
            DecryptApiKey.class,
            HashPassphrase.class,
            RotateEncryptedApiKey.class,
            CommandLine.HelpCommand.class
        })
@Immutable
public final class EnigmaTools {

    public static void main(String[] args) {
        var injector = Guice.createInjector(new Module());
        var cli = new CommandLine(new EnigmaTools(), injector::getInstance);
        // With no arguments, usage is printed and the typed line becomes the sole argument,
        // normally a subcommand name. That command then prompts for the values it lacks.
        if (args.length < 1) {
            cli.usage(System.out);
            var command = withQuestion("Enter your command:").read();
            args = new String[] {command};
        }

        cli.execute(args);
    }

    private EnigmaTools() {}

    @NotThreadSafe
    private static final class Module extends AbstractModule {

        @Override
        protected void configure() {
            // picocli asks its factory for the Map that collects -p options; it keeps their order.
            bind(Map.class).to(LinkedHashMap.class);
        }

        /**
         * Gives one instance per injector. The resolver holds no state, so sharing it only avoids
         * building a new one for each command.
         */
        @Provides
        @Singleton
        PassphraseResolver providesPassphraseResolver() {
            return new PassphraseResolver();
        }
    }
}
