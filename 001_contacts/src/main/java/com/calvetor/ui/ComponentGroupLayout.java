package com.calvetor.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A form layout of rows, each a label and its component.
 */

public class ComponentGroupLayout extends GridBagLayout {

	/** The container laid out */

	private Container container;

	/** The number of rows added */

	private int rows;


/** Constructor */

public ComponentGroupLayout(Container container) {
	this.container = container;
}




/**
 * Add a row of a label and a component to the container. A filled component stretches across
 * the row.
 */

public void add(String label, Component component, boolean fill) {
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.gridy = rows++;
	constraints.insets = new Insets(2, 2, 2, 2);
	constraints.anchor = GridBagConstraints.EAST;
	JLabel jlabel = new JLabel(label);
	jlabel.setLabelFor(component);
	container.add(jlabel, constraints);

	constraints.gridx = 1;
	constraints.weightx = 1.0;
	constraints.anchor = GridBagConstraints.WEST;
	if (fill)
		constraints.fill = GridBagConstraints.HORIZONTAL;
	container.add(component, constraints);
}


}
