package com.calvetor.io;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import javax.imageio.ImageIO;

/**
 A class for reading the data and attributes associated with an AttributeStorage object
 from a file or byte stream.
 */
public class AttributeDataInputStream extends DataInputStream
{
	/**
	 The version of the file format.
	 */
	private int version;

	/**
	 Construct an AttributeDataInputStream based on the contents of an InputStream.
	 @param inputStream	An InputStream containing the read data.
	 */
	public AttributeDataInputStream(InputStream inputStream)
	{
		// call the superclass constructor
		super( inputStream );

		// initialize the reference to the current version
		this.version = AttributeDataOutputStream.CURRENT_VERSION;

		// create an AttributeData object to read from the stream
		AttributeData attributeData = new AttributeData();
		String fileVersionString = null;

		if( inputStream instanceof FileInputStream )
		{
			FileInputStream fileInputStream = (FileInputStream)inputStream;
			// Moving the channel also rewinds this stream, because a FileInputStream reads from
			// its channel's position and DataInputStream keeps no buffer of its own.
			FileChannel inputChannel = fileInputStream.getChannel();

			// read the file version attribute
			try
			{
				// The version still holds CURRENT_VERSION here, so readString decodes this first
				// key by that version's rules rather than the version 1 layout.
				fileVersionString = readAttribute( attributeData );
				
				// check for a null attribute name
				if( fileVersionString == null )
				{
					// treat the data as a version 1 file
					this.version = 1;
					// reset the channel so the start of the first attribute can be read
					inputChannel.position( 0L );
				}
				else
				{
					// set the version based on the ATTRIBUTE_DATA_FILE_VERSION integer, or 1 if some other attribute is found
					if( fileVersionString.equals( "ATTRIBUTE_DATA_FILE_VERSION" ) )
						this.version = attributeData.getIntegerValue();
					else
					{
						// Any other first attribute is data, so the file is rewound and that
						// attribute is read again later under version 1 rules.
						this.version = 1;
						// reset the channel so the start of the first attribute can be read
						inputChannel.position( 0L );
					}
				}
			}
			catch( IOException e )
			{
				// After a failed probe the file is read from its start as version 1.
				System.out.println( "Error reading file version" + e );
				this.version = 1;
				try
				{
					inputChannel.position( 0L );
				}
				catch( IOException pe )
				{
				}
			}
		}
		else if( inputStream instanceof ByteArrayInputStream )
		{
			// mark a maximum of 200 bytes for the file version data
			// ByteArrayInputStream ignores the read limit, so reset returns to this point however
			// many bytes the probe consumed.
			mark( 200 );

			// read the file version attribute
			try
			{
				fileVersionString = readAttribute( attributeData );

				// check for a null attribute name
				if( fileVersionString == null )
				{
					// treat the data as a version 1 byte array
					this.version = 1;
					// reset the inputstream so the start of the first attribute can be read
					reset();
				}
				else
				{
					// set the version based on the ATTRIBUTE_DATA_FILE_VERSION integer, or 1 if some other attribute is found
					if( fileVersionString.equals( "ATTRIBUTE_DATA_FILE_VERSION" ) )
						this.version = attributeData.getIntegerValue();
					else
					{
						this.version = 1;
						// reset the inputstream so the start of the first attribute can be read
						reset();
					}
				}
			}
			catch( IOException e )
			{
				// After a failed probe the bytes are read from their start as version 1.
				System.out.println( "Error reading file version" + e );
				this.version = 1;
				( (ByteArrayInputStream)inputStream ).reset();
			}
		}
		else
			this.version = 1;
	}


	/**
	 Read a single attribute from the stream and store it in an AttributeData object.  The return value
	 is the key of the stored attribute, or the key of the attribute if the data stored with it is stored
	 in another object.
	 @param attributeData	The AttributeData object to store attributes in.
	 @return				The key for an attribute in the AttributeData object.
	 @throws IOException	The call failed.
	 */
	public String readAttribute( AttributeData attributeData ) throws IOException
	{
		// read the identifier
		String key = readString();

		// read the type of the attribute
		int type = readInt();

		// determine how to handle the read data
		if( type == AttributeData.IDENTIFIER )
		{
			// An identifier has no payload; only the key is stored.
			attributeData.setAttribute( key );
		}
		else if( type == AttributeData.BOOLEAN_DATA )
		{
			attributeData.setAttribute( key, readBoolean() );
		}
		else if( type == AttributeData.INTEGER_DATA )
		{
			attributeData.setAttribute( key, readInt() );
		}
		else if( type == AttributeData.STRING_DATA )
		{
			attributeData.setAttribute( key, readString() );
		}
		else if( type == AttributeData.DOUBLE_DATA )
		{
			attributeData.setAttribute( key, readDouble() );
		}
		else if( type == AttributeData.LONG_DATA )
		{
			attributeData.setAttribute( key, readLong() );
		}
		else if( type == AttributeData.IMAGE_DATA )
		{
			// read the format of the image
			int format = readInt();

			// read the length of the image data
			int length = readInt();

			// read the image data into an array
			byte[] data = readBytes( length );

			// create a ByteArrayInputStream from which to read the image data
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream( data );

			// create the image by reading the byte stream
			BufferedImage image = ImageIO.read( byteInputStream );

			// store the image and format in the AttributeData object
			attributeData.setAttribute( key, new AttributeDataImage( image, format ) );
		}

		// For an unrecognised type nothing is stored and no payload is consumed, but the key is
		// still returned.
		return key;
	}


	/**
	 Returns a String read from the stream.  This is different than the standard readUTF method
	 in that it also handles version 1 AttributeDataInputStreams.
	 @return				The String read from the stream.
	 @throws IOException	The call failed.
	 */
	public String readString() throws IOException
	{
		// Was this a Version 1 AttributeDataInputStreams or a Version 2 or later stream?
		if( version > 1 )
			return readUTF();
		else
		{
			// read the string length
			int length = readInt();

			// read the bytes into an array
			byte[] stringBytes = readBytes( length );

			// return the string
			return new String( stringBytes );
		}
	}


	/**
	 Reads the given number of bytes from the stream, growing the buffer only as data arrives.
	 @param length			The number of bytes to read.
	 @return				The bytes read from the stream.
	 @throws IOException	The length is negative or the stream ended early.
	 */
	private byte[] readBytes( int length ) throws IOException
	{
		// A negative length would otherwise leave the loop unentered and return an empty array.
		if( length < 0 )
			throw new IOException( "Invalid data length: " + length );

		// The buffer grows only as bytes arrive, so a large declared length is not allocated up
		// front; a length of 1,000,000 starts with an 8192-byte chunk.
		int chunkSize = Math.min( length, 8192 );
		ByteArrayOutputStream buffer = new ByteArrayOutputStream( chunkSize );
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while( remaining > 0 )
		{
			// A read may return fewer bytes than asked, so the loop runs until remaining reaches
			// zero.
			int count = read( chunk, 0, Math.min( remaining, chunk.length ) );
			// A negative count means the stream ended before length bytes arrived.
			if( count < 0 )
				throw new EOFException();
			buffer.write( chunk, 0, count );
			remaining -= count;
		}
		// This holds exactly length bytes; a length of 0 gives an empty array without reading.
		return buffer.toByteArray();
	}
}
