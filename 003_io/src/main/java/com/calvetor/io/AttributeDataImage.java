package com.calvetor.io;

import java.awt.image.BufferedImage;

/**
 An image together with the format it is stored in.
 */
public class AttributeDataImage
{
	/**
	 The PNG storage format.
	 */
	public static final int PNG = 0;

	/**
	 The JPEG storage format.
	 */
	public static final int JPEG = 1;

	/**
	 The ImageIO format names, indexed by format.
	 */
	private static final String[] FORMAT_NAMES = { "png", "jpg" };

	private BufferedImage image;
	private int format;

	/**
	 Construct an image stored in the given format.
	 @param image	The image.
	 @param format	The storage format, PNG or JPEG.
	 */
	public AttributeDataImage( BufferedImage image, int format )
	{
		this.image = image;
		this.format = format;
	}

	/**
	 @return	The image.
	 */
	public BufferedImage getImage()
	{
		return image;
	}

	/**
	 @return	The storage format.
	 */
	public int getFormat()
	{
		return format;
	}

	/**
	 @return	The ImageIO name of the storage format.
	 */
	public String getFormatName()
	{
		return FORMAT_NAMES[format];
	}
}
