/*
 * Formats a date as year-month-day and 24-hour time, in the device's default time zone.
 */
package com.zenveren.picasso.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	public static String toDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
