/*
 * Connects Database to a local MySQL database, checks read-committed isolation and a one-row
 * insert, then runs an insert into a missing table on its own thread, answering its error dialog.
 */
package com.calvetor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Gui;

public class DatabaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void insertsAndReportsAFailingQuery() throws Exception {
        File errors = new File(folder.getRoot(), "errors.txt");
        Database database = new Database("jdbc:mysql://localhost/appdb", "DB_USER", "DB_PASSWORD",
                "support", errors.getPath());
        Connection connection = database.connect();
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());
        assertEquals(1, database.insert(
                "INSERT INTO contact_info (firstname, lastname, date) VALUES ('Grace', 'Hopper', CURDATE())"));

        int[] rows = {-1};
        Thread thread = Gui.start(() -> rows[0] = database.insert("INSERT INTO no_such_table VALUES (1)"));
        Gui.answer("Error updating table.", "OK");
        Gui.join(thread);
        // The failing insert must report 0 rows, leave no active statement on the MySQL driver
        // connection, and write to the error file.
        assertEquals(0, rows[0]);
        assertEquals(0, connection.unwrap(com.mysql.jdbc.Connection.class).getActiveStatementCount());
        assertTrue(errors.length() > 0);
        database.close();
    }
}
