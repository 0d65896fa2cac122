package com.calvetor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Keeps the menu and the toolbar form of one user action. Both forms call the
 * actionPerformed method that a subclass gives.
 */
public abstract class UIActionManager implements ActionListener {
	private Action menuAction;
	private Action toolbarAction;

	/**
	 * Creates both forms of the action.
	 *
	 * @param name The name shown in the menu and as the toolbar tooltip.
	 * @param menuIconPath The path of the small menu icon.
	 * @param toolbarIconPath The path of the large toolbar icon.
	 */
	public UIActionManager(String name, String menuIconPath, String toolbarIconPath) {
		menuAction = new ForwardAction(name, new ImageIcon(menuIconPath));
		Icon toolbarIcon = new ImageIcon(toolbarIconPath);
		toolbarAction = new ForwardAction(null, toolbarIcon);
		toolbarAction.putValue(Action.LARGE_ICON_KEY, toolbarIcon);
		toolbarAction.putValue(Action.SHORT_DESCRIPTION, name);
	}

	/**
	 * @return The menu form: the name and the small icon.
	 */
	public Action getMenuAction() {
		return menuAction;
	}

	/**
	 * @return The toolbar form: the large icon, with the name as tooltip and no text.
	 */
	public Action getToolbarAction() {
		return toolbarAction;
	}

	/**
	 * Enables or disables both forms of the action.
	 */
	public void setEnabled(boolean enabled) {
		menuAction.setEnabled(enabled);
		toolbarAction.setEnabled(enabled);
	}

	/**
	 * An action that hands its events to the manager.
	 */
	private class ForwardAction extends AbstractAction {
		ForwardAction(String name, Icon icon) {
			super(name, icon);
		}

		public void actionPerformed(ActionEvent e) {
			UIActionManager.this.actionPerformed(e);
		}
	}
}
