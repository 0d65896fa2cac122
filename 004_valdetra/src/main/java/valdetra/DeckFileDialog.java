/*
 * Wraps one platform file chooser behind a single set of open, save, upload and zip dialogs for
 * decks. The constructor picks a MacFileChooser when arch is "ppc" and a WinFileChooser otherwise,
 * and later branches on arch cast fileDialog back to the matching type. Every show method first
 * resets the offered filter to .deck or .zip and shows the delete button only for deck dialogs.
 * That current fileFilter also decides what the inner CustomButtonAction deletes.
 */
package valdetra;

import com.calvetor.ui.filedialog.CustomFileFilter;
import com.calvetor.ui.filedialog.FileDialog;
import com.calvetor.ui.filedialog.MacHiddenExtFileView;
import com.calvetor.ui.filedialog.WinHiddenExtFileView;
import com.calvetor.ui.filedialog.macfilechooser.MacFileChooser;
import com.calvetor.ui.filedialog.winfilechooser.WinFileChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Purpose: This class implements the deck file dialog box. It provides
 *          a consistent, generic file dialog box interface. It acts as
 *          an abstraction layer between the actual implementation of various
 *          file choosers and the rest of the applications.
 */
public class DeckFileDialog {

    /**
     * Its concrete type is fixed by arch in the constructor, so arch and this field must stay
     * matched for the casts in showButtons to hold.
     */
    private FileDialog fileDialog;
    private Container parent;
    /**
     * Filter of the dialog currently shown, set by initDeckFile or initZipFile; deleteFiles reads
     * it to decide which entries to delete.
     */
    private CustomFileFilter fileFilter;
    private CustomFileFilter deckFileFilter;
    private CustomFileFilter zipFileFilter;
    private String arch;
    private JButton deleteButton;
    private JPanel buttonPanel;

    public DeckFileDialog(JFrame parent, String arch, String iconPath,
            String defaultDirectory) {
        this.parent = parent;
        this.arch = arch;
        // iconPath is joined directly to the file name, so it must end with a separator: "icons/"
        // gives "icons/trash.gif".
        Icon trash = new ImageIcon(iconPath + "trash.gif");
        CustomButtonAction customButtonAction = new CustomButtonAction();
        deleteButton = new JButton("Delete Deck", trash);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        deleteButton.setActionCommand("delete");
        deleteButton.setToolTipText("Delete a deck or folder including any decks within the folder");
        deleteButton.addActionListener(customButtonAction);
        deckFileFilter = new CustomFileFilter(".deck", "Deck");
        zipFileFilter = new CustomFileFilter(".zip", "Zipped Deck");
        // Only this branch builds buttonPanel and uses defaultDirectory as a shortcut. The other
        // branch leaves buttonPanel null, and only the ppc paths of showButtons touch it.
        if (arch.equals("ppc")) {
            File[] shortcuts = {new File(defaultDirectory)};
            fileDialog = new MacFileChooser(parent, shortcuts);
            MacHiddenExtFileView hiddenFileView = new MacHiddenExtFileView(parent.getLocale());
            fileDialog.setFileView(hiddenFileView);
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            buttonPanel.add(deleteButton);
        }
        else {
            WinHiddenExtFileView hiddenFileView = new WinHiddenExtFileView();
            // Its filters are all removed after construction, leaving only what initDeckFile or
            // initZipFile adds before each dialog.
            fileDialog = new WinFileChooser(parent, null, hiddenFileView);
            ((WinFileChooser) fileDialog).removeAllChoosableFileFilters();
        }
    }

    /**
     * Places the delete button as a Mac accessory panel or a Windows shortcut button, or takes it
     * away; deck dialogs pass true and zip dialogs pass false.
     */
    private void showButtons(boolean showButtons) {
        if (showButtons) {
            if (arch.equals("ppc")) {
                ((MacFileChooser) fileDialog).setAccessory(buttonPanel);
            }
            else {
                ((WinFileChooser) fileDialog).addShortCutButton(deleteButton, false);
            }
        }
        else {
            if (arch.equals("ppc")) {
                ((MacFileChooser) fileDialog).removeAccessory(buttonPanel);
            }
            else {
                ((WinFileChooser) fileDialog).removeShortCutButton(deleteButton);
            }
        }
    }

    /**
     * Called at the start of every deck dialog: switches the offered filter to .deck and shows the
     * delete button, undoing any earlier zip setup.
     */
    private void initDeckFile() {
        fileDialog.removeAllChoosableFileFilters();
        fileFilter = deckFileFilter;
        fileDialog.addChoosableFileFilter(fileFilter);
        showButtons(true);
    }

    /**
     * Zip counterpart of initDeckFile: offers only .zip and hides the delete button, so deletion
     * is not offered while zipped decks are listed.
     */
    private void initZipFile() {
        fileDialog.removeAllChoosableFileFilters();
        fileFilter = zipFileFilter;
        fileDialog.addChoosableFileFilter(fileFilter);
        showButtons(false);
    }

    // Set the title of the file dialog box.
    public void setTitle(String title) {
        fileDialog.setTitle(title);
    }

    // Set the directory indicated by this file dialog box.
    public void setCurrentDirectory(File file) {
        fileDialog.setCurrentDirectory(file);
    }

    // Return the currently selected file.
    public File getSelectedFile() {
        return fileDialog.getSelectedFile();
    }

    // Set the currently selected file.
    public void setSelectedFile(File file) {
        fileDialog.setSelectedFile(file);
    }

    // Get the desktop folder for this system.
    public File getDesktop() {
        return fileDialog.getDesktop();
    }

    // Clean up this file dialog box.
    public void dispose() {
        fileDialog.dispose();
    }

    // Show an open dialog box with custom title and button labels.
    public int showOpenDialog(Component parent, String titleText,
            String buttonText) {
        initDeckFile();
        return fileDialog.showOpenDialog(parent, titleText, buttonText, null);
    }

    // Show upload deck dialog box.
    public int showUploadDialog(Component parent) {
        initDeckFile();
        // On ppc the four-argument form sets both the title and the approve button text to "Upload
        // Deck"; elsewhere only the title is passed.
        if (arch.equals("ppc")) {
            return fileDialog.showOpenDialog(parent, "Upload Deck",
                    "Upload Deck", null);
        }
        else {
            return fileDialog.showOpenDialog(parent, "Upload Deck");
        }
    }

    // Show open dialog box.
    public int showOpenDialog(Component parent) {
        initDeckFile();
        return fileDialog.showOpenDialog(parent, "Open Deck");
    }

    // Show save dialog box.
    public int showSaveDialog(Component parent) {
        initDeckFile();
        return fileDialog.showSaveDialog(parent, "Save Deck");
    }

    // Show open zip file dialog box.
    public int showOpenZipDialog(Component parent) {
        initZipFile();
        return fileDialog.showOpenDialog(parent, "Open:",
                "Open Zipped Deck", null);
    }

    // Show save zip file dialog box.
    public int showSaveZipDialog(Component parent) {
        initZipFile();
        // The fourth argument, "Save To:", is given only here; the zip open dialog passes null.
        return fileDialog.showSaveDialog(parent, "Zipped Deck:",
                "Save Zip File", "Save To:");
    }


    // Inner class.
    // Defines custom behavior for the dialog's buttons.
    class CustomButtonAction implements ActionListener {
        /**
         * A "delete" command asks for confirmation, then deletes the selected entry recursively,
         * rescans the directory and clears the selection so the removed item is no longer chosen.
         * A null selection returns at once, with nothing asked.
         */
        public void actionPerformed(ActionEvent event) {
            String command = event.getActionCommand();
            if (command.equals("delete")) {
                File file = fileDialog.getSelectedFile();
                if (file == null) return;
                String message;
                if (file.isDirectory()) {
                    message = "Are you sure you want to delete the directory " +
                            file.getName() + " and all of the decks it may contain?";
                }
                else {
                    message = "Are you sure you want to delete the file " +
                            file.getName() + "?";
                }
                int state = JOptionPane.showConfirmDialog(parent, message,
                        "Delete Deck", JOptionPane.YES_NO_OPTION);
                if (state == JOptionPane.YES_OPTION) {
                    deleteFiles(file);
                    fileDialog.rescanCurrentDirectory();
                    fileDialog.setSelectedFile(null);
                }
            }
            else {
                // Any other command clears the selection and then approves with nothing selected.
                fileDialog.setSelectedFile(null);
                fileDialog.approveSelection();
            }
        }


        // The call to File.delete() will fail to delete a directory if it is not empty.
        private void deleteFiles(File file) {
            // Children are handled before the entry itself, so a directory is empty by the time
            // its own delete runs if every child went. listFiles gives null on an I/O error, and
            // then only the entry itself is tried.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFiles(files[i]);
                    }
                }
            }
            // Each entry, file or directory, is deleted only when fileFilter accepts it, and the
            // result is ignored. For example, a folder holding a.deck and a file the filter
            // rejects loses a.deck but keeps the other file, so the folder's own delete fails and
            // it stays.
            if (fileFilter.accept(file)) file.delete();
        }
    }
}
