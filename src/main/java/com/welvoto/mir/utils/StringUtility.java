package com.welvoto.mir.utils;

import java.util.Locale;

public class StringUtility {

	/**
	 * Formats a time as "m:ss", or as "h:mm:ss" from one hour on.
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = totalSeconds % 3600 / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	/**
	 * The share of the track played so far, from 0 to 100.
	 */
	public static double getProgressPercentage(long currentDuration, long totalDuration) {
		return currentDuration * 100.0 / totalDuration;
	}

	/**
	 * Maps a 0 to 100 bar position onto the track: the position in milliseconds.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
