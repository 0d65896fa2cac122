package testutil;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Runs an action that shows modal dialogs on its own thread and answers those dialogs.
 */
public class Gui {

    /** Starts the action on a thread of its own. */
    public static Thread start(Runnable action) {
        Thread thread = new Thread(action);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Waits for the thread to end, failing after ten seconds. */
    public static void join(Thread thread) throws InterruptedException {
        thread.join(10000);
        if (thread.isAlive())
            fail("the action did not end");
    }

    /** Waits for a showing dialog whose title or labels hold the text. */
    public static JDialog dialog(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && (((Dialog) window).getTitle().contains(text) || texts(window).contains(text)))
                    return (JDialog) window;
            }
            Thread.sleep(50);
        }
        fail("no dialog shows " + text);
        return null;
    }

    /** True while a dialog with the text shows. */
    public static boolean showing(String text) {
        for (Window window : Window.getWindows())
            if (window instanceof JDialog && window.isShowing() && texts(window).contains(text))
                return true;
        return false;
    }

    /** The texts of all labels in the container. */
    public static String texts(Container container) {
        StringBuilder text = new StringBuilder();
        for (JLabel label : find(container, JLabel.class))
            text.append(label.getText()).append('\n');
        return text.toString();
    }

    /** Presses the button with the text, on the Swing thread, without waiting for what it opens. */
    public static void click(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                SwingUtilities.invokeLater(button::doClick);
                return;
            }
        }
        fail("no button " + text);
    }

    /** Answers the dialog that shows the text with the button. */
    public static void answer(String text, String button) throws InterruptedException {
        click(dialog(text), button);
    }

    /** All components of the type in the container, in order. */
    public static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component))
                found.add(type.cast(component));
            if (component instanceof Container)
                found.addAll(find((Container) component, type));
        }
        return found;
    }
}
