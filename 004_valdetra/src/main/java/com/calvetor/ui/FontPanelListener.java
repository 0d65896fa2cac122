package com.calvetor.ui;

import java.awt.Font;

/**
 * Listens for the fonts the user picks in a FontPanel.
 */
public interface FontPanelListener {
	/**
	 * Called when the user changes the font.
	 *
	 * @param font The newly chosen font.
	 */
	public void fontChanged(Font font);
}
