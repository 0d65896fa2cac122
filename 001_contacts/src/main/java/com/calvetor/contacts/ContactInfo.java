/*
 * Collects a user's contact details and inserts them as one row of a database table, falling back
 * to a file on disk when no connection can be made. The constructor acts only while the
 * scheduler's "ContactInfo" alert is on. It then either resends a previously saved file through
 * submit or opens ContactInfoDialog, which calls submit with the entered pairs. submit builds a
 * parameterised INSERT from the ContactData pairs plus today's date, and on success sets the
 * scheduled event to NONE. The contactData array feeds writeAttributes when saving, while
 * processAttribute rebuilds pairs into contactDataVector when reading.
 */
package com.calvetor.contacts;

import com.calvetor.database.Database;
import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.persistence.PersistentObject;
import com.calvetor.scheduler.ScheduledEvent;
import com.calvetor.scheduler.Scheduler;
import com.calvetor.ui.UIErrorHandler;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class is an encapsulation of the contact information stored in the
 * program.
 */

public class ContactInfo extends PersistentObject {

	/**
	 * This is the owner of the input dialog and the parent of the thank-you message.
	 */
	private Frame frame;

	/** Database url */

	private String url;

	/** Database login */

	private String login;

	/** Database password */

	private String password;

	/** Who to contact for assistance */

	private String contact;

	/** Path to resources */

	private String resourcePath;

	/** Name of table to store data in */

	private String tableName;

	/** Application scheduler */

	private Scheduler scheduler;

	/** The data */

	private Object[] contactData;

	/** The data as a vector */
	private Vector contactDataVector;

	/** Where the contact data is stored on disk */

	private File dataFile;

	/** Storage Location of error messages files */

	private File errorFile;


/*************** CONSTRUCTORS ***********************/


/** Constructor */

public ContactInfo(Frame frame, Scheduler scheduler, String url, String login, String password,
	String tableName, String contact, String resourcePath)
{
	this.frame = frame;
	this.scheduler = scheduler;
	this.url = url;
	this.login = login;
	this.password = password;
	this.tableName = tableName;
	this.contact = contact;
	// A trailing separator is added so file names can be appended directly; for example "res"
	// becomes "res/", and the data file becomes "res/contacts".
	this.resourcePath = resourcePath + File.separator;

	// The ALWAYS event is registered only when the scheduler has none, so later starts reuse the
	// existing event and its current recurrence setting.
	ScheduledEvent event = scheduler.getEvent("ContactInfo");
	if (event == null) {
		event = new ScheduledEvent("ContactInfo", ScheduledEvent.ALWAYS);
		scheduler.addEvent(event);
	}
	// When the alert is off, the constructor returns before dataFile and errorFile are assigned,
	// so both stay null for this instance.
	if (!scheduler.getAlert("ContactInfo"))
			return;

	dataFile = new File(this.resourcePath + "contacts");
	errorFile = new File(this.resourcePath + "contactInfoErrors.txt");

	// A saved file means an earlier submit could not reach the database, so its pairs are resent
	// without asking the user again.
	if (dataFile.exists()) {
		readContactInfo();
		submit(contactDataVector.toArray());
	} else {
		showInputDialog();
	}
}




/**
 * ContactInfoDialog is modal and shows itself in its constructor, so this call blocks until the
 * user closes it.
 */
protected void showInputDialog() {
	new ContactInfoDialog(this, resourcePath);
}




/**
 * Return the UI frame
 */

public Frame getFrame(){
	return(frame);
}




/**
 * Return the scheduler
 */

public Scheduler getScheduler(){
	return(scheduler);
}




/**
 * Send the contact data to the database, or save it to disk when no
 * connection can be made.
 */

public void submit(Object[] contactData) {
	// The pairs are kept so that saveContactInfo, through writeAttributes, can write them if the
	// connection fails.
	this.contactData = contactData;
	// A new Database is built from the stored credentials on each submit, with the error file path
	// built from resourcePath.
	Database database = new Database(url, login, password, contact, resourcePath +
		"contactInfoErrors.txt");
	Connection connection = null;
	try {
		connection = database.connect();
	} catch (ClassNotFoundException cnfe) {
		String[] messages = {"There was an error loading the database driver.",
			"Try re-installing or updating the program.",
			"If the problem persists contact " + contact + " for assistance"};
		UIErrorHandler.processError(errorFile, messages, cnfe, true);
	} catch (SQLException sqle) {
		String[] messages = {"It appears you are not connected to the Internet at this time.",
			"Your data will be saved, and will be sent the next time you start the program."};
		UIErrorHandler.processError(errorFile, "", messages, sqle, true);
	}
	// Both catch branches leave connection null. The file is written only when none exists, so a
	// resend that fails again keeps the existing file as it is.
	if (connection == null) {
		if (!dataFile.exists())
			saveContactInfo();
		return;
	}

	StringBuffer columnNames = new StringBuffer();
	StringBuffer columnValues = new StringBuffer();
	// This builds matching comma-separated lists; the pairs firstname and lastname give
	// "firstname,lastname" and "?,?".
	for (int i=0; i<contactData.length; i++) {
		ContactData contact = (ContactData)contactData[i];
		if (i != 0) {
			columnNames.append(",");
			columnValues.append(",");
		}
		columnNames.append(contact.columnName);
		columnValues.append("?");
	}

	// The submission date is added as an extra column. With the dialog's five pairs it becomes
	// parameter 6, in yyyy-MM-dd form.
	SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd");
	String dateString = timeFormatter.format(new Date());
	columnNames.append(",date");
	columnValues.append(",?");

	// Table and column names are joined into the SQL text, while the values go in only as bound
	// parameters.
	String sql = "INSERT INTO " + tableName + " (" + columnNames.toString() + ") VALUES(" + columnValues.toString() + ")";

	PreparedStatement statement = null;
	try {
		statement = connection.prepareStatement(sql);
		for (int i=0; i<contactData.length; i++) {
			// JDBC parameter indexes start at 1, hence i + 1 for the i-th pair.
			statement.setString(i + 1, ((ContactData)contactData[i]).value);
		}
		statement.setString(contactData.length + 1, dateString);
		statement.executeUpdate();
	} catch (SQLException sqle) {
		String[] messages = {"There was an error communicating with the database.",
			"Please try again later.",
			"If the problem persists contact " + contact + " for assistance"};
		UIErrorHandler.processError(errorFile, messages, sqle, true);
		// This return skips the setRecurring call below, so the event keeps its setting; the
		// finally block still runs first.
		return;
	} finally {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
			}
		}
		// The connection is closed on both the success and the failure path; errors while closing
		// are ignored.
		try {
			connection.close();
		} catch (SQLException e) {
		}
	}

	// Reached only after executeUpdate succeeds, so the event is switched to NONE only once a row
	// has been inserted.
	scheduler.setRecurring("ContactInfo", ScheduledEvent.NONE);
	JOptionPane.showMessageDialog(frame, "Thank you for registering.");
}




/**
 * Read the user's information from disk
 */

private void readContactInfo(){
	// The vector is reset before reading, so an IOException, which is silently ignored, leaves it
	// empty and submit then receives an empty array.
	contactDataVector = new Vector();
	try {
		FileInputStream fileIn = new FileInputStream(dataFile);
		AttributeDataInputStream attIn = new AttributeDataInputStream(fileIn);
		readAttributes(attIn);
		attIn.close();
	} catch (IOException e) {
	}
}




/**
 * Save the user's information to disk
 */

private void saveContactInfo() {
	// Any existing data file is overwritten with the current contactData.
	try {
		FileOutputStream fileOut = new FileOutputStream(dataFile);
		AttributeDataOutputStream attOut = new AttributeDataOutputStream(fileOut);
		writeAttributes(attOut);
		attOut.close();
	} catch (IOException e) {
		System.out.println("Error reading deck input stream." + e);
	}
}




protected void writeAttributes(AttributeDataOutputStream attributeDataOutputStream){
	try {
		AttributeData attData = new AttributeData();

		// The pair count is written first, then one attribute per pair in array order, reusing a
		// single AttributeData object each time.
		int length = contactData.length;
		attributeDataOutputStream.writeInt(length);

		for (int i=0; i<length; i++) {
			ContactData contact = (ContactData)contactData[i];
			attData.setAttribute(contact.columnName, contact.value);
			attributeDataOutputStream.writeAttribute(attData);
		}
	} catch (IOException e) {
		//catch io errors from the output stream
		System.out.println("Error saving deck format attributes." + e);
	}
}



/**
 * Add each attribute read from disk to the contact data
 */

protected void processAttribute(AttributeData attributeData, AttributeDataInputStream attributeDataInputStream){
	// Each attribute becomes a ContactData pair appended in the order it arrives, which sets the
	// column order for the resend.
	String name = attributeData.getAttributeName();
	String value = attributeData.getStringValue();
	ContactData contact = new ContactData(name, value);
	contactDataVector.add(contact);
}


}
