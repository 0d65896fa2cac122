/*
 * Runs a Loop-game deck editor that keeps one LoopWriterDeck and two vertical screens of
 * InputComponent rows, each row showing one card. The create screen lists cards in unshuffled
 * order and the edit screen lists them in shuffled order. Inserting, deleting, moving and opening
 * all change the deck lists and both screens together, so row i of the create screen shows
 * unshuffled card i and row j of the edit screen shows the card whose shuffled index is j. The
 * selected row of each screen is held in static fields through setSelectedComponent, and moveCard
 * and deleteCard read it. The nested screen class also paginates and prints its rows' text, and
 * UploadDeck runs on its own thread, checking the agreement, user details and cover page before it
 * sends the saved deck file over FTP.
 */
package valdetra.loopwriter;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.calvetor.applicationutilities.OnlineRegistration;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.ui.PrintUtilities;
import com.calvetor.ui.ProgressDialog;
import com.calvetor.ui.UIErrorHandler;
import com.calvetor.ui.UIUtilities;
import com.calvetor.ui.WrappedString;
import com.calvetor.ui.coverpage.CoverPageModel;
import com.calvetor.ui.dynamic.DynamicModel;
import com.calvetor.ui.imagechooser.ImageChooser;

import valdetra.Card;
import valdetra.CardGame;
import valdetra.Deck;
import valdetra.DeckFormat;
import valdetra.ValdeTra;
import valdetra.ValdeTraScreen;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LoopWriter implements CardGame {
	/**
	 * Language codes that serve as indexes into QUESTIONS and ANSWERS; the valdetra.language
	 * property is parsed into one of these values.
	 */
	public static int ENGLISH = 0;
	public static int SPANISH = 1;
	public static int FRENCH = 2;
	public static int GERMAN = 3;
	/**
	 * Entries follow the language-code order, so QUESTIONS[SPANISH] and ANSWERS[SPANISH] are the
	 * Spanish question and answer phrases.
	 */
	public static String[] QUESTIONS = {"Who has", "¿Quién tiene", "Qui a", "Wer hat"};
	public static String[] ANSWERS = {"I have", "Tengo", "J'ai", "Ich habe"};
	
	/**
	 * Static, so one selection per panel type is shared by every LoopWriter instance; null when
	 * nothing is selected, or after deleteCard removes the selected card.
	 */
	private static InputComponent selectedCreateComponent;
	private static InputComponent selectedEditComponent;
	private static String TITLE = "LoopWriter";
	private LoopWriterScreen createScreen;
	private LoopWriterScreen editScreen;
	private InputKeyAdapter inputAdapter;
	private LoopWriterDeck deck;
	private PageFormat defaultLayoutPageFormat;
	private PageFormat defaultEditPageFormat;
	private DeckFormat defaultDeckFormat;
	private Font defaultEditFont;
	private Font defaultLayoutFont;
	private JScrollPane createScreenScrollPane;
	private JScrollPane shuffleScreenScrollPane;
	private UIErrorHandler errorHandler;
	private Properties applicationProperties;
	/**
	 * Rebuilt by LoopWriterScreen.getNumberOfPages: element p holds the index of the last row
	 * printed on page p, and print reads it to find each page's range.
	 */
	private Vector pages;
	private JFrame frame;
	private String arch;
	private String mainpath;
	private String localpath;
	private String resourcePath;
	private String iconPath;
	private String deckPath;
	private String clipArtPath;
	private OnlineRegistration registration;
	private ValdeTra valdeTra;
	private int defaultLanguage;
	private String[] courses;
	private ImageChooser imageChooser;

	/**
	 * LoopWriter is an application for producing materials for Loop games.
	 */
	public LoopWriter(ValdeTra valdeTra, DeckFormat defaultDeckFormat, Font editFont, Font layoutFont) {
		//Initialization and instantiation.
		this.valdeTra = valdeTra;
		// These defaults are kept so that createNewDeck and closeDeck can build fresh decks with
		// the same settings.
		this.defaultDeckFormat = defaultDeckFormat;
		defaultEditFont = editFont;
		defaultLayoutFont = layoutFont;
		frame = valdeTra.getFrame();
		registration = valdeTra.getRegistration();
		defaultLayoutPageFormat = valdeTra.getDefaultLayoutPageFormat();
		defaultEditPageFormat = valdeTra.getDefaultEditPageFormat();
		errorHandler = valdeTra.getErrorHandler();
		applicationProperties = valdeTra.getApplicationProperties();

		// Falls back to ENGLISH (0) when the property is absent; a value that is not an integer
		// makes parseInt throw NumberFormatException out of the constructor.
		String languageProperty = applicationProperties.getProperty("valdetra.language", Integer.toString(ENGLISH));
		defaultLanguage = Integer.parseInt(languageProperty);

		arch = System.getProperty("os.arch");
		// Each path ends with a separator so names can be appended directly; for example, a
		// user.dir of /home/u gives an iconPath of /home/u/resources/icons/.
		mainpath = System.getProperty("user.dir") + File.separator;
		localpath = mainpath;
		resourcePath = mainpath + "resources" + File.separator;
		iconPath = resourcePath + "icons" + File.separator;
		deckPath = localpath + "decks" + File.separator;
		clipArtPath = localpath + "ClipArt" + File.separator;
		imageChooser = new ImageChooser(frame, "Select Image", localpath, "ClipArt", "thumbnails");

		// The deck has to exist before insertComponent(0) below, which adds the first card to it.
		deck = new LoopWriterDeck(this, registration, defaultLayoutPageFormat,
		   defaultEditPageFormat, defaultDeckFormat, editFont, layoutFont,
		   errorHandler, applicationProperties);
		deck.setFilename("Untitled");

		// The adapter and both screens are created before insertComponent, which gives every new
		// row the adapter and adds it to both screens.
		inputAdapter = new InputKeyAdapter(this);
		createScreen = new LoopWriterScreen(this, this);
		editScreen = new LoopWriterScreen(this, this);

		//Start with one input component.
		insertComponent(0);
		// Needs resourcePath, which is set above.
		setCourses();
	}

	public void enableSpellCheck(boolean b) {
		valdeTra.enableSpellCheck(b);
	}

	public void showImageChooser () {
		imageChooser.showImageChooser(ImageChooser.IMPORT_FUNCTION);
	}

	/**
	 * Keeps only those subjects from the subjects model that have a data file named after them
	 * with spaces turned into underscores. For example, "World History" stays only if "data
	 * files/World_History" is an existing regular file. The original spelling with spaces is
	 * stored, and the model's order is preserved.
	 */
	private void setCourses () {
		String dataPath = resourcePath + "data files" + File.separator;
		DynamicModel subjects = new DynamicModel(dataPath + "subjects");
		Vector courseList = new Vector();

		for (int i = 0, size = subjects.size(); i < size; ++i) {
			String filename = (String)subjects.elementAt(i);
			filename = filename.replace(' ', '_');
			File courseFile = new File(dataPath, filename);

			if (courseFile.exists() && courseFile.isFile()) {
				courseList.add(subjects.elementAt(i));
			}
		}

		int size = courseList.size();
		// The array is empty when no course file exists, and inCourseList then returns false for
		// every subject.
		courses = new String[size];

		for (int i = 0; i < size; ++i) {
			courses[i] = (String)courseList.elementAt(i);
		}
	}

	/**
	 * Case-insensitive linear search over courses; subject must not be null.
	 */
	private boolean inCourseList(String subject) {
		for (int i = 0; i < courses.length; ++i) {
			if (subject.equalsIgnoreCase(courses[i])) {
				return true;
			}
		}

		return false;
	}

	public OnlineRegistration getRegistration() {return registration;}

	public String getLocalPath() {return localpath;}

	public String getIconPath() {return iconPath;}

	public JFrame getFrame() {return frame;}

	public String getArch() {return arch;}

	public String getClipArtPath() {return clipArtPath;}

	public void setCreateScreenScrollPane(JScrollPane p) {
		createScreenScrollPane = p;
	}

	public void setShuffleScreenScrollPane(JScrollPane p) {
		shuffleScreenScrollPane = p;
	}

	public String getTitle() {
		return TITLE;
	}

	public int getDefaultLanguage() {
		return defaultLanguage;
	}

	public static void setSelectedComponent
	   (InputComponent inputComponent, int panelType) {

		// Any panelType other than CREATE_PANEL is treated as the edit panel, and
		// getSelectedComponent follows the same rule.
		if (panelType == InputComponent.CREATE_PANEL) {
			selectedCreateComponent = inputComponent;
		}

		else {
			selectedEditComponent = inputComponent;
		}
	}

	public static InputComponent getSelectedComponent(int panelType) {
		if (panelType == InputComponent.CREATE_PANEL) {
			return selectedCreateComponent;
		}

		else {
			return selectedEditComponent;
		}
	}

	/* apply the new font to the components on both screens */
	public void setEditFont(Font editFont) {
		// The same index is used on both screens, which relies on them holding equal row counts:
		// insertComponent adds one row to each, deleteCard removes one from each, and openDeck
		// resizes both by the same amount. Only the rows get the font; the deck's own font is not
		// changed here.
		int numComps = createScreen.getComponentCount();

		for (int i = 0; i < numComps; ++i) {
			InputComponent createComp =
			   (InputComponent)createScreen.getComponent(i);
			InputComponent editComp =
			   (InputComponent)editScreen.getComponent(i);
			createComp.setFont(editFont);
			editComp.setFont(editFont);
		}
	}

	/* LoopWriter */
	public void createNewDeck() {
		// Unlike closeDeck, which leaves both screens empty, this replaces the deck with an
		// untitled one built from the stored defaults, clears both screens and then adds one empty
		// row so editing can begin.
		deck = new LoopWriterDeck(this, registration, defaultLayoutPageFormat,
		   defaultEditPageFormat, defaultDeckFormat, defaultEditFont,
		   defaultLayoutFont, errorHandler, applicationProperties);
		deck.setFilename("Untitled");

		if (createScreen.getComponentCount() > 0) {
			createScreen.removeAll();
			createScreen.repaint();
		}

		if (editScreen.getComponentCount() > 0) {
			editScreen.removeAll();
			editScreen.repaint();
		}

		//start with one input component.
		insertComponent(0);
	}

	/* LoopWriter */
	public void closeDeck() {
		// Builds the same empty untitled deck as createNewDeck but adds no row, leaving both
		// screens blank.
		deck = new LoopWriterDeck(this, registration, defaultLayoutPageFormat, defaultEditPageFormat,
		   defaultDeckFormat, defaultEditFont, defaultLayoutFont, errorHandler, applicationProperties);
		deck.setFilename("Untitled");

		if (createScreen.getComponentCount() > 0) {
			createScreen.removeAll();
			createScreen.repaint();
		}

		if (editScreen.getComponentCount() > 0) {
			editScreen.removeAll();
			editScreen.repaint();
		}
	}

	/* LoopWriter */
	public void saveDeckAs(File absPath) {
		// Splits the chosen file into a directory with a trailing separator and a name, and
		// appends FILE_EXTENSION when it is missing; for example, /d/quiz becomes path /d/ and
		// name quiz plus the extension.
		String path = absPath.getParent() + File.separator;
		String filename = absPath.getName();

		if (!filename.endsWith(ValdeTra.FILE_EXTENSION)) {
			filename = filename + ValdeTra.FILE_EXTENSION;
		}

		deck.saveAs(path, filename);
	}

	/* LoopWriter */
	public void saveDeck() {
		deck.save();
	}

	/**
	 * Returns null after reporting a missing file; otherwise the LoopWriterDeck constructor reads
	 * the deck from the attribute stream and records its directory and file name so the deck can
	 * be saved again.
	 */
	private LoopWriterDeck readDeckFile(File deckFile) {
		LoopWriterDeck deck = null;

		try {
			FileInputStream fin = new FileInputStream(deckFile);
			AttributeDataInputStream ain = new AttributeDataInputStream(fin);
			String path = deckFile.getParentFile().getPath() + File.separator;
			String filename = deckFile.getName();
			deck = new LoopWriterDeck(this, registration, ain, path, filename, errorHandler, applicationProperties);
		}

		catch (FileNotFoundException fnfe) {
			errorHandler.processError("File " + deckFile.getPath() + " not found: ",
			   fnfe);
		}

		return deck;
	}

	/* LoopWriter */
	public void openDeck(File deckFile) {
		// The old card count is taken before the deck is replaced so that the existing rows can be
		// reused. For example, going from 5 cards to 3 removes two rows from the front of each
		// screen, and going from 2 to 4 adds two blank rows to each. Which rows are removed does
		// not matter, because the last loop reassigns a card to every remaining row.
		int previousSize = deck.unshuffledCardCount();
		LoopWriterDeck openedDeck = readDeckFile(deckFile);

		//An unreadable file has been reported and leaves the current deck open.
		if (openedDeck == null) {
			return;
		}

		deck = openedDeck;
		int size = deck.unshuffledCardCount();

		for (int i = size; i < previousSize; ++i) {
			createScreen.remove(0);
			editScreen.remove(0);
		}

		for (int i = previousSize; i < size; ++i) {
			InputComponent inputComponent = new InputComponent(this,
			   inputAdapter, imageChooser, InputComponent.CREATE_PANEL);
			InputComponent editComponent = new InputComponent(this,
			   inputAdapter, imageChooser, InputComponent.EDIT_PANEL);
			createScreen.add(inputComponent);
			editScreen.add(editComponent);
		}

		Font font = deck.getEditFont();

		for (int i = 0; i < size; ++i) {
			// Each card goes to the edit row at its own shuffled index, so the edit screen shows
			// the shuffled order without the shuffled list being read.
			LoopWriterCard card = (LoopWriterCard)deck.getUnshuffledCard(i);
			int shuffledIndex = card.getShuffledIndex();
			InputComponent inputComponent = (InputComponent)createScreen.getComponent(i);
			InputComponent editComponent = (InputComponent)editScreen.getComponent(shuffledIndex);
			inputComponent.setCard(card);
			editComponent.setCard(card);
			inputComponent.setFont(font);
			editComponent.setFont(font);
			createScreen.repaint();
			editScreen.repaint();
		}
	}

	/* LoopWriter */
	public Deck getDeck() {
		return deck;
	}

	/* LoopWriter */
	public ValdeTraScreen getCreateScreen() {
		return createScreen;
	}

	/* LoopWriter */
	public ValdeTraScreen getShuffleScreen() {
		return editScreen;
	}

	/* LoopWriter */
	public UIErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/* LoopWriter */
	public void moveCardUp(int screenType) {
		moveCard(screenType, false);
	}

	/* LoopWriter */
	public void moveCardDown(int screenType) {
		moveCard(screenType, true);
	}

	/**
	 * Acts on the selected row of the given screen, taking its position from the card's unshuffled
	 * index on the create screen or its shuffled index on the edit screen; down adds one and up
	 * subtracts one. An unknown screen type or an empty selection does nothing.
	 */
	private void moveCard(int screenType, boolean down) {
		InputComponent component;
		LoopWriterScreen screen;

		if (screenType == ValdeTra.CREATE_SCREEN) {
			component = selectedCreateComponent;
			screen = createScreen;
		}

		else if (screenType == ValdeTra.SHUFFLE_SCREEN) {
			component = selectedEditComponent;
			screen = editScreen;
		}

		else {
			return;
		}

		if (component == null) {
			return;
		}

		int newIndex;
		LoopWriterCard card = component.getCard();
		int cardIndex;

		if (screenType == ValdeTra.CREATE_SCREEN) {
			cardIndex = card.getUnshuffledIndex();
		}

		else {
			cardIndex = card.getShuffledIndex();
		}

		if (down) {
			newIndex = cardIndex + 1;
		}

		else {
			newIndex = cardIndex - 1;
		}

		swapCards(cardIndex, newIndex, component, screenType, screen);
	}

	/* LoopWriter */
	private void swapCards(int index1, int index2, InputComponent component1,
	   int screenType, LoopWriterScreen screen) {

		// Moving the first row up (target -1) or the last row down (target equals the count)
		// returns with nothing changed.
		if (index2 >= screen.getComponentCount() || index2 < 0) {
			return;
		}

		// Because the two indexes differ by one, this remove-then-insert swaps neighbours. For
		// example, with rows A, B, C, moving B from 1 down to 2 removes it to give A, C, then
		// inserts it at 2 to give A, C, B, so C is now at index 1 and is read back as component2.
		screen.remove(index1);
		screen.add(component1, index2);
		InputComponent component2 = (InputComponent)screen.getComponent(index1);
		LoopWriterCard card = component1.getCard();

		// Only the order that this screen shows is changed in the deck, and both moved cards get
		// their new positions; the other screen and the other order stay as they were.
		if (screenType == ValdeTra.CREATE_SCREEN) {
			deck.removeUnshuffledCard(index1);
			deck.addUnshuffledCard(card, index2);
			component1.setUnshuffledIndex(index2);
			component2.setUnshuffledIndex(index1);

			if (createScreenScrollPane != null) {
				// Scrolls so that the neighbour's area is shown.
				UIUtilities.setVerticalScrollBar(createScreenScrollPane, component2.getBounds());
			}
		}

		else {
			deck.removeShuffledCard(index1);
			deck.addShuffledCard(card, index2);
			component1.setShuffledIndex(index2);
			component2.setShuffledIndex(index1);

			if (shuffleScreenScrollPane != null) {
				UIUtilities.setVerticalScrollBar(shuffleScreenScrollPane, component2.getBounds());
			}
		}

		//Removing the row moved the focus, and so the selection, to another row: give it back.
		component1.requestFocus();
		screen.revalidate();
		screen.repaint();
	}

	/* LoopWriter */
	public void setQuestionFieldEditable(Card c, boolean editable, int screenType) {
		// The row is found through the card's index for the chosen screen, so only that one
		// screen's row changes.
		if (screenType == ValdeTra.CREATE_SCREEN) {
			InputComponent inputComponent = createScreen.getInputComponent(c.getUnshuffledIndex());
			inputComponent.setQuestionFieldEditable(editable);
		}

		else {
			InputComponent inputComponent = editScreen.getInputComponent(c.getShuffledIndex());
			inputComponent.setQuestionFieldEditable(editable);
		}
	}

	/* LoopWriter */
	public void setAnswerFieldEditable(Card c, boolean editable, int screenType) {
		if (screenType == ValdeTra.CREATE_SCREEN) {
			InputComponent inputComponent = createScreen.getInputComponent(c.getUnshuffledIndex());
			inputComponent.setAnswerFieldEditable(editable);
		}

		else {
			InputComponent inputComponent = editScreen.getInputComponent(c.getShuffledIndex());
			inputComponent.setAnswerFieldEditable(editable);
		}
	}

	/* LoopWriter */
	public void deleteCard(int screenType) {
		// Any screen type other than the two known ones, or no selection on the chosen screen,
		// makes this a no-op.
		InputComponent selectedComponent;

		if (screenType == ValdeTra.CREATE_SCREEN) {
			selectedComponent = selectedCreateComponent;
		}

		else if (screenType == ValdeTra.SHUFFLE_SCREEN) {
			selectedComponent = selectedEditComponent;
		}

		else {
			return;
		}

		if (selectedComponent == null) {
			return;
		}

		LoopWriterCard card = selectedComponent.getCard();

		//Remove component from the two screens.
		createScreen.remove(card.getUnshuffledIndex());
		editScreen.remove(card.getShuffledIndex());

		//Remove card from the deck.
		deck.removeUnshuffledCard(card);
		deck.removeShuffledCard(card);

		//Neither screen keeps a row of the deleted card selected.
		if (selectedCreateComponent != null && selectedCreateComponent.getCard() == card) {
			selectedCreateComponent = null;
		}

		if (selectedEditComponent != null && selectedEditComponent.getCard() == card) {
			selectedEditComponent = null;
		}

		//Lay out and repaint the two screens.
		createScreen.revalidate();
		editScreen.revalidate();
		createScreen.repaint();
		editScreen.repaint();
	}

	/* LoopWriter */
	public void shuffle() {
		// Rebinds each edit-screen row to the deck's shuffled card at that position and builds no
		// new rows, so the edit screen needs at least shuffledCardCount rows.
		int size = deck.shuffledCardCount();

		for (int i = 0; i < size; ++i) {
			//Tell the component on the edit screen to display the
			//next card in the deck.
			InputComponent currentComp = (InputComponent)editScreen.getComponent(i);
			LoopWriterCard currentCard = (LoopWriterCard)deck.getShuffledCard(i);
			currentComp.setCard(currentCard);
		}
	}

	/* LoopWriter */
	public void insertComponent(int index) {
		// The new card goes in at the same index in both deck lists and on both screens; pressing
		// Enter on row 2, for example, inserts the card and its rows at index 3.
		LoopWriterCard card = new LoopWriterCard(index, deck, errorHandler);
		deck.addUnshuffledCard(card, index);
		deck.addShuffledCard(card, index);

		InputComponent inputComponent = new InputComponent(this, card,
		   inputAdapter, imageChooser, InputComponent.CREATE_PANEL);
		InputComponent editComponent = new InputComponent(this, card,
		   inputAdapter, imageChooser, InputComponent.EDIT_PANEL);
		createScreen.add(inputComponent, index);
		editScreen.add(editComponent, index);

		Font font = deck.getEditFont();
		inputComponent.setFont(font);
		editComponent.setFont(font);
		// The parents are validated first so that the new row's bounds are laid out before the
		// scroll bar is moved to them.
		Component createParent = createScreen.getParent();
		Component editParent = editScreen.getParent();

		if (createParent != null) {
			createParent.validate();
		}

		if (editParent != null) {
			editParent.validate();
		}

		// Focus and scrolling go to the new row on whichever screen is visible; when the create
		// screen is hidden, the edit row gets them.
		if (createScreen.isVisible()) {
			inputComponent.requestFocus();

			if (createScreenScrollPane != null) {
				UIUtilities.setVerticalScrollBar(createScreenScrollPane, inputComponent.getBounds());
			}
		}

		else {
			editComponent.requestFocus();

			if (shuffleScreenScrollPane != null) {
				UIUtilities.setVerticalScrollBar(shuffleScreenScrollPane, editComponent.getBounds());
			}
		}
	}

	private boolean validEmail() {
		String email = applicationProperties.getProperty("valdetra.emailAddress", "");

		if (email.length() > 5 && email.indexOf('@') > 0 && email.indexOf('.') > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Registration alone is enough; otherwise both the first and last name properties must be
	 * non-empty.
	 */
	private boolean validName() {
		if (registration.isRegistered()) {
			return true;

		}

		String firstname = applicationProperties.getProperty("valdetra.firstName", "");
		String lastname = applicationProperties.getProperty("valdetra.lastName", "");

		if (firstname.length() > 0 && lastname.length() > 0) {
			return true;

		}

		return false;
	}

	/**
	 * Compares the open deck's cover page with the one in the saved file and returns true only
	 * when the saved file has a grade and a subject. When the saved grade is "High School" and the
	 * open deck's subject has a course file, the saved file must also have a course. On each
	 * failure the title screen is shown, and the message depends on whether the open deck already
	 * holds the value and only needs saving.
	 */
	private boolean validCoverPage(Deck fileDeck) {
		CoverPageModel deckModel = deck.getCoverPageModel();
		CoverPageModel fileModel = fileDeck.getCoverPageModel();
		boolean deckValid = false;
		boolean fileValid = false;
		String fileGrade = fileModel.getGrade();
		String fileSubject = fileModel.getSubject();
		String deckGrade = deckModel.getGrade();
		String deckSubject = deckModel.getSubject();


		if (fileGrade.length() > 0 && fileSubject.length() > 0) {
			fileValid = true;
		}

		if (deckGrade.length() > 0 && deckSubject.length() > 0) {
			deckValid = true;
		}

		if (!fileValid && !deckValid) {
			valdeTra.setTabFrameIndex(ValdeTra.TITLE_SCREEN);
			
			JOptionPane.showMessageDialog(frame,
			   "Please select a grade and subject and save the changes so they will be included in the uploaded file.");

			// fileValid is false on both of these branches, so false is returned.
			return fileValid;
		}

		else if (!fileValid && deckValid) {
			valdeTra.setTabFrameIndex(ValdeTra.TITLE_SCREEN);
			
			JOptionPane.showMessageDialog(frame,
			   "Please save your changes so that the grade and subject will be included in the uploaded file.");

			return fileValid;
		}

		//High school subjects that have courses also need a course.
		else if (fileGrade.equals("High School") && inCourseList(deckSubject)) {
			boolean cFileValid = false;
			boolean cDeckValid = false;

			String fileCourse = fileModel.getCourse();
			String deckCourse = deckModel.getCourse();


			if (fileCourse.length() > 0) {
				cFileValid = true;
			}

			if (deckCourse.length() > 0) {
				cDeckValid = true;
			}

			// Once the course check passes, control falls through to return fileValid, which is
			// true at this point.
			if (!cFileValid && !cDeckValid) {
				valdeTra.setTabFrameIndex(ValdeTra.TITLE_SCREEN);
				
				JOptionPane.showMessageDialog(frame,
				   "Please select a course and save the change so it will be included in the uploaded file.");

				return cFileValid;
			}

			else if (!cFileValid && cDeckValid) {
				valdeTra.setTabFrameIndex(ValdeTra.TITLE_SCREEN);
				
				JOptionPane.showMessageDialog(frame,
				   "Please save your changes so that the course will be included in the uploaded file.");

				return cFileValid;
			}
		}

		return fileValid;
	}

	/**
	 * Repeats until the details pass or the dialog returns anything other than OK, such as Cancel
	 * or closing it. Each OK opens the settings dialog and then checks the properties again.
	 */
	private boolean validUserInfo() {
		String invalid = "You must enter your first name, last name and a valid email address to upload decks.";
		boolean valid = false;
		int result = JOptionPane.OK_OPTION;

		while (result == JOptionPane.OK_OPTION) {
			if (validEmail() && validName()) {
				valid = true;
				break;
			}

			result = JOptionPane.showConfirmDialog(frame, invalid, "Warning", JOptionPane.OK_CANCEL_OPTION);

			if (result == JOptionPane.OK_OPTION) {
				showProperties();
			}

			//Check for valid inputs again.
		}

		return valid;
	}

	private boolean acceptAgreement() {
		// When the stored property is already true, no dialog is shown and the method returns
		// true.
		String agreeString = applicationProperties.getProperty("valdetra.acceptUploadAgreement", Boolean.toString(false));
		boolean agree = Boolean.valueOf(agreeString).booleanValue();

		if (!agree) {
			byte[] bytes = null;

			try {
				// The whole agreement text is read into memory so that it can be shown in a
				// wrapping text area.
				FileInputStream input = new FileInputStream(localpath + "LoopGroupMembershipAgreement.txt");
				BufferedInputStream stream = new BufferedInputStream(input);
				int byteCount = stream.available();
				bytes = new byte[byteCount];
				stream.read(bytes);
				stream.close();
			}

			catch (IOException ie) {
				errorHandler.processError("Error reading agreement file", ie);
				return false;
			}

			String text = new String(bytes);
			JTextArea textArea = new JTextArea(text, 18, 60);
			textArea.setWrapStyleWord(true);
			textArea.setLineWrap(true);
			JScrollPane pane = new JScrollPane(textArea);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(pane, BorderLayout.CENTER);
			String[] options = {"I Agree", "I Disagree"};
			// The first option, "I Agree", maps to YES_OPTION; "I Disagree" is the default button,
			// and choosing it or closing the dialog leaves agree false.
			int result = JOptionPane.showOptionDialog(frame, panel, "License Agreement", JOptionPane.YES_NO_OPTION,
			   JOptionPane.PLAIN_MESSAGE, null, options, options[1]);

			if (result == JOptionPane.YES_OPTION) {
				agree = true;
				// The acceptance is stored in the properties file under localpath so that later
				// uploads skip the dialog.
				applicationProperties.setProperty("valdetra.acceptUploadAgreement", Boolean.toString(agree));

				try {
					FileOutputStream stream = new FileOutputStream(localpath + File.separator + "applicationProperties");
					applicationProperties.store(stream, "applicationProperties");
					stream.close();
				}

				catch (IOException ie) {

				}
			}
		}

		return agree;
	}

	public void uploadDeck(AbstractAction uploadDeck) {
		// The upload runs on its own thread; the action is passed along so it can be disabled
		// while the upload is in progress.
		new UploadDeck(this, uploadDeck).start();
	}

	public void showProperties() {
		new LoopWriterUserSettings(frame, applicationProperties, "LoopWriter");
	}

	/**
	 * Releasing Enter in any field inside a row inserts a new row just after that row's unshuffled
	 * index on both screens.
	 */
	static class InputKeyAdapter extends KeyAdapter {
		final LoopWriter loopWriter;

		InputKeyAdapter(LoopWriter loopWriter) {
			this.loopWriter = loopWriter;
		}

		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				//Get source of key event, which is a inner
				//component.  Find the inner component's
				//parent, which is the InputComponent.
				Component c = e.getComponent();
				Container parent = c.getParent();

				// The key source is a field nested inside a row, so the loop climbs parents until
				// it reaches the InputComponent that owns it.
				while (!(parent instanceof InputComponent)) {
					parent = parent.getParent();
				}

				//Insert at the index after this one.
				InputComponent input = (InputComponent)parent;
				loopWriter.insertComponent(input.getUnshuffledIndex() + 1);
			}
		}
	}

	/**
	 * Stacks rows vertically with a BoxLayout and prints their text, splitting the rows over pages
	 * so that no row is split across two.
	 */
	static class LoopWriterScreen extends ValdeTraScreen implements Printable {
		final LoopWriter loopWriter;

		public LoopWriterScreen(LoopWriter loopWriter, CardGame cardGame) {
			super(cardGame);
			this.loopWriter = loopWriter;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		}

		/* LoopWriterScreen */
		public InputComponent getInputComponent(int index) {
			return (InputComponent)getComponent(index);
		}

		// swing doesn't automatically give keyboard focus to the child
		public boolean isFocusCycleRoot() { return true; }

		/* LoopWriterScreen */
		public int getNumberOfPages() {
			// Fills pages greedily and records in loopWriter.pages the last row index on each
			// page. With 40 lines per page and rows wrapping to 20, 15 and 10 lines, 2 title lines
			// plus 20 is 22 and fits (entry 0), 37 fits (entry 1), and 47 does not, so row 2
			// starts page 2 and pages becomes [1, 2]. A row taller than a page still gets a page
			// to itself.
			int linesPerPage = linesPerPage();
			int numPages = 1;

			WrappedString wstring = new WrappedString();
			loopWriter.pages = new Vector();
			//First page starts at beginning.
			loopWriter.pages.add(new Integer(numPages - 1));

			PageFormat format = loopWriter.deck.getEditPageFormat();
			int width = (int)format.getImageableWidth();
			Font font = loopWriter.deck.getEditFont();
			FontMetrics metrics = getFontMetrics(font);
			int size = getComponentCount();
			int totalLines = 2;	//lines taken by the title.

			for (int i = 0; i < size; ++i) {
				InputComponent component = (InputComponent)getComponent(i);
				String text = component.getText();
				wstring.setString(text, 0, width, metrics);
				int numLines = wstring.getNumLines();

				//Try to fill as much of the page as possible.
				if (totalLines + numLines <= linesPerPage) {
					totalLines += numLines;
					loopWriter.pages.setElementAt(new Integer(i), numPages - 1);
				}

				//Doesn't fit anymore.  Start new page and increase page count.
				else {
					loopWriter.pages.add(new Integer(i));
					++numPages;
					totalLines = numLines;
				}
			}

			return numPages;
		}

		private int linesPerPage() {
			PageFormat format = loopWriter.deck.getEditPageFormat();
			Font font = loopWriter.deck.getEditFont();
			FontMetrics metrics = getFontMetrics(font);
			// Integer division drops any partial line; for example, a height of 650 with 16-pixel
			// lines gives 40 lines.
			return (int)format.getImageableHeight() / metrics.getHeight();
		}

		public PageFormat getPageFormat(int index) {
			return loopWriter.deck.getEditPageFormat();
		}

		public Printable getPrintable(int index) {
			return this;
		}

		/* LoopWriterScreen implements Printable */
		public int print(Graphics g, PageFormat pf, int pi) {
			// The old font is saved so that it can be restored after drawing.
			Font oldFont = g.getFont();

			// getNumberOfPages rebuilds loopWriter.pages on each call, so the ranges read below
			// match the current rows and fonts.
			if (pi >= getNumberOfPages()) {
				return NO_SUCH_PAGE;
			}

			Font font = loopWriter.deck.getEditFont();
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics(font);
			int descent = metrics.getDescent();
			int lineHeight = metrics.getHeight();
			PageFormat format = loopWriter.deck.getEditPageFormat();
			int x = (int)format.getImageableX();
			// Drawing starts at the top of the imageable area, and y is then advanced by the value
			// that drawText returns after each block.
			int y = (int)format.getImageableY() + descent;
			int width = (int)format.getImageableWidth();
			int start;

			//Write title on page 1.
			if (pi == 0) {
				start = 0;
				y = PrintUtilities.drawText(loopWriter.deck.getTitle(), g,  x, y, width);
				// An extra line after the title, matching the two title lines that
				// getNumberOfPages counts.
				y += lineHeight;
			}

			//Start on next component.
			else {
				Integer startInt = (Integer)loopWriter.pages.elementAt(pi - 1);
				// A page starts one past the previous page's last row; in the example above, page
				// 1 prints from row 2 through pages[1] = 2.
				start = startInt.intValue() + 1;
			}

			Integer endInt = (Integer)loopWriter.pages.elementAt(pi);
			int end = endInt.intValue();
			int size = getComponentCount();

			for (int i = start; i < size && i <= end; ++i) {
				InputComponent inputComponent =
				   (InputComponent)getComponent(i);
				String text = inputComponent.getText();
				y = PrintUtilities.drawText(text, g, x, y, width);
			}

			g.setFont(oldFont);
			return Printable.PAGE_EXISTS;
		}
	}

	/**
	 * Uploads the saved deck file on a separate thread in a fixed order: agreement, user details,
	 * file existence, contact details, cover page, connection, a name unused on the server, then
	 * the transfer. The action is disabled after the first two checks, and each return after that
	 * point enables it again.
	 */
	static class UploadDeck extends Thread {
		private AbstractAction action;
		final LoopWriter loopWriter;

		public UploadDeck(LoopWriter loopWriter, AbstractAction action) {
			super("UploadDeck");
			this.loopWriter = loopWriter;
			this.action = action;
		}

		public void run() {
			if (!loopWriter.acceptAgreement()) {
				return;
			}

			if (!loopWriter.validUserInfo()) {
				return;
			}

			action.setEnabled(false);
			File selectedFile = new File(loopWriter.deck.getPath(), loopWriter.deck.getFilename());

			if (!selectedFile.exists()) {
				JOptionPane.showMessageDialog(loopWriter.frame,	"Please save the current deck before uploading.");
				action.setEnabled(true);
				return;
			}

			// The saved file is read back rather than the open deck, so the checks below see what
			// will actually be uploaded.
			LoopWriterDeck uploadDeck = loopWriter.readDeckFile(selectedFile);
			String firstname = uploadDeck.getFirstName();
			String lastname = uploadDeck.getLastName();
			String emailAddr = uploadDeck.getEmailAddress();
			String regcode = uploadDeck.getRegistrationCode();

			//Resave the deck if any contact information is missing.
			if (firstname.length() < 1) {
				uploadDeck.save();
			}

			else if (lastname.length() < 1) {
				uploadDeck.save();
			}

			else if (emailAddr.length() < 1) {
				uploadDeck.save();
			}

			else if (regcode.length() < 1) {
				uploadDeck.save();
			}

			if (!loopWriter.validCoverPage(uploadDeck)) {
				action.setEnabled(true);
				return;
			}

			// The progress dialog's label is updated at each stage and the dialog is disposed of
			// on every exit path.
			ProgressDialog messageDialog = new ProgressDialog(loopWriter.frame, "Connecting to server...          ", true);
			FTPClient ftp = new FTPClient();

			try {
				ftp.setRemoteHost("upload.example");
				ftp.setConnectMode(FTPConnectMode.PASV);
				ftp.setTimeout(60000);
				ftp.connect();

				boolean connected = false;

				// Polls the connection state up to 59 times, one second apart, before giving up.
				for (int i = 1000; i < 60000; i += 1000) {
					if (ftp.connected()) {
						connected = true;
						break;
					}

					try {
						Thread.sleep(1000);
					}

					catch (InterruptedException ie) {}
				}

				if (!connected) {
					action.setEnabled(true);
					messageDialog.dispose();
					loopWriter.errorHandler.processError("Error, can't connect to server.  Please try again later.",
					   "Upload");
					return;
				}

				messageDialog.setLabel("Getting directory listings...");
				ftp.login("FTP_USER", "FTP_PASSWORD");

				String name = selectedFile.getName();
				// Starts from the local file name and keeps asking until the name is not taken in
				// either remote folder; cancelling the prompt returns null, which logs out and
				// stops. A name without ".deck" gets it appended, so "fractions" becomes
				// "fractions.deck".
				boolean exists = exists(ftp, name);

				while (exists) {
					name = JOptionPane.showInputDialog(loopWriter.frame,
					   name + " already exists. Please choose a new name.");

					if (name == null) {
						ftp.quit();
						messageDialog.dispose();
						action.setEnabled(true);
						return;
					}

					if (!name.endsWith(".deck")) {
						name = name.concat(".deck");
					}

					exists = exists(ftp, name);
				}

				messageDialog.setLabel("Uploading deck...");
				ftp.chdir("/virtual/customer/site.example/htdocs/loopgame/incoming");
				// Binary transfer sends the file's bytes without line-ending conversion.
				ftp.setType(FTPTransferType.BINARY);
				ftp.put(selectedFile.getPath(), name);
				ftp.quit();
				messageDialog.setLabel("Finished uploading deck...");
			}

			catch (FTPException fe) {
				// Errors are reported and control still reaches the pause below, which disposes of
				// the dialog and enables the action again.
				loopWriter.errorHandler.processError("Error uploading file", fe);
			}

			catch (IOException ie) {
				loopWriter.errorHandler.processError("Error uploading file", ie);
			}

			//Keep display on for a few seconds so user knows this.
			try {
				sleep(3000);
			}

			catch (InterruptedException ie) {}

			messageDialog.dispose();
			action.setEnabled(true);
		}

		/**
		 * Lists the decks folder and the incoming folder and compares the key against each entry,
		 * ignoring case. It leaves the incoming folder as the current directory, which is the
		 * folder the upload goes to.
		 */
		private boolean exists(FTPClient ftp, String key) throws IOException, FTPException {
			ftp.chdir("/virtual/customer/site.example/htdocs/loopgame/decks");
			String[] decks = ftp.dir();
			ftp.chdir("/virtual/customer/site.example/htdocs/loopgame/incoming");
			String[] incoming = ftp.dir();

			for (int i = 0; i < decks.length; ++i) {
				if (key.compareToIgnoreCase(decks[i]) == 0) {
					return true;
				}
			}

			for (int i = 0; i < incoming.length; ++i) {
				if (key.compareToIgnoreCase(incoming[i]) == 0) {
					return true;
				}
			}

			return false;
		}
	}
}
