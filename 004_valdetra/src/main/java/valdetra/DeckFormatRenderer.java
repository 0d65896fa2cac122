package valdetra;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Purpose: Renders a deck format in the format pulldown as its icon and the
 *          text "rows x columns".
 */
public class DeckFormatRenderer extends DefaultListCellRenderer {

    /**
     * The value is a DeckFormat, shown as its icon and "rows x columns".
     */
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        DeckFormat format = (DeckFormat) value;
        setIcon(format);
        setText(format.getRows() + " x " + format.getColumns());
        return this;
    }
}
