package com.calvetor.ui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Records errors in an error file and shows them to the user.
 */

public class UIErrorHandler {

	/** Where the error entries are appended */

	private File errorFile;

	/** The title of the error dialogs */

	private String appName;


/** Constructor */

public UIErrorHandler(String errorFilePath, String appName) {
	this.errorFile = new File(errorFilePath);
	this.appName = appName;
}




/**
 * Record the error and show its message under the application's name.
 */

public void processError(String message, Exception exception) {
	processError(errorFile, appName, new String[] {message}, exception, true);
}




/**
 * Record the message and show it under the given title.
 */

public void processError(String message, String title) {
	processError(errorFile, title, new String[] {message}, null, true);
}




/**
 * Record the error and, when show is true, show its messages.
 */

public static void processError(File errorFile, String[] messages, Exception exception, boolean show) {
	processError(errorFile, "Error", messages, exception, show);
}




/**
 * Record the error and, when show is true, show its message.
 */

public static void processError(File errorFile, String message, Exception exception, boolean show) {
	processError(errorFile, "Error", new String[] {message}, exception, show);
}




/**
 * Append a dated entry of the messages, the exception and its stack trace to the error file and,
 * when show is true, show the messages in an error dialog with the given title.
 */

public static void processError(File errorFile, String title, String[] messages, Exception exception,
	boolean show) {
	try (PrintWriter out = new PrintWriter(new FileWriter(errorFile, true))) {
		out.println(new Date());
		for (int i=0; i<messages.length; i++)
			out.println(messages[i]);
		if (exception != null)
			exception.printStackTrace(out);
		out.println();
	} catch (IOException e) {
		System.out.println("Error writing error file " + errorFile + e);
	}
	if (show)
		JOptionPane.showMessageDialog(null, messages, title, JOptionPane.ERROR_MESSAGE);
}


}
