package com.calvetor.ui.filedialog;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that accepts folders and the files whose names end with one extension.
 */
public class CustomFileFilter extends FileFilter {
	private String extension;
	private String description;

	/**
	 * @param extension The extension with its dot, as ".deck".
	 * @param description The description shown in the chooser.
	 */
	public CustomFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	/** @return True for a folder or a file with the extension. */
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().endsWith(extension);
	}

	/** @return The description. */
	public String getDescription() {
		return description;
	}
}
