package com.calvetor.ui.filedialog.macfilechooser;

import com.calvetor.ui.filedialog.FileChooserDialog;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The file dialog of the Mac: buttons of the application, such as Delete Deck, go in the
 * chooser's accessory.
 */
public class MacFileChooser extends FileChooserDialog {

	/**
	 * @param frame The application frame.
	 * @param shortcuts The folders that get a shortcut button, or null for none.
	 */
	public MacFileChooser(JFrame frame, File[] shortcuts) {
		super(frame, shortcuts);
	}

	/** Takes the given component out of the accessory if it is there. */
	public void removeAccessory(JComponent component) {
		if (getAccessory() == component)
			setAccessory(null);
	}
}
