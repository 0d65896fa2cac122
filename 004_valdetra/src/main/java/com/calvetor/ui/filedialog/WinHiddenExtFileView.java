package com.calvetor.ui.filedialog;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * A file view that shows file names without their extension. Folders keep their names.
 */
public class WinHiddenExtFileView extends FileView {

	/** Creates the view. */
	public WinHiddenExtFileView() {
	}

	/** @return The file's name without its extension, or null (the default) for a folder. */
	public String getName(File file) {
		if (file.isDirectory())
			return null;
		String name = file.getName();
		int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(0, index) : name;
	}
}
