package com.calvetor.applicationutilities;

/**
 * Receives the events that later instances of an application send to the
 * first one.
 */
public interface ApplicationEventListener {
	/**
	 * Called on the Swing thread for each event that arrives.
	 *
	 * @param event The event.
	 */
	public void processApplicationEvent(ApplicationEvent event);
}
