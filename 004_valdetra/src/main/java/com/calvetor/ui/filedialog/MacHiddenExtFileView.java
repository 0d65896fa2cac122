package com.calvetor.ui.filedialog;

import java.util.Locale;

/**
 * The file view of the Mac chooser: file names are shown without their extension, as in
 * WinHiddenExtFileView.
 */
public class MacHiddenExtFileView extends WinHiddenExtFileView {

	/**
	 * @param locale The locale of the frame; the names are shown as they are stored.
	 */
	public MacHiddenExtFileView(Locale locale) {
	}
}
