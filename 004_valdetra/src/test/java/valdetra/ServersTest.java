/*
 * Drives App menus against StubServers FTP and HTTP servers that are started once for the class
 * under a temporary root. The tests cover saved properties, deck upload, manual update and the
 * update schedule. All tests share one App and one server set, so state such as the saved name
 * carries from one test to the next. updateNow stops the servers partway through and restarts them
 * on the same root in its finally block. The helpers call App.settle after dialog actions so that
 * the assertions that follow come after those actions.
 */
package valdetra;

import static org.junit.Assert.*;

import com.calvetor.scheduler.ScheduledEvent;
import com.calvetor.scheduler.Scheduler;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StubServers;
import testutil.Gui;
import valdetra.loopwriter.LoopWriter;
import valdetra.loopwriter.LoopWriterDeck;

public class ServersTest {
    static App app;
    static File root;

    @BeforeClass
    public static void start() throws Exception {
        root = Files.createTempDirectory("servers").toFile();
        StubServers.main(new String[] {root.getPath()});
        app = new App();
    }

    @AfterClass
    public static void stop() {
        StubServers.stop();
    }

    /**
     * Maps a path under the server root as the program names it, e.g. server("a/b") is
     * root/virtual/customer/a/b.
     */
    static File server(String path) {
        return new File(root, "virtual/customer/" + path);
    }

    /**
     * Reads the applicationProperties file from the App home, after settle, so the read follows
     * the dialog actions just performed.
     */
    static Properties saved() throws Exception {
        App.settle();
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(app.home, "applicationProperties"))) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Fills the Properties dialog by position: the first three text fields, in the order Gui.find
     * returns them, take the first name, the fixed last name Doe and the email. language is the
     * index chosen in the first combo box.
     */
    static void fill(String name, String email, int language) throws Exception {
        JDialog dialog = Gui.dialog("LoopWriter Properties");
        List<JTextField> fields = Gui.find(dialog, JTextField.class);
        // All values are set inside one invokeAndWait on the event thread, so they are in place
        // before OK is clicked.
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(name);
            fields.get(1).setText("Doe");
            fields.get(2).setText(email);
            Gui.find(dialog, JComboBox.class).get(0).setSelectedIndex(language);
        });
        Gui.click(dialog, "OK");
        App.settle();
    }

    static void answer(String text, String button) throws Exception {
        Gui.answer(text, button);
        App.settle();
    }

    /**
     * Types input into the first text field of the dialog found for text, then presses button, as
     * when a clashing upload is renamed.
     */
    static void answer(String text, String input, String button) throws Exception {
        JDialog dialog = Gui.dialog(text);
        SwingUtilities.invokeAndWait(() -> Gui.find(dialog, JTextField.class).get(0).setText(input));
        answer(text, button);
    }

    /**
     * Upload Deck is polled until it is enabled, up to 100 times at 100 ms, before the menu item
     * is used.
     */
    static void upload() throws Exception {
        for (int i = 0; i < 100 && !app.item("Upload Deck").isEnabled(); i++)
            Thread.sleep(100);
        app.menu("Upload Deck");
    }

    @Test
    public void properties() throws Exception {
        app.menu("Properties");
        fill("Ann", "ann@school.example", LoopWriter.SPANISH);
        Properties saved = saved();
        assertEquals("Ann", saved.getProperty("valdetra.firstName"));
        assertEquals("Doe", saved.getProperty("valdetra.lastName"));
        assertEquals("ann@school.example", saved.getProperty("valdetra.emailAddress"));
        assertEquals("1", saved.getProperty("valdetra.language"));
        // A deck created after the change must pick up the saved language.
        app.menu("New Deck");
        App.settle();
        assertEquals(LoopWriter.SPANISH, ((LoopWriterDeck) app.deck()).getLanguage());
    }

    @Test
    public void uploadDeck() throws Exception {
        // With the email removed from the in-memory properties, the upload asks for personal
        // details after the licence agreement is accepted.
        app.valdeTra.getApplicationProperties().remove("valdetra.emailAddress");
        upload();
        // Disagreeing ends the attempt, so the upload is started again to accept. Acceptance is
        // then saved as valdetra.acceptUploadAgreement=true.
        answer("License Agreement", "I Disagree");
        upload();
        answer("License Agreement", "I Agree");
        answer("You must enter your first name", "OK");
        assertEquals("true", saved().getProperty("valdetra.acceptUploadAgreement"));
        fill("Ann", "ann@school.example", 0);
        // An unsaved deck is refused, so the cover-page title is set and the deck is saved as Loop
        // before the next try.
        answer("Please save the current deck before uploading.", "OK");
        Container cover = (Container) app.tabs().getComponentAt(0);
        SwingUtilities.invokeAndWait(() -> Gui.find(cover, JTextField.class).get(0).setText("Loop"));
        app.menu("Save Deck");
        answer("Save", "Save Deck");
        upload();
        // Grade and subject on the cover page are also required, and the deck is saved again
        // before the upload that succeeds.
        answer("Please select a grade and subject", "OK");
        List<JComboBox> lists = Gui.find(cover, JComboBox.class);
        SwingUtilities.invokeAndWait(() -> {
            lists.get(0).setSelectedItem("Middle School");
            lists.get(1).setSelectedItem("Math");
        });
        app.menu("Save Deck");
        upload();
        Gui.dialog("Finished uploading deck");
        // The uploaded file in incoming must match the saved decks/Loop.deck byte for byte.
        File incoming = server("site.example/htdocs/loopgame/incoming");
        byte[] deck = Files.readAllBytes(new File(app.home, "decks/Loop.deck").toPath());
        assertArrayEquals(deck, Files.readAllBytes(new File(incoming, "Loop.deck").toPath()));
        // A name already taken in incoming (Loop, from the first upload) or in decks (Other,
        // created empty here) is refused. The upload is therefore renamed twice and lands as
        // Third.deck.
        new File(server("site.example/htdocs/loopgame/decks"), "Other.deck").createNewFile();
        upload();
        answer("Loop.deck already exists", "Other", "OK");
        answer("Other.deck already exists", "Third", "OK");
        Gui.dialog("Finished uploading deck");
        assertArrayEquals(deck, Files.readAllBytes(new File(incoming, "Third.deck").toPath()));
    }

    @Test
    public void updateNow() throws Exception {
        File updates = server("vendor.example/htdocs/updates/loopwriter2");
        // A version file equal to the running version gives "up to date". A higher version plus a
        // jar leads to the jar being downloaded into the App home.
        Files.writeString(new File(updates, "version").toPath(), "2.0.1\n");
        app.menu("Update Now");
        answer("LoopWriter is up to date", "OK");
        Files.writeString(new File(updates, "version").toPath(), "2.1\n");
        Files.writeString(new File(updates, "loopwriter.jar").toPath(), "new");
        app.menu("Update Now");
        answer("is available", "Yes");
        answer("Please restart", "OK");
        assertEquals("new", Files.readString(new File(app.home, "loopwriter.jar").toPath()));
        // With the servers down the update fails, is reported in a dialog and is written to
        // errors.txt. The finally block restarts the servers so later tests can still reach them.
        StubServers.stop();
        try {
            app.menu("Update Now");
            answer("Error updating LoopWriter", "OK");
            assertTrue(Files.readString(new File(app.home, "errors.txt").toPath()).contains("Error updating"));
        } finally {
            StubServers.main(new String[] {root.getPath()});
        }
    }

    @Test
    public void updateSchedule() throws Exception {
        // The loop runs i = 2, 1, 0, so each dialog must show the choice made in the previous
        // pass, choices[(i + 1) % 3]. The first pass (i = 2) expects Never. After OK, a new
        // Scheduler must report the matching recurring value for Update.
        String[] choices = {"Never", "Every start", "Monthly"};
        int[] values = {ScheduledEvent.NONE, ScheduledEvent.ALWAYS, ScheduledEvent.MONTHLY};
        for (int i = 2; i >= 0; i--) {
            app.menu("Update Schedule");
            JComboBox list = Gui.find(Gui.dialog("Select update schedule"), JComboBox.class).get(0);
            assertEquals(choices[(i + 1) % 3], list.getSelectedItem());
            String choice = choices[i];
            SwingUtilities.invokeAndWait(() -> list.setSelectedItem(choice));
            answer("Select update schedule", "OK");
            assertEquals(values[i], new Scheduler(null).getEvent("Update").getRecurring());
        }
    }
}
