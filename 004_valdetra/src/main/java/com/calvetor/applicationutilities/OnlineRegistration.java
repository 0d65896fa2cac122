package com.calvetor.applicationutilities;

import com.calvetor.ui.UIErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * The registration state of an application: whether the licence server knows
 * this copy as registered, and the trial record (first-run date and number of
 * printed documents) kept in a file in the program folder.
 */
public class OnlineRegistration {
	private static final int TRIAL_DAYS = 30;
	private static final long DAY = 24L * 60 * 60 * 1000;

	private String appName;
	private String appCode;
	private UIErrorHandler errorHandler;
	private File trialFile;
	private Properties trial = new Properties();
	// Only a registration fills these in, and the licence server grants none.
	private String firstName = "";
	private String lastName = "";
	private String registrationCode = "";

	/**
	 * Loads the trial record, starting it on the first run.
	 *
	 * @param frame The application frame.
	 * @param appName The application name.
	 * @param appCode The application code, which names the trial file.
	 * @param errorHandler Receives file errors.
	 */
	public OnlineRegistration(JFrame frame, String appName, String appCode, UIErrorHandler errorHandler) {
		this.appName = appName;
		this.appCode = appCode;
		this.errorHandler = errorHandler;
		trialFile = new File(System.getProperty("user.dir"), appCode + ".trial");
		if (trialFile.exists()) {
			try (InputStream in = new FileInputStream(trialFile)) {
				trial.load(in);
			} catch (IOException e) {
				errorHandler.processError("Error reading " + trialFile, e);
			}
		}
		if (trial.getProperty("firstRun") == null) {
			trial.setProperty("firstRun", Long.toString(System.currentTimeMillis()));
			trial.setProperty("printedDocuments", "0");
			save();
		}
	}

	/**
	 * Asks the licence server whether this copy is registered.
	 *
	 * @return True if the copy is registered.
	 */
	public boolean isRegistered() {
		return LicenceServer.isRegistered(appCode, registrationCode);
	}

	/**
	 * @return The days left of the trial, counted from the first run; never
	 * below 0.
	 */
	public int getTrialDaysRemaining() {
		long firstRun = Long.parseLong(trial.getProperty("firstRun"));
		long days = (System.currentTimeMillis() - firstRun) / DAY;
		return (int) Math.max(0, TRIAL_DAYS - days);
	}

	/**
	 * @return The number of documents printed in the trial.
	 */
	public int getPrintedDocumentCount() {
		return Integer.parseInt(trial.getProperty("printedDocuments", "0"));
	}

	/**
	 * Sets and saves the number of documents printed in the trial.
	 *
	 * @param count The number of documents.
	 */
	public void setPrintedDocumentCount(int count) {
		trial.setProperty("printedDocuments", Integer.toString(count));
		save();
	}

	/**
	 * @return The registered user's first name, or "" when none.
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @return The registered user's last name, or "" when none.
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @return The registration code, or "" when none.
	 */
	public String getRegistrationCode() {
		return registrationCode;
	}

	private void save() {
		try (OutputStream out = new FileOutputStream(trialFile)) {
			trial.store(out, appName + " trial record");
		} catch (IOException e) {
			errorHandler.processError("Error writing " + trialFile, e);
		}
	}
}
