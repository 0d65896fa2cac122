/*
 * Declares what a deck-writing application offers: creating, opening, saving and closing a Deck,
 * shuffling, moving or deleting cards by position, and supplying its create and shuffle screens
 * with their scroll panes. ValdeTraScreen holds a reference of this type to reach the application.
 */
package valdetra;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

/**
 * Purpose: Interface
 *          Defines the set of operations supported by all types
 *          of deck-writing applications.
 */
public interface CardGame {

    public String getTitle();
    public ValdeTraScreen getCreateScreen();
    public ValdeTraScreen getShuffleScreen();
    public void setCreateScreenScrollPane(JScrollPane scrollPane);
    public void setShuffleScreenScrollPane(JScrollPane scrollPane);
    public void createNewDeck();
    public Deck getDeck();
    public void saveDeckAs(File file);
    public void saveDeck();
    public void openDeck(File file);
    public void closeDeck();
    public void shuffle();
    public void moveCardUp(int index);
    public void moveCardDown(int index);
    public void deleteCard(int index);
    public void showProperties();
    public void uploadDeck(AbstractAction action);
    public void showImageChooser();
}
