package com.calvetor.ui.filedialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * What the Win and Mac choosers share: a JFileChooser with a bar of shortcut buttons beside the
 * file list, each going to its folder, and the FileDialog show methods.
 */
public abstract class FileChooserDialog extends JFileChooser implements FileDialog {

	/** The bar of shortcut buttons on the left of the file list. */
	protected JPanel shortcutBar = new JPanel();
	private String fileNameLabelText;

	/**
	 * @param frame The application frame.
	 * @param shortcuts The folders that get a shortcut button, or null for none.
	 */
	protected FileChooserDialog(JFrame frame, File[] shortcuts) {
		shortcutBar.setLayout(new BoxLayout(shortcutBar, BoxLayout.Y_AXIS));
		if (shortcuts != null) {
			for (File shortcut : shortcuts) {
				JButton button = new JButton(getFileSystemView().getSystemDisplayName(shortcut),
						getFileSystemView().getSystemIcon(shortcut));
				button.addActionListener(event -> setCurrentDirectory(shortcut));
				shortcutBar.add(button);
			}
		}
		add(shortcutBar, BorderLayout.WEST);
	}

	/** Removes every file filter, the accept-all one too. */
	public void removeAllChoosableFileFilters() {
		setAcceptAllFileFilterUsed(false);
		resetChoosableFileFilters();
	}

	/** Sets the title of the dialogs shown next; "" gives the default title. */
	public void setTitle(String title) {
		setDialogTitle(title.length() == 0 ? null : title);
	}

	/** @return The user's Desktop folder, or null when there is none. */
	public File getDesktop() {
		File desktop = new File(System.getProperty("user.home"), "Desktop");
		return desktop.isDirectory() ? desktop : null;
	}

	/** Nothing to release: each show makes and disposes its own dialog. */
	public void dispose() {
	}

	/** Shows an open dialog whose approve button reads approveText. */
	public int showOpenDialog(Component parent, String approveText) {
		return show(parent, OPEN_DIALOG, null, approveText);
	}

	/** Shows an open dialog with label naming the file name field; label2 is not shown. */
	public int showOpenDialog(Component parent, String label, String approveText, String label2) {
		return show(parent, OPEN_DIALOG, label, approveText);
	}

	/** Shows a save dialog whose approve button reads approveText. */
	public int showSaveDialog(Component parent, String approveText) {
		return show(parent, SAVE_DIALOG, null, approveText);
	}

	/** Shows a save dialog with label naming the file name field; label2 is not shown. */
	public int showSaveDialog(Component parent, String label, String approveText, String label2) {
		return show(parent, SAVE_DIALOG, label, approveText);
	}

	// Shows the modal dialog; a null label leaves the file name field's own label.
	private int show(Component parent, int type, String label, String approveText) {
		setDialogType(type);
		setApproveButtonText(approveText);
		JLabel fileNameLabel = findFileNameLabel(this);
		if (fileNameLabel != null) {
			if (fileNameLabelText == null)
				fileNameLabelText = fileNameLabel.getText();
			fileNameLabel.setText(label == null ? fileNameLabelText : label);
		}
		return showDialog(parent, null);
	}

	// The label of the look and feel's file name field, or null.
	private static JLabel findFileNameLabel(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel
					&& ((JLabel) component).getLabelFor() instanceof JTextField)
				return (JLabel) component;
			if (component instanceof Container) {
				JLabel label = findFileNameLabel((Container) component);
				if (label != null)
					return label;
			}
		}
		return null;
	}
}
