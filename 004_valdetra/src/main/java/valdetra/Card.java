package valdetra;

import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.persistence.PersistentObject;
import com.calvetor.spellchecker.SpellChecker;
import com.calvetor.ui.UIErrorHandler;

import java.awt.Graphics;
import java.io.IOException;

/**
 * Purpose: abstract class
 *          Defines the common attributes and operations
 *          of all types of game cards.
 */
public abstract class Card extends PersistentObject {

    protected int unshuffledIndex;  // index of this card in the unshuffled deck
    protected int shuffledIndex;    // index of this card in the shuffled deck
    protected UIErrorHandler errorHandler = null;

    /**
     * A new card starts at the same position in both the unshuffled and the shuffled order.
     */
    public Card(int index, UIErrorHandler errorHandler) {
        unshuffledIndex = index;
        shuffledIndex = index;
        this.errorHandler = errorHandler;
    }

    /**
     * errorHandler is set before reading so that a read failure can be reported. The failure is
     * not rethrown, and any index not yet read stays 0.
     */
    public Card(AttributeDataInputStream input, UIErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        try {
            readAttributes(input);
        }
        catch (IOException ioe) {
            errorHandler.processError("Error reading card input stream.", ioe);
        }
    }

    /**
     * Both indices stay 0 until they are set.
     */
    public Card(UIErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    // Get index of this card in the unshuffled deck.
    public int getUnshuffledIndex() {
        return unshuffledIndex;
    }

    // Get index of this card in the shuffled deck.
    public int getShuffledIndex() {
        return shuffledIndex;
    }

    // Set index of this card in the shuffled deck.
    public void setShuffledIndex(int shuffledIndex) {
        this.shuffledIndex = shuffledIndex;
    }

    // Set index of this card in the unshuffled deck.
    public void setUnshuffledIndex(int unshuffledIndex) {
        this.unshuffledIndex = unshuffledIndex;
    }

    public abstract void checkSpelling(SpellChecker spellChecker);

    // Save this card to the given output stream.
    public void save(AttributeDataOutputStream output) {
        writeAttributes(output);
    }

    public abstract void drawCard(Graphics g, int x, int y, int width, int height, Deck deck);

    // Write persistent attributes of this card.
    protected void writeAttributes(AttributeDataOutputStream output) {
        try {
            AttributeData attributeData = new AttributeData();
            // This is the count of attributes that follow, and it must equal the number of
            // writeAttribute calls below.
            output.writeInt(2);
            attributeData.setAttribute("UNSHUFFLED_INDEX", unshuffledIndex);
            output.writeAttribute(attributeData);
            attributeData.setAttribute("SHUFFLED_INDEX", shuffledIndex);
            output.writeAttribute(attributeData);
        }
        catch (IOException ioe) {
            // Errors go to the handler and are not thrown, so save() returns normally after a
            // failed write.
            errorHandler.processError("Error saving card attributes.", ioe);
        }
    }

    // Process card attribute.
    protected void processAttribute(AttributeData attributeData,
                                    AttributeDataInputStream input) {
        String name = attributeData.getAttributeName();
        // Unknown names are ignored, and an index whose attribute is absent from the stream keeps
        // its current value.
        if (name.equals("UNSHUFFLED_INDEX")) {
            unshuffledIndex = attributeData.getIntegerValue();
        } else if (name.equals("SHUFFLED_INDEX")) {
            shuffledIndex = attributeData.getIntegerValue();
        }
    }
}
