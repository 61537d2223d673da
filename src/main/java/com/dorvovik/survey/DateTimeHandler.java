package com.dorvovik.survey;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the date texts of survey definitions: dates ("2027-03-01", "2027-03-01 08:30[:00]"),
 * times of day ("22:00[:00]", taken as that time today) and epoch milliseconds (what resolved
 * functions such as reminderms give).
 */
public class DateTimeHandler extends Re4ctorPlugin {

	private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
	private static final String[] TIME_FORMATS = {"HH:mm:ss", "HH:mm"};

	@Override
	public void initPlugin(Re4ctorApplication application) {
	}

	@Override
	public void handleHook(String hookId, Map<String, Object> params) {
	}

	/** The date the text stands for; null for null, empty or unreadable text. */
	public Date dateFromDateString(String text) {
		return parseDate(text);
	}

	static Date parseDate(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String t = text.trim();
		if (t.matches("\\d{9,}")) {
			return new Date(Long.parseLong(t));
		}
		for (String format : DATE_FORMATS) {
			Date date = parse(t, format);
			if (date != null) {
				return date;
			}
		}
		for (String format : TIME_FORMATS) {
			Date time = parse(t, format);
			if (time != null) {
				Calendar timeOfDay = Calendar.getInstance();
				timeOfDay.setTime(time);
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
				today.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
				today.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
				today.set(Calendar.MILLISECOND, 0);
				return today.getTime();
			}
		}
		return null;
	}

	/** The text read whole in format, or null. */
	private static Date parse(String text, String format) {
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
		f.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = f.parse(text, position);
		return position.getIndex() == text.length() ? date : null;
	}
}
