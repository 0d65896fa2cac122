/*
 * Represents one card of a loop deck. It holds question and answer text in Swing documents, plus
 * an optional image for each half. drawCard lays the card out so that its top section shows the
 * answer of the card before it in shuffled order, and its lower section shows its own question.
 * Stream loading sends each named record to processAttribute, and writeAttributes emits the same
 * names. Spell checking replaces a misspelled half with the checker's correction and marks the
 * owning deck modified. Image scaling repeats the border and section arithmetic that drawCard
 * uses.
 */
package valdetra.loopwriter;

import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.spellchecker.SpellChecker;
import com.calvetor.ui.PrintUtilities;
import com.calvetor.ui.UIErrorHandler;

import valdetra.Card;
import valdetra.Deck;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LoopWriterCard extends Card
{
  /**
   * Selectors passed to image scaling to choose the question or answer section of the card.
   */
  public static int QUESTION = 1;
  public static int ANSWER = 2;

  /**
   * Margins between the card edge and its drawn content; image scaling subtracts the same values,
   * so changing them alters both drawing and image sizes.
   */
  public static int BORDER_TOP = 5;
  public static int BORDER_LEFT = 10;
  public static int BORDER_BOTTOM = 2;
  public static int BORDER_RIGHT = 10;

  private PlainDocument question, answer;

  private LoopWriterImage questionImage = null;
  private LoopWriterImage answerImage = null;

  private LoopWriterDeck deck;

  public LoopWriterCard (LoopWriterDeck deck, UIErrorHandler errorHandler)
  {
    super (errorHandler);

    this.deck = deck;

    question = new PlainDocument();
    answer = new PlainDocument();
  }

  /**
   * Builds an empty card whose shuffled and unshuffled positions both start at the given index.
   */
  public LoopWriterCard (int index, LoopWriterDeck deck,
    UIErrorHandler errorHandler)
  {
    this (deck, errorHandler);

    setUnshuffledIndex (index);
    setShuffledIndex (index);
  }

  /**
   * Restores a card from a stream: the superclass reads its part first, then readAttributes feeds
   * each following record to processAttribute. The documents are not created here, so
   * processAttribute creates them when a text record arrives. A read failure is reported and
   * leaves the card partly filled.
   */
  public LoopWriterCard (AttributeDataInputStream inputStream,
    LoopWriterDeck deck, UIErrorHandler errorHandler)
  {
    super (inputStream, errorHandler);

    this.deck = deck;

    try {
       readAttributes (inputStream);
    } catch (IOException e) {
      errorHandler.processError ("Error reading card input stream.", e);
    }
  }

  public void setShuffledIndex (int index)
  {
    shuffledIndex = index;
  }

  public void setQuestionImage (LoopWriterImage image)
  {
    questionImage = image;
  }

  public void setAnswerImage (LoopWriterImage image)
  {
    answerImage = image;
  }

  public String getQuestionText()
  {
    return (getText (question));
  }

  public String getAnswerText()
  {
    return (getText (answer));
  }

  public int getLanguage()
  {
    return (deck.getLanguage());
  }

  public LoopWriterDeck getDeck()
  {
    return (deck);
  }

  public LoopWriterImage getQuestionImage()
  {
    return (questionImage);
  }

  public LoopWriterImage getAnswerImage()
  {
   return (answerImage);
  }

  public PlainDocument getQuestion()
  {
    return (question);
  }

  public PlainDocument getAnswer()
  {
    return (answer);
  }

  /**
   * Returns the whole document content, or null if the range read is rejected.
   */
  private String getText (PlainDocument document)
  {
    String text = null;

    try {
      text = document.getText (0, document.getLength());
    } catch (BadLocationException e) {}

    return (text);
  }

  /**
   * Replaces the entire content with the given text; a rejected range is silently ignored.
   */
  private void setText (PlainDocument document, String text)
  {
    try {
      document.replace (0, document.getLength(), text, null);
    } catch (BadLocationException e) {}
  }

  /**
   * Checks each half separately; when the checker flags a text, its correction replaces that whole
   * half and the deck is flagged as modified.
   */
  public void checkSpelling (SpellChecker spellchecker)
  {
    if (spellchecker.misspelled (getQuestionText()))
    {
      setText (question, spellchecker.getCorrection());

      deck.setModified (true);
    }

    if (spellchecker.misspelled (getAnswerText()))
    {
      setText (answer, spellchecker.getCorrection());

      deck.setModified (true);
    }
  }

  public void drawCard (Graphics graphics, int x, int y, int width, int height,
    Deck deck)
  {
    Color previousColor = graphics.getColor();
    Font previousFont = graphics.getFont();

    graphics.setColor (deck.getForeground());

    Font font = deck.getLayoutFont();

    graphics.setFont (font);

    LoopWriterCard previous; // card the answer comes from

    int size = deck.shuffledCardCount();

    // The answer shown comes from the card before this one in shuffled order, wrapping to the last
    // card for the first; with size 4 and shuffledIndex 0 it is card 3, and with one card or none
    // the card answers itself.
    if (size <= 1) previous = this;
    else if (shuffledIndex == 0)
      previous = (LoopWriterCard)deck.getShuffledCard (size - 1);
    else
      previous = (LoopWriterCard)deck.getShuffledCard (shuffledIndex - 1);

    int inset = 3; // inset the divider lines from the card border

    // Three lines across the top, at offsets 0, 2 and 3 below the inset, mark the card's upper
    // edge.
    graphics.drawLine (x + inset, y + inset, x + width - inset, y + inset);
    graphics.drawLine (x + inset, y + inset + 2, x + width - inset, y + inset + 2);
    graphics.drawLine (x + inset, y + inset + 3, x + width - inset, y + inset + 3);

  int ix = BORDER_LEFT + x;
  int iy = y + BORDER_TOP;
  int iwidth = width - BORDER_LEFT - BORDER_RIGHT;
  // The 6 removed here matches the value removed in image scaling, keeping image space in step
  // with the drawn layout.
  int iheight = height - BORDER_TOP - BORDER_BOTTOM - 6;

  // Question gets three fifths of the inner height and the answer the rest; for a height of 100,
  // iheight is 87, sectionHeight 17, qheight 51 and aheight 36.
  int sectionHeight = iheight / 5;

  int qheight = 3 * sectionHeight;
  int aheight = iheight - qheight;

  int language = ((LoopWriterDeck)deck).getLanguage();
  // Prefix strings come from arrays indexed by the deck's language number.
  String answerPrefix =
    LoopWriter.ANSWERS [language] + "...";
  String questionPrefix =
    LoopWriter.QUESTIONS [language] + "...";

  int dy = iy;

  iy = PrintUtilities.drawText (answerPrefix, graphics, ix, iy, iwidth, aheight);

  // drawText returns the next y position, so dy becomes the height left in the answer section
  // after the prefix.
  dy = aheight - (iy - dy);

    // Draw the previous card's answer

    String answerText = previous.getAnswerText();

    LoopWriterImage previousImage = previous.getAnswerImage();
    // An answer image takes precedence over the answer text.
    if (previousImage != null)
      printGraphic (graphics, previousImage, ix, iy, iwidth, dy, deck.getBackground());
    else if (answerText != null && answerText.length() > 0)
      iy = PrintUtilities.drawText (answerText, graphics, ix, iy, iwidth, dy);

  // Reset to the fixed section boundary so the question section's position does not depend on how
  // much answer text was drawn.
  iy = y + aheight + BORDER_TOP;

  graphics.drawLine (x + inset, iy + 1, x + width - inset, iy + 1);
  graphics.drawLine (x + inset, iy + 3, x + width - inset, iy + 3);
  graphics.drawLine (x + inset, iy + 4, x + width - inset, iy + 4);

  // Skips past the three divider lines drawn just above.
  iy += 5;

  dy = iy;

  iy = PrintUtilities.drawText (questionPrefix, graphics, ix, iy, iwidth, qheight);

  dy = qheight - (iy - dy);

  // Draw this card's question

    String questionText = getQuestionText();
    // A question image takes the place of the question text.
    if (questionImage != null)
      printGraphic (graphics, questionImage, ix, iy, iwidth, dy, deck.getBackground());
    else if (questionText != null && questionText.length() > 0)
      iy = PrintUtilities.drawText (questionText, graphics, ix, iy, iwidth, dy);

  // Reset the graphics

    graphics.setFont (previousFont);
    graphics.setColor (previousColor);
  }

  /**
   * Centres the image horizontally in the given width and draws it with its top at y, filling
   * transparent pixels with the background colour.
   */
  private void printGraphic (Graphics graphics, LoopWriterImage attImage,
    int x, int y, int width, int height, Color background)
  {
    if (attImage == null) return;

    BufferedImage image = attImage.getImage();

    int iwidth = image.getWidth();

    x += (width - iwidth) / 2;

    graphics.drawImage (image, x, y, background, null);
  }

  protected void writeAttributes (AttributeDataOutputStream outputStream)
  {
    super.writeAttributes (outputStream);

    if (questionImage != null)
      questionImage.setFile (null);

    if (answerImage != null)
      answerImage.setFile (null);

    try {
      AttributeData attribute = new AttributeData();
      // The count written first must equal the records that follow: the two text records always,
      // plus one for each image present. The single attribute object is reset before each write.
      int attributeCount = 2;

      if (questionImage != null) attributeCount++;
      if (answerImage != null) attributeCount++;

      outputStream.writeInt (attributeCount);

      attribute.setAttribute ("QUESTION", getQuestionText());
      outputStream.writeAttribute (attribute);

      attribute.setAttribute ("ANSWER", getAnswerText());
      outputStream.writeAttribute (attribute);

      if (questionImage != null)
      {
        attribute.setAttribute ("QUESTION_IMAGE", questionImage.getAttributeDataImage());
        outputStream.writeAttribute (attribute);
      }

      if (answerImage != null)
      {
        attribute.setAttribute ("ANSWER_IMAGE", answerImage.getAttributeDataImage());
        outputStream.writeAttribute (attribute);
      }

    } catch (IOException e) {
      errorHandler.processError ("Error saving card attributes.", e);
    }
  }

  protected void processAttribute (AttributeData attribute, AttributeDataInputStream inputStream)
  {
    String attributeName = attribute.getAttributeName();

    // Names must match those written by writeAttributes; unknown names pass to the superclass.
    if (attributeName.equals ("QUESTION"))
    {
      if (question == null) question = new PlainDocument();

      setText (question, attribute.getStringValue());
    }
    else if (attributeName.equals ("ANSWER"))
    {
      if (answer == null) answer = new PlainDocument();

      setText (answer, attribute.getStringValue());
    }
    else if (attributeName.equals ("QUESTION_IMAGE"))
    {
      // Loaded images keep their stored size until the deck's scaleAllImages runs.
      questionImage = new LoopWriterImage (attribute.getImageValue(), errorHandler);
    }
    else if (attributeName.equals ("ANSWER_IMAGE"))
    {
      answerImage = new LoopWriterImage (attribute.getImageValue(), errorHandler);
    }

    else
    {
      super.processAttribute (attribute, inputStream);
    }
  }
}
