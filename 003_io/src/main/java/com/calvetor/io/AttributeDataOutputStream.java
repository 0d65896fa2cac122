package com.calvetor.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 A class for writing the data and attributes of an AttributeStorage object to a file or byte
 stream, in the layout that AttributeDataInputStream reads.
 */
public class AttributeDataOutputStream extends DataOutputStream
{
	/**
	 The version of the file format written: strings are written with writeUTF.
	 */
	public static final int CURRENT_VERSION = 2;

	/**
	 Construct an AttributeDataOutputStream, writing the file version attribute first.
	 @param outputStream	The OutputStream to write to.
	 @throws IOException	The version could not be written.
	 */
	public AttributeDataOutputStream( OutputStream outputStream ) throws IOException
	{
		super( outputStream );

		AttributeData version = new AttributeData();
		version.setAttribute( "ATTRIBUTE_DATA_FILE_VERSION", CURRENT_VERSION );
		writeAttribute( version );
	}

	/**
	 Write a single attribute: its key, its type and its value.
	 @param attributeData	The attribute to write.
	 @throws IOException	The write failed.
	 */
	public void writeAttribute( AttributeData attributeData ) throws IOException
	{
		writeUTF( attributeData.getAttributeName() );
		int type = attributeData.getType();
		writeInt( type );

		if( type == AttributeData.BOOLEAN_DATA )
			writeBoolean( attributeData.getBooleanValue() );
		else if( type == AttributeData.INTEGER_DATA )
			writeInt( attributeData.getIntegerValue() );
		else if( type == AttributeData.STRING_DATA )
			writeUTF( attributeData.getStringValue() );
		else if( type == AttributeData.DOUBLE_DATA )
			writeDouble( attributeData.getDoubleValue() );
		else if( type == AttributeData.LONG_DATA )
			writeLong( attributeData.getLongValue() );
		else if( type == AttributeData.IMAGE_DATA )
		{
			AttributeDataImage image = attributeData.getImageValue();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write( image.getImage(), image.getFormatName(), bytes );
			writeInt( image.getFormat() );
			writeInt( bytes.size() );
			bytes.writeTo( this );
		}
	}
}
