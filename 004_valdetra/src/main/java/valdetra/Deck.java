/*
 * Declares a deck as two card sequences, unshuffled and shuffled, each with its own count, append,
 * insert, replace, remove, clear and lookup by position. It also carries the settings used to
 * present and store the deck: cover page, filename, modified flag, DeckFormat, separate layout and
 * edit page formats and fonts, and colors. Card keeps its own unshuffled and shuffled indices, and
 * nothing declared here updates them.
 */
package valdetra;

import com.calvetor.ui.coverpage.CoverPageModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PageFormat;

/**
 * Purpose: Interface
 *          Defines the set of operation supported by all types
 *          of decks in a deck-writing application.
 */
public interface Deck {

    public String getTitle();
    public void setTitle(String title);
    public int unshuffledCardCount();
    public int shuffledCardCount();
    public void addUnshuffledCard(Card card);
    public void addShuffledCard(Card card);
    public void addUnshuffledCard(Card card, int index);
    public void addShuffledCard(Card card, int index);
    public void setUnshuffledCard(Card card, int index);
    public void setShuffledCard(Card card, int index);
    /**
     * Removal is overloaded: the Card form reports the outcome as a boolean, while the int form
     * returns the card taken out at that position.
     */
    public boolean removeUnshuffledCard(Card card);
    public boolean removeShuffledCard(Card card);
    public Card removeUnshuffledCard(int index);
    public Card removeShuffledCard(int index);
    public void removeAllUnshuffledCards();
    public void removeAllShuffledCards();
    public Card getUnshuffledCard(int index);
    public Card getShuffledCard(int index);
    public CoverPageModel getCoverPageModel();
    public void setFilename(String filename);
    public String getFilename();
    public boolean modified();
    public void setModified(boolean updated);
    public void setLayoutPageFormat(PageFormat pageFormat);
    public void setEditPageFormat(PageFormat pageFormat);
    public void setDeckFormat(DeckFormat deckFormat);
    public PageFormat getLayoutPageFormat();
    public PageFormat getEditPageFormat();
    public DeckFormat getDeckFormat();
    public void setLayoutFont(Font font);
    public void setEditFont(Font font);
    public Font getLayoutFont();
    public Font getEditFont();
    public void setBackground(Color color);
    public void setForeground(Color color);
    public Color getBackground();
    public Color getForeground();
}
