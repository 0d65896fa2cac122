/*
 * Checks that a start with the Update event due runs an update check. The schedule file is written
 * into the home before ValdeTra.main runs on its own thread. The HTTP version file equals the
 * running version, so the up-to-date dialog appears, and afterwards Update's last alert time must
 * be set.
 */
package valdetra;

import static org.junit.Assert.assertTrue;

import com.calvetor.scheduler.Scheduler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import stubs.StubServers;
import testutil.Gui;

public class StartUpdateTest {
    @Test
    public void checksForUpdatesAtStartWhenDue() throws Exception {
        File root = Files.createTempDirectory("servers").toFile();
        StubServers.main(new String[] {root.getPath()});
        try {
            Files.writeString(root.toPath().resolve("virtual/customer/vendor.example/htdocs/updates/loopwriter2/version"), "2.0.1");
            File home = App.makeHome(true);
            Files.writeString(home.toPath().resolve("schedule"), "ContactInfo=0,0\nUpdate=2,0\n");
            Thread main = Gui.start(() -> ValdeTra.main(new String[0]));
            Gui.answer("LoopWriter is up to date", "OK");
            Gui.join(main);
            assertTrue(new Scheduler(null).getEvent("Update").getLastAlert() > 0);
        } finally {
            StubServers.stop();
        }
    }
}
