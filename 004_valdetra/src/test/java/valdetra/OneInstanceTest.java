/*
 * Checks that starting the program a second time hands the deck to the first instance. With one
 * App already open, a second JVM runs ValdeTra's main on a deck that was copied into the first
 * App's home. The second JVM must exit with status 0 within 60 seconds, and the first window must
 * then show that deck.
 */
package valdetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OneInstanceTest {
    @Test
    public void aSecondStartHandsItsDeckToTheFirstAndExits() throws Exception {
        App app = new App();
        assertEquals("LoopWriter 2.0.1 - Untitled", app.frame.getTitle());
        File deck = new File(app.home, "decks/Quiz.deck");
        Files.copy(new File("004_valdetra/src/test/resources/Quiz.deck").toPath(), deck.toPath());
        Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "valdetra.ValdeTra", deck.getPath())
                .directory(app.home).inheritIO().start();
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, second.exitValue());
        // The title changes asynchronously, so it is polled up to 100 times at 100 ms, about ten
        // seconds, before the assertion.
        for (int i = 0; i < 100 && !app.frame.getTitle().endsWith("Quiz"); i++)
            Thread.sleep(100);
        assertEquals("LoopWriter 2.0.1 - Quiz", app.frame.getTitle());
        assertEquals("Quiz", app.deck().getTitle());
    }
}
