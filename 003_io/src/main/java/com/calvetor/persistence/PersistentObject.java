package com.calvetor.persistence;

import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;

import java.io.IOException;

/**
 An object that saves its state as a block of attributes: an attribute count followed by that
 many attributes.
 */
public abstract class PersistentObject
{
	/**
	 Read a block of attributes, handing each to processAttribute.
	 @param attributeDataInputStream	The stream to read from.
	 @throws IOException				The read failed.
	 */
	public void readAttributes( AttributeDataInputStream attributeDataInputStream ) throws IOException
	{
		int count = attributeDataInputStream.readInt();
		AttributeData attributeData = new AttributeData();
		for( int i = 0; i < count; i++ )
		{
			attributeDataInputStream.readAttribute( attributeData );
			processAttribute( attributeData, attributeDataInputStream );
		}
	}

	/**
	 Write this object's block of attributes.
	 @param attributeDataOutputStream	The stream to write to.
	 */
	protected abstract void writeAttributes( AttributeDataOutputStream attributeDataOutputStream );

	/**
	 Take one attribute read from a stream.  The stream is passed so that the object named by an
	 IDENTIFIER can read its own block next.
	 @param attributeData				The attribute read.
	 @param attributeDataInputStream	The stream it was read from.
	 */
	protected abstract void processAttribute( AttributeData attributeData,
		AttributeDataInputStream attributeDataInputStream );
}
