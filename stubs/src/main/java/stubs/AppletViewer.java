package stubs;

import javax.swing.JFrame;

import valdetra.ValdeTra;

/**
 * Does a browser's part for the applet: puts ValdeTra in a window, calls
 * init() and start(), and shows it.
 */
public class AppletViewer {
	public static void main(String[] args) {
		ValdeTra applet = new ValdeTra();
		JFrame frame = new JFrame("LoopWriter");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
	}
}
