package io.dalbero.enigma.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/** One question to the user; a hidden answer is read without echo where there is a console. */
@NotThreadSafe
final class KeyboardInput {

    // One reader over standard input serves every prompt, so piped answers reach each in turn.
    @Nullable private static BufferedReader stdin;
    @Nullable private static InputStream stdinSource;

    private final String question;
    private boolean hide;

    private KeyboardInput(String question) {
        this.question = question;
    }

    static KeyboardInput withQuestion(String question) {
        return new KeyboardInput(question);
    }

    KeyboardInput setHide(boolean hide) {
        this.hide = hide;
        return this;
    }

    /** Prints the question and returns one line of the answer; end of input reads as empty. */
    String read() {
        var console = System.console();
        if (hide && console != null) {
            var answer = console.readPassword("%s ", question);
            return answer == null ? "" : new String(answer);
        }
        System.out.print(question + " ");
        System.out.flush();
        try {
            var line = stdin().readLine();
            return line == null ? "" : line;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Path readPath() {
        return Path.of(read());
    }

    private static synchronized BufferedReader stdin() {
        if (stdin == null || stdinSource != System.in) {
            stdinSource = System.in;
            stdin = new BufferedReader(new InputStreamReader(System.in));
        }
        return stdin;
    }
}
