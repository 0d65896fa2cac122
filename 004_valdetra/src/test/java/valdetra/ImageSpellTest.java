/*
 * Checks card images and spell checking through one editor started for the class. Images are
 * written as solid red files, imported through the Select Image dialog or put on a card. They are
 * found again by painting the deck screen and bounding its exact red pixels, and drawn() ties
 * those bounds to the layout page. The spelling test answers the check dialog word by word, then
 * switches languages to see the Check Spelling item follow. Dialogs are found by title and
 * answered from the test thread, while Swing work is posted to the event thread.
 */
package valdetra;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvetor.spellchecker.SpellChecker;
import testutil.Gui;
import valdetra.loopwriter.LoopWriterCard;

public class ImageSpellTest {
    static App app;

    @BeforeClass
    public static void start() throws Exception {
        app = new App();
    }

    static void run(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /**
     * Polls up to ten seconds, then drains the queue before the final check, so a condition met by
     * queued work still counts.
     */
    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        App.settle();
        assertTrue(condition.getAsBoolean());
    }

    static void choose(String title, File... files) throws Exception {
        JFileChooser chooser = Gui.find(Gui.dialog(title), JFileChooser.class).get(0);
        // Posted rather than waited on, since approving may open further dialogs or start work
        // that the test handles next.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
    }

    static File image(File folder, String name) throws Exception {
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 600, 400);
        File file = new File(folder, name);
        // The format is the text after the first dot, so a.png is written as png and c.jpg as jpg.
        ImageIO.write(image, name.substring(name.indexOf('.') + 1), file);
        return file;
    }

    static Container row(int screen, int card) {
        return (Container) (screen == 1 ? app.game().getCreateScreen() : app.game().getShuffleScreen()).getComponent(card);
    }

    static JTextField field(int screen, int card, int i) {
        // Screen 0 means the cover page on tab 0, where the first field is the title; other
        // screens give the card's row.
        return Gui.find(screen == 0 ? (Container) app.tabs().getComponentAt(0) : row(screen, card), JTextField.class).get(i);
    }

    static Rectangle red() throws Exception {
        app.tab(3);
        BufferedImage shot = new BufferedImage(900, 900, BufferedImage.TYPE_INT_RGB);
        run(() -> app.valdeTra.deckScreen.paint(shot.getGraphics()));
        // A rectangle of negative size takes its first added point as its bounds, so with no red
        // pixel the width stays -1.
        Rectangle bounds = new Rectangle(-1, -1);
        for (int x = 0; x < 900; x++)
            for (int y = 0; y < 900; y++)
                if (shot.getRGB(x, y) == Color.RED.getRGB())
                    bounds.add(x, y);
        return bounds;
    }

    static void drawn() throws Exception {
        assertEquals("red.png", field(1, 0, 0).getText());
        assertFalse(field(1, 0, 0).isEditable() || field(2, 0, 0).isEditable());
        PageFormat page = app.deck().getLayoutPageFormat();
        DeckFormat format = app.deck().getDeckFormat();
        // top adds 10 to the page's printable top, and height is one row's share of the printable
        // height; for example, 700 points over 5 rows gives 140.
        int top = 10 + (int) page.getImageableY(), height = (int) page.getImageableHeight() / format.getRows();
        Rectangle red = red();
        // The red box must start past two fifths of the first row, end inside that row, be taller
        // than a third of it and be narrower than one column.
        assertTrue(red.y > top + height * 2 / 5 && red.y + red.height < top + height
                && red.height > height / 3 && red.width < page.getImageableWidth() / format.getColumns());
    }

    @Test
    public void importImages() throws Exception {
        File folder = Files.createTempDirectory("art").toFile();
        app.menu("Edit Images");
        JDialog chooser = Gui.dialog("Select Image");
        JList<File> list = Gui.find(chooser, JList.class).get(0);
        int count = list.getModel().getSize();
        Gui.click(chooser, "Import...");
        // Three files in png, gif and jpg, so the import has to handle each format.
        choose("Import Images", image(folder, "a.png"), image(folder, "b.gif"), image(folder, "c.jpg"));
        until(() -> list.getModel().getSize() == count + 3);
        for (String name : new String[] {"a.png", "b.gif", "c.jpg"}) {
            // Each import keeps the full 600-pixel image in ClipArt plus a 64-pixel-wide
            // thumbnail, which the list renderer shows as its icon.
            File file = new File(app.home, "ClipArt/" + name);
            assertTrue(((DefaultListModel<File>) list.getModel()).contains(file));
            assertEquals(600, ImageIO.read(file).getWidth());
            assertEquals(64, ImageIO.read(new File(app.home, "ClipArt/thumbnails/" + name)).getWidth());
            Component cell = list.getCellRenderer().getListCellRendererComponent(list, file, 0, false, false);
            assertEquals(64, ((JLabel) cell).getIcon().getIconWidth());
        }
        Gui.click(chooser, "Close");
        until(() -> !chooser.isShowing());
    }

    @Test
    public void cardImage() throws Exception {
        // Written straight into ClipArt, so it appears in the Select Image list without importing.
        File red = image(new File(app.home, "ClipArt"), "red.png");
        File deckFile = new File(app.home, "decks/Pictures.deck");
        run(() -> field(0, 0, 0).setText("Pictures"));
        app.tab(1);
        Gui.click(row(1, 0), "Add Image");
        JDialog chooser = Gui.dialog("Select Image");
        run(() -> Gui.find(chooser, JList.class).get(0).setSelectedValue(red, false));
        Gui.click(chooser, "Select");
        // A card with an image shows the file name in a field that can no longer be edited, on the
        // shuffle screen as well.
        until(() -> !field(2, 0, 0).isEditable());
        drawn();
        app.menu("Save Deck As");
        choose("Save", deckFile);
        // Saving clears the modified flag, and waiting for both conditions means the write has
        // finished before the deck is reopened.
        until(() -> deckFile.exists() && !app.deck().modified());
        Deck saved = app.deck();
        app.menu("Open Deck");
        choose("Open", deckFile);
        until(() -> app.deck() != saved);
        assertNotNull(((LoopWriterCard) app.deck().getUnshuffledCard(0)).getQuestionImage());
        drawn();
        // Emptying the text field leaves the image drawn.
        run(() -> field(1, 0, 0).setText(""));
        assertTrue(red().width > 0);
        app.tab(1);
        Gui.click(row(1, 0), "Clear Image");
        until(() -> field(1, 0, 0).isEditable() && field(2, 0, 0).isEditable());
        // Clear Image makes both fields editable again, and a width of -1 means no red pixel was
        // painted.
        assertEquals(-1, red().width);
    }

    static void correct(String word, String button, String replacement) throws Exception {
        JDialog dialog = Gui.dialog("Not in dictionary: " + word);
        run(() -> Gui.find(dialog, JTextField.class).get(0).setText(replacement));
        Gui.click(dialog, button);
    }

    static void language(int language, boolean enabled) throws Exception {
        app.menu("Properties");
        JDialog settings = Gui.dialog("LoopWriter Properties");
        run(() -> Gui.find(settings, JComboBox.class).get(0).setSelectedIndex(language));
        Gui.click(settings, "OK");
        app.menu("New Deck");
        // The save question comes only when the current deck has changes.
        if (app.deck().modified())
            Gui.answer("Do you wish to save", "No");
        until(() -> app.item("Check Spelling").isEnabled() == enabled);
    }

    @Test
    public void checkSpelling() throws Exception {
        app.tab(1);
        run(() -> {
            field(0, 0, 0).setText("The Zorbly Cat");
            field(1, 0, 0).setText("a blorf");
            // Enter in row 0's second field adds row 1, whose second field then takes two more
            // unknown words.
            field(1, 0, 1).dispatchEvent(new KeyEvent(field(1, 0, 1), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            field(1, 1, 1).setText("qwimp sneel");
        });
        app.menu("Check Spelling");
        // The dialogs name the unknown words in order: the title, card 0, then row 1's two words.
        // Change writes the replacement, while Add and Ignore leave the text.
        correct("Zorbly", "Change", "Orange");
        correct("blorf", "Change", "frog");
        correct("qwimp", "Add", "");
        correct("sneel", "Ignore", "");
        Gui.answer("Spellcheck complete.", "OK");
        assertEquals("The Orange Cat", app.deck().getTitle());
        assertEquals("The Orange Cat", field(0, 0, 0).getText());
        assertEquals("a frog", ((LoopWriterCard) app.deck().getUnshuffledCard(0)).getQuestionText());
        // Add and Ignore left row 1's text alone, as the shuffle screen also shows.
        assertEquals("qwimp sneel", field(2, 1, 1).getText());
        boolean[] known = new boolean[1];
        // A new checker reading the home dictionary accepts the capitalised Qwimp, so Add stored
        // the word in that file.
        Gui.join(Gui.start(() -> known[0] = !new SpellChecker(null, app.home + "/dictionary").misspelled("Qwimp")));
        assertTrue(known[0]);
        // Language 1 turns Check Spelling off and language 0 turns it back on, each taking effect
        // after a new deck.
        language(1, false);
        language(0, true);
    }
}
