/*
 * Tests that attributes survive a round trip through AttributeDataOutputStream and
 * AttributeDataInputStream. writeAll writes one attribute of each kind into memory, and readAll
 * reads them back and checks them in the same order. The first test reads those bytes from memory
 * and then from a temporary file. The second test builds an older record by hand with
 * DataOutputStream and checks that it still reads.
 */
package com.calvetor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttributeDataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A single AttributeData is set anew before each write; this write order is the order readAll
     * must follow.
     */
    byte[] writeAll() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        // Only pixel (1,1) gets a colour, which readAll checks after the PNG round trip.
        image.setRGB(1, 1, 0x336699);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AttributeDataOutputStream out = new AttributeDataOutputStream(bytes);
        AttributeData data = new AttributeData();
        data.setAttribute("ID");
        out.writeAttribute(data);
        data.setAttribute("B", true);
        out.writeAttribute(data);
        data.setAttribute("I", -7);
        out.writeAttribute(data);
        data.setAttribute("S", "Wer hat ¿Quién?");
        out.writeAttribute(data);
        data.setAttribute("D", 2.5);
        out.writeAttribute(data);
        // 1L << 40 is 1099511627776, beyond int range, so a value cut down to an int would fail
        // the check.
        data.setAttribute("L", 1L << 40);
        out.writeAttribute(data);
        data.setAttribute("IMG", new AttributeDataImage(image, AttributeDataImage.PNG));
        out.writeAttribute(data);
        return bytes.toByteArray();
    }

    /**
     * Each readAttribute fills data with the next attribute and returns its name.
     */
    void readAll(AttributeDataInputStream in) throws Exception {
        AttributeData data = new AttributeData();
        assertEquals("ID", in.readAttribute(data));
        assertEquals(AttributeData.IDENTIFIER, data.getType());
        in.readAttribute(data);
        assertTrue(data.getBooleanValue());
        in.readAttribute(data);
        assertEquals(-7, data.getIntegerValue());
        in.readAttribute(data);
        assertEquals("Wer hat ¿Quién?", data.getStringValue());
        in.readAttribute(data);
        assertEquals(2.5, data.getDoubleValue(), 0);
        in.readAttribute(data);
        assertEquals(1L << 40, data.getLongValue());
        assertEquals("IMG", in.readAttribute(data));
        BufferedImage image = data.getImageValue().getImage();
        assertEquals(3, image.getWidth());
        // getRGB puts alpha in the top byte, so the mask keeps only the 24 colour bits.
        assertEquals(0x336699, image.getRGB(1, 1) & 0xffffff);
    }

    @Test
    public void everyTypeReadsBackFromBytesAndFile() throws Exception {
        byte[] bytes = writeAll();
        readAll(new AttributeDataInputStream(new ByteArrayInputStream(bytes)));
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        readAll(new AttributeDataInputStream(new FileInputStream(file)));
    }

    @Test
    public void readsVersionOneFiles() throws Exception {
        File file = folder.newFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The record holds an int name length (5 for "TITLE"), the name's bytes and the type,
            // then an int value length (4) and the value's bytes.
            out.writeInt(5);
            out.write("TITLE".getBytes());
            out.writeInt(AttributeData.STRING_DATA);
            out.writeInt(4);
            out.write("Math".getBytes());
        }
        AttributeData data = new AttributeData();
        assertEquals("TITLE", new AttributeDataInputStream(new FileInputStream(file)).readAttribute(data));
        assertEquals("Math", data.getStringValue());
    }
}
