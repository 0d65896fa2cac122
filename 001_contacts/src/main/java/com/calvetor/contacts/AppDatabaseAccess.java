/*
 * Opens JDBC connections to one of two MySQL databases, chosen by a locality flag, and creates
 * statements on them. Failures are reported through UIErrorHandler with fixed user-facing
 * messages. The instance form keeps its connection in a field, so close() needs an earlier
 * successful connect(). The static forms report the error and return false or null instead of
 * throwing, so callers must check the result before using it. Both connect forms force
 * READ_COMMITTED isolation.
 */
package com.calvetor.contacts;

import com.calvetor.ui.UIErrorHandler;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class AppDatabaseAccess {
    /**
     * These are the locality values for connect; any value other than REMOTE, not just LOCAL,
     * selects the local URL.
     */
    public static int REMOTE = 0;
    public static int LOCAL = 1;

    private static String LOGIN = "dbuser";
    private static String PASSWORD = "CHANGE_ME";

    private static String LOCAL_URL    = "jdbc:mysql://localhost/curriculum";
    private static String REMOTE_URL   = "jdbc:mysql://db.example/curriculum";

    private Connection connection;


/**
 * Loading the driver class here makes a missing MySQL driver fail at construction with
 * ClassNotFoundException, before any connect attempt.
 */
public AppDatabaseAccess() throws ClassNotFoundException {
	Class.forName("com.mysql.jdbc.Driver");
	connection = null;
}


/**
 * The connection is also kept in the field so that close() can release it; before the first
 * connect the field is null.
 */
public Connection connect(int locality) throws SQLException {
	String URL = (locality == REMOTE ? REMOTE_URL : LOCAL_URL);
	connection = DriverManager.getConnection(URL, LOGIN, PASSWORD);
	// Isolation is set only when it differs, which avoids a redundant call on drivers already at
	// READ_COMMITTED.
	int isolation = connection.getTransactionIsolation();
	if (isolation != Connection.TRANSACTION_READ_COMMITTED)
		connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
	return (connection);
}



public void close() throws SQLException {
	connection.close();
}


/**
 * Returns true when the driver class loads; otherwise it reports the fixed messages through the
 * handler and returns false rather than throwing.
 */
public static boolean loadDriver(File errorFile) {
	try {
		Class.forName("com.mysql.jdbc.Driver");
		return(true);
	} catch (ClassNotFoundException e) {
		String[] messages = {"There was an error loading the database driver.",
			"Try re-installing or updating the program.",
			"If the problem persists contact www.support-desk.example for assistance"};
		UIErrorHandler.processError(errorFile, messages, e, true);
		return(false);
	}
}





/**
 * Unlike the instance connect, this applies the requested autocommit mode and swallows
 * SQLException. On failure it returns null after reporting, so callers must test for null before
 * calling createStatement.
 */
public static Connection connect(int locality, File errorFile, boolean autocommit) {
	String URL = (locality == REMOTE ? REMOTE_URL : LOCAL_URL);
	Connection connection = null;
	try {
		connection = DriverManager.getConnection(URL, LOGIN, PASSWORD);
		connection.setAutoCommit(autocommit);
		int isolation = connection.getTransactionIsolation();
		if (isolation != Connection.TRANSACTION_READ_COMMITTED)
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		return(connection);
	} catch (SQLException e) {
		String[] messages = {"There was an error connecting to the database.",
			"Please make sure you are connected to the internet.",
			"If you are connected please try again later",
			"If the problem persists contact www.support-desk.example for assistance"};
		UIErrorHandler.processError(errorFile, messages, e, true);
		return(null);
	}
}




/**
 * Only SQLException is caught, so a null connection from a failed connect surfaces as a
 * NullPointerException rather than a reported message.
 */
public static Statement createStatement(Connection connection, File errorFile) {
	Statement statement = null;
	try {
		statement = connection.createStatement();
		return(statement);
	} catch (SQLException e) {
		String[] messages = {"There was an error communicating with the database.",
			"Please make sure you are still connected to the internet.",
			"If you are still connected please try again later",
			"If the problem persists contact www.support-desk.example for assistance"};
		UIErrorHandler.processError(errorFile, messages, e, true);
		return(null);
	}
}


}
