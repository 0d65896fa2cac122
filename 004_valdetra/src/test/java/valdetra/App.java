package valdetra;

import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import testutil.Gui;

/**
 * The deck editor started as its main starts it, in a fresh copy of its home folder.
 */
public class App {
    public final ValdeTra valdeTra = new ValdeTra();
    public final JFrame frame = new JFrame();
    public final File home;

    /** Starts the editor with the given deck (or null) after makeHome. */
    public App(File home, String deck, boolean test) {
        this.home = home;
        valdeTra.initApp(frame, false, deck, test);
        frame.pack();
        frame.setVisible(true);
    }

    /** Starts the editor in a new home folder with its start-up events off. */
    public App() throws IOException {
        this(makeHome(true), null, false);
    }

    /**
     * Copies the home folder to a new temporary folder and makes it the program folder. Quiet
     * turns the contact and update events off.
     */
    public static File makeHome(boolean quiet) throws IOException {
        Path source = Paths.get("004_valdetra/home").toAbsolutePath();
        Path target = Files.createTempDirectory("home");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator)
                if (!Files.exists(target.resolve(source.relativize(path).toString())))
                    Files.copy(path, target.resolve(source.relativize(path).toString()));
        }
        if (quiet)
            Files.write(target.resolve("schedule"), "ContactInfo=0,0\nUpdate=0,0\n".getBytes());
        System.setProperty("user.dir", target.toString());
        return target.toFile();
    }

    public CardGame game() {
        return valdeTra.deckScreen.cardGame;
    }

    public Deck deck() {
        return game().getDeck();
    }

    public JTabbedPane tabs() {
        return Gui.find(frame.getContentPane(), JTabbedPane.class).get(0);
    }

    /** Shows the tab. */
    public void tab(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> tabs().setSelectedIndex(index));
    }

    /** The menu item with the text. */
    public JMenuItem item(String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            for (JMenuItem item : Gui.find(frame.getJMenuBar().getMenu(i).getPopupMenu(), JMenuItem.class))
                if (text.equals(item.getText()))
                    return item;
        fail("no menu item " + text);
        return null;
    }

    /** Chooses the menu item, without waiting for what it opens. */
    public void menu(String text) {
        JMenuItem item = item(text);
        SwingUtilities.invokeLater(item::doClick);
    }

    /** Turns the next System.exit into a SecurityException. */
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                System.setSecurityManager(null);
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Waits for a showing file chooser dialog and gives its chooser. */
    public static JFileChooser chooser() throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && !Gui.find((JDialog) window, JFileChooser.class).isEmpty())
                    return Gui.find((JDialog) window, JFileChooser.class).get(0);
        fail("no file chooser shows");
        return null;
    }

    /** Waits until the Swing thread has done what is queued. */
    public static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }
}
