package com.calvetor.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes no text past its maximum length.
 */

public class FieldDocument extends PlainDocument {

	/** The most characters the document holds */

	private int maxLength;


/** Constructor */

public FieldDocument(int maxLength) {
	this.maxLength = maxLength;
}




/**
 * Insert the text only when the result stays within the maximum length.
 */

public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
	if (text != null && getLength() + text.length() <= maxLength)
		super.insertString(offset, text, attributes);
}


}
