/*
 * Wraps an application image that fits itself into one section of a loop card. scaleToCard repeats
 * the card's layout arithmetic: it divides the page's imageable size by the format's columns and
 * rows and subtracts the borders. It then takes three fifths for the question or the remainder for
 * the answer, less one line of the layout font.
 */
package valdetra.loopwriter;

import com.calvetor.io.AttributeDataImage;
import com.calvetor.ui.UIErrorHandler;
import com.calvetor.ui.imagechooser.ApplicationImage;

import valdetra.Deck;
import valdetra.DeckFormat;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.io.File;

public class LoopWriterImage extends ApplicationImage
{
  /**
   * File-based images are scaled as they are created, so the deck's format, page and font must
   * already be set.
   */
  public LoopWriterImage (File ifile, Deck deck, Graphics graphics, int half, UIErrorHandler errorHandler)
  {
    super (ifile, errorHandler);

    scaleToCard (deck, graphics, half);
  }

  public LoopWriterImage (AttributeDataImage attImage, UIErrorHandler errorHandler)
  {
    super (attImage, errorHandler);
  }

  public void scaleToCard (Deck deck, Graphics graphics, int half)
  {
    // First determine card size

    DeckFormat deckFormat = deck.getDeckFormat();
    int rows = deckFormat.getRows();
    int columns = deckFormat.getColumns();

    PageFormat pageFormat = deck.getLayoutPageFormat();
    int width = (int)pageFormat.getImageableWidth();
    int height = (int)pageFormat.getImageableHeight();

    int cardWidth = width / columns;
    int cardHeight = height / rows;

    int iwidth = cardWidth - LoopWriterCard.BORDER_LEFT - LoopWriterCard.BORDER_RIGHT;
    int iheight = cardHeight - LoopWriterCard.BORDER_TOP - LoopWriterCard.BORDER_BOTTOM - 6;

    // Get lineheight for the current font

    Font font = deck.getLayoutFont();
    FontMetrics metrics = graphics.getFontMetrics (font);
    int lineHeight = metrics.getHeight();

    int sectionHeight = iheight / 5;

    int qheight = 3 * sectionHeight;
    int aheight = iheight - qheight;

    // With imageable 540 by 720, two columns and four rows, iwidth is 250, iheight 167, qheight 99
    // and aheight 68; a 15-pixel line leaves a question image height of 84.
    int imageHeight = (half == LoopWriterCard.QUESTION) ? qheight : aheight;

    imageHeight -= lineHeight;

    scaleToFit (iwidth, imageHeight);
  }
}
