package com.calvetor.applicationutilities;

/**
 * Stands in for the vendor's licence server, which OnlineRegistration asks
 * whether a copy is registered. This stand-in refuses every copy.
 */
public class LicenceServer {
	/**
	 * Asks whether a copy is registered.
	 *
	 * @param appCode The application code.
	 * @param registrationCode The copy's registration code.
	 * @return Always false.
	 */
	public static boolean isRegistered(String appCode, String registrationCode) {
		return false;
	}
}
