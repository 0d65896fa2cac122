package com.calvetor.scheduler;

import com.calvetor.ui.UIErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Keeps the application's scheduled events in a file in the program folder, saved on every
 * change, so that they last between runs.
 */

public class Scheduler {

	/** The choices of the recurring dialog, in the order of the recurrence constants */

	private static String[] RECURRENCES = {"Never", "Every start", "Monthly"};

	/** The events by name */

	private Hashtable events = new Hashtable();

	/** Where the events are stored */

	private File file;

	private UIErrorHandler errorHandler;


/** Constructor: loads the stored events */

public Scheduler(UIErrorHandler errorHandler) {
	this.errorHandler = errorHandler;
	file = new File(System.getProperty("user.dir"), "schedule");
	if (!file.exists())
		return;
	Properties properties = new Properties();
	try (FileInputStream in = new FileInputStream(file)) {
		properties.load(in);
	} catch (IOException e) {
		errorHandler.processError("Error reading the schedule.", e);
	}
	// Each entry is stored as name=recurring,lastAlert
	for (Enumeration names = properties.propertyNames(); names.hasMoreElements();) {
		String name = (String)names.nextElement();
		String[] values = properties.getProperty(name).split(",");
		ScheduledEvent event = new ScheduledEvent(name, Integer.parseInt(values[0]));
		event.setLastAlert(Long.parseLong(values[1]));
		events.put(name, event);
	}
}




public ScheduledEvent getEvent(String name) {
	return((ScheduledEvent)events.get(name));
}




public boolean eventExists(String name) {
	return(events.containsKey(name));
}




public void addEvent(ScheduledEvent event) {
	events.put(event.getName(), event);
	save();
}




public void setRecurring(String name, int recurring) {
	getEvent(name).setRecurring(recurring);
	save();
}




/**
 * Tell whether the event is due: never for NONE, always for ALWAYS, and for MONTHLY once a month
 * has passed since its last alert, whose time is then recorded.
 */

public boolean getAlert(String name) {
	ScheduledEvent event = getEvent(name);
	if (event == null || event.getRecurring() == ScheduledEvent.NONE)
		return(false);
	if (event.getRecurring() == ScheduledEvent.ALWAYS)
		return(true);
	Calendar due = Calendar.getInstance();
	due.setTimeInMillis(event.getLastAlert());
	due.add(Calendar.MONTH, 1);
	long now = System.currentTimeMillis();
	if (now < due.getTimeInMillis())
		return(false);
	event.setLastAlert(now);
	save();
	return(true);
}




/**
 * Let the user choose how often the event recurs, preset to its current recurrence.
 */

public void displayRecurringDialog(String name, String title, String message) {
	ScheduledEvent event = getEvent(name);
	Object choice = JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE,
		null, RECURRENCES, RECURRENCES[event.getRecurring()]);
	for (int i=0; i<RECURRENCES.length; i++) {
		if (RECURRENCES[i].equals(choice))
			setRecurring(name, i);
	}
}




private void save() {
	Properties properties = new Properties();
	for (Enumeration e = events.elements(); e.hasMoreElements();) {
		ScheduledEvent event = (ScheduledEvent)e.nextElement();
		properties.setProperty(event.getName(), event.getRecurring() + "," + event.getLastAlert());
	}
	try (FileOutputStream out = new FileOutputStream(file)) {
		properties.store(out, "schedule");
	} catch (IOException e) {
		errorHandler.processError("Error saving the schedule.", e);
	}
}


}
