package com.calvetor.ui;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

/**
 * Page formats of the default printer job.
 */
public class GraphicsPrinter {
	/**
	 * @return The default page of the printer job.
	 */
	public static PageFormat getDefaultPage() {
		return PrinterJob.getPrinterJob().defaultPage();
	}

	/**
	 * @return The default page with the smallest margins the printer job allows.
	 */
	public static PageFormat getMinimumMargins() {
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat format = job.defaultPage();
		Paper paper = format.getPaper();
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		format.setPaper(paper);
		return job.validatePage(format);
	}

	/**
	 * Shows the page setup dialog.
	 *
	 * @param format The page format shown first.
	 * @return The chosen page format, or the given one when the dialog is cancelled.
	 */
	public static PageFormat pageSetup(PageFormat format) {
		return PrinterJob.getPrinterJob().pageDialog(format);
	}
}
