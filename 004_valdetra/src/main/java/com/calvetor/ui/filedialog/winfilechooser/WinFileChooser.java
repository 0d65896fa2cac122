package com.calvetor.ui.filedialog.winfilechooser;

import com.calvetor.ui.filedialog.FileChooserDialog;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.filechooser.FileView;

/**
 * The file dialog of Windows and other systems: buttons of the application, such as Delete Deck,
 * go in the shortcut bar beside the file list.
 */
public class WinFileChooser extends FileChooserDialog {

	/**
	 * @param frame The application frame.
	 * @param shortcuts The folders that get a shortcut button, or null for none.
	 * @param fileView How files are named and shown.
	 */
	public WinFileChooser(JFrame frame, File[] shortcuts, FileView fileView) {
		super(frame, shortcuts);
		setFileView(fileView);
	}

	/**
	 * Puts a button into the shortcut bar; a button already there moves.
	 *
	 * @param button The button.
	 * @param first True puts it at the top of the bar, false at the bottom.
	 */
	public void addShortCutButton(JButton button, boolean first) {
		shortcutBar.add(button, first ? 0 : -1);
		shortcutBar.revalidate();
	}

	/** Takes a button out of the shortcut bar. */
	public void removeShortCutButton(JButton button) {
		shortcutBar.remove(button);
		shortcutBar.revalidate();
	}
}
