/*
 * Exercises deck editing through the menus of one editor shared by the whole class: typing and
 * moving cards on the create and shuffle screens, shuffling, the cover page lists, saving and
 * opening plain and zipped decks, and deleting from the open chooser. The helpers post Swing work
 * with invokeAndWait or invokeLater and poll for focus or dialogs. order() checks that deck
 * indices, rows and row layout agree before it returns the row texts. Each test starts with
 * fresh(), since all tests share one deck and their order is not fixed.
 */
package valdetra;

import static org.junit.Assert.*;

import com.calvetor.ui.coverpage.CoverPage;
import com.calvetor.ui.coverpage.CoverPageModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.Gui;
import valdetra.loopwriter.InputComponent;
import valdetra.loopwriter.LoopWriter;
import valdetra.loopwriter.LoopWriterDeck;

public class DeckTest {
    /**
     * The opening words of the save question, shown when a modified deck would be replaced.
     */
    static final String ASK = "Do you wish to save changes";
    static App app;
    static File decks;

    @BeforeClass
    public static void start() throws Exception {
        app = new App();
        decks = new File(app.home, "decks");
    }

    /**
     * Clears the modified flag first, so New Deck replaces the deck without asking to save.
     */
    static void fresh() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.deck().setModified(false));
        app.menu("New Deck");
        App.settle();
    }

    /**
     * Screen 1 is the create screen and any other number gives the shuffle screen, matching tab 1
     * and tab 2 as used with app.tab.
     */
    static InputComponent row(int screen, int i) {
        return (InputComponent) (screen == 1 ? app.game().getCreateScreen() : app.game().getShuffleScreen()).getComponent(i);
    }

    static JTextField field(InputComponent row) {
        return Gui.find(row, JTextField.class).get(0);
    }

    /**
     * Focusing a row's field is what selects the row. The loop polls up to 100 times 50 ms, five
     * seconds, until LoopWriter reports that row as selected on the screen.
     */
    static void select(int screen, int i) throws Exception {
        InputComponent row = row(screen, i);
        SwingUtilities.invokeAndWait(() -> field(row).requestFocusInWindow());
        for (int n = 0; n < 100 && LoopWriter.getSelectedComponent(screen) != row; n++)
            Thread.sleep(50);
        assertSame(row, LoopWriter.getSelectedComponent(screen));
    }

    /** Takes the focus off the rows, as opening a menu with the mouse does. */
    static void focusMenu() throws Exception {
        // Moves focus to the root pane, polling up to five seconds, so the menu commands that
        // follow act on the kept selection with no row focused.
        SwingUtilities.invokeAndWait(() -> app.frame.getRootPane().requestFocusInWindow());
        for (int n = 0; n < 100 && !app.frame.getRootPane().isFocusOwner(); n++)
            Thread.sleep(50);
    }

    static void act(String item) throws Exception {
        app.menu(item);
        // The pause gives the posted click time to run before settle drains what the click queued.
        Thread.sleep(200);
        App.settle();
    }

    static void type(String... questions) throws Exception {
        app.tab(1);
        for (String question : questions) {
            // The last row is the empty one waiting for input. On a fresh one-row deck i starts at
            // 0, each Enter adds a row, so the next question goes to index 1, and so on.
            int i = app.deck().unshuffledCardCount() - 1;
            SwingUtilities.invokeAndWait(() -> field(row(1, i)).setText(question));
            enter(i);
        }
    }

    static void enter(int i) throws Exception {
        JTextField field = field(row(1, i));
        // A KEY_RELEASED Enter on the field adds or inserts the next row. select and the focus
        // check then prove that focus moved down one row.
        SwingUtilities.invokeAndWait(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        select(1, i + 1);
        assertSame(field(row(1, i + 1)), KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    static void title(String title) throws Exception {
        SwingUtilities.invokeAndWait(() -> Gui.find(cover(), JTextField.class).get(0).setText(title));
    }

    static String order(boolean shuffled) {
        Deck deck = app.deck();
        String text = "";
        // Each card's index must equal its position in the chosen order, and its row must hold
        // that same card and be labelled i + 1. Rows must stack with no gap, each y being the sum
        // of the heights above it.
        for (int i = 0, y = 0; i < deck.unshuffledCardCount(); i++) {
            Card card = shuffled ? deck.getShuffledCard(i) : deck.getUnshuffledCard(i);
            assertEquals(i, shuffled ? card.getShuffledIndex() : card.getUnshuffledIndex());
            InputComponent row = row(shuffled ? 2 : 1, i);
            assertSame(card, row.getCard());
            assertTrue(row.getText().startsWith((i + 1) + "."));
            assertEquals(y, row.getY());
            y += row.getHeight();
            // Each field text is followed by a space, so the trailing empty row shows as a second
            // space at the end, as in "A C B D  ".
            text += field(row).getText() + " ";
        }
        return text;
    }

    static JFileChooser chooser() throws Exception {
        // Polls up to 200 times 50 ms, ten seconds, for a showing dialog that holds a file
        // chooser.
        for (int n = 0; n < 200; n++) {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing()
                        && !Gui.find((JDialog) window, JFileChooser.class).isEmpty())
                    return Gui.find((JDialog) window, JFileChooser.class).get(0);
            Thread.sleep(50);
        }
        throw new AssertionError("no file dialog");
    }

    static File pick(File file) throws Exception {
        JFileChooser chooser = chooser();
        // Read before the selection is replaced, so callers can check the file the editor
        // proposed, such as decks/Fractions.deck for a deck titled Fractions.
        File proposed = chooser.getSelectedFile();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        App.settle();
        return proposed;
    }

    static CoverPage cover() {
        return Gui.find(app.frame.getContentPane(), CoverPage.class).get(0);
    }

    static List<JComboBox> lists() {
        return Gui.find(cover(), JComboBox.class);
    }

    static List<Object> items(JComboBox list) {
        List<Object> items = new ArrayList<>();
        // Starts at 1, so item 0 of each list is left out of the comparison with the data files.
        for (int i = 1; i < list.getItemCount(); i++)
            items.add(list.getItemAt(i));
        return items;
    }

    @Test
    public void createAndMoveCards() throws Exception {
        fresh();
        type("A", "B", "C", "D");
        select(1, 1);
        // With B selected, one move down swaps it with C, giving A C B D and the empty row.
        act("Move Card Down");
        assertEquals("A C B D  ", order(false));
        act("Move Card Down");
        // Deleting with no row focused mirrors choosing Delete Card with the mouse, so the command
        // has to use the kept selection.
        focusMenu();
        act("Delete Card");
        act("Delete Card");
        select(1, 3);
        act("Move Card Up");
        assertEquals("A C  D ", order(false));
        app.tab(2);
        App.settle();
        // The shuffle screen keeps its own order, so after the create-screen edits it shows A C D
        // and the empty row while the create screen shows A C, empty, D.
        assertEquals("A C D  ", order(true));
        select(2, 0);
        act("Move Card Down");
        act("Move Card Down");
        focusMenu();
        act("Delete Card");
        act("Delete Card");
        select(2, 2);
        act("Move Card Up");
        assertEquals("C  D ", order(true));
        app.tab(1);
        App.settle();
        // Moves and deletions made on the shuffle screen leave the create order as C, empty, D as
        // well.
        assertEquals("C  D ", order(false));
        // Enter on a row that is not last inserts an empty row after it, so C, empty, D becomes C,
        // empty, empty, D.
        enter(0);
        assertEquals("C   D ", order(false));
    }

    @Test
    public void shuffle() throws Exception {
        fresh();
        type("A", "B", "C", "D", "E", "F");
        app.tab(2);
        String created = order(false), shuffled = order(true);
        for (int i = 0; i < 2; i++) {
            act("Shuffle Deck");
            // The first argument is read before the assignment, so each shuffle's order is
            // compared with the previous one and then kept for the next round.
            assertNotEquals(shuffled, shuffled = order(true));
            // Shuffling must leave the created order unchanged.
            assertEquals(created, order(false));
        }
    }

    @Test
    public void coverPage() throws Exception {
        fresh();
        app.tab(0);
        List<JComboBox> lists = lists();
        // The course list stays hidden until a subject that has courses is chosen.
        assertFalse(lists.get(2).isVisible());
        SwingUtilities.invokeAndWait(() -> lists.get(0).setSelectedItem("High School"));
        // Choosing a grade alone marks the deck modified.
        assertTrue(app.deck().modified());
        SwingUtilities.invokeAndWait(() -> lists.get(1).setSelectedItem("Math"));
        assertTrue(lists.get(2).isVisible());
        String[] files = {"grades", "subjects", "Math", "states"};
        // Lists 0 to 3 must hold, after their first item, the lines of the grades file, the
        // subjects file, the chosen subject's own file Math, and the states file.
        for (int i = 0; i < 4; i++)
            assertEquals(Files.readAllLines(new File(app.home, "resources/data files/" + files[i]).toPath()), items(lists.get(i)));
        SwingUtilities.invokeAndWait(() -> {
            lists.get(2).setSelectedIndex(2);
            lists.get(3).setSelectedItem("Ohio");
        });
        CoverPageModel model = app.deck().getCoverPageModel();
        // The course is read back from the list, because its entries come from the Math file.
        assertEquals("High School Math " + lists.get(2).getItemAt(2) + " Ohio",
                model.getGrade() + " " + model.getSubject() + " " + model.getCourse() + " " + model.getState());
        // Switching to a subject without courses hides the course list again and empties the
        // model's course.
        SwingUtilities.invokeAndWait(() -> lists.get(1).setSelectedItem("Art"));
        assertFalse(lists.get(2).isVisible());
        assertEquals("", model.getCourse());
    }

    @Test
    public void saveAndOpen() throws Exception {
        // Language 2 is set before the new deck is made, so the deck takes it. It is set back to 0
        // later to show that the reopened deck still reports 2.
        app.valdeTra.getApplicationProperties().setProperty("valdetra.language", "2");
        fresh();
        act("Save Deck");
        // Saving an untitled deck is refused with a prompt, and the cover page, tab 0, is shown.
        Gui.answer("Please enter a title.", "OK");
        App.settle();
        assertEquals(0, app.tabs().getSelectedIndex());
        title("Fractions");
        SwingUtilities.invokeAndWait(() -> lists().get(0).setSelectedItem("Middle School"));
        type("A", "B");
        app.tab(2);
        select(2, 0);
        act("Move Card Down");
        Font edit = new Font(Font.SERIF, Font.BOLD, 17), layout = new Font(Font.MONOSPACED, Font.ITALIC, 21);
        SwingUtilities.invokeAndWait(() -> {
            // The edit font is set while the shuffle screen is showing, and the layout font only
            // after switching to tab 3. Each font lands in its own deck setting, as the checks
            // after reopening confirm.
            app.valdeTra.fontChanged(edit);
            app.tabs().setSelectedIndex(3);
            app.valdeTra.fontChanged(layout);
            // Pulldown index 4 selects the deck format whose format number the reopened deck must
            // report as 4.
            Gui.find(app.frame.getContentPane(), ValdeTra.ToolbarPulldown.class).get(0).setSelectedIndex(4);
            app.deck().setForeground(Color.red);
            app.deck().setBackground(Color.blue);
        });
        File file = new File(decks, "Fractions.deck");
        act("Save Deck");
        // The save chooser must propose decks/Fractions.deck, named from the title, and saving
        // puts that name into the window title.
        assertEquals(file, pick(file));
        assertTrue(app.frame.getTitle().endsWith(" - Fractions"));
        act("Save Deck As");
        // Save As proposes the same file, and choosing it again asks whether to replace it.
        assertEquals(file, pick(file));
        Gui.answer("already exists", "Yes");
        app.valdeTra.getApplicationProperties().setProperty("valdetra.language", "0");
        // The added card makes the deck modified, so New Deck asks to save; declining gives an
        // Untitled deck.
        type("C");
        act("New Deck");
        Gui.answer(ASK, "No");
        App.settle();
        assertTrue(app.frame.getTitle().endsWith(" - Untitled"));
        type("D");
        act("Open Deck");
        Gui.answer(ASK, "No");
        pick(file);
        assertTrue(app.frame.getTitle().endsWith(" - Fractions"));
        LoopWriterDeck deck = (LoopWriterDeck) app.deck();
        assertFalse(deck.modified());
        assertEquals("A B  ", order(false));
        // The reopened deck keeps both the created order A B and the shuffled order B A made by
        // the move on the shuffle screen.
        assertEquals("B A  ", order(true));
        assertEquals("Fractions Middle School 2 4", deck.getTitle() + " " + deck.getCoverPageModel().getGrade() + " "
                + deck.getLanguage() + " " + deck.getDeckFormat().getFormatNumber());
        assertEquals(edit, deck.getEditFont());
        assertEquals(layout, deck.getLayoutFont());
        assertEquals(Color.red, deck.getForeground());
        assertEquals(Color.blue, deck.getBackground());
        assertEquals("Middle School", lists().get(0).getSelectedItem());
        act("Open Deck");
        // Opening a missing file reports it and keeps the current deck object and title.
        pick(new File(decks, "Gone.deck"));
        Gui.answer("not found", "OK");
        App.settle();
        assertSame(deck, app.deck());
        assertTrue(app.frame.getTitle().endsWith(" - Fractions"));
    }

    @Test
    public void zippedDecks() throws Exception {
        fresh();
        title("Zipped");
        act("Save Deck");
        File deck = new File(decks, "Zipped.deck"), zip = new File(app.home, "Zipped.zip");
        pick(deck);
        // Save As Zipped Deck shows two choosers: first the deck to pack, then the zip file to
        // write.
        act("Save As Zipped Deck");
        pick(deck);
        pick(zip);
        try (ZipFile file = new ZipFile(zip)) {
            // The zip entry is named after the deck file and carries the comment checked here.
            assertEquals("LoopWriter deck", file.getEntry("Zipped.deck").getComment());
        }
        act("Open Zipped Deck");
        pick(zip);
        // decks/Zipped.deck already exists, so declining to replace it brings another chooser for
        // where to unpack. Copy becomes Copy.deck with the same bytes and keeps the deck title
        // Zipped.
        Gui.answer("A deck named Zipped.deck already exists", "No");
        pick(new File(app.home, "Copy"));
        assertTrue(app.frame.getTitle().endsWith(" - Copy"));
        assertEquals("Zipped", app.deck().getTitle());
        assertArrayEquals(Files.readAllBytes(deck.toPath()), Files.readAllBytes(new File(app.home, "Copy.deck").toPath()));
        File bad = new File(app.home, "bad.zip");
        // A zip whose only entry is empty must be refused as not holding a valid deck, with
        // nothing unpacked into decks.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bad))) {
            out.putNextEntry(new ZipEntry("Bad.deck"));
        }
        act("Open Zipped Deck");
        pick(bad);
        Gui.answer("not contain a valid deck", "OK");
        assertFalse(new File(decks, "Bad.deck").exists());
    }

    @Test
    public void deleteDecks() throws Exception {
        fresh();
        // An empty deck file and a folder holding two decks, so deletion is shown for a file and
        // for a folder with contents.
        File deck = new File(decks, "Old.deck"), folder = new File(decks, "Folder");
        folder.mkdir();
        for (File file : new File[] {deck, new File(folder, "a.deck"), new File(folder, "b.deck")})
            file.createNewFile();
        act("Open Deck");
        JFileChooser chooser = chooser();
        for (File file : new File[] {deck, folder}) {
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> chooser.setSelectedFile(file));
            // Delete Deck sits in the open chooser, and its confirmation names either a file or a
            // directory.
            Gui.click(chooser, "Delete Deck");
            Gui.answer("Are you sure you want to delete the " + (file == deck ? "file Old.deck?" : "directory Folder"), "Yes");
            App.settle();
            assertFalse(file.exists());
        }
        // Cancelled on the event thread, so the open command ends without loading anything.
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
    }
}
