package ru.dorrivex;

/**
 * AUTO-GENERATED FILE. DO NOT MODIFY.
 */
public final class R {
	
	public static final class string {
		/**
		 * Application name
		 */
		public static final int app_name=0x7f060000;
	};
}
