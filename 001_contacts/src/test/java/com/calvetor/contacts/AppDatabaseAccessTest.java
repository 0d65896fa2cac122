/*
 * Checks that the database access code connects both locally and through the remote name, with the
 * expected catalog and read-committed isolation, and that a refused login gives a null connection,
 * shows an error dialog and writes to the error file. The refused login is forced by swapping the
 * class's private static PASSWORD through reflection and restoring it afterwards.
 */
package com.calvetor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Gui;

public class AppDatabaseAccessTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void connectsLocallyAndThroughTheRemoteName() throws Exception {
        AppDatabaseAccess access = new AppDatabaseAccess();
        // One instance serves both locality constants, and it is closed after each pass before the
        // next locality is tried.
        for (int locality : new int[] {AppDatabaseAccess.LOCAL, AppDatabaseAccess.REMOTE}) {
            Connection connection = access.connect(locality);
            assertEquals("curriculum", connection.getCatalog());
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());
            access.close();
        }
        File errors = folder.newFile();
        // The static form takes the error file and a show flag; it is false here, while the
        // refused-login test passes true and must answer a dialog.
        Connection connection = AppDatabaseAccess.connect(AppDatabaseAccess.REMOTE, errors, false);
        assertNotNull(AppDatabaseAccess.createStatement(connection, errors));
        connection.close();
    }

    @Test
    public void refusedLoginGivesNullAndWritesTheErrorFile() throws Exception {
        Field password = AppDatabaseAccess.class.getDeclaredField("PASSWORD");
        password.setAccessible(true);
        // The kept value is put back in the finally block, so later tests in the same run can
        // still log in.
        Object kept = password.get(null);
        password.set(null, "wrong");
        File errors = new File(folder.getRoot(), "errors.txt");
        Connection[] connection = {null};
        try {
            // The connect runs on its own thread because the modal error dialog would block this
            // one; the one-element array carries its result out of the lambda.
            Thread thread = Gui.start(() -> connection[0] = AppDatabaseAccess.connect(AppDatabaseAccess.LOCAL, errors, true));
            Gui.answer("There was an error connecting to the database.", "OK");
            Gui.join(thread);
        } finally {
            password.set(null, kept);
        }
        assertNull(connection[0]);
        assertTrue(errors.length() > 0);
    }
}
