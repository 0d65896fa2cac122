package com.calvetor.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A dialog with a message and a running progress bar. It is shown on the Swing
 * thread, so that the thread creating it goes on with its work.
 */
public class ProgressDialog extends JDialog {
	private JLabel label;

	/**
	 * Creates the dialog and shows it.
	 *
	 * @param frame The owner of the dialog.
	 * @param text The message.
	 * @param modal True, if the dialog blocks input to the other windows.
	 */
	public ProgressDialog(JFrame frame, String text, boolean modal) {
		super(frame, modal);
		label = new JLabel(text);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(label, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(frame);
		SwingUtilities.invokeLater(() -> setVisible(true));
	}

	/**
	 * Changes the message.
	 */
	public void setLabel(String text) {
		label.setText(text);
	}
}
