package valdetra;

import java.awt.print.Pageable;

import javax.swing.JPanel;

/**
 * Purpose: This class is the parent of all specialized deck-writing
 *          screens. It provides the common attributes and operations
 *          for a deck-writing screen.
 */
public abstract class ValdeTraScreen extends JPanel implements Pageable {

    protected CardGame cardGame;

    /**
     * The class is abstract and implements Pageable, so each concrete screen supplies its own page
     * count, formats and printables.
     */
    public ValdeTraScreen(CardGame cardGame) {
        this.cardGame = cardGame;
    }
}
