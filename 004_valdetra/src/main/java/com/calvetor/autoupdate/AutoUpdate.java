package com.calvetor.autoupdate;

import com.calvetor.ui.UIErrorHandler;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Updates an application from the vendor's servers: the newest version number
 * is read over HTTP from the text file "version", and the files of a newer
 * version are fetched over FTP into the program folder.
 */
public class AutoUpdate {
	/**
	 * Collects the versions of an application's jars.
	 *
	 * @param versions Receives each jar's name and its manifest's
	 * Implementation-Version; jars without one are skipped.
	 * @param dir The folder holding the jars.
	 * @param prefix The start of the jar names.
	 */
	public static void getJarVersions(Hashtable versions, File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if (!name.startsWith(prefix) || !name.endsWith(".jar"))
				continue;
			try (JarFile jar = new JarFile(files[i])) {
				Manifest manifest = jar.getManifest();
				if (manifest == null)
					continue;
				String version = manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
				if (version != null)
					versions.put(name, version);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Checks for a newer version and, if the user agrees, fetches it.
	 *
	 * @param frame The application frame.
	 * @param appName The application name.
	 * @param version The running version, as dotted numbers.
	 * @param updateVersionURL The web folder holding the file "version".
	 * @param ftpAddress The FTP server.
	 * @param login The FTP user.
	 * @param password The FTP password.
	 * @param ftpPath The FTP folder holding the newest version's files.
	 * @param errorHandler Receives any failure.
	 */
	public AutoUpdate(JFrame frame, String appName, String version, String updateVersionURL,
	String ftpAddress, String login, String password, String ftpPath, UIErrorHandler errorHandler) {
		try {
			String newest;
			URL url = new URL(updateVersionURL + "/version");
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
				newest = in.readLine().trim();
			}
			if (compareVersions(newest, version) <= 0) {
				JOptionPane.showMessageDialog(frame, appName + " is up to date.");
				return;
			}
			int answer = JOptionPane.showConfirmDialog(frame, "Version " + newest + " of " + appName
			+ " is available. Update now?", appName + " Update", JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION)
				return;
			FTPClient ftp = new FTPClient();
			ftp.setRemoteHost(ftpAddress);
			ftp.setConnectMode(FTPConnectMode.PASV);
			ftp.connect();
			ftp.login(login, password);
			ftp.chdir(ftpPath);
			ftp.setType(FTPTransferType.BINARY);
			String[] files = ftp.dir();
			String folder = System.getProperty("user.dir") + File.separator;
			for (int i = 0; i < files.length; i++) {
				if (!files[i].equals("version"))
					ftp.get(folder + files[i], files[i]);
			}
			ftp.quit();
			JOptionPane.showMessageDialog(frame, appName + " has been updated to version " + newest
			+ ". Please restart " + appName + ".");
		} catch (Exception e) {
			errorHandler.processError("Error updating " + appName, e);
		}
	}

	/**
	 * Compares two versions of dotted numbers, a missing part counting as 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			int numberA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
			int numberB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
			if (numberA != numberB)
				return numberA < numberB ? -1 : 1;
		}
		return 0;
	}
}
