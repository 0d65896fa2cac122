/*
 * Runs the editor with os.arch set to ppc so it takes its Mac path. The save chooser is a
 * MacFileChooser with a Delete Deck accessory, and the zipped-open chooser has none. The
 * ShellAdapter's open, about and quit handlers are driven with FileEvents. Quit's System.exit is
 * trapped, and the properties file must then hold the window width.
 */
package valdetra;

import static org.junit.Assert.*;

import com.apple.eawt.FileEvent;
import com.calvetor.ui.filedialog.macfilechooser.MacFileChooser;

import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import testutil.Gui;
import valdetra.loopwriter.LoopWriterCard;

public class MacTest {
    @Test
    public void macStartRunsThroughAppleEvents() throws Exception {
        App.trapExit();
        // Set before the editor starts, so start-up sees it.
        System.setProperty("os.arch", "ppc");
        App app = new App();
        // Binding and closing port 4446 fails here if that port is still held after start-up.
        new ServerSocket(4446).close();
        SwingUtilities.invokeAndWait(() -> {
            Gui.find((Container) app.tabs().getComponentAt(0), JTextField.class).get(0).setText("Birds");
            Gui.find((Container) app.game().getCreateScreen().getComponent(0), JTextField.class).get(0).setText("owl");
        });
        app.menu("Save Deck");
        MacFileChooser chooser = (MacFileChooser) App.chooser();
        assertEquals("Delete Deck", Gui.find(chooser.getAccessory(), JButton.class).get(0).getText());
        SwingUtilities.invokeLater(chooser::approveSelection);
        App.settle();
        File deck = new File(app.home, "decks/Birds.deck");
        assertTrue(deck.exists());
        app.menu("Open Zipped Deck");
        chooser = (MacFileChooser) App.chooser();
        assertNull(chooser.getAccessory());
        SwingUtilities.invokeLater(chooser::cancelSelection);
        app.menu("New Deck");
        App.settle();
        ValdeTra.ShellAdapter shell = new ValdeTra.ShellAdapter(app.valdeTra);
        SwingUtilities.invokeAndWait(() -> shell.handleOpenFile(new FileEvent(deck.getPath())));
        assertEquals("owl", ((LoopWriterCard) app.deck().getUnshuffledCard(0)).getQuestionText());
        assertTrue(app.frame.getTitle().endsWith("Birds"));
        // Runs on its own thread because the About dialog waits for its OK.
        Thread about = Gui.start(() -> shell.handleAbout(new FileEvent(null)));
        Gui.answer("About", "OK");
        Gui.join(about);
        try {
            // Quit ends in System.exit(0), which trapExit turns into this SecurityException.
            shell.handleQuit(new FileEvent(null));
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // Quit wrote the window width into applicationProperties before exiting.
        assertTrue(Files.readString(new File(app.home, "applicationProperties").toPath()).contains("valdetra.width"));
    }
}
