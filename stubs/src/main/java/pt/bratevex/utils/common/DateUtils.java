/*
 * Stand-in for outside code (pt.bratevex.utils, not available): date helpers, with only the
 * members the module calls. Dates are written day first, as the module's SQL expects.
 */
package pt.bratevex.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers ("dd-MM-yyyy" and "dd-MM-yyyy HH:mm:ss").
 */
public final class DateUtils {

	public static final String DATE_FORMAT = "dd-MM-yyyy";

	public static final String DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

	private DateUtils() {
	}

	public static String simpleDateToString(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static String simpleDateTimeToString(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
	}

	/** Reads "dd-MM-yyyy" or "dd/MM/yyyy". */
	public static Date stringToSimpleDate(String value) throws ParseException {
		if (value == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setLenient(false);
		return format.parse(value.trim().replace('/', '-'));
	}
}
