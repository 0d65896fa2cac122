/*
 * Holds one column-name and value pair, used both as a database column and as a saved attribute.
 */
package com.calvetor.contacts;

public class ContactData {
	public String columnName;
	public String value;


/** Constructor */

public ContactData(String columnName, String value){
	this.columnName = columnName;
	this.value = value;
}

}
