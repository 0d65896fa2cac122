package com.calvetor.scheduler;

/**
 * A named event and how often it recurs.
 */

public class ScheduledEvent {
	public static int NONE = 0;
	public static int ALWAYS = 1;
	public static int MONTHLY = 2;

	/** The name of the event */

	private String name;

	/** How often the event recurs */

	private int recurring;

	/** When the event last alerted, or was added */

	private long lastAlert;


/** Constructor */

public ScheduledEvent(String name, int recurring) {
	this.name = name;
	this.recurring = recurring;
	this.lastAlert = System.currentTimeMillis();
}




public String getName() {
	return(name);
}




public int getRecurring() {
	return(recurring);
}




public void setRecurring(int recurring) {
	this.recurring = recurring;
}




public long getLastAlert() {
	return(lastAlert);
}




public void setLastAlert(long lastAlert) {
	this.lastAlert = lastAlert;
}


}
