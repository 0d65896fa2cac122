package com.calvetor.spellchecker;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Checks text against the word lists in a dictionary folder, one word a line, and lets the user
 * change, ignore or add each word not found. Added words go to the user word file there.
 */
public class SpellChecker {
	/* The user word file in the dictionary folder that Add appends to. */
	private static final String USER_FILE = "user.dic";

	private static final Pattern WORD = Pattern.compile("[\\p{L}']+");
	private static final String[] OPTIONS = {"Change", "Ignore", "Add"};

	private JFrame frame;
	private File userFile;
	private HashSet<String> words = new HashSet<String>();
	private String correction;

	/**
	 * Reads the words of every file in dictPath.
	 */
	public SpellChecker(JFrame frame, String dictPath) {
		this.frame = frame;
		userFile = new File(dictPath, USER_FILE);
		File[] files = new File(dictPath).listFiles();

		if (files == null) {
			return;
		}

		for (File file : files) {
			try {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

				for (String word : text.split("\\R")) {
					words.add(word.trim().toLowerCase());
				}
			}

			catch (IOException ie) {
				// Folders and unreadable files hold no words.
			}
		}
	}

	/**
	 * Asks about each word of the text not in the dictionary, in any case. Returns true when the
	 * text was changed; getCorrection() then gives the changed text.
	 */
	public boolean misspelled(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}

		StringBuilder result = new StringBuilder();
		boolean changed = false;
		int last = 0;
		Matcher matcher = WORD.matcher(text);

		while (matcher.find()) {
			String word = matcher.group();
			result.append(text, last, matcher.start());
			last = matcher.end();
			String replacement = known(word) ? word : ask(word);

			if (!replacement.equals(word)) {
				changed = true;
			}

			result.append(replacement);
		}

		result.append(text.substring(last));
		correction = result.toString();
		return changed;
	}

	/**
	 * Returns the text as last changed by misspelled.
	 */
	public String getCorrection() {
		return correction;
	}

	/* Words are looked up without quoting apostrophes and without a possessive 's. */
	private boolean known(String word) {
		String bare = word.toLowerCase().replaceAll("^'+|'+$", "");
		return bare.length() == 0 || words.contains(bare)
		   || (bare.endsWith("'s") && words.contains(bare.substring(0, bare.length() - 2)));
	}

	/* Shows the word with a replacement field; returns the word to put in the text. */
	private String ask(String word) {
		JTextField field = new JTextField(word, 20);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JLabel("Not in dictionary: " + word), BorderLayout.NORTH);
		panel.add(new JLabel("Change to:"), BorderLayout.WEST);
		panel.add(field, BorderLayout.CENTER);
		int choice = JOptionPane.showOptionDialog(frame, panel, "Check Spelling", JOptionPane.DEFAULT_OPTION,
		   JOptionPane.PLAIN_MESSAGE, null, OPTIONS, OPTIONS[0]);

		if (choice == 0) {
			return field.getText();
		}

		if (choice == 2) {
			add(word.toLowerCase());
		}

		return word;
	}

	/* Adds the word to the dictionary and appends it to the user word file. */
	private void add(String word) {
		words.add(word);

		try {
			FileWriter writer = new FileWriter(userFile, StandardCharsets.UTF_8, true);
			writer.write(word + System.lineSeparator());
			writer.close();
		}

		catch (IOException ie) {
			JOptionPane.showMessageDialog(frame, "Could not save the word: " + ie.getMessage());
		}
	}
}
