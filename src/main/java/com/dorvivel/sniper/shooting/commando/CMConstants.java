package com.dorvivel.sniper.shooting.commando;

public class CMConstants {

	/**
	 * Sender Id for Google Cloud Messaging service
	 */
	public static String SENDER_ID = "";

	/**
	 * Game name matching with the panel
	 */
	public static String gameName = "";

	/**
	 * Game server's registration URL
	 */
	public static String REGISTRATION_URL = "https://203.0.113.10/gamealert/api/registration";

	/**
	 * Notifications types for google cloud messaging service
	 * 
	 */
	public static class notificationTypes {
		/**
		 * onMessage matches the numeric prefix of a push message against these values. A prefix
		 * that does not parse as an integer falls back to 0.
		 */
		public static final int START_SERVICE = 0;
		public static final int SHOW_MARKET = 1;
		public static final int SHOW_APP = 2;
		public static final int DOWNLOAD_IMAGES = 3;

	}
}
