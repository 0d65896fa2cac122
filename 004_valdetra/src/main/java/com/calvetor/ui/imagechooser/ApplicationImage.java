package com.calvetor.ui.imagechooser;

import com.calvetor.io.AttributeDataImage;
import com.calvetor.ui.UIErrorHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An image kept at its original size and at the size it was last scaled to.
 */
public class ApplicationImage {
	private BufferedImage original;
	private BufferedImage image;
	private UIErrorHandler errorHandler;

	/**
	 * Reads the image from a file; a failure goes to the error handler.
	 */
	public ApplicationImage(File file, UIErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
		setFile(file);
	}

	/**
	 * Takes the image of a stored attribute.
	 */
	public ApplicationImage(AttributeDataImage attributeDataImage, UIErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
		original = attributeDataImage.getImage();
		image = original;
	}

	/**
	 * Reads the image from the file, unscaled; null leaves the image as it is.
	 */
	public void setFile(File file) {
		if (file == null) {
			return;
		}

		try {
			BufferedImage read = ImageIO.read(file);

			if (read == null) {
				throw new IOException("Not a readable image: " + file.getPath());
			}

			original = read;
			image = read;
		}

		catch (IOException ie) {
			errorHandler.processError("Error reading image " + file.getPath(), ie);
		}
	}

	/**
	 * Returns the image as last scaled.
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Scales the original image to the largest size within width x height that keeps its shape.
	 */
	public void scaleToFit(int width, int height) {
		if (original == null) {
			return;
		}

		double scale = Math.min((double)width / original.getWidth(), (double)height / original.getHeight());
		int newWidth = Math.max(1, (int)Math.round(original.getWidth() * scale));
		int newHeight = Math.max(1, (int)Math.round(original.getHeight() * scale));
		image = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(original, 0, 0, newWidth, newHeight, null);
		g.dispose();
	}

	/**
	 * Returns the original image, to be stored as PNG.
	 */
	public AttributeDataImage getAttributeDataImage() {
		return new AttributeDataImage(original, AttributeDataImage.PNG);
	}
}
