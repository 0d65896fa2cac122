/*
 * Holds a loop deck's cards together with an email address and a language number, and keeps card
 * images sized to the layout. Changing the deck format or layout font rescales every card's
 * question and answer images through scaleAllImages. The language decides whether the
 * application's spell check is on. Saving writes the superclass data, then three records, with the
 * card-count record followed directly by each card's own save. Loading reverses this, building the
 * cards from the same stream when the count record arrives.
 */
package valdetra.loopwriter;

import com.calvetor.applicationutilities.OnlineRegistration;
import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.ui.UIErrorHandler;

import valdetra.Card;
import valdetra.DeckFormat;
import valdetra.DefaultDeck;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class LoopWriterDeck extends DefaultDeck
{
  private LoopWriter loopwriter;

  private String emailAddress;
  private int language;

  public LoopWriterDeck (LoopWriter loopwriter, OnlineRegistration onlineRegistration,
    PageFormat layoutPageFormat, PageFormat editPageFormat, DeckFormat deckFormat, 
    Font editFont, Font layoutFont, UIErrorHandler errorHandler, Properties applicationProperties)
  {
    super (onlineRegistration, layoutPageFormat, editPageFormat, deckFormat, 
      editFont, layoutFont, errorHandler, applicationProperties);

    this.loopwriter = loopwriter;

    // Language comes from application properties as a number; a non-numeric value makes parseInt
    // throw.
    emailAddress = applicationProperties.getProperty ("valdetra.emailAddress", "");
    String lang = applicationProperties.getProperty ("valdetra.language",
      Integer.toString (LoopWriter.ENGLISH));

    language = Integer.parseInt (lang);

    enableSpellCheck();
  }

  public LoopWriterDeck (LoopWriter loopwriter, OnlineRegistration onlineRegistration, AttributeDataInputStream inputStream,
    String loadDirectory, String loadFilename, UIErrorHandler errorHandler,
    Properties applicationProperties)
  {
    super (onlineRegistration, inputStream, loadDirectory, loadFilename, errorHandler, applicationProperties);

    this.loopwriter = loopwriter;

    // Default for decks with no email address stored

    emailAddress = "";

    // readAttributes hands each record to processAttribute, which fills email, language and cards;
    // spell check is set only afterwards, once the stored language is known.
    try {
      readAttributes (inputStream);
    } catch (IOException e) {
      errorHandler.processError ("Error reading deck input stream.", e);
    }

    enableSpellCheck();
  }

  public void setDeckFormat (DeckFormat newFormat)
  {
    DeckFormat currentFormat = getDeckFormat();

    // Compares by identity, so an equal but distinct format object still triggers rescaling.
    if (newFormat == currentFormat) return;

    super.setDeckFormat (newFormat);

    // Cards per page have changed - recalculate image sizes

    scaleAllImages();
  }

  public void setLayoutFont (Font newFont)
  {
    Font currentFont = getLayoutFont();

    if (fontsEqual (newFont, currentFont)) return;

    super.setLayoutFont (newFont);

    // Font has changed - rescale images

    scaleAllImages();
  }

  /**
   * Fonts count as equal when names match ignoring case and size and style are identical; no other
   * font attribute is compared.
   */
  public boolean fontsEqual (Font font1, Font font2)
  {
    String name1 = font1.getName();
    String name2 = font2.getName();

    if (name1.equalsIgnoreCase (name2) == false) return false;
    if (font1.getSize() ==  font2.getSize() == false) return false;
    if (font1.getStyle() ==  font2.getStyle() == false) return false;

    return true;
  }

  public void scaleAllImages()
  {
    // The create screen's graphics supply the font metrics used for scaling; before the screen
    // shows it has none, so an off-screen image's graphics measure instead.
    Graphics graphics = loopwriter.getCreateScreen().getGraphics();

    if (graphics == null)
      graphics = new BufferedImage (1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

    // Iterates in shuffled order, passing the half selector so question and answer images each fit
    // their own section.
    int size = shuffledCards.size();

    for (int i=0; i<size; i++)
    {
      LoopWriterCard card = (LoopWriterCard)shuffledCards.elementAt (i);
      LoopWriterImage questionImage = card.getQuestionImage();
      LoopWriterImage answerImage = card.getAnswerImage();

      if (questionImage != null)
        questionImage.scaleToCard (this, graphics, LoopWriterCard.QUESTION);

      if (answerImage != null)
        answerImage.scaleToCard (this, graphics, LoopWriterCard.ANSWER);
    }

    // Disposes whichever graphics context was used, including one taken from the create screen.
    graphics.dispose();
  }

  /**
   * Spell check is switched on only for the English language number; any other number turns it
   * off.
   */
  public void enableSpellCheck()
  {
    if (language == LoopWriter.ENGLISH)
      loopwriter.enableSpellCheck (true);

    else loopwriter.enableSpellCheck (false);
  }

  public String getEmailAddress()
  {
    return (emailAddress);
  }

  public int getLanguage()
  {
    return (language);
  }

  public void setEditFont (Font font)
  {
    super.setEditFont (font);

    loopwriter.setEditFont (font);
  }

  protected void writeAttributes (AttributeDataOutputStream outputStream)
  {
    super.writeAttributes (outputStream);

    // Three records follow the superclass data: email, language and card count, the last followed
    // at once by each card's data in unshuffled order.
    int numAttributes = 3;

    try {
      outputStream.writeInt (numAttributes);

      AttributeData attribute = new AttributeData();

      // Email comes from the current application properties rather than from the value loaded with
      // the deck.
      attribute.setAttribute ("EMAIL_ADDRESS",
        applicationProperties.getProperty ("valdetra.emailAddress", ""));
      outputStream.writeAttribute (attribute);

      attribute.setAttribute ("LANGUAGE", language);
      outputStream.writeAttribute (attribute);

      int numCards = unshuffledCardCount();
      attribute.setAttribute ("CARDS", numCards);
      outputStream.writeAttribute (attribute);

      for (int i=0; i<numCards; i++)
      {
        Card card = getUnshuffledCard (i);
        card.save (outputStream);
      }
    } catch (IOException e) {
      errorHandler.processError ("Error saving deck attributes.", e);
    }
  }

  protected void processAttribute (AttributeData attribute, AttributeDataInputStream inputStream)
  {
    String attributeName = attribute.getAttributeName();

    if (attributeName.equals ("EMAIL_ADDRESS"))
    {
      emailAddress = attribute.getStringValue();
    }
    else if (attributeName.equals ("LANGUAGE"))
    {
      language = attribute.getIntegerValue();
    }

    else if (attributeName.equals ("CARDS"))
    {
      int numCards = attribute.getIntegerValue();

      // A negative count is reported and no cards are read from the stream.
      if (numCards < 0)
      {
        errorHandler.processError ("Error reading deck input stream.",
          new IOException ("Invalid card count: " + numCards));
        return;
      }

      // Read the cards first so storage grows with the cards actually present

      Vector cards = new Vector();

      // Cards are read in sequence right after the count record, since their data sits next in the
      // stream.
      for (int i=0; i<numCards; i++)
        cards.addElement (new LoopWriterCard (inputStream, this, errorHandler));

      int count = cards.size();
      unshuffledCards.setSize (count);
      shuffledCards.setSize (count);

      for (int i=0; i<count; i++)
      {
        LoopWriterCard card = (LoopWriterCard)cards.elementAt (i);

        int unshuffledIndex = card.getUnshuffledIndex();
        int shuffledIndex = card.getShuffledIndex();

        // Each card goes to the slots its stored indices name. An index outside 0 to count-1 is
        // reported and that card is dropped, leaving its slots empty unless another card fills
        // them; with count 3, a card storing shuffled index 3 is skipped.
        if (unshuffledIndex < 0 || unshuffledIndex >= count ||
          shuffledIndex < 0 || shuffledIndex >= count)
        {
          errorHandler.processError ("Error reading deck input stream.",
            new IOException ("Invalid card index."));
          continue;
        }

        setUnshuffledCard (card, unshuffledIndex);
        setShuffledCard (card, shuffledIndex);
      }
    }
    else
    {
      super.processAttribute (attribute, inputStream);
    }
  }
}
