package com.calvetor.ui.dynamic;

import javax.swing.JComboBox;

/**
 * An editable combo box over the lines of a file.
 */

public class DynamicComboBox extends JComboBox {


/** Constructor */

public DynamicComboBox(String fileName) {
	super(new DynamicModel(fileName));
	setEditable(true);
}


}
