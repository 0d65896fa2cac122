package com.calvetor.io;

/**
 A single named and typed value, as written by an AttributeDataOutputStream and read by an
 AttributeDataInputStream.  One instance may be reused for many writes.
 */
public class AttributeData
{
	/**
	 A key whose data follows in the stream as another object's attributes.
	 */
	public static final int IDENTIFIER = 0;
	public static final int BOOLEAN_DATA = 1;
	public static final int INTEGER_DATA = 2;
	public static final int STRING_DATA = 3;
	public static final int DOUBLE_DATA = 4;
	public static final int LONG_DATA = 5;
	public static final int IMAGE_DATA = 6;

	/**
	 The name of the attribute.
	 */
	private String name;

	/**
	 The type of the attribute, one of the type constants.
	 */
	private int type;

	/**
	 The value of the attribute, null for an IDENTIFIER.
	 */
	private Object value;


	/**
	 Set an identifier attribute, which has no value of its own.
	 @param name	The name of the attribute.
	 */
	public void setAttribute( String name )
	{
		set( name, IDENTIFIER, null );
	}

	/**
	 Set a boolean attribute.
	 @param name	The name of the attribute.
	 @param value	The value of the attribute.
	 */
	public void setAttribute( String name, boolean value )
	{
		set( name, BOOLEAN_DATA, Boolean.valueOf( value ) );
	}

	/**
	 Set an integer attribute.
	 @param name	The name of the attribute.
	 @param value	The value of the attribute.
	 */
	public void setAttribute( String name, int value )
	{
		set( name, INTEGER_DATA, Integer.valueOf( value ) );
	}

	/**
	 Set a String attribute.
	 @param name	The name of the attribute.
	 @param value	The value of the attribute.
	 */
	public void setAttribute( String name, String value )
	{
		set( name, STRING_DATA, value );
	}

	/**
	 Set a double attribute.
	 @param name	The name of the attribute.
	 @param value	The value of the attribute.
	 */
	public void setAttribute( String name, double value )
	{
		set( name, DOUBLE_DATA, Double.valueOf( value ) );
	}

	/**
	 Set a long attribute.
	 @param name	The name of the attribute.
	 @param value	The value of the attribute.
	 */
	public void setAttribute( String name, long value )
	{
		set( name, LONG_DATA, Long.valueOf( value ) );
	}

	/**
	 Set an image attribute.
	 @param name	The name of the attribute.
	 @param value	The image and the format it is stored in.
	 */
	public void setAttribute( String name, AttributeDataImage value )
	{
		set( name, IMAGE_DATA, value );
	}

	private void set( String name, int type, Object value )
	{
		this.name = name;
		this.type = type;
		this.value = value;
	}

	/**
	 @return	The name of the attribute.
	 */
	public String getAttributeName()
	{
		return name;
	}

	/**
	 @return	The type of the attribute, one of the type constants.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 @return	The boolean value of the attribute.
	 */
	public boolean getBooleanValue()
	{
		return ( (Boolean)value ).booleanValue();
	}

	/**
	 @return	The integer value of the attribute.
	 */
	public int getIntegerValue()
	{
		return ( (Integer)value ).intValue();
	}

	/**
	 @return	The String value of the attribute.
	 */
	public String getStringValue()
	{
		return (String)value;
	}

	/**
	 @return	The double value of the attribute.
	 */
	public double getDoubleValue()
	{
		return ( (Double)value ).doubleValue();
	}

	/**
	 @return	The long value of the attribute.
	 */
	public long getLongValue()
	{
		return ( (Long)value ).longValue();
	}

	/**
	 @return	The image value of the attribute.
	 */
	public AttributeDataImage getImageValue()
	{
		return (AttributeDataImage)value;
	}
}
