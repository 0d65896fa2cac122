package com.calvetor.applicationutilities;

import com.calvetor.ui.ComponentGroupLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A modal dialog that edits application properties in labelled rows.
 * Subclasses add their rows and store the values in processProperties.
 */
public abstract class AppPropertiesDialog extends JDialog {
	/** The properties being edited. */
	protected Properties properties;
	private JPanel panel;
	private ComponentGroupLayout layout;

	/**
	 * Creates the dialog, titled appName + " Properties".
	 *
	 * @param frame The parent frame.
	 * @param properties The properties being edited.
	 * @param appName The application name.
	 */
	public AppPropertiesDialog(JFrame frame, Properties properties, String appName) {
		super(frame, appName + " Properties", true);
		this.properties = properties;
		panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		layout = new ComponentGroupLayout(panel);
		panel.setLayout(layout);
		getContentPane().add(panel, BorderLayout.CENTER);
	}

	/**
	 * Adds a labelled row.
	 *
	 * @param label The row's label.
	 * @param component The row's component.
	 * @param fill True if the component stretches across the row.
	 */
	public void addComponent(String label, Component component, boolean fill) {
		layout.add(label, component, fill);
	}

	/**
	 * Shows the dialog with OK and Cancel buttons and waits until it closes.
	 * OK calls processProperties first.
	 */
	public void showDialog() {
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processProperties();
				dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * Stores the dialog's values in the properties; called when OK is pressed.
	 */
	public abstract void processProperties();
}
