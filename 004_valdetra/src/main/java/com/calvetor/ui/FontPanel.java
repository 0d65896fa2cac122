package com.calvetor.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The font controls of a toolbar: a family list, a size list and bold and italic
 * toggles. A change by the user is passed to every FontPanelListener.
 */
public class FontPanel implements ActionListener {
	private static final Integer[] SIZES = {8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 32, 36, 48, 72};
	private JComboBox familyList;
	private JComboBox sizeList;
	private JToggleButton boldButton;
	private JToggleButton italicButton;
	private Vector listeners = new Vector();
	private boolean initializing;

	/**
	 * Adds the font controls to the toolbar and shows the given font.
	 *
	 * @param toolbar The toolbar to add the controls to.
	 * @param font The font shown first.
	 * @param iconPath The folder of the Bold16.png and Italic16.png icons.
	 */
	public FontPanel(JToolBar toolbar, Font font, String iconPath) {
		familyList = new ToolbarList(GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames());
		sizeList = new ToolbarList(SIZES);
		boldButton = new JToggleButton(new ImageIcon(iconPath + "Bold16.png"));
		boldButton.setToolTipText("Bold");
		italicButton = new JToggleButton(new ImageIcon(iconPath + "Italic16.png"));
		italicButton.setToolTipText("Italic");
		initFont(font);
		familyList.addActionListener(this);
		sizeList.addActionListener(this);
		boldButton.addActionListener(this);
		italicButton.addActionListener(this);
		toolbar.add(familyList);
		toolbar.add(sizeList);
		toolbar.add(boldButton);
		toolbar.add(italicButton);
	}

	/**
	 * Adds a listener to be told of the user's font changes.
	 */
	public void addFontPanelListener(FontPanelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Shows the given font in the controls without telling the listeners.
	 */
	public void initFont(Font font) {
		initializing = true;
		select(familyList, font.getFamily());
		select(sizeList, Integer.valueOf(font.getSize()));
		boldButton.setSelected(font.isBold());
		italicButton.setSelected(font.isItalic());
		initializing = false;
	}

	/**
	 * Enables or disables all the font controls.
	 */
	public void setEnabled(boolean enabled) {
		familyList.setEnabled(enabled);
		sizeList.setEnabled(enabled);
		boldButton.setEnabled(enabled);
		italicButton.setEnabled(enabled);
	}

	/**
	 * Builds the font of the controls and hands it to the listeners.
	 */
	public void actionPerformed(ActionEvent e) {
		if (initializing)
			return;
		int style = (boldButton.isSelected() ? Font.BOLD : 0)
				| (italicButton.isSelected() ? Font.ITALIC : 0);
		Font font = new Font((String) familyList.getSelectedItem(), style,
				((Integer) sizeList.getSelectedItem()).intValue());
		for (int i = 0; i < listeners.size(); i++)
			((FontPanelListener) listeners.elementAt(i)).fontChanged(font);
	}

	/**
	 * Selects the item in the list, adding it first when the list lacks it.
	 */
	private void select(JComboBox list, Object item) {
		if (((DefaultComboBoxModel) list.getModel()).getIndexOf(item) < 0)
			list.addItem(item);
		list.setSelectedItem(item);
	}

	/**
	 * A list that keeps its preferred size in the toolbar.
	 */
	static class ToolbarList extends JComboBox {
		ToolbarList(Object[] items) {
			super(items);
		}

		public Dimension getMaximumSize() {
			return getPreferredSize();
		}
	}
}
