/*
 * Shows a modal dialog that lists the image files in the clip art folder, sorted, with each one
 * drawn from the file of the same name in the thumbnail folder. showImageChooser builds a new list
 * model on each call and blocks until the dialog closes. The Select button stores the chosen file
 * in selectedFile, and the method returns it afterwards. importImages copies files into the clip
 * art folder, writes a thumbnail for each, and adds new entries to the shared model, so the open
 * list updates at once.
 */
package com.calvetor.ui.imagechooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A modal dialog of the clip art in a folder, shown by the thumbnails in its thumbnail folder.
 * Image files chosen from disk can be imported into the clip art, and one clip art picked.
 */
public class ImageChooser {
	/** Imports images into the clip art; nothing is picked. */
	public static final int IMPORT_FUNCTION = 0;
	/** Picks one clip art image. */
	public static final int SELECT_FUNCTION = 1;

	/**
	 * Listing and the import filter both use these; listing compares them with the lowercased
	 * extension, so "Logo.PNG" counts.
	 */
	private static final String[] EXTENSIONS = {"png", "gif", "jpg", "jpeg"};
	/**
	 * Longest side of a thumbnail in pixels; it also sizes each list cell to 104 x 94.
	 */
	private static final int THUMBNAIL_SIZE = 64;

	private JFrame frame;
	private String title;
	private File imageFolder;
	private File thumbnailFolder;
	/**
	 * Shared by the list and importImages; replaced on each show.
	 */
	private DefaultListModel<File> model;
	private File selectedFile;

	/**
	 * The clip art is basePath/imageFolder, its thumbnails basePath/imageFolder/thumbnailFolder.
	 */
	public ImageChooser(JFrame frame, String title, String basePath, String imageFolder, String thumbnailFolder) {
		this.frame = frame;
		this.title = title;
		this.imageFolder = new File(basePath, imageFolder);
		this.thumbnailFolder = new File(this.imageFolder, thumbnailFolder);
	}

	/**
	 * Shows the dialog for IMPORT_FUNCTION or SELECT_FUNCTION and returns the picked clip art
	 * file, or null when none was picked.
	 */
	public File showImageChooser(int function) {
		// Reset so that closing or cancelling returns null rather than the last pick.
		selectedFile = null;
		final JDialog dialog = new JDialog(frame, title, true);
		model = new DefaultListModel<File>();
		// listFiles returns null when the folder is missing or unreadable; that case is checked
		// next and gives an empty list.
		File[] files = imageFolder.listFiles(f -> f.isFile() && isImage(f));

		if (files != null) {
			Arrays.sort(files);

			for (File f : files) {
				model.addElement(f);
			}
		}

		final JList<File> list = new JList<File>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// With HORIZONTAL_WRAP, -1 fits as many cells in a row as the width allows.
		list.setVisibleRowCount(-1);
		list.setCellRenderer(new ThumbnailRenderer());
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new Dimension(460, 320));

		JPanel buttons = new JPanel();
		JButton importButton = new JButton("Import...");
		importButton.addActionListener(e -> importImages(dialog));
		buttons.add(importButton);

		if (function == SELECT_FUNCTION) {
			JButton selectButton = new JButton("Select");
			selectButton.addActionListener(e -> {
				selectedFile = list.getSelectedValue();

				// Select with nothing selected leaves the dialog open and selectedFile null.
				if (selectedFile != null) {
					dialog.dispose();
				}
			});
			buttons.add(selectButton);
			dialog.getRootPane().setDefaultButton(selectButton);
		}

		JButton closeButton = new JButton(function == SELECT_FUNCTION ? "Cancel" : "Close");
		closeButton.addActionListener(e -> dialog.dispose());
		buttons.add(closeButton);

		dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		// The dialog is modal, so this call returns only after a button disposes the dialog.
		dialog.setVisible(true);
		return selectedFile;
	}

	private static boolean isImage(File file) {
		return Arrays.asList(EXTENSIONS).contains(extension(file));
	}

	private static String extension(File file) {
		String name = file.getName();
		// A name with no dot gives the whole name, lowercased.
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	/* Copies the image files chosen from disk into the clip art, each with a thumbnail. */
	private void importImages(JDialog dialog) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Import Images");
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileFilter(new FileNameExtensionFilter("Images (png, gif, jpg)", EXTENSIONS));

		if (chooser.showOpenDialog(dialog) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// Also creates the clip art folder when it is missing, since the thumbnail folder lies
		// inside it.
		thumbnailFolder.mkdirs();

		for (File source : chooser.getSelectedFiles()) {
			File target = new File(imageFolder, source.getName());

			try {
				// Reading the file first keeps files that are not images out of the clip art.
				BufferedImage image = ImageIO.read(source);

				if (image == null) {
					throw new IOException("Not a readable image");
				}

				// A clip art file with the same name is overwritten; the contains check keeps the
				// list free of a second entry for it.
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				writeThumbnail(image, target);

				if (!model.contains(target)) {
					model.addElement(target);
				}
			}

			catch (IOException ie) {
				JOptionPane.showMessageDialog(dialog, "Could not import " + source.getName() + ": "
				   + ie.getMessage(), title, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/* Writes the image, scaled to fit the thumbnail size, under the clip art's name and format. */
	private void writeThumbnail(BufferedImage image, File clipArt) throws IOException {
		// Capped at 1 so small images are not enlarged. For example, 200 x 100 gives a scale of
		// 0.32 and a 64 x 32 thumbnail.
		double scale = Math.min(1.0, (double)THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
		int width = Math.max(1, (int)(image.getWidth() * scale));
		int height = Math.max(1, (int)(image.getHeight() * scale));
		BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumbnail.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The RGB thumbnail has no alpha, so transparent pixels are painted white.
		g.drawImage(image, 0, 0, width, height, Color.WHITE, null);
		g.dispose();
		File file = new File(thumbnailFolder, clipArt.getName());

		// The format comes from the clip art's extension; ImageIO.write returns false when it has
		// no writer for that format name.
		if (!ImageIO.write(thumbnail, extension(file), file)) {
			throw new IOException("No writer for the thumbnail");
		}
	}

	/* Shows each clip art file as its thumbnail above its name. */
	private class ThumbnailRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
		   boolean isSelected, boolean cellHasFocus) {
			File file = (File)value;
			// Passes the name rather than the File, so the cell shows the bare file name and not
			// the path.
			JLabel label = (JLabel)super.getListCellRendererComponent(list, file.getName(), index,
			   isSelected, cellHasFocus);
			// The thumbnail is looked up by the clip art's name each time the cell is drawn.
			label.setIcon(new ImageIcon(new File(thumbnailFolder, file.getName()).getPath()));
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			label.setVerticalTextPosition(SwingConstants.BOTTOM);
			label.setPreferredSize(new Dimension(THUMBNAIL_SIZE + 40, THUMBNAIL_SIZE + 30));
			return label;
		}
	}
}
