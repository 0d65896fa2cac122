package com.calvetor.database;

import com.calvetor.ui.UIErrorHandler;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database is a simple database helper class to enable communication between a Java MySQL database
 * and Java.
 *
 * @see Connection
 * @see Statement
 * @see DriverManager
 *
 */

public class Database {

  /** 
   * Java Connection object for MySQL database.
   */
  private Connection connection;
  
  /** 
   * String containing JDBC URL for database.
   */
  private String url;
  
  /** 
   * Login credential for Database.
   */
  private String login;
  
  /** 
   * Password credential for Database.
   */  
  private String password;
  
  /** 
   * Contact information if connection to database fails.
   */  
  private String contact;  
  
  /** 
   * File to place Error Messages if connection to database fails.
   */  
  private File errorFile;

  /**
   * Creates a database helper with the given connection settings.
   * 
   * @param url: JDBC URL for database.
   * @param login: Login credential for database.
   * @param password: Password credential for database.
   * @param contact: Contact information if connection fails.
   * @param errorFile: File to place error messages if connection fails.
   */
  public Database(String url, String login, String password, String contact,
      String errorFile) {
    this.url = url;
    this.login = login;
    this.password = password;
    this.contact = contact;
    // Only the path is wrapped here; the file is neither created nor checked.
    this.errorFile = new File(errorFile);
    this.connection = null;
  }
  
  /**
   * 
   * connect() creates the connection between object and database using the object's
   * parameters from the constructor.
   * 
   * @return a Connection object on success.
   * @throws SQLException on connection fail.
   * @throws ClassNotFoundException on missing driver.
   * 
   */
  public Connection connect() throws SQLException, ClassNotFoundException {
    // Loading the driver class by name registers it with DriverManager; a missing driver jar
    // surfaces as ClassNotFoundException before any connection is tried.
    Class.forName("com.mysql.jdbc.Driver");
    // Each call replaces the stored connection, and close() and createStatement() act on the
    // latest one.
    connection = DriverManager.getConnection(url, login, password);
    // Every connection returned by connect() runs at READ_COMMITTED; the setter is only called
    // when the driver's default differs.
    int isolationLevel = connection.getTransactionIsolation();
    if ( isolationLevel != Connection.TRANSACTION_READ_COMMITTED)
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    return connection;
  } 
  
  /**
   * Safely closes database connection.
   * 
   * @throws SQLException if connection fails to disconnect.
   */
  public void close() throws SQLException {
    // Requires a successful connect() first, because the connection stays null until then.
    connection.close();
  }
  
  /**
   * Method createStatement creates a Statement object for object's connection.
   * Communication errors are reported through UIErrorHandler.
   * 
   * @return a Statement object on success, null on communication fail.
   * 
   */

  public Statement createStatement() {
    Statement statement = null;
    try {
      statement = connection.createStatement();
    } catch(SQLException e) {
      String[] msg = { "There was an error communicating with the database.",
          "Please make sure you are still connected to the internet.",
          "If you are still connected please try again later",
          "If the problem persists contact " + contact
              + " for assistance" };
      UIErrorHandler.processError(errorFile, msg, e, true);
    }
    
    return statement;
  } 
  
  /**
   * Method insert executes the update query string against the database.
   * Errors are reported through UIErrorHandler.
   * 
   * @param query is a String for the query to execute.
   * 
   * @return the number of rows affected, 0 on fail.
   */
  
  public int insert(String query) {
    Statement statement = createStatement();
    int rowsAffected = 0;
    // A null statement means createStatement() has already reported the error, so this returns 0
    // without a second report.
    if (statement == null) {
      return rowsAffected;
    }
    try {
      rowsAffected = statement.executeUpdate(query);
    } catch(SQLException e) {
      // A failed update also returns 0, the same as an update that matched no rows.
      String msg = "Error updating table.";
      UIErrorHandler.processError(errorFile, msg, e, true);
    } finally {
      try {
        statement.close();
      } catch(SQLException e) {
      }
    }
      return rowsAffected;
  }
}
