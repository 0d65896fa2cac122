/*
 * Drives the editor inside the applet viewer stub. The viewer's start blocks on an Open Deck
 * chooser, which the test cancels. It then types five questions on the create screen, shuffles
 * from the second menu, paints the deck screen to see that it draws, and chooses Quit with the
 * exit trapped. The test thread reaches Swing only through invokeAndWait or invokeLater, so its
 * steps run in order with the event thread.
 */
package valdetra;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.AppletViewer;
import testutil.Gui;
import valdetra.loopwriter.InputComponent;

public class AppletTest {
    @Test
    public void appletOpensWritesShufflesAndViews() throws Exception {
        // A quiet home keeps the contact and update dialogs from showing ahead of the chooser.
        App.makeHome(true);
        Thread viewer = Gui.start(() -> AppletViewer.main(null));
        JFileChooser chooser = App.chooser();
        assertEquals("Open Deck", chooser.getApproveButtonText());
        // Waits until the viewer thread's stack shows it waiting in a dispatch loop, so the cancel
        // ends the modal wait instead of arriving before the wait starts.
        while (!Arrays.toString(viewer.getStackTrace()).contains("WaitDispatch"))
            Thread.sleep(9);
        SwingUtilities.invokeLater(chooser::cancelSelection);
        Gui.join(viewer);
        ValdeTra applet = Gui.find(Frame.getFrames()[0], ValdeTra.class).get(0);
        CardGame game = applet.deckScreen.cardGame;
        JTabbedPane tabs = Gui.find(applet, JTabbedPane.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < 5; i++) {
                JTextField field = Gui.find((Container) game.getCreateScreen().getComponent(i), JTextField.class).get(0);
                field.setText("q" + i);
                // Enter goes to the first four rows only, and each Enter adds the next row, so
                // rows 0 to 4 exist; the fifth keeps its text and adds no sixth, which is why five
                // shuffled cards are expected.
                for (KeyListener enter : field.getKeyListeners())
                    if (i < 4)
                        enter.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
            tabs.setSelectedIndex(ValdeTra.SHUFFLE_SCREEN);
        });
        for (JMenuItem item : Gui.find(applet.getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class))
            if (item.getText().equals("Shuffle Deck"))
                SwingUtilities.invokeAndWait(item::doClick);
        String order = "";
        for (int i = 0; i < 5; i++)
            order += ((InputComponent) game.getShuffleScreen().getComponent(i)).getCard().getQuestionText();
        assertEquals(5, game.getDeck().shuffledCardCount());
        // The cards were typed in the order q0 to q4, so the shuffle screen must list them in some
        // other order.
        assertNotEquals("q0q1q2q3q4", order);
        BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedIndex(ValdeTra.DECK_SCREEN);
            applet.deckScreen.setSize(applet.deckScreen.getPreferredSize());
            applet.deckScreen.paint(image.getGraphics());
        });
        // 480000 is 600 × 800, and pixel p sits at x = p % 600, y = p / 600; at least one pixel
        // must have a low (blue) byte under 99, so the painted screen is not a blank light image.
        assertTrue(IntStream.range(0, 480000).anyMatch(p -> (image.getRGB(p % 600, p / 600) & 0xff) < 99));
        App.trapExit();
        for (JMenuItem item : Gui.find(applet.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class))
            if (item.getText().equals("Quit"))
                SwingUtilities.invokeLater(item::doClick);
        Gui.answer("Do you wish to save changes", "No");
        App.settle();
        // trapExit's checkExit clears the security manager before it throws, so a null manager
        // here shows that Quit reached System.exit once the save question was declined.
        assertNull("Quit reaches System.exit", System.getSecurityManager());
    }
}
