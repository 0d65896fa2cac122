/*
 * Starts the editor in a home whose contact and update events are on, fills in the contact dialog
 * shown at start-up and sends it. The database must then hold exactly one contact row with the
 * email used.
 */
package valdetra;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import testutil.Gui;

public class FirstStartTest {
    @Test
    public void theFirstStartSendsTheContactThroughTheServerName() throws Exception {
        File home = App.makeHome(false);
        // nanoTime makes the email new on each run, so the count of one covers only this run's
        // row.
        String email = "f" + System.nanoTime() + "@school.example";
        // Runs on another thread because start-up waits on the contact dialog.
        Thread start = Gui.start(() -> new App(home, null, false));
        JDialog dialog = Gui.dialog("Please send us");
        List<JTextField> fields = Gui.find(dialog, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("Ada");
            fields.get(1).setText("Lovelace");
            fields.get(2).setText(email);
        });
        Gui.click(dialog, "Now");
        Gui.answer("Thank you for registering.", "OK");
        Gui.join(start);
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost/appdb", "DB_USER", "DB_PASSWORD");
             PreparedStatement query = connection.prepareStatement("SELECT COUNT(*) FROM contact_info WHERE email=?")) {
            query.setString(1, email);
            ResultSet result = query.executeQuery();
            result.next();
            assertEquals(1, result.getInt(1));
        }
    }
}
