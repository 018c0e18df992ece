package com.sdk.rewardlib;

/**
 * Reward server addresses and the signing secret. The addresses point at this machine, where the
 * stand-in server of stubs/ listens by default; an app or a test may set them before init.
 */
public class ApiConfig {
	/** Register POST and balance GET. */
	public static String BASE_URL = "http://localhost:8080/member";
	/** Event POST. */
	public static String EVENT_URL = "http://localhost:8080/event";
	/** Goes into every sign, never into a request. */
	public static final String APP_KEY = "rewardlib-app-key";
}
