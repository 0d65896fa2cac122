/*
 * Drives the ContactInfo registration dialog against a local MySQL database: a filled and
 * submitted form, deferring or refusing it, and saving offline when the database cannot be
 * reached. Each test points user.dir at a temporary folder so the Scheduler's schedule file lands
 * there, and building a new Scheduler reloads that file as the next program start would.
 * ContactInfo is built on a Gui thread because it shows modal dialogs, which the test answers from
 * the JUnit thread.
 */
package com.calvetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetor.scheduler.ScheduledEvent;
import com.calvetor.scheduler.Scheduler;
import com.calvetor.ui.UIErrorHandler;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Gui;

public class ContactInfoTest {
    static final String URL = "jdbc:mysql://localhost/appdb";
    static final String ASK = "Please send us";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Scheduler scheduler;
    /**
     * The nanosecond time keeps the address unique across runs, so rows() counts only what this
     * run inserted.
     */
    String email = "t" + System.nanoTime() + "@school.example";

    @Before
    public void setUp() throws Exception {
        // Scheduler reads user.dir in its constructor, so this must be set before one is built.
        System.setProperty("user.dir", folder.getRoot().getPath());
        Files.write(new File(folder.getRoot(), "referred").toPath(), "A colleague\n".getBytes());
        scheduler = new Scheduler(new UIErrorHandler(folder.getRoot() + "/errors.txt", "Test"));
    }

    Thread start(String url) {
        return Gui.start(() -> new ContactInfo(new JFrame(), scheduler, url, "DB_USER", "DB_PASSWORD",
                "contact_info", "support", folder.getRoot().getPath()));
    }

    /**
     * Assumes the first three text fields are first name, last name and email, in that order; they
     * are set on the Swing thread before Now is pressed.
     */
    void fill(JDialog dialog, String first, String mail) throws Exception {
        List<JTextField> fields = Gui.find(dialog, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(first);
            fields.get(1).setText("Lovelace");
            fields.get(2).setText(mail);
        });
        Gui.click(dialog, "Now");
    }

    /**
     * Counts rows with this test's email and today's date.
     */
    int rows() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "DB_USER", "DB_PASSWORD");
             PreparedStatement query = connection.prepareStatement(
                     "SELECT COUNT(*) FROM contact_info WHERE email=? AND date=CURDATE()")) {
            query.setString(1, email);
            ResultSet result = query.executeQuery();
            result.next();
            return result.getInt(1);
        }
    }

    /** Asks again with the scheduler's file as the next start reads it. */
    void restart() {
        scheduler = new Scheduler(new UIErrorHandler(folder.getRoot() + "/errors.txt", "Test"));
    }

    @Test
    public void registersOnceThroughTheDialog() throws Exception {
        Thread thread = start(URL);
        JDialog dialog = Gui.dialog(ASK);
        // An empty first name and then the too-short address "ab" are each refused, and the dialog
        // stays open for another try.
        fill(dialog, "", email);
        Gui.answer("Please fill out the First Name field.", "OK");
        fill(dialog, "Ada", "ab");
        Gui.answer("You must a valid email address.", "OK");
        assertTrue(dialog.isShowing());
        fill(dialog, "Ada", email);
        Gui.answer("Thank you for registering.", "OK");
        Gui.join(thread);
        assertEquals(1, rows());
        // The second start must not ask again, so the registered state has to be in the reloaded
        // schedule file.
        restart();
        Gui.join(start(URL));
        assertFalse(Gui.showing(ASK));
    }

    @Test
    public void laterAsksAgainAndNeverStops() throws Exception {
        Thread thread = start(URL);
        // Later leaves the request to come back at the next start, where Never stops it and stores
        // recurrence NONE.
        Gui.click(Gui.dialog(ASK), "Later");
        Gui.join(thread);
        restart();
        thread = start(URL);
        Gui.click(Gui.dialog(ASK), "Never");
        Gui.join(thread);
        restart();
        Gui.join(start(URL));
        assertFalse(Gui.showing(ASK));
        assertEquals(ScheduledEvent.NONE, scheduler.getEvent("ContactInfo").getRecurring());
    }

    @Test
    public void savesOfflineAndSendsAtTheNextStart() throws Exception {
        // Port 1 makes the connection fail, so the entry is kept in a contacts file and the event
        // set to ALWAYS, to retry at every start.
        Thread thread = start("jdbc:mysql://localhost:1/appdb");
        fill(Gui.dialog(ASK), "Ada", email);
        Gui.answer("It appears you are not connected to the Internet at this time.", "OK");
        Gui.join(thread);
        assertTrue(new File(folder.getRoot(), "contacts").exists());
        assertEquals(ScheduledEvent.ALWAYS, scheduler.getEvent("ContactInfo").getRecurring());
        restart();
        // With the database reachable, the saved entry is sent at start without asking again,
        // giving exactly one row.
        thread = start(URL);
        Gui.answer("Thank you for registering.", "OK");
        Gui.join(thread);
        assertFalse(Gui.showing(ASK));
        assertEquals(1, rows());
    }
}
