package valdetra;

import com.calvetor.applicationutilities.OnlineRegistration;
import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.persistence.PersistentObject;
import com.calvetor.ui.UIErrorHandler;
import com.calvetor.ui.coverpage.CoverPageModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * Purpose: The deck common to all deck-writing applications: its title, cards in both orders,
 *          colours, fonts, page formats, deck format and cover page, and saving them to a file.
 *          A subclass writes and reads its own attribute block after this one.
 */
public class DefaultDeck extends PersistentObject implements Deck {

    // Prefixes of the font and page format attributes; the rest of the name says which value.
    private static final String EDIT_FONT = "EDIT_FONT_";
    private static final String LAYOUT_FONT = "LAYOUT_FONT_";
    private static final String EDIT_PAGE = "EDIT_PAGE_";
    private static final String LAYOUT_PAGE = "LAYOUT_PAGE_";
    // The paper values of a page format, in the order paperValues gives them.
    private static final String[] PAPER_KEYS = {"WIDTH", "HEIGHT", "IMAGEABLE_X", "IMAGEABLE_Y",
            "IMAGEABLE_WIDTH", "IMAGEABLE_HEIGHT"};

    protected Vector<Card> unshuffledCards = new Vector<Card>();
    protected Vector<Card> shuffledCards = new Vector<Card>();
    protected UIErrorHandler errorHandler;
    protected Properties applicationProperties;

    private OnlineRegistration registration;
    private String title = "Untitled";
    private String path;
    private String filename;
    // Names and code read with a loaded deck; null for a new deck.
    private String firstName;
    private String lastName;
    private String registrationCode;
    private Color foreground = Color.black;
    private Color background = Color.white;
    private Font editFont;
    private Font layoutFont;
    private PageFormat layoutPageFormat;
    private PageFormat editPageFormat;
    private DeckFormat deckFormat;
    private CoverPageModel coverPageModel = new CoverPageModel();
    private boolean modified;

    /**
     * A new, empty deck. It keeps its own copies of the page formats.
     */
    public DefaultDeck(OnlineRegistration registration, PageFormat layoutPageFormat,
            PageFormat editPageFormat, DeckFormat deckFormat, Font editFont, Font layoutFont,
            UIErrorHandler errorHandler, Properties applicationProperties) {
        this.registration = registration;
        this.layoutPageFormat = (PageFormat) layoutPageFormat.clone();
        this.editPageFormat = (PageFormat) editPageFormat.clone();
        this.deckFormat = deckFormat;
        this.editFont = editFont;
        this.layoutFont = layoutFont;
        this.errorHandler = errorHandler;
        this.applicationProperties = applicationProperties;
    }

    /**
     * A deck read from the stream, loaded from loadDirectory + loadFilename. A read failure is
     * reported and not thrown.
     */
    public DefaultDeck(OnlineRegistration registration, AttributeDataInputStream input,
            String loadDirectory, String loadFilename, UIErrorHandler errorHandler,
            Properties applicationProperties) {
        this(registration, new PageFormat(), new PageFormat(), null,
                new Font(Font.DIALOG, Font.PLAIN, 12), new Font(Font.DIALOG, Font.PLAIN, 12),
                errorHandler, applicationProperties);
        path = loadDirectory;
        filename = loadFilename;
        firstName = lastName = registrationCode = "";
        try {
            readAttributes(input);
        }
        catch (IOException ioe) {
            errorHandler.processError("Error reading deck input stream.", ioe);
        }
    }

    /** Returns the title of the deck. */
    public String getTitle() {
        return title;
    }

    /** Sets the title of the deck. */
    public void setTitle(String title) {
        this.title = title;
        modified = true;
    }

    /** Returns the number of cards in the unshuffled order. */
    public int unshuffledCardCount() {
        return unshuffledCards.size();
    }

    /** Returns the number of cards in the shuffled order. */
    public int shuffledCardCount() {
        return shuffledCards.size();
    }

    /** Adds the card at the end of the unshuffled order. */
    public void addUnshuffledCard(Card card) {
        unshuffledCards.addElement(card);
        renumber(unshuffledCards);
    }

    /** Adds the card at the end of the shuffled order. */
    public void addShuffledCard(Card card) {
        shuffledCards.addElement(card);
        renumber(shuffledCards);
    }

    /** Inserts the card at the index of the unshuffled order. */
    public void addUnshuffledCard(Card card, int index) {
        unshuffledCards.insertElementAt(card, index);
        renumber(unshuffledCards);
    }

    /** Inserts the card at the index of the shuffled order. */
    public void addShuffledCard(Card card, int index) {
        shuffledCards.insertElementAt(card, index);
        renumber(shuffledCards);
    }

    /** Puts the card at the index of the unshuffled order and gives it that index. */
    public void setUnshuffledCard(Card card, int index) {
        unshuffledCards.setElementAt(card, index);
        card.setUnshuffledIndex(index);
        modified = true;
    }

    /** Puts the card at the index of the shuffled order and gives it that index. */
    public void setShuffledCard(Card card, int index) {
        shuffledCards.setElementAt(card, index);
        card.setShuffledIndex(index);
        modified = true;
    }

    /** Removes the card from the unshuffled order; true when it was there. */
    public boolean removeUnshuffledCard(Card card) {
        boolean removed = unshuffledCards.removeElement(card);
        renumber(unshuffledCards);
        return removed;
    }

    /** Removes the card from the shuffled order; true when it was there. */
    public boolean removeShuffledCard(Card card) {
        boolean removed = shuffledCards.removeElement(card);
        renumber(shuffledCards);
        return removed;
    }

    /** Removes and returns the card at the index of the unshuffled order. */
    public Card removeUnshuffledCard(int index) {
        Card card = unshuffledCards.remove(index);
        renumber(unshuffledCards);
        return card;
    }

    /** Removes and returns the card at the index of the shuffled order. */
    public Card removeShuffledCard(int index) {
        Card card = shuffledCards.remove(index);
        renumber(shuffledCards);
        return card;
    }

    /** Removes every card from the unshuffled order. */
    public void removeAllUnshuffledCards() {
        unshuffledCards.removeAllElements();
        modified = true;
    }

    /** Removes every card from the shuffled order. */
    public void removeAllShuffledCards() {
        shuffledCards.removeAllElements();
        modified = true;
    }

    /** Returns the card at the index of the unshuffled order. */
    public Card getUnshuffledCard(int index) {
        return unshuffledCards.elementAt(index);
    }

    /** Returns the card at the index of the shuffled order. */
    public Card getShuffledCard(int index) {
        return shuffledCards.elementAt(index);
    }

    /** Returns the cover page's choices. */
    public CoverPageModel getCoverPageModel() {
        return coverPageModel;
    }

    /** Sets the name of the deck's file. */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /** Returns the name of the deck's file. */
    public String getFilename() {
        return filename;
    }

    /** Returns the folder of the deck's file, ending in a separator; null for a new deck. */
    public String getPath() {
        return path;
    }

    /** True when the deck or its cover page changed since it was made, loaded or saved. */
    public boolean modified() {
        return modified || coverPageModel.modified();
    }

    /** Marks the deck changed or not; false also clears the cover page's mark. */
    public void setModified(boolean updated) {
        modified = updated;
        if (!updated) {
            coverPageModel.setModified(false);
        }
    }

    /** Sets the page format the deck is laid out on. */
    public void setLayoutPageFormat(PageFormat pageFormat) {
        layoutPageFormat = pageFormat;
        modified = true;
    }

    /** Sets the page format the card list is printed on. */
    public void setEditPageFormat(PageFormat pageFormat) {
        editPageFormat = pageFormat;
        modified = true;
    }

    /** Sets the rows and columns of cards on a page. */
    public void setDeckFormat(DeckFormat deckFormat) {
        this.deckFormat = deckFormat;
        modified = true;
    }

    /** Returns the page format the deck is laid out on. */
    public PageFormat getLayoutPageFormat() {
        return layoutPageFormat;
    }

    /** Returns the page format the card list is printed on. */
    public PageFormat getEditPageFormat() {
        return editPageFormat;
    }

    /** Returns the rows and columns of cards on a page. */
    public DeckFormat getDeckFormat() {
        return deckFormat;
    }

    /** Sets the font of the laid out cards. */
    public void setLayoutFont(Font font) {
        layoutFont = font;
        modified = true;
    }

    /** Sets the font the cards are edited in. */
    public void setEditFont(Font font) {
        editFont = font;
        modified = true;
    }

    /** Returns the font of the laid out cards. */
    public Font getLayoutFont() {
        return layoutFont;
    }

    /** Returns the font the cards are edited in. */
    public Font getEditFont() {
        return editFont;
    }

    /** Sets the background colour of the cards. */
    public void setBackground(Color color) {
        background = color;
        modified = true;
    }

    /** Sets the text colour of the cards. */
    public void setForeground(Color color) {
        foreground = color;
        modified = true;
    }

    /** Returns the background colour of the cards. */
    public Color getBackground() {
        return background;
    }

    /** Returns the text colour of the cards. */
    public Color getForeground() {
        return foreground;
    }

    /** The first name saved with a loaded deck; for a new deck, that of the current user. */
    public String getFirstName() {
        return firstName != null ? firstName : userNames()[0];
    }

    /** The last name saved with a loaded deck; for a new deck, that of the current user. */
    public String getLastName() {
        return lastName != null ? lastName : userNames()[1];
    }

    /** The registration code saved with a loaded deck, else the current one; "" when none. */
    public String getRegistrationCode() {
        return registrationCode != null ? registrationCode : registration.getRegistrationCode();
    }

    /**
     * Writes the deck to its path + filename and clears the modified mark. Errors are reported,
     * not thrown.
     */
    public void save() {
        try (AttributeDataOutputStream output =
                new AttributeDataOutputStream(new FileOutputStream(path + filename))) {
            writeAttributes(output);
            setModified(false);
        }
        catch (IOException ioe) {
            errorHandler.processError("Error saving deck " + path + filename + ".", ioe);
        }
    }

    /** Writes the deck to a new folder and file name, which it keeps. */
    public void saveAs(String path, String filename) {
        this.path = path;
        this.filename = filename;
        save();
    }

    // The current user's first and last name: the registration's, else the properties'.
    private String[] userNames() {
        String first = registration.getFirstName();
        String last = registration.getLastName();
        if (first.length() == 0 || last.length() == 0) {
            first = applicationProperties.getProperty("valdetra.firstName", "");
            last = applicationProperties.getProperty("valdetra.lastName", "");
        }
        return new String[] {first, last};
    }

    // Give each card of the order its position there as index.
    private void renumber(Vector<Card> cards) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards == unshuffledCards) {
                cards.elementAt(i).setUnshuffledIndex(i);
            } else {
                cards.elementAt(i).setShuffledIndex(i);
            }
        }
        modified = true;
    }

    // Write persistent attributes of this deck.
    protected void writeAttributes(AttributeDataOutputStream output) {
        try {
            AttributeData attributeData = new AttributeData();
            String[] names = userNames();
            // The count of attributes that follow: six single values, three per font, seven per
            // page format, then the deck format and cover page identifiers.
            output.writeInt(6 + 2 * 3 + 2 * 7 + 2);
            attributeData.setAttribute("TITLE", title);
            output.writeAttribute(attributeData);
            attributeData.setAttribute("FIRST_NAME", names[0]);
            output.writeAttribute(attributeData);
            attributeData.setAttribute("LAST_NAME", names[1]);
            output.writeAttribute(attributeData);
            attributeData.setAttribute("REGISTRATION_CODE", registration.getRegistrationCode());
            output.writeAttribute(attributeData);
            attributeData.setAttribute("FOREGROUND", foreground.getRGB());
            output.writeAttribute(attributeData);
            attributeData.setAttribute("BACKGROUND", background.getRGB());
            output.writeAttribute(attributeData);
            writeFont(output, attributeData, EDIT_FONT, editFont);
            writeFont(output, attributeData, LAYOUT_FONT, layoutFont);
            writePageFormat(output, attributeData, EDIT_PAGE, editPageFormat);
            writePageFormat(output, attributeData, LAYOUT_PAGE, layoutPageFormat);
            // Each identifier is followed by its object's own block.
            attributeData.setAttribute("DECK_FORMAT");
            output.writeAttribute(attributeData);
            deckFormat.save(output);
            attributeData.setAttribute("COVER_PAGE");
            output.writeAttribute(attributeData);
            coverPageModel.save(output);
        }
        catch (IOException ioe) {
            errorHandler.processError("Error saving deck attributes.", ioe);
        }
    }

    // Write a font as its name, style and size.
    private static void writeFont(AttributeDataOutputStream output, AttributeData attributeData,
            String prefix, Font font) throws IOException {
        attributeData.setAttribute(prefix + "NAME", font.getName());
        output.writeAttribute(attributeData);
        attributeData.setAttribute(prefix + "STYLE", font.getStyle());
        output.writeAttribute(attributeData);
        attributeData.setAttribute(prefix + "SIZE", font.getSize());
        output.writeAttribute(attributeData);
    }

    // Write a page format as its orientation and paper values.
    private static void writePageFormat(AttributeDataOutputStream output,
            AttributeData attributeData, String prefix, PageFormat format) throws IOException {
        attributeData.setAttribute(prefix + "ORIENTATION", format.getOrientation());
        output.writeAttribute(attributeData);
        double[] values = paperValues(format.getPaper());
        for (int i = 0; i < PAPER_KEYS.length; i++) {
            attributeData.setAttribute(prefix + PAPER_KEYS[i], values[i]);
            output.writeAttribute(attributeData);
        }
    }

    // The paper's size and imageable area, in the order of PAPER_KEYS.
    private static double[] paperValues(Paper paper) {
        return new double[] {paper.getWidth(), paper.getHeight(), paper.getImageableX(),
                paper.getImageableY(), paper.getImageableWidth(), paper.getImageableHeight()};
    }

    // Process deck attribute. Unknown names are ignored.
    protected void processAttribute(AttributeData attributeData,
                                    AttributeDataInputStream input) {
        String name = attributeData.getAttributeName();
        if (name.equals("TITLE")) {
            title = attributeData.getStringValue();
        } else if (name.equals("FIRST_NAME")) {
            firstName = attributeData.getStringValue();
        } else if (name.equals("LAST_NAME")) {
            lastName = attributeData.getStringValue();
        } else if (name.equals("REGISTRATION_CODE")) {
            registrationCode = attributeData.getStringValue();
        } else if (name.equals("FOREGROUND")) {
            foreground = new Color(attributeData.getIntegerValue());
        } else if (name.equals("BACKGROUND")) {
            background = new Color(attributeData.getIntegerValue());
        } else if (name.startsWith(EDIT_FONT)) {
            editFont = readFont(editFont, name.substring(EDIT_FONT.length()), attributeData);
        } else if (name.startsWith(LAYOUT_FONT)) {
            layoutFont = readFont(layoutFont, name.substring(LAYOUT_FONT.length()), attributeData);
        } else if (name.startsWith(EDIT_PAGE)) {
            readPageFormat(editPageFormat, name.substring(EDIT_PAGE.length()), attributeData);
        } else if (name.startsWith(LAYOUT_PAGE)) {
            readPageFormat(layoutPageFormat, name.substring(LAYOUT_PAGE.length()), attributeData);
        } else if (name.equals("DECK_FORMAT")) {
            // Used as read, even when it matches none of the application's formats.
            deckFormat = new DeckFormat(input, errorHandler);
        } else if (name.equals("COVER_PAGE")) {
            coverPageModel = new CoverPageModel();
            try {
                coverPageModel.readAttributes(input);
            }
            catch (IOException ioe) {
                errorHandler.processError("Error reading deck input stream.", ioe);
            }
        }
    }

    // The font with its name, style or size (key) replaced by the attribute's value.
    private static Font readFont(Font font, String key, AttributeData attributeData) {
        if (key.equals("NAME")) {
            return new Font(attributeData.getStringValue(), font.getStyle(), font.getSize());
        } else if (key.equals("STYLE")) {
            return font.deriveFont(attributeData.getIntegerValue());
        }
        return font.deriveFont((float) attributeData.getIntegerValue());
    }

    // Set the page format's orientation or one of its paper values (key) to the attribute's value.
    private static void readPageFormat(PageFormat format, String key, AttributeData attributeData) {
        if (key.equals("ORIENTATION")) {
            format.setOrientation(attributeData.getIntegerValue());
            return;
        }
        Paper paper = format.getPaper();
        double[] values = paperValues(paper);
        values[Arrays.asList(PAPER_KEYS).indexOf(key)] = attributeData.getDoubleValue();
        paper.setSize(values[0], values[1]);
        paper.setImageableArea(values[2], values[3], values[4], values[5]);
        format.setPaper(paper);
    }
}
