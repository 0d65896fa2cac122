/*
 * Runs the deck editor's Swing window, either in a JFrame started from main or inside this applet,
 * and routes menu, toolbar and tab events to the card game object held in cardGame. initApp wires
 * everything in a fixed order: error handler, registration, the Mac or single-instance event
 * hooks, properties, actions, deck formats, the card game, menus, toolbar and the four tabs, and
 * then any requested deck. Each small nested action class only forwards to a method of the outer
 * instance. Those methods keep the tabs, format pulldown, font panel and cover page in step with
 * the current Deck. Window bounds and the default deck format persist in a properties file in the
 * working directory.
 */
package valdetra;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.calvetor.applicationutilities.AppAboutDialog;
import com.calvetor.applicationutilities.ApplicationEvent;
import com.calvetor.applicationutilities.ApplicationEventHandler;
import com.calvetor.applicationutilities.ApplicationEventListener;
import com.calvetor.applicationutilities.OnlineRegistration;
import com.calvetor.autoupdate.AutoUpdate;
import com.calvetor.contacts.ContactInfo;
import com.calvetor.io.CompressedInputFile;
import com.calvetor.io.CompressedOutputFile;
import com.calvetor.scheduler.ScheduledEvent;
import com.calvetor.scheduler.Scheduler;
import com.calvetor.spellchecker.SpellChecker;
import com.calvetor.ui.FontPanel;
import com.calvetor.ui.FontPanelListener;
import com.calvetor.ui.GraphicsPrinter;
import com.calvetor.ui.UIActionManager;
import com.calvetor.ui.UIErrorHandler;
import com.calvetor.ui.coverpage.CoverPage;
import com.calvetor.ui.coverpage.CoverPageModel;

import valdetra.loopwriter.LoopWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The LoopWriter deck editor, run as an application or as an applet.
 */
public class ValdeTra extends JApplet implements FontPanelListener,
ApplicationEventListener {
	/**
	 * Shown in the frame title and passed to the about and update dialogs.
	 */
	final static private String VERSION = "2.0.1";
	/**
	 * Shown only in the about dialog.
	 */
	final static private long BUILD_NUMBER = 72;
	/**
	 * The four screen indexes match the order in which initApp adds the tabs. Each is therefore
	 * both a tab index and the screen id passed to the card game for moving and deleting cards.
	 */
	public static int TITLE_SCREEN = 0;
	public static int CREATE_SCREEN = 1;
	public static int SHUFFLE_SCREEN = 2;
	public static int DECK_SCREEN = 3;
	/**
	 * setTitle hides this suffix in the frame title, and saveFileAs adds it to the suggested file
	 * name.
	 */
	static public String FILE_EXTENSION = ".deck";
	static public String FILE_DESCRIPTION = "LoopWriter game file";
	static private String ERROR_FILE = "error.log";
	// main paths
	private String mainpath;
	/**
	 * Every path below comes from the working directory at startup, so resources, icons, decks and
	 * the dictionary must sit beside it. localpath also holds the error log and the two property
	 * files.
	 */
	private String localpath;
	private String resourcePath;
	private String iconPath;
	private String deckPath;
	private String dictPath;
	private String dataPath;
	private String filename;
	private String arch;

	/**
	 * When true there is no frame: setTitle does nothing, window bounds are not saved on quit, and
	 * saveDeck reports success without writing.
	 */
	private boolean applet;
	// actions
	private ShuffleAction shuffleAction;
	private NewAction newAction;
	private OpenAction openAction;
	private SaveAction saveAction;
	private SaveAsAction saveAsAction;
	private QuitAction quitAction;
	private PageSetupAction pageSetupAction;
	private PrintPageAction printPageAction;
	private SpellCheckAction spellcheckAction;
	private AboutAction aboutAction; 
	private AppPropertiesAction appPropertiesAction;
	private UploadAction uploadAction;
	private OpenZipAction openZipAction;
	private SaveZipAction saveZipAction;
	private UpdateNowAction updateNowAction;
	private UpdateScheduleAction updateScheduleAction;
	private ImagesAction imagesAction;
	private FontColorAction fontColorAction;
	private BackgroundColorAction backgroundColorAction;
	private DeckFormatAction deckFormatAction;
	private UpAction upAction;
	private DownAction downAction;
	private DeleteAction deleteAction;

	// toolbar buttons
	private ToolbarPulldown formatPulldown;
	private FontPanel fontPanel;
	private JButton printButton;
	/**
	 * Seed for the next shuffle. It starts at 0 and rises by one after each shuffle, so the same
	 * sequence of shuffles repeats in every session.
	 */
	private int seed;
    /**
     * Minimum-margin page in the orientation of format 0. It is handed out through its getter,
     * together with the default edit page.
     */
    private PageFormat defaultLayoutPageFormat;
	private PageFormat defaultEditPageFormat;
	/**
	 * Eight formats, each at the array index equal to its format number. The toolbar pulldown is
	 * built from this same array.
	 */
	private DeckFormat[] deckFormats;
	private PrintRequestAttributeSet printAttributes;
	private CardGame cardGame;
	/**
	 * Layout screen shown on the View Deck tab; it is also the Pageable printed from that tab.
	 */
	LayoutScreen deckScreen;
	private JTabbedPane tabs;
	private JFrame frame;
	/**
	 * Replaced by a fresh dialog each time a file or zip prompt opens.
	 */
	private DeckFileDialog fileDialog;
	private SpellChecker spellchecker;
	private CoverPage coverPage;
    /**
     * Backs the cover page title field; TitleDocumentListener copies every edit into the deck
     * title.
     */
    private PlainDocument titleDocument;
	private Properties applicationProperties;
	private Properties systemProperties;
	private UIErrorHandler errorHandler;
	private OnlineRegistration registration;
	/**
	 * Read once at startup, along with the name and code fields below, so it decides the print
	 * limit and the about dialog for the whole session.
	 */
	private boolean registered;
	private String firstName;
	private String lastName;
	private String regCode;
	/**
	 * Path of the deck to open at the end of initApp; the Mac open-file handler may also write it.
	 */
	private String initialDeck;
	/**
	 * True for the whole of initApp. Open requests that arrive while it is true are not opened
	 * straight away.
	 */
	private boolean startingUp;
	private Scheduler scheduler;
	/**
	 * Selects the test update locations and adds a test marker to the frame title.
	 */
	private boolean test;

	/**
	 * Initializes the application.
	 * @param parent The applet or frame into which the application is embedded.
	 * @param applet True, if the application is an applet.
	 * @param pdeck The deck that should be initially opened by the application.
	 * @param test True, if the test update path is to be used.
	 */
	public void initApp(Container parent, boolean applet, String pdeck,
	boolean test) {
		// Stored first because setTitle, saveDeck and quit read these flags.
		this.applet = applet;
		this.test = test;
		// A deck path already in initialDeck is kept; pdeck fills it only when it is still null.
		if (initialDeck == null)
			initialDeck = pdeck;
		// Cleared only on the last line of this method. Open events delivered by the hooks
		// registered below are therefore not acted on until every screen exists.
		startingUp = true;
		Container contentPane;
		// An applet draws straight into the given container. An application must pass a JFrame, or
		// the cast fails.
		if (applet)
			contentPane = parent;
		else {
			frame = (JFrame) parent;
			contentPane = frame.getContentPane();
			// Closing the window goes through quit(), which can ask to save changes and keeps the
			// window open if the user cancels.
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					quit();
				}
			});
		}
		// If the platform look and feel cannot be set, the default one stays without any message.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		// Only the value "ppc" switches to the Mac application hooks below. The architecture is
		// also passed to every DeckFileDialog.
		arch = System.getProperty("os.arch");
		// Every path ends in the separator so file names can be appended directly; for example, a
		// working directory of /home/u gives a deck folder of /home/u/decks/.
		mainpath = System.getProperty("user.dir") + File.separator;
		localpath = mainpath;
		resourcePath = mainpath + "resources" + File.separator;
		iconPath = resourcePath + "icons" + File.separator;
		deckPath = localpath + "decks" + File.separator;
		dictPath = localpath + "dictionary" + File.separator;
		dataPath = resourcePath + "data files" + File.separator;
		if (!applet) {
			ImageIcon appIcon = new ImageIcon(iconPath + "LWLogoSmall.gif");
			frame.setIconImage(appIcon.getImage());
		}
		// errorHandler must be initialized first.
		errorHandler = new UIErrorHandler(localpath + "errors.txt", "LoopWriter");
		// Created right after the error handler, which it is given for reporting.
		registration = new OnlineRegistration(frame, "LoopWriter", "LW", errorHandler);
		registered = registration.isRegistered();
		firstName = registration.getFirstName();
		lastName = registration.getLastName();
		regCode = registration.getRegistrationCode();
		// On this architecture the Mac application listener handles open, quit and about events.
		// On any other, a handler on localhost port 4446 keeps to a single running instance.
		if (arch.equals("ppc")) {
			// apple specific
			Application application = new Application();
			ShellAdapter adapter = new ShellAdapter(this);
			application.addApplicationListener(adapter);
		} else {
			// allow only a single instance for applic
			ApplicationEventHandler appEventHandler = new ApplicationEventHandler(
			"ValdeTra", "localhost", 4446);
			// When connect() succeeds, this instance receives later open events through
			// processApplicationEvent. Otherwise it forwards its deck path to the instance already
			// running and exits before building any window.
			boolean connected = appEventHandler.connect();
			if (connected)
				appEventHandler.addApplicationEventListener(this);
			else {
				// send event to first instance of the applic
				if (initialDeck != null)
					appEventHandler.sendEvent(ApplicationEvent.OPEN_EVENT, initialDeck);
				System.exit(0);
			}
		}
		// save the system properties and memory info for future consumption
		systemProperties = System.getProperties();
		// Memory figures are taken at this point of startup and stored as strings next to the JVM
		// properties.
		long total = Runtime.getRuntime().totalMemory();
		long avail = Runtime.getRuntime().freeMemory();
		systemProperties.setProperty("java.runtime.totalMemory", Long.toString(total));
		systemProperties.setProperty("java.runtime.availableMemory", Long
		.toString(avail));
		// Get jar version info.
		Hashtable jarVersions = new Hashtable();
		// Adds version entries for jars in the working directory, then the whole set is written to
		// the systemProperties file.
		AutoUpdate.getJarVersions(jarVersions, new File(localpath), "loopwriter");
		systemProperties.putAll(jarVersions);
		storeProperties(systemProperties, "systemProperties");
		// load application properties
		applicationProperties = new Properties();
		// On first run the file is missing, loadProperties ignores the error, and every lookup
		// falls back to its default.
		loadProperties(applicationProperties, "applicationProperties");
		// Set after loading, so these two entries always override any saved values.
		applicationProperties.put("application.name", "valdetra");
		applicationProperties.put("application.properties.filename",
		localpath + "applicationProperties");
		UIDefaults defaults = UIManager.getDefaults();
		Font font = defaults.getFont("Label.font");
		// Actions must exist before the menu bar and toolbar are built, and the formats before the
		// pulldown and the card game.
		initActions();
		createDeckFormats();
		// The toolbar is not built yet, so formatPulldown is still null. This call only returns
		// the array index of the saved default format, or 0 when none is saved or none matches.
		int formatIndex = setDeckFormatPulldown();
		// Orientation comes from format 0, whatever the saved default is.
		defaultLayoutPageFormat = GraphicsPrinter.getMinimumMargins();
		defaultLayoutPageFormat.setOrientation(deckFormats[0].getOrientation());
		defaultEditPageFormat = GraphicsPrinter.getDefaultPage();
		// The Label font is passed for both font arguments. The card game must exist before
		// setTitle, which reads its title.
		cardGame = new LoopWriter(this, deckFormats[formatIndex], font, font);
		// "Untitled" is the marker saveFile checks to decide that Save needs a file name.
		filename = "Untitled";
		setTitle(filename);
		seed = 0;
		spellchecker = new SpellChecker(frame, dictPath);
		// An applet sets its own menu bar; an application puts it on the frame.
		if (applet)
			setJMenuBar(createMenuBar());
		else
			((JFrame) parent).setJMenuBar(createMenuBar());
		// Building the toolbar also creates formatPulldown and fontPanel, which the tab selection
		// below relies on.
		contentPane.add(createToolBar(font), BorderLayout.NORTH);
		titleDocument = new PlainDocument();
		titleDocument.addDocumentListener(new TitleDocumentListener());
		// The cover page edits the deck's own cover model and shares titleDocument, so title edits
		// reach the deck through TitleDocumentListener.
		CoverPageModel coverPageModel = cardGame.getDeck().getCoverPageModel();
		coverPage = new CoverPage(frame, titleDocument, coverPageModel, dataPath,
				dataPath + "grades", dataPath + "subjects", dataPath + "states",
				applicationProperties);
        coverPage.setTitle(cardGame.getDeck().getTitle());
		JScrollPane createScrollPane = new JScrollPane(cardGame.getCreateScreen());
		JScrollPane shuffleScrollPane = new JScrollPane(cardGame.getShuffleScreen());
		
		// The card game is given the scroll panes that wrap its create and shuffle screens.
		cardGame.setCreateScreenScrollPane(createScrollPane);
		cardGame.setShuffleScreenScrollPane(shuffleScrollPane);
		tabs = new JTabbedPane();
		tabs.addTab("Cover Page", coverPage);
		tabs.addTab("Create Deck", createScrollPane);
		tabs.addTab("Shuffle Deck", shuffleScrollPane);
		tabs.addTab("View Deck", createOuputScreen());
		// A custom selection model adds side effects to every tab change. This covers mouse clicks
		// as well as setTabFrameIndex, verifyTitle and the selection made just below.
		tabs.setModel(new DefaultSingleSelectionModel() {
			public void setSelectedIndex(int index) {
				// The deck view is revalidated before it becomes visible, so its layout reflects
				// changes made on the other tabs.
				if (index == DECK_SCREEN)
					deckScreen.revalidate();
				super.setSelectedIndex(index);
				// After the change, the font panel shows the font of the new screen and the
				// toolbar actions are enabled to suit it.
				resetFontSettings(index);
				enableButtons(index);
			}
		});
		// Runs the model above, so the title screen starts with its editing actions disabled.
		tabs.setSelectedIndex(TITLE_SCREEN);
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(tabs, BorderLayout.CENTER);
		contentPane.add(contentPanel, BorderLayout.CENTER);
		Deck deck = cardGame.getDeck();
		// Now that the pulldown exists, its selection is set to the new deck's format number.
		setDeckFormatPulldown(deck.getDeckFormat().getFormatNumber());
		// Cleared so that quitting straight after startup does not ask to save an untouched deck.
		deck.setModified(false);
		// Opens the deck from pdeck, or one recorded by a Mac open event that arrived during
		// startup.
		if (initialDeck != null) {
			// open file
			openFile(new File(initialDeck));
		}
		// Check for updates
		scheduler = new Scheduler(errorHandler);
		// The monthly Update event is added only when absent. After that the saved schedule, which
		// the Update Schedule menu can change, is reused.
		if (!scheduler.eventExists("Update")) {
			ScheduledEvent event = new ScheduledEvent("Update",
			ScheduledEvent.MONTHLY);
			scheduler.addEvent(event);
		}
		// Get contact info
		String url = "jdbc:mysql://server.example/appdb";
		String contact = "www.vendor.example";
		new ContactInfo(frame, scheduler, url, "DB_USER", "DB_PASSWORD",
		"contact_info", contact, dataPath);
		// From here on, open events from other instances or from the Mac handler open decks
		// immediately.
		startingUp = false;
	}

	/**
	 * Enables or disables the spellcheck action.
	 *
	 * @param enable If true, the spellcheck action is enabled.
	 */
	public void enableSpellCheck(boolean enable) {
		// enableButtons never touches this action, so its state is set only through this method.
		spellcheckAction.setEnabled(enable);
	}


	/**
	 * Applications that specify themselves as single instance will be notified
	 * through this method of application events.
	 *
	 * @param event the application event.
	 */
	public void processApplicationEvent(ApplicationEvent event) {
		int eventType = event.getEventType();
		if (eventType == ApplicationEvent.OPEN_EVENT) {
			String startupFile = event.getEventParameters();
			// Events received while startingUp is true are dropped, unlike the Mac handler, which
			// keeps the path in initialDeck. openDeck still asks to save a modified deck first.
			if (!startingUp)
				openDeck(new File(startupFile));
		}
	}

	/**
	 * Checks for an updated version of this application.
	 *
	 * @param frame The JFrame of his application.
	 * @param errorHandler The error handler.
	 * @param test True, if the test update path is to be used.
	 */
	public static void update(JFrame frame, UIErrorHandler errorHandler, boolean test) {
		String ftpPath = "/virtual/customer/vendor.example/htdocs/updates/loopwriter2";
		String updateVersionURL = "http://www.vendor.example/updates/loopwriter2";
		// The test flag only picks the alternate update folder and version location; everything
		// else is shared.
		if (test) {
			ftpPath = "/virtual/customer/vendor.example/htdocs/updateTest/loopwriter2";
			updateVersionURL = "http://www.vendor.example/updateTest/loopwriter2";
		}
		String ftpAddress = "server.example";
		String login = "FTP_USER";
		String password = "FTP_PASSWORD";
		new AutoUpdate(frame, "LoopWriter", VERSION,
				updateVersionURL, ftpAddress, login, password, ftpPath, errorHandler);
	}

	/**
	 * Gets the applications properties.
	 * 
	 * @return Properties .
	 */
	public Properties getApplicationProperties() {
		return applicationProperties;
	}

	/**
	 * @return Returns the registration.
	 */
	public OnlineRegistration getRegistration() {
		return registration;
	}

	/**
	 * Sets the tabbed frame index.
	 *
	 * @param index The index of the selected tab.
	 */
	public void setTabFrameIndex(int index) {
		tabs.setSelectedIndex(index);
	}

	/**
	 * Gets the JFrame of the application.
	 * 
	 * @return JFrame .
	 */
	public JFrame getFrame() {
		return frame;
	}

	/**
	 * @return Returns the defaultEditPageFormat.
	 */
	public PageFormat getDefaultEditPageFormat() {
		return defaultEditPageFormat;
	}

	/**
	 * @return Returns the defaultLayoutPageFormat.
	 */
	public PageFormat getDefaultLayoutPageFormat() {
		return defaultLayoutPageFormat;
	}

	/**
	 * @return Returns the errorHandler.
	 */
	public UIErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * Gets the scheduler.
	 */
	public Scheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Enables the screen action buttons.
	 */
	final void enableButtons(int index) {
		// The title tab disables every editing action. The view deck tab allows printing, fonts,
		// colors and shuffling, but not card moves or deletes. The create and shuffle tabs allow
		// card edits but not colors.
		if (index == TITLE_SCREEN) {
			pageSetupAction.setEnabled(false);
			printPageAction.setEnabled(false);
			fontPanel.setEnabled(false);
			deleteAction.setEnabled(false);
			upAction.setEnabled(false);
			downAction.setEnabled(false);
			shuffleAction.setEnabled(false);
			fontColorAction.setEnabled(false);
			backgroundColorAction.setEnabled(false);
		} else if (index == DECK_SCREEN) {
			pageSetupAction.setEnabled(true);
			printPageAction.setEnabled(true);
			fontPanel.setEnabled(true);
			deleteAction.setEnabled(false);
			upAction.setEnabled(false);
			downAction.setEnabled(false);
			shuffleAction.setEnabled(true);
			fontColorAction.setEnabled(true);
			backgroundColorAction.setEnabled(true);
		} else {
			pageSetupAction.setEnabled(true);
			printPageAction.setEnabled(true);
			fontPanel.setEnabled(true);
			deleteAction.setEnabled(true);
			upAction.setEnabled(true);
			downAction.setEnabled(true);
			fontColorAction.setEnabled(false);
			backgroundColorAction.setEnabled(false);
			// Shuffling is offered on the shuffle and view tabs, but not while creating cards.
			if (index == CREATE_SCREEN)
				shuffleAction.setEnabled(false);
			else
				shuffleAction.setEnabled(true);
		}
	}

	/**
	 * Sets the title for the application.
	 */
	private void setTitle(String file) {
		// An applet has no frame to title.
		if (applet)
			return;
		String version = VERSION;
		if (test)
			version += ": Test";
		if (file != null) {
			// Only a trailing .deck is hidden: "Quiz.deck" shows as "Quiz", while "notes.txt" and
			// "Quiz.deck.bak" show unchanged, because lastIndexOf finds only the final suffix.
			int index = file.lastIndexOf('.');
			String title = file;
			if (index >= 0) {
				String sub = file.substring(index);
				if (sub.equals(FILE_EXTENSION))
					title = file.substring(0, index);
			}
			// With test set and a game title T, the file "Quiz.deck" gives the frame title "T
			// 2.0.1: Test - Quiz".
			frame.setTitle(cardGame.getTitle() + " " + version + " - " + title);
		}
		else
			frame.setTitle(cardGame.getTitle() + " " + version);
	}

	/**
	 * Creates the menu bar.
	 * 
	 * @return JMenuBar
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		// Actions built on UIActionManager supply their menu form through getMenuAction. The plain
		// AbstractAction items below are added directly and appear only in menus.
		fileMenu.add(new JMenuItem(newAction.getMenuAction()));
		fileMenu.add(new JMenuItem(openAction.getMenuAction()));
		fileMenu.add(new JMenuItem(saveAction.getMenuAction()));
		fileMenu.add(new JMenuItem(saveAsAction.getMenuAction()));
		fileMenu.add(new JMenuItem(pageSetupAction.getMenuAction()));
		fileMenu.add(new JMenuItem(printPageAction.getMenuAction()));
		fileMenu.addSeparator();
		fileMenu.add(new JMenuItem(openZipAction));
		fileMenu.add(new JMenuItem(saveZipAction));
		fileMenu.addSeparator();
		fileMenu.add(new JMenuItem(uploadAction));
		fileMenu.addSeparator();
		fileMenu.add(new JMenuItem(appPropertiesAction));
		fileMenu.addSeparator();
		fileMenu.add(new JMenuItem(quitAction));
		menuBar.add(fileMenu);
		JMenu editMenu = new JMenu("Edit");
		editMenu.add(new JMenuItem(spellcheckAction.getMenuAction()));
		editMenu.addSeparator();
		editMenu.add(new JMenuItem(upAction.getMenuAction()));
		editMenu.add(new JMenuItem(downAction.getMenuAction()));
		editMenu.addSeparator();
		editMenu.add(new JMenuItem(deleteAction.getMenuAction()));
		editMenu.addSeparator();
		editMenu.add(new JMenuItem(shuffleAction.getMenuAction()));
		menuBar.add(editMenu);
		JMenu updateMenu = new JMenu("Update");
		updateMenu.add(new JMenuItem(updateScheduleAction));
		updateMenu.addSeparator();
		updateMenu.add(new JMenuItem(updateNowAction));
		menuBar.add(updateMenu);
		JMenu imagesMenu = new JMenu("Images");
		imagesMenu.add(new JMenuItem(imagesAction.getMenuAction()));
		menuBar.add(imagesMenu);
		JMenu helpMenu = new JMenu("Help");
		JMenuItem aboutItem = new JMenuItem(aboutAction);
		helpMenu.add(aboutItem);
		menuBar.add(helpMenu);
		return menuBar;
	}

	/**
	 * Creates the deck formats.
	 */
	private void createDeckFormats() {
		deckFormats = new DeckFormat[8];
		// The first argument is the format number and always equals the array index. The first
		// five formats are landscape and the last three portrait.
		deckFormats[0] = new DeckFormat(0, 2, 3, PageFormat.LANDSCAPE, errorHandler);
		deckFormats[1] = new DeckFormat(1, 1, 2, PageFormat.LANDSCAPE, errorHandler);
		deckFormats[2] = new DeckFormat(2, 1, 3, PageFormat.LANDSCAPE, errorHandler);
		deckFormats[3] = new DeckFormat(3, 2, 4, PageFormat.LANDSCAPE, errorHandler);
		deckFormats[4] = new DeckFormat(4, 3, 4, PageFormat.LANDSCAPE, errorHandler);
		deckFormats[5] = new DeckFormat(5, 3, 3, PageFormat.PORTRAIT, errorHandler);
		deckFormats[6] = new DeckFormat(6, 2, 2, PageFormat.PORTRAIT, errorHandler);
		deckFormats[7] = new DeckFormat(7, 1, 1, PageFormat.PORTRAIT, errorHandler);
	}

	/**
	 * Creates all the actions.
	 */
	protected void initActions() {
		// Each action keeps a reference to this instance and forwards to one of its methods. The
		// editing actions get two icon files: the first is passed as the menu icon and the second
		// as the toolbar icon.
		upAction = new UpAction(this, "Move Card Up", iconPath + "CardUp16.png", iconPath + "CardUp24.png");
		downAction = new DownAction(this, "Move Card Down", iconPath + "CardDown16.png",
		iconPath + "CardDown24.png");
		deleteAction = new DeleteAction(this, "Delete Card", iconPath + "CardDelete16.png",
		iconPath + "CardDelete24.png");
		shuffleAction = new ShuffleAction(this, "Shuffle Deck", iconPath + "DeckShuffle16.png",
		iconPath + "DeckShuffle24.png");
		newAction = new NewAction(this, "New Deck", iconPath + "DeckNew16.png", iconPath
		+ "DeckNew24.png");
		openAction = new OpenAction(this, "Open Deck", iconPath + "DeckOpen16.png", iconPath
		+ "DeckOpen24.png");
		saveAction = new SaveAction(this, "Save Deck", iconPath + "DeckSave16.png", iconPath
		+ "DeckSave24.png");
		saveAsAction = new SaveAsAction(this, "Save Deck As", iconPath + "DeckSaveAs16.png",
		iconPath + "DeckSaveAs24.png");
		pageSetupAction = new PageSetupAction(this, "Page Setup", iconPath + "PrintSetup16.png",
		iconPath + "PrintSetup24.png");
		printPageAction = new PrintPageAction(this, "Print Current View", iconPath + "Print16.png",
		iconPath + "print24.png");
		spellcheckAction = new SpellCheckAction(this, "Check Spelling", iconPath
		+ "SpellCheck16.png", iconPath + "SpellCheck24.png");
		imagesAction = new ImagesAction(this, "Edit Images", iconPath + "ImageChooser16.png",
		iconPath + "ImageChooser24.png");
		fontColorAction = new FontColorAction(this, "Set Font Color", iconPath + "FontColor16.png",
		iconPath + "FontColor24.png");
		backgroundColorAction = new BackgroundColorAction(this, "Set Background Color", iconPath
		+ "BackgroundColor16.png", iconPath + "BackgroundColor24.png");
		// These actions take only a name and are used in menus, except DeckFormatAction, which
		// drives the format pulldown.
		quitAction = new QuitAction(this, "Quit");
		aboutAction = new AboutAction(this, "About");
		uploadAction = new UploadAction(this, "Upload Deck");
		openZipAction = new OpenZipAction(this, "Open Zipped Deck");
		saveZipAction = new SaveZipAction(this, "Save As Zipped Deck");
		appPropertiesAction = new AppPropertiesAction(this, "Properties");
		updateNowAction = new UpdateNowAction(this, "Update Now");
		updateScheduleAction = new UpdateScheduleAction(this, "Update Schedule");
		deckFormatAction = new DeckFormatAction(this, "Deck Format");
	}

	/**
	 * Creates the toolbar.
	 * 
	 * @return JToolBar
	 */
	private JToolBar createToolBar(Font defaultFont) {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);
		toolbar.add(new JButton(newAction.getToolbarAction()));
		toolbar.add(new JButton(openAction.getToolbarAction()));
		toolbar.addSeparator();
		toolbar.add(new JButton(saveAction.getToolbarAction()));
		toolbar.addSeparator();
		toolbar.add(new JButton(upAction.getToolbarAction()));
		toolbar.add(new JButton(downAction.getToolbarAction()));
		toolbar.add(new JButton(deleteAction.getToolbarAction()));
		toolbar.add(new JButton(shuffleAction.getToolbarAction()));
		toolbar.addSeparator();
		toolbar.add(new JButton(spellcheckAction.getToolbarAction()));
		toolbar.addSeparator();
		// create print button
		toolbar.add(new JButton(printPageAction.getToolbarAction()));
		toolbar.addSeparator();
		// The pulldown lists the deckFormats array itself, so its selected index is the array
		// index. Choosing an item runs DeckFormatAction, which applies that format to the deck.
		formatPulldown = new ToolbarPulldown(this, deckFormats, "Deck formats");
		formatPulldown.setRenderer(new DeckFormatRenderer());
		formatPulldown.setAction(deckFormatAction);
		JLabel formatLabel = new JLabel("Format:");
		formatLabel.setLabelFor(formatPulldown);
		toolbar.add(formatLabel);
		toolbar.add(formatPulldown);
		toolbar.addSeparator();
		// The font panel receives the toolbar and reports font changes back through fontChanged.
		fontPanel = new FontPanel(toolbar, defaultFont, iconPath);
		fontPanel.addFontPanelListener(this);
		toolbar.add(new JButton(fontColorAction.getToolbarAction()));
		toolbar.addSeparator();
		toolbar.add(new JButton(backgroundColorAction.getToolbarAction()));
		toolbar.addSeparator();
		toolbar.add(new JButton(imagesAction.getToolbarAction()));
		return toolbar;
	}

	/**
	 * Common initialization for the buttons in the toolbar.
	 */
	private AbstractButton initToolButton(AbstractButton button, String toolText) {
		button.setText(null);
		button.setFocusPainted(false);
		button.setMargin(new Insets(2, 2, 2, 2));
		button.setToolTipText(toolText);
		return button;
	}

	// java.applet.Applet methods
	/**
	 * init() is the applet initialization.
	 */
	public void init() {
		// init the applic
		initApp(getContentPane(), true, null, test);
		// After setup the applet immediately asks for a deck to open. Cancelling leaves the new
		// Untitled deck in place.
		openFile();
	}

	public static void main(String[] args) {
		ValdeTra loopwriter = new ValdeTra();
		boolean test = false;
		String deck = null;
		// "-u Test" selects test updates; any other word after -u is consumed and ignored. Every
		// other argument is taken as the deck path, and the last one wins. For example, "-u Test
		// a.deck" gives test true and deck a.deck.
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-u")) {
				i++;
				if (i < args.length) {
					arg = args[i];
					if (arg.equals("Test"))
						test = true;
				}
			} else
				deck = arg;
		}
		JFrame frame = new JFrame();
		// initApp exits here when another instance is already running.
		loopwriter.initApp(frame, false, deck, test);
		// Packing realizes the frame first; the saved or default bounds then replace the packed
		// size.
		frame.pack();
		Properties applicationProperties = loopwriter.getApplicationProperties();
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle screenSize = env.getMaximumWindowBounds();
		// Bounds saved by quit are reused. On first run the window fills the usable screen area. A
		// non-numeric saved value makes parseInt throw.
		String x = applicationProperties.getProperty("valdetra.x", Integer
				.toString(screenSize.x));
		String y = applicationProperties.getProperty("valdetra.y", Integer
				.toString(screenSize.y));
		String w = applicationProperties.getProperty("valdetra.width", Integer
				.toString(screenSize.width));
		String h = applicationProperties.getProperty("valdetra.height", Integer
				.toString(screenSize.height));
		frame.setBounds(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(w), Integer
				.parseInt(h));
		frame.setVisible(true);
		// Check for updates
		Scheduler scheduler = loopwriter.getScheduler();
		// The update prompt comes only after the window is visible, and only when the scheduler
		// reports an alert for the Update event.
		if (scheduler.getAlert("Update")) {
			update(frame, loopwriter.getErrorHandler(), test);
		}
	}

	/**
	 * Saves the given properties to a file in the local directory.
	 */
	public void storeProperties(Properties storeProperties, String propertyFile) {
		try {
			// The file name doubles as the header comment written by Properties.store. A write
			// error is only printed.
			FileOutputStream stream = new FileOutputStream(localpath + propertyFile);
			storeProperties.store(stream, propertyFile);
			stream.close();
		} catch (IOException e) {
			System.out.println("Error saving properties " + propertyFile + e);
		}
	}

	/**
	 * Loads the saved properties from a file in the local directory.
	 */
	public void loadProperties(Properties loadProperties, String propertyFile) {
		try {
			// Any read failure, including a missing file, leaves the given Properties unchanged.
			FileInputStream in = new FileInputStream(localpath + File.separator + propertyFile);
			loadProperties.load(in);
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Creates the print/view screen.
	 *
	 * @return JScrollPane holding the layout screen
	 */
	private JScrollPane createOuputScreen() {
		// The layout screen is built from cardGame, so the card game must already exist.
		deckScreen = new LayoutScreen(cardGame);
		JScrollPane scrollPane = new JScrollPane(deckScreen);
		return scrollPane;
	}

	/**
	 * Shuffles the cards.
	 */
	private void shuffleDeck() {
		// shuffle cards
		Random random = new Random(seed);
		Deck deck = cardGame.getDeck();
		int size = deck.shuffledCardCount();
		// Each position swaps with a random position anywhere in the deck. When it picks itself,
		// nothing moves. An empty deck skips the loop.
		for (int i = 0; i < size; i++) {
			Card card = deck.getShuffledCard(i);
			int nextIndex = random.nextInt(size);
			if (nextIndex != i) {
				Card nextCard = deck.getShuffledCard(nextIndex);
				deck.setShuffledCard(card, nextIndex);
				deck.setShuffledCard(nextCard, i);
			}
		}
		// update output view
		cardGame.shuffle();
		seed++;
		// Only a visible deck view is repainted; the tab model revalidates it when it is shown
		// later.
		if (tabs.getSelectedIndex() == DECK_SCREEN)
			deckScreen.repaint();
	}

	/**
	 * Prints the contents of the current tab panel.
	 */
	private void printPage() {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		int index = tabs.getSelectedIndex();
		// Create and shuffle screens print without limit. The view deck tab and any other index
		// print the layout screen.
		if (index == CREATE_SCREEN)
			printJob.setPageable(cardGame.getCreateScreen());
		else if (index == SHUFFLE_SCREEN)
			printJob.setPageable(cardGame.getShuffleScreen());
		else {
			if (registered) {
				printJob.setPageable(deckScreen);
			} else {
				// Trial users get two deck prints: a stored count of 0 or 1 is allowed and raised
				// to 1 or 2, and at 2 printing is refused.
				int count = registration.getPrintedDocumentCount();
				if (count >= 2) {
					String message = "You may only print two times with the trial version of LoopWriter.";
					JOptionPane.showMessageDialog(frame, message);
					return;
				} 
				printJob.setPageable(deckScreen);
				registration.setPrintedDocumentCount(++count);

			}
		}
		// Nothing prints unless the user confirms the print dialog; print errors go to the error
		// handler.
		if (printJob.printDialog()) {
			try {
				printJob.print();
			} catch (PrinterException pe) {
				errorHandler.processError("Error printing", pe);
			}
		}
	}

	/**
	 * Creates a new deck canvas.
	 */
	private void newDeck() {
		// Stops when the user cancels the save prompt or the save itself.
		if (!closeDeck())
			return;
		filename = "Untitled";
		setTitle(filename);
		cardGame.createNewDeck();
		// The new deck takes the saved default format. The pulldown is set from
		// applicationProperties, then setDeckFormat copies that selection onto the deck.
		setDeckFormatPulldown();
		setDeckFormat();
		resetFontSettings(tabs.getSelectedIndex());
		coverPage.setModel(cardGame.getDeck().getCoverPageModel());
        coverPage.setTitle(cardGame.getDeck().getTitle());
		// Cleared last, so a fresh deck never starts out marked as changed.
		cardGame.getDeck().setModified(false);
		if (tabs.getSelectedIndex() == DECK_SCREEN)
			deckScreen.repaint();
	}

	/**
	 * Opens the the game file, saving any changes to the current file if the user
	 * so desires.
	 * 
	 * @param file The file to open.
	 */
	private void openDeck(File file) {
		Deck deck = cardGame.getDeck();
		// Yes saves first and stops if that save fails or is cancelled. No discards the changes.
		// Cancel or closing the dialog stops.
		if (deck.modified()) {
			String title = deck.getFilename();
			int result = JOptionPane.showConfirmDialog(this, "Do you wish to save changes to "
			+ title + "?");
			if (result == JOptionPane.YES_OPTION) {
				if (!saveDeck())
					return; // canceled
			} else if (result != JOptionPane.NO_OPTION)
				return;
		}
		// A null file, as sent by the Open action, shows the file chooser.
		if (file == null)
			openFile();
		else
			openFile(file);
	}

	/**
	 * Saves the current file.
	 */
	private boolean saveDeck() {
		// In applet mode nothing is written and true is returned, so the save prompts carry on as
		// if the deck had been saved.
		if (!applet)
			return saveFile();
		return true;
	}

	/**
	 * Spellchecks all of the text fields in the deck.
	 */
	private void checkSpelling() {
		Deck deck = cardGame.getDeck();
		// The title is checked on its own, and a correction is pushed to both the deck and the
		// cover page field.
		if (spellchecker.misspelled(deck.getTitle())) {
			deck.setTitle(spellchecker.getCorrection());
			coverPage.setTitle(deck.getTitle());
		}
		// Cards are checked in their unshuffled order, and each card checks its own text.
		int size = deck.unshuffledCardCount();
		for (int i = 0; i < size; i++) {
			Card card = deck.getUnshuffledCard(i);
			card.checkSpelling(spellchecker);
		}
		if (tabs.getSelectedIndex() == DECK_SCREEN)
			deckScreen.repaint();
		JOptionPane.showMessageDialog(this, "Spellcheck complete.");
	}

	/**
	 * Prompts the user for a zipped deck and opens it.
	 */
    private void openZip() {
		fileDialog = new DeckFileDialog(frame, arch, iconPath, deckPath);
		// Starts in the desktop folder when the dialog finds one, otherwise in the deck folder.
		File dir = fileDialog.getDesktop();
		if (dir == null)
			dir = new File(deckPath);
		fileDialog.setCurrentDirectory(dir);
		fileDialog.setTitle("Select zipped deck to open");
		int result = fileDialog.showOpenZipDialog(this);
		fileDialog.setTitle("");
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		File srcFile = fileDialog.getSelectedFile();
		fileDialog.dispose();
		// The zip always unpacks into the deck folder.
		openZipFile(deckPath, srcFile);
	}

	/**
	 * Opens the selected deck and unzips it into the specified directory, possibly
	 * with a different name.
	 */
	public void openZipFile(String deckPath, File srcFile) {
		try {
			// Only a single entry is read. It must carry the comment written by saveZip, or the
			// file is rejected.
			ZipEntry entry = CompressedInputFile.getSingleCompressedEntry(srcFile.getPath());
			String comment = entry.getComment();
			if (comment == null || !comment.equals("LoopWriter deck")) {
				String message = "The file " + srcFile + " not contain a valid deck.";
				JOptionPane.showMessageDialog(this, message);
				return;
			}
			fileDialog = new DeckFileDialog(frame, arch, iconPath, deckPath);
			// The entry's own folders are dropped, so the deck lands in the chosen folder.
			String name = new File(entry.getName()).getName();
			File deckFile = new File(deckPath, name);
			// check to see if deck already exists
			boolean cont = true;
			// Yes overwrites and Cancel aborts. No opens a save dialog for another name and adds
			// .deck when it is missing; the loop then checks that name again. For example,
			// choosing "quiz" is tested as quiz.deck.
			while (cont && deckFile.exists()) {
				String message = "A deck named " + name + " already exists.\n"
				+ "Do you wish to overwrite it with the zipped deck?";
				int result = JOptionPane.showConfirmDialog(this, message);
				if (result == JOptionPane.YES_OPTION)
					break;
				else if (result == JOptionPane.CANCEL_OPTION)
					return;
				fileDialog.setCurrentDirectory(new File(deckPath));
				fileDialog.setSelectedFile(deckFile);
				result = fileDialog.showSaveZipDialog(this);
				if (result != JFileChooser.APPROVE_OPTION)
					return;
				deckFile = fileDialog.getSelectedFile();
				String filePath = deckFile.getPath();
				if (!filePath.endsWith(".deck"))
					filePath = filePath.concat(".deck");
				deckFile = new File(filePath);
			}
			fileDialog.dispose();
			// openDeck then asks to save the current deck before showing the unpacked one.
			CompressedInputFile.uncompressSingle(srcFile.getPath(), deckFile.getPath());
			// show the new deck
			openDeck(deckFile);
		} catch (IOException e) {
			String message = "Error saving zipped deck: " + e;
			JOptionPane.showMessageDialog(this, message);
		}
	}

	/**
	 * Saves a selected deck as a zipped file in the desired location.
	 */
	private void saveZip() {
		fileDialog = new DeckFileDialog(frame, arch, iconPath, deckPath);
		File defaultDir = new File(deckPath);
		fileDialog.setCurrentDirectory(defaultDir);
		fileDialog.setTitle("Select a deck to zip");
		int result = fileDialog.showOpenDialog(this, "Selected Deck:", "Zip Deck");
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		File srcFile = fileDialog.getSelectedFile();
		fileDialog.dispose();
		if (srcFile == null) {
			System.out.println("Not a valid zip file.");
			return;
		}
		// "quiz.deck" in /d/decks gives srcDir "/d/decks/" and a suggested name of "quiz.zip". A
		// name without a dot is used whole.
		String srcName = srcFile.getName();
		String srcDir = srcFile.getParent() + File.separator;
		// remove suffix, if present
		String destName = srcName;
		int index = srcName.lastIndexOf('.');
		if (index >= 0)
			destName = srcName.substring(0, index);
		// save zipped deck
		fileDialog = new DeckFileDialog(frame, arch, iconPath, deckPath);
		File destDir = fileDialog.getDesktop();
		if (destDir == null)
			destDir = defaultDir;
		fileDialog.setCurrentDirectory(destDir);
		File destFile = new File(destDir, destName + ".zip");
		boolean cont = true;
		String destPath = null;
		// Repeats until a new name is chosen or an overwrite is confirmed. .zip is appended when
		// missing, No reopens the dialog, and Cancel aborts.
		while (cont) {
			fileDialog.setSelectedFile(destFile);
			fileDialog.setTitle("Select location for zipped deck");
			result = fileDialog.showSaveZipDialog(this);
			fileDialog.setTitle("");
			if (result != JFileChooser.APPROVE_OPTION)
				return;
			destFile = fileDialog.getSelectedFile();
			destPath = destFile.getPath();
			if (!destPath.endsWith(".zip"))
				destPath = destPath.concat(".zip");
			destFile = new File(destPath);
			// check to see if deck already exists
			if (!destFile.exists())
				break;
			String message = "A file named " + destFile.getName() + " already exists.\n"
			+ "Do you wish to overwrite it with the zipped deck?";
			result = JOptionPane.showConfirmDialog(this, message);
			if (result == JOptionPane.YES_OPTION)
				break;
			else if (result == JOptionPane.CANCEL_OPTION)
				return;
		}
		fileDialog.dispose();
		// save it
		try {
			String archiveDesc = "LoopWriter zipped deck";
			String entryDesc = "LoopWriter deck";
			// The entry comment written here is the one openZipFile requires when reading the zip
			// back.
			CompressedOutputFile.compressSingle(srcDir, srcName, destPath, archiveDesc, entryDesc);
		} catch (IOException e) {
			String message = "Error saving zipped deck: " + e;
			JOptionPane.showMessageDialog(this, message);
		}
	}

	/**
	 * Closes the current deck.
	 */
	private boolean closeDeck() {
		// Uses the same prompt rules as openDeck. The card game closes the deck only on the paths
		// that return true.
		Deck deck = cardGame.getDeck();
		if (deck.modified()) {
			String title = deck.getFilename();
			int result = JOptionPane.showConfirmDialog(this, "Do you wish to save changes to "
			+ title + "?");
			if (result == JOptionPane.YES_OPTION) {
				if (!saveDeck())
					return false; // canceled
			} else if (result != JOptionPane.NO_OPTION)
				return false;
		}
		cardGame.closeDeck();
		return true;
	}

	/**
	 * Prompts the user for the filename of the game to open.
	 */
	private void openFile() {
		fileDialog = new DeckFileDialog(frame, arch, iconPath, deckPath);
		// position file dialog on the deck directory
		File defaultDir = new File(deckPath);
		fileDialog.setCurrentDirectory(defaultDir);
		// Cancelling leaves the current deck as it is.
		int result = fileDialog.showOpenDialog(this);
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		File selectedFile = fileDialog.getSelectedFile();
		fileDialog.dispose();
		openFile(selectedFile);
	}

	/**
	 * Opens the designated file, or creates a new deck if no file is given.
	 */
	private void openFile(File selectedFile) {
		// A null file falls through to newDeck, so both paths end with the same pulldown, cover
		// page and font sync.
		if (selectedFile != null) {
			cardGame.openDeck(selectedFile);
			filename = cardGame.getDeck().getFilename();
			setTitle(filename);
		} else
			newDeck();
		Deck deck = cardGame.getDeck();
		// The pulldown follows the opened deck's own format number. An unknown number leaves the
		// pulldown as it is.
		setDeckFormatPulldown(deck.getDeckFormat().getFormatNumber());
		coverPage.setTitle(deck.getTitle());
		CoverPageModel model = deck.getCoverPageModel();
		coverPage.setModel(model);
		resetFontSettings(tabs.getSelectedIndex());
		// Cleared after the cover page and pulldown are refreshed, so a just-opened deck is not
		// treated as modified.
		deck.setModified(false);
		if (tabs.getSelectedIndex() == DECK_SCREEN)
			deckScreen.repaint();
	}

	/**
	 * Sets the font panel to the deck font of the given view.
	 */
	final void resetFontSettings(int screen) {
		// set font for screen
		Deck deck = cardGame.getDeck();
		Font font;
		// Only the view deck tab uses the layout font; the title, create and shuffle tabs all show
		// the edit font.
		if (screen == DECK_SCREEN)
			font = deck.getLayoutFont();
		else
			font = deck.getEditFont();
		fontPanel.initFont(font);
	}

	/**
	 * Verifies that the user has entered a title for the deck.
	 *
	 * @return True if the title has been entered.
	 */
	public boolean verifyTitle() {
		Deck deck = cardGame.getDeck();
		String title = deck.getTitle();
		// Only the exact title "Untitled" counts as missing. The user is then sent to the cover
		// page tab to enter one.
		if (title.equals("Untitled")) {
			tabs.setSelectedIndex(TITLE_SCREEN);
			String message = "Please enter a title.";
			JOptionPane.showMessageDialog(frame, message);
			return false;
		}
		return true;
	}

	/**
	 * Saves the current file without prompting.  A Save-As is used if the file is
	 * unnamed.
	 * 
	 * @return boolean
	 */
	private boolean saveFile() {
		// A deck never saved still has the Untitled marker in filename, so Save becomes Save As
		// with the deck title as the suggested name.
		if (filename.equals("Untitled")) {
			return saveFileAs(cardGame.getDeck().getTitle());
		}
		else {
			if (!verifyTitle())
				return false;
			cardGame.saveDeck();
			// Each successful save also records the deck's format as the default for new decks.
			saveDefaults();
		}
		return true;
	}

	/**
	 * Saves the format number of the current deck as the default in the
	 * application properties.
	 */
	private void saveDefaults() {
		Deck deck = cardGame.getDeck();
		// Read back by setDeckFormatPulldown() at startup and for every new deck.
		applicationProperties.put("valdetra.deckFormatNumber", String.valueOf(deck
				.getDeckFormat().getFormatNumber()));
		storeProperties(applicationProperties, "applicationProperties");
	}

	/**
	 * Saves the current file to a new name.
	 * 
	 * @return boolean
	 */
	private boolean saveFileAs(String fileName) {
		if (!verifyTitle())
			return false;
		fileDialog = new DeckFileDialog(frame, arch, iconPath, deckPath);
		File selectedFile = null;
		// check to see if deck already exists
		boolean cont = true;
		// Each round resets the dialog to deckPath and "title.deck". Yes overwrites, Cancel
		// returns false, and No asks again.
		while (cont) {
			// position the dialog on the deck directory and the given filename
			File defaultDir = new File(deckPath);
			File defaultFile = new File(defaultDir, fileName + FILE_EXTENSION);
			fileDialog.setCurrentDirectory(defaultDir);
			fileDialog.setSelectedFile(defaultFile);
			int result = fileDialog.showSaveDialog(this);
			if (result != JFileChooser.APPROVE_OPTION)
				return false;
			selectedFile = fileDialog.getSelectedFile();
			String path = selectedFile.getPath();
			// The existence check adds .deck when it is missing, so choosing "quiz" tests for
			// quiz.deck.
			if (!path.endsWith(".deck"))
				path = path.concat(".deck");
			File temp = new File(path);
			if (!temp.exists())
				break;
			String message = "A file named " + selectedFile.getName() + " already exists.\n"
			+ "Do you wish to overwrite it?";
			result = JOptionPane.showConfirmDialog(this, message);
			if (result == JOptionPane.YES_OPTION)
				break;
			else if (result == JOptionPane.CANCEL_OPTION)
				return false;
		}
		// filename is set here, which makes later Saves write directly instead of prompting.
		filename = selectedFile.getName();
		cardGame.saveDeckAs(selectedFile);
		setTitle(selectedFile.getName());
		saveDefaults();
		fileDialog.dispose();
		return true;
	}

	/**
	 * Prompts the user to specify the page setup.
	 */
	private void pageSetup() {
		if (tabs == null)
			return; // init only
		Deck deck = cardGame.getDeck();
		int screen = tabs.getSelectedIndex();
		// The view deck tab edits the deck's layout page. The other tabs share one edit page, and
		// whichever screen is visible is repainted.
		if (screen == DECK_SCREEN) {
			PageFormat format = GraphicsPrinter.pageSetup(deck.getLayoutPageFormat());
			deck.setLayoutPageFormat(format);
			deckScreen.repaint();
		} else {
			PageFormat format = GraphicsPrinter.pageSetup(deck.getEditPageFormat());
			deck.setEditPageFormat(format);
			if (screen == CREATE_SCREEN)
				cardGame.getCreateScreen().repaint();
			else
				cardGame.getShuffleScreen().repaint();
		}
	}

	/**
	 * Sets the buttonbar pulldown to the last saved deck format.
	 */
	private int setDeckFormatPulldown() {
		// get last saved format, initialize pulldown
		String defaultFormatNumber = applicationProperties.getProperty(
				"valdetra.deckFormatNumber", Integer.toString(0));
		// A missing property gives format 0; a non-numeric one makes parseInt throw.
		int formatNumber = Integer.parseInt(defaultFormatNumber);
		return setDeckFormatPulldown(formatNumber);
	}

	/**
	 * Selects the given deck format in the buttonbar pulldown.
	 */
	private int setDeckFormatPulldown(int formatNumber) {
		// Searches by format number rather than indexing; for example, 5 returns 5 and selects it.
		// While the pulldown does not exist yet, only the index is returned.
		for (int i = 0; i < deckFormats.length; i++) {
			if (deckFormats[i].getFormatNumber() == formatNumber) {
				if (formatPulldown != null) {
					formatPulldown.setSelectedIndex(i);
				}
				return i;
			}
		}
		return 0; // nothing matched
	}

	/**
	 * Sets the deck format based on the value of the deck format pulldown.
	 */
	private void setDeckFormat() {
		// Reads whatever the pulldown shows, so the pulldown must already be set to the wanted
		// format.
		DeckFormat format = (DeckFormat) formatPulldown.getSelectedItem();
		Deck deck = cardGame.getDeck();
		PageFormat pageFormat = deck.getLayoutPageFormat();
		// The layout page takes the format's orientation before the deck takes the format; for
		// example, format 5 switches the page to portrait.
		pageFormat.setOrientation(format.getOrientation());
		deck.setDeckFormat(format);
		if (tabs.getSelectedIndex() == DECK_SCREEN) {
			deckScreen.revalidate();
			deckScreen.repaint();
		}
	}

	/**
	 * Changes the font for the card based on the parameters of the font panel.
	 */
	public void fontChanged(Font font) {
		if (tabs == null)
			return; // init only
		Deck deck = cardGame.getDeck();
		int screen = tabs.getSelectedIndex();
		// Writes the font into the slot used by the visible tab, mirroring resetFontSettings. Any
		// tab other than the view deck tab falls into the else branch and updates the edit font.
		if (screen == DECK_SCREEN) {
			deck.setLayoutFont(font);
			deckScreen.repaint();
		} else {
			deck.setEditFont(font);
			if (screen == CREATE_SCREEN)
				cardGame.getCreateScreen().repaint();
			else
				cardGame.getShuffleScreen().repaint();
		}
	}

	/**
	 * Prompts the user for a font color and reprints the canvas using the selected color.
	 */
	private void setFontColor() {
		Deck deck = cardGame.getDeck();
		Color original = deck.getForeground();
		Color selectedColor = JColorChooser.showDialog(this, "Font Color Chooser", original);
		// A null result means the chooser was cancelled, and the color stays.
		if (selectedColor == null)
			return;
		deck.setForeground(selectedColor);
		// Only the deck view is repainted; this action is enabled only on that tab.
		deckScreen.repaint();
	}

	/**
	 * Prompts the user for a background color and reprints the canvas using the selected color.
	 */
	private void setBackgroundColor() {
		Deck deck = cardGame.getDeck();
		Color original = deck.getBackground();
		Color selectedColor = JColorChooser.showDialog(this, "Background Color Chooser", original);
		if (selectedColor == null)
			return;
		deck.setBackground(selectedColor);
		deckScreen.repaint();
	}

	/**
	 * Moves a card up.
	 */
	private void moveCardUp() {
		// The tab index tells the card game which screen the move applies to.
		cardGame.moveCardUp(tabs.getSelectedIndex());
	}

	/**
	 * Moves a card down.
	 */
	private void moveCardDown() {
		cardGame.moveCardDown(tabs.getSelectedIndex());
	}

	/**
	 * Deletes a card.
	 */
	private void deleteCard() {
		cardGame.deleteCard(tabs.getSelectedIndex());
	}

	/**
	 * Display the about dialog.
	 */
	private void showAboutDialog() {
		// Registered users see the name and code read at startup; trial users see the remaining
		// trial days.
		if (registered) {
			AppAboutDialog.showRegisteredDialog(frame, cardGame.getTitle(), VERSION, BUILD_NUMBER,
			iconPath + "currlogo.gif", firstName + " " + lastName, regCode);
		} else {
			AppAboutDialog.showTrialDialog(frame, cardGame.getTitle(), VERSION, BUILD_NUMBER,
			iconPath + "currlogo.gif", registration.getTrialDaysRemaining());
		}
	}

	/**
	 * Quits the application.
	 */
	final void quit() {
		Deck deck = cardGame.getDeck();
		// Same save prompt as openDeck; cancelling keeps the application running.
		if (deck.modified()) {
			String title = deck.getFilename();
			int result = JOptionPane.showConfirmDialog(this, "Do you wish to save changes to "
			+ title + "?");
			if (result == JOptionPane.YES_OPTION) {
				if (!saveDeck())
					return; // canceled
			} else if (result != JOptionPane.NO_OPTION)
				return;
		}
		if (!applet) {
			// The bounds saved here are what main restores at the next start.
			Rectangle bounds = frame.getBounds();
			applicationProperties.put("valdetra.x", String.valueOf(bounds.x));
			applicationProperties.put("valdetra.y", String.valueOf(bounds.y));
			applicationProperties.put("valdetra.width", String.valueOf(bounds.width));
			applicationProperties.put("valdetra.height", String.valueOf(bounds.height));
		}
		// The properties are written in applet mode too, just before the JVM exits.
		storeProperties(applicationProperties, "applicationProperties");
		System.exit(0);
	}

	/**
 	 * Displays some of the application properties.
 	 */
	private void showProperties() {
		cardGame.showProperties();
		// Stored right after the card game shows them, so any change left in applicationProperties
		// is written to disk.
		storeProperties(applicationProperties, "applicationProperties");
	}

	/**
	 * Shuffles the cards.
	 */
	static class ShuffleAction extends UIActionManager {
		/**
		 * Back reference used to reach the outer instance's methods; every action class below
		 * follows the same pattern.
		 */
		final ValdeTra valdeTra;

		public ShuffleAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.shuffleDeck();
		}
	}

	/**
	 * Opens the the game file, saving any changes to the current file if the user
	 * so desires.
	 */
	static class OpenAction extends UIActionManager {
		final ValdeTra valdeTra;

		public OpenAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			// null makes openDeck show the file chooser after any save prompt.
			valdeTra.openDeck(null);
		}
	}

	/**
	 * Creates a new game canvas.
	 */
	static class NewAction extends UIActionManager {
		final ValdeTra valdeTra;

		public NewAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.newDeck();
		}
	}

	/**
	 * Saves the current file.
	 */
	static class SaveAction extends UIActionManager {
		final ValdeTra valdeTra;

		public SaveAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			// The boolean result of saveDeck is not used here.
			valdeTra.saveDeck();
		}
	}

	/**
	 * Saves to a new name.
	 */
	static class SaveAsAction extends UIActionManager {
		final ValdeTra valdeTra;

		public SaveAsAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			// Always prompts for a location, suggesting the deck title as the file name.
			valdeTra.saveFileAs(valdeTra.cardGame.getDeck().getTitle());
		}
	}

	/**
	 * Prints the current view.
	 */
	static class PrintPageAction extends UIActionManager {
		final ValdeTra valdeTra;

		public PrintPageAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.printPage();
		}
	}

	/**
	 * Checks the spelling of the deck.
	 */
	static class SpellCheckAction extends UIActionManager {
		final ValdeTra valdeTra;

		public SpellCheckAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.checkSpelling();
		}
	}

	/**
	 * Prompts the user to specify the page setup.
	 */
	static class PageSetupAction extends UIActionManager {
		final ValdeTra valdeTra;

		public PageSetupAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.pageSetup();
		}
	}

	/**
	 * Moves a card up.
	 */
	static class UpAction extends UIActionManager {
		final ValdeTra valdeTra;

		public UpAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.moveCardUp();
		}
	}

	/**
	 * Moves a card down.
	 */
	static class DownAction extends UIActionManager {
		final ValdeTra valdeTra;

		public DownAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.moveCardDown();
		}
	}

	/**
	 * Deletes a card.
	 */
	static class DeleteAction extends UIActionManager {
		final ValdeTra valdeTra;

		public DeleteAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.deleteCard();
		}
	}

	/**
	 * Prompts the user for the font color.
	 */
	static class FontColorAction extends UIActionManager {
		final ValdeTra valdeTra;

		public FontColorAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.setFontColor();
		}
	}

	/**
	 * Prompts the user for the background color of the deck.
	 */
	static class BackgroundColorAction extends UIActionManager {
		final ValdeTra valdeTra;

		public BackgroundColorAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.setBackgroundColor();
		}
	}

	/**
	 * Sets up the image chooser window.
	 */
	static class ImagesAction extends UIActionManager {
		final ValdeTra valdeTra;

		public ImagesAction(ValdeTra valdeTra, String actionName, String menuIconPath,
		String toolbarIconPath) {
			super(actionName, menuIconPath, toolbarIconPath);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent e) {
			// Handled entirely by the card game.
			valdeTra.cardGame.showImageChooser();
		}
	}

	/**
	 * Quits the application.
	 */
	static class QuitAction extends AbstractAction {
		final ValdeTra valdeTra;

		public QuitAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.quit();
		}
	}

	/**
	 * Shows the about dialog.
	 */
	static class AboutAction extends AbstractAction {
		final ValdeTra valdeTra;

		public AboutAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.showAboutDialog();
		}
	}

	/**
	 * Uploads the deck.
	 */
	static class UploadAction extends AbstractAction {
		final ValdeTra valdeTra;

		public UploadAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			// The action itself is passed to the card game.
			valdeTra.cardGame.uploadDeck(this);
		}
	}

	/**
	 * Opens a zipped deck.
	 */
	static class OpenZipAction extends AbstractAction {
		final ValdeTra valdeTra;

		public OpenZipAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.openZip();
		}
	}	

	/**
	 * Saves a deck as a zipped file.
	 */
	static class SaveZipAction extends AbstractAction {
		final ValdeTra valdeTra;

		public SaveZipAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.saveZip();
		}
	}	

	/**
	 * Displays the application properties.
	 */
	static class AppPropertiesAction extends AbstractAction {
		final ValdeTra valdeTra;

		public AppPropertiesAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent ae) {
			valdeTra.showProperties();
		}
	}

	/**
	 * Checks for updates now.
	 */
	static class UpdateNowAction extends AbstractAction {
		final ValdeTra valdeTra;

		public UpdateNowAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent e) {
			// Uses the same flags as the startup check, but does not consult the schedule.
			ValdeTra.update(valdeTra.frame, valdeTra.errorHandler, valdeTra.test);
		}
	}

	/**
	 * Schedules the time for updates.
	 */
	static class UpdateScheduleAction extends AbstractAction {
		final ValdeTra valdeTra;

		public UpdateScheduleAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent e) {
			// Edits the same Update event that main checks at startup.
			valdeTra.scheduler.displayRecurringDialog("Update", "Update Schedule",
			"Select update schedule");
		}
	}

	/**
	 * Sets the deck format.
	 */
	static class DeckFormatAction extends AbstractAction {
		final ValdeTra valdeTra;

		public DeckFormatAction(ValdeTra valdeTra, String actionName) {
			super(actionName);
			this.valdeTra = valdeTra;
		}

		public void actionPerformed(ActionEvent e) {
			// Runs when an item is chosen in the format pulldown.
			valdeTra.setDeckFormat();
		}
	}

	/**
	 * Handles the Mac OS application open, quit and about events.
	 */
	static class ShellAdapter extends ApplicationAdapter {
		final ValdeTra valdeTra;

		ShellAdapter(ValdeTra valdeTra) {
			this.valdeTra = valdeTra;
		}

		/**
		 * The path is always recorded in initialDeck, so a file opened while the application is
		 * still starting is opened by initApp instead.
		 */
		public void handleOpenFile(com.apple.eawt.ApplicationEvent ae) {
			valdeTra.initialDeck = ae.getFilename();
			if (!valdeTra.startingUp)
				valdeTra.openDeck(new File(valdeTra.initialDeck));
			ae.setHandled(true);
		}

		public void handleQuit(com.apple.eawt.ApplicationEvent ae) {
			// Marked handled before calling quit, since quit may exit the JVM and never return.
			ae.setHandled(true);
			valdeTra.quit();
		}

		public void handleAbout(com.apple.eawt.ApplicationEvent ae) {
			valdeTra.showAboutDialog();
			ae.setHandled(true);
		}
	}

	/**
	 * ToolbarPulldown class allows for required control over the appearance
	 * of the pulldown that prevents it from becoming too wide.
	 */
	static class ToolbarPulldown extends JComboBox {
		final ValdeTra valdeTra;

		public ToolbarPulldown(ValdeTra valdeTra, Object[] items, String actionCommand) {
			super(items);
			this.valdeTra = valdeTra;
			// The action command names the pulldown; selection handling comes from the action set
			// in createToolBar.
			setActionCommand(actionCommand);
		}

		/**
		 * Pinning the maximum and minimum to the preferred size stops the toolbar layout from
		 * stretching or squashing the pulldown.
		 */
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
	}

    /**
     * Listens and updates to changes in the title document.
     */
    class TitleDocumentListener implements DocumentListener {
        /**
         * Plain documents carry no attributes, so only inserts and removals change the title.
         */
        public void changedUpdate(DocumentEvent de) {
        }

        public void insertUpdate(DocumentEvent de) {
            updateDeck();
        }

        public void removeUpdate(DocumentEvent de) {
            updateDeck();
        }

        private void updateDeck() {
            Deck deck = cardGame.getDeck();
            String text = null;
            try {
                // The whole document is copied on each edit; for example, typing "Ab" sets the
                // title to "A" and then to "Ab".
                text = titleDocument.getText(0, titleDocument.getLength());
            } catch (BadLocationException ble) {
                return;
            }
            if (text != null)
                deck.setTitle(text);
        }
    }
}
