package com.bridania.master.util;

import com.bridania.master.settings.AppSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static conversions between the device time zone and the festival zone. Times are epoch seconds
 * unless a name ends in Millis.
 */
public final class TimeUtils {
	/**
	 * An id that TimeZone does not recognise silently becomes GMT, so this string must stay a
	 * valid zone id.
	 */
	public final static TimeZone festivalTimeZone = TimeZone.getTimeZone("America/Chicago");
	public final static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

	/**
	 * Codes accepted by compareTimes. Any other value makes compareTimes return false.
	 */
	public static final class ComparisonOp {
		public static final int EQUAL = 1;
		public static final int LESS = 2;
		public static final int GREATER = 3;
		public static final int LESS_OR_EQUAL = 4;
		public static final int GREATER_OR_EQUAL = 5;

		private static final int[] VALUES = {EQUAL, LESS, GREATER, LESS_OR_EQUAL, GREATER_OR_EQUAL};
		public static int[] getValues(){
			// defensive copy
			return VALUES.clone();
		}
		protected ComparisonOp(){}
	}

	/**
	 * Compare two times & return the boolean value of the comparison. Note: dates should not be in serverTime.
	 *
	 * @param time1: The first time, in seconds
	 * @param comparisonType: Comparison to make (less than, greater than, equal to)
	 * @param time2: The second time, in seconds
	 *
	 * @return boolean: The timeCheck
	 */

	// Use -222 to 'compare' a date with now
	public static boolean compareTimes(long time1, int comparisonType, long time2) {

		// The -222 check must come before conversion. Converting first would shift the marker, and
		// the "now" substitution below would never fire.
		if (time1 != -222){
			time1 = toServerTime(time1);
		}
		if (time2 != -222){
			time2 = toServerTime(time2);
		}

		if (time1 == -222){
			// Only the marker path converts here, so every operand passes through toServerTime
			// exactly once.
			time1 = toServerTime(getUserTimeSeconds());
		}
		if (time2 == -222){
			time2 = toServerTime(getUserTimeSeconds());
		}

		boolean check = false;

		// An unknown comparisonType falls through with check still false.
		switch (comparisonType) {
		case ComparisonOp.EQUAL:
			check = (time1 == time2);
			break;
		case ComparisonOp.LESS:
			check = (time1 < time2);
			break;
		case ComparisonOp.GREATER:
			check = (time1 > time2);
			break;
		case ComparisonOp.LESS_OR_EQUAL:
			check = (time1 <= time2);
			break;
		case ComparisonOp.GREATER_OR_EQUAL:
			check = (time1 >= time2);
			break;
		}

		return check;
	}

	/**
	 * Get the festival time in milliseconds or seconds
	 *
	 * @return long: the festival time, in milliseconds/seconds (based on the function's name)
	 */

	public static long getFestivalTimeSeconds() {
		// Device clock shifted by the festival-zone offset minus the device offset, in whole
		// seconds.
		long currentTime = getUserTimeSeconds();

		return toServerTime(currentTime);
	}

	public static long getFestivalTimeMillis() {
		long currentTime = getUserTimeSeconds();
		long serverTime = toServerTime(currentTime);
		// The value is built from whole seconds, so the millisecond part is always 000.
		return serverTime * 1000;
	}

	/**
	 * Applies toServerTime, then adds the AppSettings zone offset minus the device offset.
	 * Returns seconds.
	 */
	public static long getUserFestivalTime() {

		long currentTimeMilis;
		long currentTimeSecs;
		long serverOffset;
		long localOffset;
		long festivalTime;

		//Step 3: Find the server (CST) timestamp
		long serverTimeSecs = toServerTime(getUserTimeSeconds());
		new StringBuilder("STEP 3: Find the user's equivalent server time | TimeUtils - Current user time (CST): ").append(AppUtils.formatTime(serverTimeSecs));

		//Step 4: Get the offset between the server time zone and the user's time zone
		currentTimeMilis = System.currentTimeMillis();
		currentTimeSecs = currentTimeMilis / 1000;

		serverOffset = getServerOffset(currentTimeSecs);
		localOffset = getUserOffset(currentTimeSecs);
		// Offsets are in milliseconds. Example: settings zone at -18,000,000 and device at
		// -28,800,000 gives +10,800,000 (3 h).
		serverOffset = serverOffset - localOffset;

		new StringBuilder("STEP 4: Get the user to festival offset | TimeUtils - User to festival offset: ").append(serverOffset / 60 / 60 / 1000);

		//Step 5: Add the offset to the initial timestamp
		festivalTime = (serverTimeSecs * 1000) + serverOffset;
		new StringBuilder("STEP 5: Add the festival offset to the user time | TimeUtils - Combined time: ").append(festivalTime).append(" ").append(AppUtils.formatTime(festivalTime / 1000));

		return festivalTime / 1000;
	}

	/**
	 * Get the festival time
	 *
	 * @return Date: the festival date
	 */

	public static Date getFestivalDate() {
		return new Date(getFestivalTimeMillis());
	}

	/**
	 * Get the festival Calendar, initialized to the current system date/time
	 *
	 * @return Calendar: the festival Calendar
	 */

	public static Calendar getFestivalCalendar(){
		// The calendar is in the festival zone, so its fields read in that zone.
		Calendar cal = Calendar.getInstance(festivalTimeZone, Locale.getDefault());
		cal.setTimeInMillis(System.currentTimeMillis());
		return cal;
	}

	/**
	 * Returns time - (festivalOffset - deviceOffset) / 1000, with both offsets taken at time
	 * itself so DST is tracked per instant. Example: festival -21,600,000 ms and device 0 gives
	 * time + 21,600.
	 */
	private static long toServerTime(long time) {
		long serverOffset = time * 1000;
		long localOffset = time * 1000;
		serverOffset = festivalTimeZone.getOffset(serverOffset);
		localOffset = TimeZone.getDefault().getOffset(localOffset);
		localOffset = serverOffset - localOffset;
		new StringBuilder("STEP 2: Get server to user offset | TimeUtils - Offset: ").append(localOffset / 60 / 60 / 1000);

		return time - (localOffset / 1000);

	}

	/**
	 * The inverse of toServerTime: time + (festivalOffset - deviceOffset) / 1000. The two match
	 * wherever the offsets are the same at both instants.
	 */
	public static long toLocalTime(long time) {
		long localOffset = getUserOffset(time);
		long serverOffset = getFestivalOffset(time);
		localOffset = localOffset - serverOffset;

		return time - (localOffset / 1000);
	}

	/**
	 * The result is truncated to whole seconds.
	 */
	public static long getUserTimeSeconds() {
		long nowMillis = System.currentTimeMillis();
		new StringBuilder("STEP 1: Get the current user time | TimeUtils - User time: ").append(AppUtils.formatTime(nowMillis / 1000));

		return (nowMillis / 1000);
	}

	/**
	 * Takes seconds and multiplies by 1000 because TimeZone.getOffset expects milliseconds. The
	 * result is in milliseconds.
	 */
	private static int getFestivalOffset(long time) {
		int offset;
		long timeMillis = time * 1000;
		offset = festivalTimeZone.getOffset(timeMillis);

		return offset;
	}

	private static int getUserOffset(long time) {
		int offset;
		long timeMillis = time * 1000;
		offset = TimeZone.getDefault().getOffset(timeMillis);

		return offset;
	}

	private static int getServerOffset(long time) {
		int offset;
		long timeMillis = time * 1000;
		// Uses the zone from AppSettings, which can differ from festivalTimeZone.
		offset = AppSettings.getInstance().getTimeZone().getOffset(timeMillis);

		return offset;
	}

	/**
	 * Both offsets are taken at the current moment, not at time. Example: settings zone
	 * -18,000,000 and festival -21,600,000 gives a difference of 3,600,000, so the result is time
	 * - 3,600.
	 */
	public static long toFestivalTime(long time){

		long nowSeconds = System.currentTimeMillis() / 1000;
		long serverOffset = getServerOffset(nowSeconds);
		long festivalOffset = getFestivalOffset(nowSeconds);
		long offsetDifference = serverOffset - festivalOffset;

		long serverOffsetTime = (time * 1000) - offsetDifference;

		return serverOffsetTime/1000;
	}
}
