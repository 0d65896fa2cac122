/*
 * A modal form that asks for contact details and routes the user's choice back to ContactInfo. The
 * constructor builds the form, centres it, and shows it; because the dialog is modal, construction
 * returns only after it is hidden. "Now" validates the fields and passes five ContactData pairs to
 * ContactInfo.submit, then closes. "Never" sets the scheduler's ContactInfo event to NONE and
 * closes. Any other button, namely "Later", only closes, leaving the schedule as it was.
 */
package com.calvetor.contacts;

import com.calvetor.scheduler.ScheduledEvent;
import com.calvetor.scheduler.Scheduler;
import com.calvetor.ui.ComponentGroupLayout;
import com.calvetor.ui.FieldDocument;
import com.calvetor.ui.dynamic.DynamicComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is responsible for obtaining contact information from the user
 */

public class ContactInfoDialog extends JDialog implements ActionListener {

	protected JTextField firstNameField;
	protected JTextField lastNameField;
	protected JTextField emailField;
	protected JTextField titleField;
	protected DynamicComboBox referredList;

	protected ContactInfo contactInfo;


/******************* Constructors ******************/


public ContactInfoDialog(ContactInfo contactInfo, String path){
	// The dialog is modal and owned by the frame held by ContactInfo, so it blocks input to that
	// frame while open.
	super(contactInfo.getFrame(), true);
	this.contactInfo = contactInfo;

	JLabel label = new JLabel("Please send us your contact information so we can keep you updated on our products & services.");
	label.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
	getContentPane().add(label, BorderLayout.NORTH);

	JPanel panel = new JPanel();
	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	ComponentGroupLayout componentGroupLayout = new ComponentGroupLayout(panel);
	panel.setLayout(componentGroupLayout);

	firstNameField = createTextField();
	lastNameField = createTextField();
	emailField = createTextField();
	titleField = createTextField();

	// The path passed in is ContactInfo's resourcePath, which already ends in a separator, so this
	// names a file beside the contacts data file.
	String fileName = path + "referred";
	referredList = new DynamicComboBox(fileName);
	referredList.setMaximumRowCount(10);

	componentGroupLayout.add("First Name", firstNameField, true);
	componentGroupLayout.add("Last Name", lastNameField, true);
	componentGroupLayout.add("Email Address", emailField, true);
	componentGroupLayout.add("Title", titleField, true);
	componentGroupLayout.add("How did you hear about us?", referredList, true);
	getContentPane().add(panel, BorderLayout.CENTER);

	JLabel label2 = new JLabel("Your contact information will not be shared.");
	label2.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.setBorder(BorderFactory.createEtchedBorder());
	buttonPanel.add(createButton("Now"));
	buttonPanel.add(createButton("Later"));
	buttonPanel.add(createButton("Never"));

	JPanel panel2 = new JPanel(new BorderLayout());
	panel2.add(label2, BorderLayout.NORTH);
	panel2.add(buttonPanel, BorderLayout.SOUTH);
	getContentPane().add(panel2, BorderLayout.SOUTH);

	// pack() must run before getSize(), or the centring below would use a zero size.
	pack();

	// Determine the new location of the window
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	Rectangle bounds = ge.getMaximumWindowBounds();
	Dimension size = this.getSize();
	// This centres the dialog within the usable screen area; with bounds 1280 wide at x 0 and a
	// dialog 400 wide, x = (1280 - 400) / 2 + 0 = 440.
	int x = (bounds.width - size.width) / 2 + bounds.x;
	int y = (bounds.height - size.height) / 2 + bounds.y;

	// Move the window
	this.setLocation(x, y);
	// Because the dialog is modal, this call does not return until setVisible(false) runs in an
	// action handler.
	this.setVisible(true);
}




/********************* UI Building ***************************/


private JTextField createTextField() {
	// The text field is 30 columns wide and built on a FieldDocument constructed with 100.
	JTextField textField = new JTextField(new FieldDocument(100), "", 30);
	return(textField);
}




private JButton createButton(String name) {
	JButton button = new JButton(name);
	// The action command equals the button label, and actionPerformed dispatches on that text, so
	// renaming a button changes its behaviour.
	button.setActionCommand(name);
	button.addActionListener(this);
	return(button);
}



/****************** Submission Code *********************/

/**
 * Check the fields and pass the entered data on to the contact info
 */

private void submit() {
	ContactData[] contactData;

	// Fields are checked in order, and the first failure shows its message and returns with the
	// dialog still open for correction.
	String firstName = firstNameField.getText();
	if (!verifyText(firstName, "First Name")) return;

	String lastName = lastNameField.getText();
	if (!verifyText(lastName, "Last Name")) return;

	String email = emailField.getText();
	if (!verifyEmail(email)) return;

	String referred = (String)referredList.getSelectedItem();
	if (!verifyText(referred, "How did you hear about us")) return;

	// Title is the only field not checked, so it may be sent empty.
	String title = titleField.getText();

	// The column names must match the table's columns; their order here sets both the INSERT
	// column order and the parameter order.
	contactData = new ContactData[5];
	contactData[0] = new ContactData("firstname", firstName);
	contactData[1] = new ContactData("lastname", lastName);
	contactData[2] = new ContactData("email", email);
	contactData[3] = new ContactData("title", title);
	contactData[4] = new ContactData("referred", referred);

	// submit runs while the dialog is still visible, so its error dialogs or thank-you message
	// appear before this dialog closes.
	contactInfo.submit(contactData);

	setVisible(false);
	dispose();
}




/*
 * Verify the correctness of a text field
 */

private boolean verifyText(String input, String field) {
	// Only the length is tested, so input made only of spaces counts as filled.
	if (input.length() > 0) {
		return(true);
	} else {
		JOptionPane.showMessageDialog(this, "Please fill out the " + field + " field.");
		return(false);
	}
}




/*
 * Verify the correctness of an email address
 */

private boolean verifyEmail(String input) {
	if (input.length() > 5 && input.indexOf('@') > 0 && input.indexOf('.') > 0) {
		return(true);
	} else {
		JOptionPane.showMessageDialog(this, "You must a valid email address.");
		return(false);
	}
}




/******************** Action Handling **********************/


/**
 *	Handle the button actions
 */

public void actionPerformed(ActionEvent event) {
	String command = event.getActionCommand();
	Scheduler scheduler = contactInfo.getScheduler();
	if (command.equals("Now")) {
		submit();
	} else if (command.equals("Never")) {
		// The user declines for good, so no data is sent and the event is set to NONE.
		scheduler.setRecurring("ContactInfo", ScheduledEvent.NONE);
		setVisible(false);
		dispose();
	} else {
		setVisible(false);
		dispose();
	}
}


}
