package com.calvetor.applicationutilities;

/**
 * An event that one instance of an application sends to the instance that
 * is already running.
 */
public class ApplicationEvent {
	/** Asks the running instance to open the file named in the parameters. */
	public static final int OPEN_EVENT = 1;

	private int type;
	private String parameters;

	/**
	 * Creates an event.
	 *
	 * @param type The event type, such as OPEN_EVENT.
	 * @param parameters The event's parameters, such as a file path.
	 */
	public ApplicationEvent(int type, String parameters) {
		this.type = type;
		this.parameters = parameters;
	}

	/**
	 * @return The event type.
	 */
	public int getEventType() {
		return type;
	}

	/**
	 * @return The event's parameters.
	 */
	public String getEventParameters() {
		return parameters;
	}
}
