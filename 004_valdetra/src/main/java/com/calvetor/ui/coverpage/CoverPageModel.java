package com.calvetor.ui.coverpage;

import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.persistence.PersistentObject;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The grade, subject, course and state a deck is meant for, as chosen on the Cover Page tab.
 * Each is "" when none is chosen. It is saved as its own block of the deck.
 */
public class CoverPageModel extends PersistentObject {
	private String grade = "";
	private String subject = "";
	private String course = "";
	private String state = "";
	private boolean modified;

	/**
	 * Creates a model with nothing chosen. A saved model is read with readAttributes.
	 */
	public CoverPageModel() {
	}

	/** @return The grade, or "". */
	public String getGrade() {
		return grade;
	}

	/** @return The subject, or "". */
	public String getSubject() {
		return subject;
	}

	/** @return The course, or "". */
	public String getCourse() {
		return course;
	}

	/** @return The state, or "". */
	public String getState() {
		return state;
	}

	/** Sets the grade; a new value marks the model modified. */
	public void setGrade(String grade) {
		this.grade = change(this.grade, grade);
	}

	/** Sets the subject; a new value marks the model modified. */
	public void setSubject(String subject) {
		this.subject = change(this.subject, subject);
	}

	/** Sets the course; a new value marks the model modified. */
	public void setCourse(String course) {
		this.course = change(this.course, course);
	}

	/** Sets the state; a new value marks the model modified. */
	public void setState(String state) {
		this.state = change(this.state, state);
	}

	/** @return True when a value changed since the model was made or last cleared. */
	public boolean modified() {
		return modified;
	}

	/** Sets or clears the modified mark. */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Writes this model's block to the given stream.
	 */
	public void save(AttributeDataOutputStream output) {
		writeAttributes(output);
	}

	private String change(String oldValue, String newValue) {
		if (!oldValue.equals(newValue))
			modified = true;
		return newValue;
	}

	protected void writeAttributes(AttributeDataOutputStream output) {
		try {
			AttributeData attributeData = new AttributeData();
			output.writeInt(4);
			attributeData.setAttribute("GRADE", grade);
			output.writeAttribute(attributeData);
			attributeData.setAttribute("SUBJECT", subject);
			output.writeAttribute(attributeData);
			attributeData.setAttribute("COURSE", course);
			output.writeAttribute(attributeData);
			attributeData.setAttribute("STATE", state);
			output.writeAttribute(attributeData);
		}
		catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	protected void processAttribute(AttributeData attributeData, AttributeDataInputStream input) {
		String name = attributeData.getAttributeName();
		if (name.equals("GRADE"))
			grade = attributeData.getStringValue();
		else if (name.equals("SUBJECT"))
			subject = attributeData.getStringValue();
		else if (name.equals("COURSE"))
			course = attributeData.getStringValue();
		else if (name.equals("STATE"))
			state = attributeData.getStringValue();
	}
}
