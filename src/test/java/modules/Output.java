package modules;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

/** Assertions on what the stand-in host printed. */
final class Output {

    private Output() {
    }

    /** Asserts that each expected line is a whole line of the output. */
    static void assertLines(String out, String... expected) {
        // Matching is on whole lines, so the indentation is part of each expected string and a
        // substring never matches.
        List<String> lines = out.lines().toList();
        for (String line : expected) {
            assertTrue(lines.contains(line), () -> "missing line '" + line + "' in:\n" + out);
        }
    }
}
