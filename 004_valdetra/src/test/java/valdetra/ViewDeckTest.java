/*
 * Exercises the View Deck layout, deck formats, fonts and colours, page setup, printing and the
 * trial limits, with language 1 saved in the home. One App is made for the class, and start fills
 * seven cards. The tests share that App and deck, so the effects of each test carry into the later
 * ones. draw paints through a logging DebugGraphics into a BufferedImage. It collects each drawn
 * string into drawn and keeps the whole log in log, and the tests compare these with the deck's
 * cards, fonts and colours.
 */
package valdetra;

import static org.junit.Assert.*;

import com.calvetor.applicationutilities.OnlineRegistration;
import java.awt.*;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.*;
import javax.swing.*;
import org.junit.*;
import testutil.Gui;
import valdetra.loopwriter.LoopWriterCard;

/** View Deck, formats, fonts, colours, page setup, printing and the trial, in Spanish. */
public class ViewDeckTest {
    /**
     * The prompt drawn before every question text.
     */
    static final String HAS = "\u00bfQui\u00e9n tiene...";
    static App app;
    static String log;
    static List<String> drawn;

    /**
     * Lets draw take painting code that throws checked exceptions, such as Printable.print.
     */
    interface Draw {
        void on(Graphics g) throws Exception;
    }

    @BeforeClass
    public static void start() throws Exception {
        File home = App.makeHome(true);
        Files.write(new File(home, "applicationProperties").toPath(), "valdetra.language=1".getBytes());
        app = new App(home, null, false);
        // Releasing Enter in the answer field of cards 0 to 5 gives row i + 1 for the next pass.
        // The seventh row gets no Enter, so the deck holds seven cards, as formats later checks.
        edt(() -> {
            Gui.find((Container) app.tabs().getComponentAt(0), JTextField.class).get(0).setText("Loop");
            for (int i = 0; i < 7; i++) {
                List<JTextField> f = Gui.find((Container) app.game().getCreateScreen().getComponent(i), JTextField.class);
                f.get(0).setText("question " + i);
                f.get(1).setText("answer " + i);
                for (KeyListener enter : i < 6 ? f.get(1).getKeyListeners() : new KeyListener[0])
                    enter.keyReleased(new KeyEvent(f.get(1), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
    }

    @Test
    public void viewDeck() throws Exception {
        app.tab(3);
        // Format 1 lays the seven cards on View Deck over four pages.
        edt(() -> combo(0).setSelectedIndex(1));
        edt(app.item("Shuffle Deck")::doClick);
        Deck deck = app.deck();
        List<String> expected = new ArrayList<>();
        boolean moved = false;
        // Each page entry pairs "Tengo..." with the answer of shuffled card (i + 6) % 7, which is
        // the previous card and wraps to card 6 when i = 0, followed by the prompt and the
        // question of card i. moved checks that the shuffle changed at least one position.
        for (int i = 0; i < 7; i++) {
            moved |= deck.getShuffledCard(i) != deck.getUnshuffledCard(i);
            expected.addAll(List.of("Tengo...", card(deck.getShuffledCard((i + 6) % 7)).getAnswerText(), HAS,
                    card(deck.getShuffledCard(i)).getQuestionText()));
        }
        LayoutScreen screen = app.valdeTra.deckScreen;
        assertEquals(4, screen.getNumberOfPages());
        // paintComponent is called directly, so every string and every font or colour change lands
        // in the DebugGraphics log.
        draw(screen.getPreferredSize(), screen::paintComponent);
        assertTrue(moved);
        assertEquals(expected, drawn);
        assertTrue(log.contains("Setting font: " + deck.getLayoutFont()));
        assertTrue(log.contains("Setting color: " + deck.getForeground()));
    }

    @Test
    public void formats() throws Exception {
        // Each format must render with itself as the icon and "rows x columns" as the text.
        JComboBox box = combo(0);
        assertEquals(8, box.getItemCount());
        for (int i = 0; i < 8; i++) {
            DeckFormat format = (DeckFormat) box.getItemAt(i);
            JLabel label = (JLabel) box.getRenderer().getListCellRendererComponent(new JList(), format, i, false, false);
            assertSame(format, label.getIcon());
            assertEquals(format.getRows() + " x " + format.getColumns(), label.getText());
        }
        app.tab(3);
        // Format 7 gives seven portrait pages and is saved into Loop.deck. The switch to 4 before
        // New Deck and again before Open Deck, both answered No, leaves the new deck at format 7.
        // Reopening Loop.deck restores format 7, the combo index and the seven cards.
        edt(() -> box.setSelectedIndex(7));
        assertEquals(7, app.valdeTra.deckScreen.getNumberOfPages());
        assertEquals(PageFormat.PORTRAIT, app.deck().getLayoutPageFormat().getOrientation());
        act("Save Deck", "Save", d -> Gui.click(d, "Save Deck"));
        edt(() -> box.setSelectedIndex(4));
        act("New Deck", "Do you wish to save changes", d -> Gui.click(d, "No"));
        assertEquals(7, app.deck().getDeckFormat().getFormatNumber());
        edt(() -> box.setSelectedIndex(4));
        app.menu("Open Deck");
        Gui.answer("Do you wish to save changes", "No");
        JDialog d = Gui.dialog("Open");
        File file = new File(app.home, "decks/Loop.deck");
        SwingUtilities.invokeLater(() -> Gui.find(d, JFileChooser.class).get(0).setSelectedFile(file));
        Gui.click(d, "Open Deck");
        App.settle();
        assertEquals(7, app.deck().getDeckFormat().getFormatNumber());
        assertEquals(7, box.getSelectedIndex());
        assertEquals(7, app.deck().shuffledCardCount());
    }

    @Test
    public void fontsAndColours() throws Exception {
        // Font size is kept per view. 20 set on Create Deck does not show on View Deck, and 28 set
        // there does not reach Shuffle Deck, which shows 20. The deck holds these sizes as its
        // edit and layout fonts.
        app.tab(1);
        edt(() -> combo(2).setSelectedItem(20));
        app.tab(3);
        assertNotEquals(20, combo(2).getSelectedItem());
        edt(() -> combo(2).setSelectedItem(28));
        app.tab(2);
        assertEquals(20, combo(2).getSelectedItem());
        Deck deck = app.deck();
        assertEquals(20, deck.getEditFont().getSize());
        assertEquals(28, deck.getLayoutFont().getSize());
        for (JTextField field : Gui.find(app.game().getCreateScreen(), JTextField.class))
            assertEquals(20, field.getFont().getSize());
        app.tab(3);
        assertEquals(28, combo(2).getSelectedItem());
        act("Set Font Color", "Font Color", d -> pick(d, Color.red));
        act("Set Background Color", "Background Color", d -> pick(d, Color.blue));
        LayoutScreen screen = app.valdeTra.deckScreen;
        BufferedImage image = draw(screen.getPreferredSize(), screen::paintComponent);
        PageFormat f = deck.getLayoutPageFormat();
        // Pages are painted 10 pixels in from the component's edge, so the page's imageable area
        // starts at 10 plus its imageable x and y. The pixel one in from that corner must be the
        // blue background, and the pixel 10 across and 3 down must be red text.
        int x = 10 + (int) f.getImageableX(), y = 10 + (int) f.getImageableY();
        assertEquals(Color.blue.getRGB(), image.getRGB(x + 1, y + 1));
        assertEquals(Color.red.getRGB(), image.getRGB(x + 10, y + 3));
    }

    @Test
    public void pageSetup() throws Exception {
        app.tab(3);
        // Orientation is kept per view: set on View Deck it goes to the layout page format, and
        // set on Create Deck it goes to the edit page format.
        act("Page Setup", "Page Setup", d -> ok(d, "Reverse Landscape"));
        app.tab(1);
        act("Page Setup", "Page Setup", d -> ok(d, "Landscape"));
        assertEquals(PageFormat.REVERSE_LANDSCAPE, app.deck().getLayoutPageFormat().getOrientation());
        assertEquals(PageFormat.LANDSCAPE, app.deck().getEditPageFormat().getOrientation());
    }

    @Test
    public void printing() throws Exception {
        app.tab(1);
        // At 72 points the seven cards cannot fit on one page, so the pages > 1 check makes sure
        // the print splits across pages.
        edt(() -> combo(2).setSelectedItem(72));
        Deck deck = app.deck();
        PageFormat f = deck.getEditPageFormat();
        // For Create Deck (1) and Shuffle Deck (2) the print dialog is cancelled, then every page
        // is printed into one image. The strings must read the title, then for each card its
        // number, prompt, question, Tengo... and answer, in unshuffled or shuffled order. No line
        // may be wider than the imageable width.
        for (int tab = 1; tab < 3; tab++) {
            app.tab(tab);
            act("Print Current View", "Print", d -> Gui.click(d, "Cancel"));
            ValdeTraScreen screen = tab == 1 ? app.game().getCreateScreen() : app.game().getShuffleScreen();
            String expected = deck.getTitle();
            for (int i = 0; i < 7; i++) {
                LoopWriterCard card = card(tab == 1 ? deck.getUnshuffledCard(i) : deck.getShuffledCard(i));
                expected += " " + (i + 1) + ". " + HAS + " " + card.getQuestionText() + " Tengo... " + card.getAnswerText();
            }
            int pages = screen.getNumberOfPages();
            assertTrue(pages > 1);
            BufferedImage image = draw(new Dimension(1000, 1000), g -> {
                for (int p = 0; p < pages; p++)
                    screen.getPrintable(p).print(g, f, p);
            });
            assertEquals(expected, String.join(" ", drawn));
            for (String line : drawn)
                assertTrue(image.getGraphics().getFontMetrics(deck.getEditFont()).stringWidth(line) <= f.getImageableWidth());
        }
        app.tab(3);
        act("Print Current View", "Print", d -> Gui.click(d, "Cancel"));
        act("Print Current View", "Print", d -> Gui.click(d, "Cancel"));
        // The third Print Current View on View Deck is refused by the trial limit, and a new
        // OnlineRegistration then reads a printed count of 2.
        act("Print Current View", "You may only print two times with the trial version of LoopWriter.",
                d -> Gui.click(d, "OK"));
        assertEquals(2, new OnlineRegistration(null, "LoopWriter", "LW", null).getPrintedDocumentCount());
        LayoutScreen screen = app.valdeTra.deckScreen;
        PageFormat layout = deck.getLayoutPageFormat();
        // Each page is printed at the page size rounded up and must match, pixel for pixel, the
        // same area of the screen painting, where page p starts at y = 10 + p * (h + 10). For
        // example, with h = 792, page 1 starts at y = 812.
        int w = (int) Math.ceil(layout.getWidth()), h = (int) Math.ceil(layout.getHeight());
        BufferedImage shown = draw(screen.getPreferredSize(), screen::paintComponent);
        for (int p = 0; p < screen.getNumberOfPages(); p++) {
            int page = p;
            BufferedImage printed = draw(new Dimension(w, h), g -> screen.getPrintable(page).print(g, layout, page));
            assertFalse(drawn.isEmpty());
            assertArrayEquals(shown.getRGB(10, 10 + p * (h + 10), w, h, null, 0, w), printed.getRGB(0, 0, w, h, null, 0, w));
        }
    }

    @Test
    public void about() throws Exception {
        assertFalse(app.valdeTra.getRegistration().isRegistered());
        act("About", "30 days", d -> Gui.click(d, "OK"));
        Path trial = app.home.toPath().resolve("LW.trial");
        byte[] kept = Files.readAllBytes(trial);
        // The trial file is rewritten with firstRun ten days back (10 × 86400000 ms), so a new
        // OnlineRegistration must report 20 days left. The original bytes are written back
        // afterwards for the later tests.
        Files.write(trial, ("firstRun=" + (System.currentTimeMillis() - 10 * 86400000L)).getBytes());
        assertEquals(20, new OnlineRegistration(null, "LoopWriter", "LW", null).getTrialDaysRemaining());
        Files.write(trial, kept);
    }

    static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    static JComboBox combo(int index) {
        return Gui.find(toolbar(), JComboBox.class).get(index);
    }

    static JToolBar toolbar() {
        return Gui.find(app.frame.getContentPane(), JToolBar.class).get(0);
    }

    static LoopWriterCard card(Card card) {
        return (LoopWriterCard) card;
    }

    /**
     * Clicks the toolbar button whose tooltip is item, or the menu item named item if no button
     * matches. The click goes through invokeLater because the dialog it opens is modal. The answer
     * then handles the dialog that Gui.dialog finds for text, and settle follows.
     */
    static void act(String item, String text, Consumer<JDialog> answer) throws Exception {
        Runnable press = null;
        for (JButton button : Gui.find(toolbar(), JButton.class))
            if (item.equals(button.getToolTipText()))
                press = button::doClick;
        SwingUtilities.invokeLater(press != null ? press : app.item(item)::doClick);
        answer.accept(Gui.dialog(text));
        App.settle();
    }

    static void ok(JDialog dialog, String button) {
        Gui.click(dialog, button);
        Gui.click(dialog, "OK");
    }

    static void pick(JDialog dialog, Color color) {
        Gui.find(dialog, JColorChooser.class).get(0).setColor(color);
        Gui.click(dialog, "OK");
    }

    /**
     * Fills the image white, then paints through DebugGraphics with LOG_OPTION into a UTF-8
     * buffer. The log stream is static, so each call replaces the previous one. Each "Drawing
     * string" line adds its text to a new drawn list in drawing order.
     */
    static BufferedImage draw(Dimension size, Draw draw) throws Exception {
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, size.width, size.height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DebugGraphics.setLogStream(new PrintStream(out, true, "UTF-8"));
        DebugGraphics debug = new DebugGraphics(g);
        debug.setDebugOptions(DebugGraphics.LOG_OPTION);
        draw.on(debug);
        log = out.toString("UTF-8");
        drawn = new ArrayList<>();
        for (Matcher m = Pattern.compile("Drawing string: \"(.*)\" at:").matcher(log); m.find();)
            drawn.add(m.group(1));
        return image;
    }
}
