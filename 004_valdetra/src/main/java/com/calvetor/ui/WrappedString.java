package com.calvetor.ui;

import java.awt.FontMetrics;
import java.util.Vector;

/**
 * A text split at word breaks into lines that fit a width.
 */
public class WrappedString {
	private Vector lines = new Vector();

	/**
	 * Splits the text into lines no wider than width. A word wider than the width
	 * gets a line of its own.
	 *
	 * @param text The text to split.
	 * @param start The index in the text where the split begins.
	 * @param width The width of a line.
	 * @param metrics The metrics of the font the text is drawn in.
	 */
	public void setString(String text, int start, int width, FontMetrics metrics) {
		lines.clear();
		String line = null;
		String[] words = text.substring(start).trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (words[i].length() == 0)
				continue;
			if (line == null)
				line = words[i];
			else if (metrics.stringWidth(line + " " + words[i]) <= width)
				line = line + " " + words[i];
			else {
				lines.add(line);
				line = words[i];
			}
		}
		if (line != null)
			lines.add(line);
	}

	/**
	 * @return The number of lines.
	 */
	public int getNumLines() {
		return lines.size();
	}

	/**
	 * @param index The index of the line.
	 * @return The line.
	 */
	public String getLine(int index) {
		return (String) lines.elementAt(index);
	}
}
