/*
 * Starts the program through ValdeTra.main with a user name and a deck, after writing stored
 * window bounds into a fresh home. It then checks the restored size, the menus, tabs and toolbar,
 * the loaded card, and which toolbar buttons are enabled on each tab. Finally it checks that
 * closing and quitting ask about unsaved changes and that quitting stores the final bounds. The
 * program window is found among all AWT frames after main returns.
 */
package valdetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import testutil.Gui;

public class StartTest {
    JFrame frame;

    /**
     * Returns the enabled state of the first content-pane button whose tooltip equals the given
     * text, and fails with that text as the message if no button has it.
     */
    boolean enabled(String tooltip) {
        for (JButton button : Gui.find(frame.getContentPane(), JButton.class))
            if (tooltip.equals(button.getToolTipText()))
                return button.isEnabled();
        throw new AssertionError(tooltip);
    }

    @Test
    public void startsWithItsArgumentsAndQuitsKeepingTheBounds() throws Exception {
        File home = App.makeHome(true);
        File deck = new File(home, "decks/Quiz.deck");
        Files.copy(new File("004_valdetra/src/test/resources/Quiz.deck").toPath(), deck.toPath());
        // Bounds of 40,30 at 900 by 700 are stored before start, and the frame must come up with
        // that size.
        Properties properties = new Properties();
        properties.setProperty("valdetra.x", "40");
        properties.setProperty("valdetra.y", "30");
        properties.setProperty("valdetra.width", "900");
        properties.setProperty("valdetra.height", "700");
        properties.store(new FileOutputStream(new File(home, "applicationProperties")), null);

        // The -u argument shows in the title as ": Test" before the deck name.
        ValdeTra.main(new String[] {"-u", "Test", deck.getPath()});
        // The last showing frame in getFrames order is taken as the program window.
        for (Frame each : Frame.getFrames())
            if (each.isShowing())
                frame = (JFrame) each;
        assertEquals("LoopWriter 2.0.1: Test - Quiz", frame.getTitle());
        // An X server without a window manager may keep a new window at the origin, so the size
        // tells that the stored bounds were taken.
        for (int i = 0; i < 50 && !frame.getSize().equals(new Dimension(900, 700)); i++)
            Thread.sleep(100);
        assertEquals(new Dimension(900, 700), frame.getSize());
        JMenuBar menus = frame.getJMenuBar();
        String[] names = {"File", "Edit", "Update", "Images", "Help"};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], menus.getMenu(i).getText());
        JTabbedPane tabs = Gui.find(frame.getContentPane(), JTabbedPane.class).get(0);
        String[] titles = {"Cover Page", "Create Deck", "Shuffle Deck", "View Deck"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], tabs.getTitleAt(i));
        JToolBar toolbar = Gui.find(frame.getContentPane(), JToolBar.class).get(0);
        assertEquals(8, Gui.find(toolbar, JComboBox.class).get(0).getItemCount());
        assertEquals(2, Gui.find(toolbar, JToggleButton.class).size());
        // The Create Deck tab is a scroll pane whose view holds the card fields; the first two
        // fields hold Quiz.deck's first question and answer.
        Component screen = ((JScrollPane) tabs.getComponentAt(1)).getViewport().getView();
        List<JTextField> fields = Gui.find((Container) screen, JTextField.class);
        assertEquals("seven times six", fields.get(0).getText());
        assertEquals("42", fields.get(1).getText());

        // Toolbar buttons follow the selected tab. Move Card Up is off on the cover page and View
        // Deck but on for Create Deck. Shuffle Deck is on for tab 2 but off on tab 1. Set Font
        // Color is on for tab 3 but off on tab 1.
        assertFalse(enabled("Move Card Up"));
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        assertTrue(enabled("Move Card Up"));
        assertFalse(enabled("Shuffle Deck"));
        assertFalse(enabled("Set Font Color"));
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(2));
        assertTrue(enabled("Shuffle Deck"));
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(3));
        assertFalse(enabled("Move Card Up"));
        assertTrue(enabled("Set Font Color"));

        // Editing a card makes the deck changed, so closing the window asks to save, and Cancel
        // must leave the window showing.
        SwingUtilities.invokeAndWait(() -> fields.get(0).setText("seven times seven"));
        // Posted with invokeLater because the save question is a modal dialog on the event thread,
        // and the test thread must stay free to answer it.
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        Gui.answer("Do you wish to save changes to Quiz.deck?", "Cancel");
        App.settle();
        assertTrue(frame.isShowing());
        App.trapExit();
        // The window is moved and resized to 60,50 at 800 by 600, then the test pauses briefly so
        // the new bounds are in place before Quit.
        SwingUtilities.invokeAndWait(() -> frame.setBounds(60, 50, 800, 600));
        Thread.sleep(300);
        JMenuItem quit = Gui.find(menus.getMenu(0).getPopupMenu(), JMenuItem.class).stream()
                .filter(item -> "Quit".equals(item.getText())).findFirst().get();
        // Quit is clicked through invokeLater for the same modal reason. Answering No quits
        // without saving, and the stored x and width must then be 60 and 800.
        SwingUtilities.invokeLater(quit::doClick);
        Gui.answer("Do you wish to save changes to Quiz.deck?", "No");
        App.settle();
        properties.load(new FileInputStream(new File(home, "applicationProperties")));
        assertEquals("60", properties.getProperty("valdetra.x"));
        assertEquals("800", properties.getProperty("valdetra.width"));
    }
}
