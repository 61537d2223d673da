package com.dorvovik.content;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date and/or time question. Mode 1 asks a date, 2 a time, 3 both. Its initial value and
 * limits are texts in dateFormatString.
 */
public class DateInput extends DisplayableObject {

	public static final int MODE_DATE = 1;
	public static final int MODE_TIME = 2;
	public static final int MODE_DATE_TIME = 3;

	public String dateFormatString = "yyyy-MM-dd HH:mm";
	private int mode = MODE_DATE;
	private String initialValue;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		mode = json.optInt("mode", MODE_DATE);
		dateFormatString = json.optString("format", dateFormatString);
		initialValue = json.optString("initial", null);
	}

	/** The initial value, or now when none is given or it does not parse. */
	public Date getInitialDate() {
		Date date = formattedStringToDate(initialValue, dateFormatString);
		return date != null ? date : new Date();
	}

	public int getMode() {
		return mode;
	}

	/** Parses value in format; null for null or unparsable input. */
	public static Date formattedStringToDate(String value, String format) {
		if (value == null || format == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(format, Locale.US).parse(value);
		} catch (ParseException | IllegalArgumentException e) {
			return null;
		}
	}
}
