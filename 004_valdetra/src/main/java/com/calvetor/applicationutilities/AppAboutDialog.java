package com.calvetor.applicationutilities;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The About dialog of an application: logo, title, version and build, and
 * either whom the copy is registered to or the days left of the trial.
 */
public class AppAboutDialog {
	/**
	 * Shows the About dialog of a registered copy.
	 *
	 * @param frame The parent frame.
	 * @param title The application title.
	 * @param version The version.
	 * @param build The build number.
	 * @param logoPath The logo image file.
	 * @param name The registered user's name.
	 * @param code The registration code.
	 */
	public static void showRegisteredDialog(JFrame frame, String title, String version, long build,
	String logoPath, String name, String code) {
		show(frame, title, version, build, logoPath, "Registered to " + name + " / " + code);
	}

	/**
	 * Shows the About dialog of a trial copy.
	 *
	 * @param frame The parent frame.
	 * @param title The application title.
	 * @param version The version.
	 * @param build The build number.
	 * @param logoPath The logo image file.
	 * @param daysRemaining The days left of the trial.
	 */
	public static void showTrialDialog(JFrame frame, String title, String version, long build,
	String logoPath, int daysRemaining) {
		show(frame, title, version, build, logoPath, "Trial version: " + daysRemaining + " days remaining");
	}

	private static void show(JFrame frame, String title, String version, long build,
	String logoPath, String status) {
		String message = title + "\nVersion " + version + " (build " + build + ")\n" + status;
		JOptionPane.showMessageDialog(frame, message, "About " + title,
		JOptionPane.INFORMATION_MESSAGE, new ImageIcon(logoPath));
	}
}
