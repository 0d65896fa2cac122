package com.calvetor.ui.filedialog;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * A file dialog as the application uses it, whatever chooser stands behind it. The show methods
 * are modal and return a JFileChooser option (APPROVE_OPTION when a file was chosen).
 */
public interface FileDialog {

	/** Sets how files are named and shown. */
	void setFileView(FileView fileView);

	/** Removes every file filter, the accept-all one too. */
	void removeAllChoosableFileFilters();

	/** Adds a file filter and makes it the current one. */
	void addChoosableFileFilter(FileFilter filter);

	/** Sets the title of the dialogs shown next; "" gives the default title. */
	void setTitle(String title);

	/** Sets the folder shown. */
	void setCurrentDirectory(File directory);

	/** @return The chosen file, or null. */
	File getSelectedFile();

	/** Sets the chosen file; null clears it. */
	void setSelectedFile(File file);

	/** @return The user's Desktop folder, or null when there is none. */
	File getDesktop();

	/** Releases the dialog. */
	void dispose();

	/** Shows an open dialog whose approve button reads approveText. */
	int showOpenDialog(Component parent, String approveText);

	/** Shows an open dialog with label naming the file name field; label2 is not shown. */
	int showOpenDialog(Component parent, String label, String approveText, String label2);

	/** Shows a save dialog whose approve button reads approveText. */
	int showSaveDialog(Component parent, String approveText);

	/** Shows a save dialog with label naming the file name field; label2 is not shown. */
	int showSaveDialog(Component parent, String label, String approveText, String label2);

	/** Lists the current folder again. */
	void rescanCurrentDirectory();

	/** Closes the dialog shown as approved. */
	void approveSelection();
}
