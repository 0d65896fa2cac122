package com.calvetor.ui;

import java.awt.Rectangle;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Small helpers for Swing components.
 */
public class UIUtilities {
	/**
	 * Sets the vertical scroll bar so that the rectangle shows.
	 *
	 * @param scrollPane The scroll pane.
	 * @param rect The rectangle, in the coordinates of the scroll pane's view.
	 */
	public static void setVerticalScrollBar(JScrollPane scrollPane, Rectangle rect) {
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		int extent = scrollPane.getViewport().getExtentSize().height;
		int value = bar.getValue();
		if (rect.y < value)
			value = rect.y;
		else if (rect.y + rect.height > value + extent)
			value = rect.y + rect.height - extent;
		bar.setValue(value);
	}
}
