package valdetra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Purpose: The View Deck screen. It shows the shuffled cards laid out on the
 *          pages of the deck's layout page format, and prints those pages.
 *          Each page is a grid of the deck format's rows and columns over
 *          the imageable area.
 */
public class LayoutScreen extends ValdeTraScreen {

    // space around and between the pages shown on screen
    private static final int PAGE_GAP = 10;

    /**
     * The screen shows the deck of the given game.
     */
    public LayoutScreen(CardGame cardGame) {
        super(cardGame);
    }

    /**
     * The pages stacked one below the other, computed from the deck as it is now.
     */
    public Dimension getPreferredSize() {
        PageFormat format = cardGame.getDeck().getLayoutPageFormat();
        int pageHeight = (int) Math.ceil(format.getHeight());
        return new Dimension((int) Math.ceil(format.getWidth()) + 2 * PAGE_GAP,
                getNumberOfPages() * (pageHeight + PAGE_GAP) + PAGE_GAP);
    }

    // Draw every page as a white sheet.
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        PageFormat format = cardGame.getDeck().getLayoutPageFormat();
        int pageWidth = (int) Math.ceil(format.getWidth());
        int pageHeight = (int) Math.ceil(format.getHeight());
        for (int page = 0; page < getNumberOfPages(); page++) {
            int top = PAGE_GAP + page * (pageHeight + PAGE_GAP);
            if (!g.hitClip(PAGE_GAP, top, pageWidth, pageHeight))
                continue;
            g.setColor(Color.white);
            g.fillRect(PAGE_GAP, top, pageWidth, pageHeight);
            g.setColor(Color.gray);
            g.drawRect(PAGE_GAP - 1, top - 1, pageWidth + 1, pageHeight + 1);
            Graphics pageGraphics = g.create();
            pageGraphics.translate(PAGE_GAP, top);
            drawPage(pageGraphics, page);
            pageGraphics.dispose();
        }
    }

    // Draw the cards of one page, in page coordinates.
    private void drawPage(Graphics g, int page) {
        Deck deck = cardGame.getDeck();
        PageFormat format = deck.getLayoutPageFormat();
        DeckFormat deckFormat = deck.getDeckFormat();
        int columns = deckFormat.getColumns();
        int cardsPerPage = deckFormat.getRows() * columns;
        int cardWidth = (int) format.getImageableWidth() / columns;
        int cardHeight = (int) format.getImageableHeight() / deckFormat.getRows();
        int first = page * cardsPerPage;
        for (int i = first; i < first + cardsPerPage && i < deck.shuffledCardCount(); i++) {
            int x = (int) format.getImageableX() + (i - first) % columns * cardWidth;
            int y = (int) format.getImageableY() + (i - first) / columns * cardHeight;
            g.setColor(deck.getBackground());
            g.fillRect(x, y, cardWidth, cardHeight);
            deck.getShuffledCard(i).drawCard(g, x, y, cardWidth, cardHeight, deck);
        }
    }

    /**
     * Enough pages for all shuffled cards, and at least one.
     */
    public int getNumberOfPages() {
        DeckFormat deckFormat = cardGame.getDeck().getDeckFormat();
        int cardsPerPage = deckFormat.getRows() * deckFormat.getColumns();
        int cards = cardGame.getDeck().shuffledCardCount();
        return Math.max(1, (cards + cardsPerPage - 1) / cardsPerPage);
    }

    /**
     * Every page has the deck's layout page format.
     */
    public PageFormat getPageFormat(int pageIndex) {
        return cardGame.getDeck().getLayoutPageFormat();
    }

    /**
     * The printable draws the page as the screen shows it.
     */
    public Printable getPrintable(final int pageIndex) {
        return new Printable() {
            public int print(Graphics g, PageFormat format, int index) {
                drawPage(g, pageIndex);
                return PAGE_EXISTS;
            }
        };
    }
}
