package valdetra;

import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.persistence.PersistentObject;
import com.calvetor.ui.UIErrorHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.io.IOException;

import javax.swing.Icon;

/**
 * Purpose: An instance of this class defines the number of rows, columns, and
 *          orientation of cards on a page. This class also acts as a custom icon.
 */
public class DeckFormat extends PersistentObject implements Icon {

    /**
     * This is the square the icon draws within. getIconWidth and getIconHeight report these
     * values.
     */
    public static int ICON_WIDTH = 25;
    public static int ICON_HEIGHT = 25;

    protected Color color = Color.black;  // color of the various icon elements
    protected int rows;                   // number of rows of cards
    protected int columns;                // number of columns of cards
    /**
     * In paintIcon, PORTRAIT gives a box 18 pixels wide and full height. Any other value gives a box
     * full width and 18 pixels high.
     */
    protected int orientation;            // page orientation constant
    protected int formatNumber;           // this deck format's number
    protected UIErrorHandler errorHandler = null;

    /**
     * rows and columns start at 0. paintIcon divides by both, so they must be nonzero before the
     * icon is painted.
     */
    public DeckFormat(UIErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public DeckFormat(int formatNumber, int rows, int columns, int orientation,
            UIErrorHandler errorHandler) {
        this(errorHandler);
        this.formatNumber = formatNumber;
        this.rows = rows;
        this.columns = columns;
        this.orientation = orientation;
    }

    /**
     * A read failure is reported and not thrown. Fields not yet read keep their defaults.
     */
    public DeckFormat(AttributeDataInputStream input, UIErrorHandler errorHandler) {
        this(errorHandler);
        try {
            readAttributes(input);
        }
        catch (IOException ioe) {
            errorHandler.processError("Error reading deck input stream.", ioe);
        }
    }

    // Get this deck format's number.
    public int getFormatNumber() {
        return formatNumber;
    }

    // Get the number of rows of cards on a page.
    public int getRows() {
        return rows;
    }

    // Get the number of columns of cards on a page.
    public int getColumns() {
        return columns;
    }

    // Get the page orientation constant.
    public int getOrientation() {
        return orientation;
    }

    // Customize the color of the icon's various elements.
    public void setIconColor(Color color) {
        this.color = color;
    }

    // Save this deck format to the given output stream.
    public void save(AttributeDataOutputStream output) {
        writeAttributes(output);
    }

    public int getIconWidth() {
        return ICON_WIDTH;
    }

    public int getIconHeight() {
        return ICON_HEIGHT;
    }

    public void paintIcon(Component component, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        // The previous colour and paint are saved and restored, so the caller's Graphics keeps
        // them.
        Color prevColor = g2.getColor();

        // Turn on antialiasing.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(color);
        // One pixel less than the icon size keeps the right and bottom lines inside the icon. With
        // 25, that gives 24.
        int xsize = ICON_WIDTH - 1;
        int ysize = ICON_HEIGHT - 1;
        // The short side is 18 and is centred in 25: (25 - 18) / 2 = 3 pixels of offset.
        if (orientation == PageFormat.PORTRAIT) {
            xsize = 18;
            x += (ICON_WIDTH - xsize) / 2;
        }
        else {
            ysize = 18;
            y += (ICON_HEIGHT - ysize) / 2;
        }

        // Integer division can leave the grid smaller than the box. For example, 24 / 5 columns =
        // 4, so the grid is 20 wide and 4 pixels are left on the right.
        int swidth = xsize / columns;
        int sheight = ysize / rows;

        // The fill uses swidth * columns rather than xsize so that it matches the grid exactly.
        Rectangle fillRect = new Rectangle(x, y, swidth * columns,
                sheight * rows);
        Paint prevPaint = g2.getPaint();
        Color color1 = new Color(255, 255, 255);
        Color color2 = new Color(225, 225, 225);
        // The gradient runs from white at the top-left to light grey at the bottom-right of the
        // grid.
        GradientPaint gradient = new GradientPaint(x, y, color1, x +
                swidth * columns - 1, y + sheight * rows - 1, color2, false);
        g2.setPaint(gradient);
        g2.fill(fillRect);
        g2.setPaint(prevPaint);

        // Draw the row lines.
        int ytemp = y;
        // The loop runs rows + 1 times so that both the top and bottom edges are drawn. For
        // example, 2 rows give lines at y, y + sheight and y + 2 * sheight.
        for (int i = 0; i <= rows; ++i) {
            g2.drawLine(x, ytemp, x + columns * swidth - 1, ytemp);
            // Draw the column lines.
            for (int xtemp = x, j = 0; j <= columns; ++j) {
                // columns + 1 vertical lines are drawn, covering both the left and right edges.
                g2.drawLine(xtemp, y, xtemp, y + rows * sheight - 1);
                xtemp += swidth;
            }
            ytemp += sheight;
        }

        // Paint a shadow along the edges of the format.
        g2.setColor(Color.gray);
        // Edge along the right side of the format.
        g2.drawLine(x + columns * swidth + 1, y + 1, x + columns * swidth + 1,
                y + rows * sheight + 1);
        // Edge along the bottom of the format.
        g2.drawLine(x + 1, y + rows * sheight + 1, x + columns * swidth + 1,
                y + rows * sheight + 1);
        g2.setColor(prevColor);
    }

    // Write persistent attributes of this deck format.
    protected void writeAttributes(AttributeDataOutputStream output) {
        try {
            AttributeData attributeData = new AttributeData();
            // This is the count of attributes that follow, and it must equal the four
            // writeAttribute calls below.
            output.writeInt(4);
            attributeData.setAttribute("FORMAT_NUMBER", formatNumber);
            output.writeAttribute(attributeData);
            attributeData.setAttribute("ROWS", rows);
            output.writeAttribute(attributeData);
            attributeData.setAttribute("COLUMNS", columns);
            output.writeAttribute(attributeData);
            attributeData.setAttribute("ORIENTATION", orientation);
            output.writeAttribute(attributeData);
        }
        catch (IOException ioe) {
            errorHandler.processError("Error saving deck format attributes.", ioe);
        }
    }

    // Process deck format attribute.
    protected void processAttribute(AttributeData attributeData,
                                    AttributeDataInputStream input) {
        String name = attributeData.getAttributeName();
        // Unknown names are ignored. A missing attribute leaves its field unchanged, and rows or
        // columns left at 0 break paintIcon.
        if (name.equals("FORMAT_NUMBER")) {
            formatNumber = attributeData.getIntegerValue();
        } else if (name.equals("ROWS")) {
            rows = attributeData.getIntegerValue();
        } else if (name.equals("COLUMNS")) {
            columns = attributeData.getIntegerValue();
        } else if (name.equals("ORIENTATION")) {
            orientation = attributeData.getIntegerValue();
        }
    }
}
