package com.calvetor.ui;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Helpers for drawing text on screen and on printed pages.
 */
public class PrintUtilities {
	/**
	 * Draws the text wrapped to the width, in the graphics' font and colour.
	 *
	 * @param x The left edge of the text.
	 * @param y The top of the text.
	 * @return The y below the text.
	 */
	public static int drawText(String text, Graphics g, int x, int y, int width) {
		return drawText(text, g, x, y, width, Integer.MAX_VALUE);
	}

	/**
	 * Draws the lines of the wrapped text that fit within the height.
	 *
	 * @param x The left edge of the text.
	 * @param y The top of the text.
	 * @return The y below the lines drawn.
	 */
	public static int drawText(String text, Graphics g, int x, int y, int width, int height) {
		FontMetrics metrics = g.getFontMetrics();
		WrappedString wrapped = new WrappedString();
		wrapped.setString(text, 0, width, metrics);
		int lineHeight = metrics.getHeight();
		long bottom = (long) y + height;
		for (int i = 0; i < wrapped.getNumLines() && y + lineHeight <= bottom; i++) {
			g.drawString(wrapped.getLine(i), x, y + metrics.getAscent());
			y += lineHeight;
		}
		return y;
	}
}
