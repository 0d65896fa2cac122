package valdetra.loopwriter;

import com.calvetor.ui.imagechooser.ImageChooser;

import valdetra.ValdeTra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * One card's row on the Create Deck screen (CREATE_PANEL) or the Shuffle Deck screen
 * (EDIT_PANEL): the card's number in that screen's order, and its question and answer fields on
 * the card's own documents, so both screens edit the same text. The button beside each field sets
 * a clip-art image in place of that text, or clears the one set.
 */
public class InputComponent extends JPanel {
	/** The Create Deck screen's rows, numbered in unshuffled order. */
	public static int CREATE_PANEL = ValdeTra.CREATE_SCREEN;
	/** The Shuffle Deck screen's rows, numbered in shuffled order. */
	public static int EDIT_PANEL = ValdeTra.SHUFFLE_SCREEN;

	private static final Color HIGHLIGHT = new Color(200, 220, 255);
	private static final String ADD_IMAGE = "Add Image";
	private static final String CLEAR_IMAGE = "Clear Image";

	//While an image is set, its file name stands in the card's document and the text it replaced
	//is kept here, by document, for both screens' rows, to be put back when the image is cleared.
	private static Map<PlainDocument, String> replacedTexts = new WeakHashMap<PlainDocument, String>();

	private LoopWriter loopWriter;
	private LoopWriterCard card;
	private ImageChooser imageChooser;
	private int panel;
	private Color normalBackground;
	private JLabel numberLabel;
	private JLabel questionLabel = new JLabel();
	private JLabel answerLabel = new JLabel();
	private JTextField questionField = new JTextField(20);
	private JTextField answerField = new JTextField(20);
	private JButton questionButton = new JButton(ADD_IMAGE);
	private JButton answerButton = new JButton(ADD_IMAGE);
	private DocumentListener modifiedListener = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {card.getDeck().setModified(true);}
		public void removeUpdate(DocumentEvent e) {card.getDeck().setModified(true);}
		public void changedUpdate(DocumentEvent e) {}
	};

	/**
	 * A row whose card is given later through setCard.
	 */
	public InputComponent(LoopWriter loopWriter, LoopWriter.InputKeyAdapter inputAdapter,
	   ImageChooser imageChooser, int panel) {
		super(new GridBagLayout());
		this.loopWriter = loopWriter;
		this.imageChooser = imageChooser;
		this.panel = panel;
		normalBackground = getBackground();

		//The number is read from the card whenever it is shown, so it follows every renumbering.
		numberLabel = new JLabel() {
			public String getText() {
				return number();
			}
		};
		FontMetrics metrics = numberLabel.getFontMetrics(numberLabel.getFont());
		numberLabel.setPreferredSize(new Dimension(metrics.stringWidth("0000."), metrics.getHeight()));

		FocusAdapter focusAdapter = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				select();
			}
		};
		questionField.addKeyListener(inputAdapter);
		answerField.addKeyListener(inputAdapter);
		questionField.addFocusListener(focusAdapter);
		answerField.addFocusListener(focusAdapter);
		questionButton.addActionListener(e -> setImage(LoopWriterCard.QUESTION));
		answerButton.addActionListener(e -> setImage(LoopWriterCard.ANSWER));

		JComponent[] row = {numberLabel, questionLabel, questionField, questionButton, answerLabel, answerField,
		   answerButton};
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 3, 2, 3);
		constraints.fill = GridBagConstraints.HORIZONTAL;

		for (JComponent component : row) {
			constraints.weightx = component instanceof JTextField ? 1 : 0;
			add(component, constraints);
		}
	}

	/**
	 * A row showing the given card.
	 */
	public InputComponent(LoopWriter loopWriter, LoopWriterCard card, LoopWriter.InputKeyAdapter inputAdapter,
	   ImageChooser imageChooser, int panel) {
		this(loopWriter, inputAdapter, imageChooser, panel);
		setCard(card);
	}

	/**
	 * Returns the card shown.
	 */
	public LoopWriterCard getCard() {
		return card;
	}

	/**
	 * Shows the card: its number, its language's prefixes, and its documents in the fields, each
	 * editable unless an image is set in its place.
	 */
	public void setCard(LoopWriterCard card) {
		if (this.card != null) {
			this.card.getQuestion().removeDocumentListener(modifiedListener);
			this.card.getAnswer().removeDocumentListener(modifiedListener);
		}

		this.card = card;
		card.getQuestion().addDocumentListener(modifiedListener);
		card.getAnswer().addDocumentListener(modifiedListener);
		questionField.setDocument(card.getQuestion());
		answerField.setDocument(card.getAnswer());
		questionLabel.setText(LoopWriter.QUESTIONS[card.getLanguage()] + "...");
		answerLabel.setText(LoopWriter.ANSWERS[card.getLanguage()] + "...");
		setQuestionFieldEditable(card.getQuestionImage() == null);
		setAnswerFieldEditable(card.getAnswerImage() == null);
		numberLabel.repaint();
	}

	/**
	 * Sets the font of the question and answer fields.
	 */
	public void setFont(Font font) {
		super.setFont(font);

		//JPanel's constructor sets a font before the fields exist.
		if (questionField != null) {
			questionField.setFont(font);
			answerField.setFont(font);
			revalidate();
		}
	}

	/**
	 * Puts the keyboard focus in the question field.
	 */
	public void requestFocus() {
		questionField.requestFocus();
	}

	/**
	 * Keeps the row at its preferred height, so the screen's rows stay packed at the top.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}

	/**
	 * Returns the card's index in the unshuffled order.
	 */
	public int getUnshuffledIndex() {
		return card.getUnshuffledIndex();
	}

	/**
	 * Sets the card's index in the unshuffled order, the number shown on CREATE_PANEL.
	 */
	public void setUnshuffledIndex(int index) {
		card.setUnshuffledIndex(index);
		numberLabel.repaint();
	}

	/**
	 * Sets the card's index in the shuffled order, the number shown on EDIT_PANEL.
	 */
	public void setShuffledIndex(int index) {
		card.setShuffledIndex(index);
		numberLabel.repaint();
	}

	/**
	 * Makes the question field editable, or read-only while an image takes the question's place.
	 */
	public void setQuestionFieldEditable(boolean editable) {
		questionField.setEditable(editable);
		questionButton.setText(editable ? ADD_IMAGE : CLEAR_IMAGE);
	}

	/**
	 * Makes the answer field editable, or read-only while an image takes the answer's place.
	 */
	public void setAnswerFieldEditable(boolean editable) {
		answerField.setEditable(editable);
		answerButton.setText(editable ? ADD_IMAGE : CLEAR_IMAGE);
	}

	/**
	 * Returns the card as one line of the printed list: its number, then the question and the
	 * answer after the deck language's prefixes.
	 */
	public String getText() {
		int language = card.getLanguage();
		return number() + ' ' + LoopWriter.QUESTIONS[language] + "... "
		   + card.getQuestionText() + "  " + LoopWriter.ANSWERS[language] + "... "
		   + card.getAnswerText();
	}

	/* The card's number in this panel's order, as shown. */
	private String number() {
		if (card == null) {
			return "";
		}

		int index = panel == CREATE_PANEL ? card.getUnshuffledIndex() : card.getShuffledIndex();
		return (index + 1) + ".";
	}

	/* Makes this row its panel's selected one, highlighted in place of the one before. */
	private void select() {
		InputComponent previous = LoopWriter.getSelectedComponent(panel);

		if (previous != null) {
			previous.setBackground(previous.normalBackground);
		}

		LoopWriter.setSelectedComponent(this, panel);
		setBackground(HIGHLIGHT);
	}

	/*
	 * With no image on the half, sets the one picked in the image chooser and shows its file name
	 * read-only on both screens; with one, clears it and puts the text back, editable.
	 */
	private void setImage(int half) {
		boolean question = half == LoopWriterCard.QUESTION;
		PlainDocument document = question ? card.getQuestion() : card.getAnswer();
		LoopWriterImage image = null;
		String text;

		if ((question ? card.getQuestionImage() : card.getAnswerImage()) != null) {
			text = replacedTexts.remove(document);
		}

		else {
			File file = imageChooser.showImageChooser(ImageChooser.SELECT_FUNCTION);

			if (file == null) {
				return;
			}

			Graphics graphics = getGraphics();
			image = new LoopWriterImage(file, card.getDeck(), graphics, half, loopWriter.getErrorHandler());
			graphics.dispose();

			//An unreadable file has been reported and leaves the card as it was.
			if (image.getImage() == null) {
				return;
			}

			replacedTexts.put(document, question ? card.getQuestionText() : card.getAnswerText());
			text = file.getName();
		}

		try {
			document.replace(0, document.getLength(), text, null);
		}

		catch (BadLocationException ble) {}

		if (question) {
			card.setQuestionImage(image);
			loopWriter.setQuestionFieldEditable(card, image == null, ValdeTra.CREATE_SCREEN);
			loopWriter.setQuestionFieldEditable(card, image == null, ValdeTra.SHUFFLE_SCREEN);
		}

		else {
			card.setAnswerImage(image);
			loopWriter.setAnswerFieldEditable(card, image == null, ValdeTra.CREATE_SCREEN);
			loopWriter.setAnswerFieldEditable(card, image == null, ValdeTra.SHUFFLE_SCREEN);
		}

		card.getDeck().setModified(true);
	}
}
