package com.drabevan.say.ui.adapters;

import android.content.Context;

import com.drabevan.say.ui.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country of the phone-number input: its name in the device's language and its dial code
 * without "+" (e.g. "44"). The list comes from res/raw/say_ui_country_codes.txt, one
 * "region,dial code" a line.
 */
public class SayUICountryCode {

	private final String countryName;
	private final String countryCode;

	public SayUICountryCode(String countryName, String countryCode) {
		this.countryName = countryName;
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Every country of the data file, sorted by name.
	 */
	public static List<SayUICountryCode> getCountryCodes(Context context) {
		List<SayUICountryCode> countryCodes = new ArrayList<SayUICountryCode>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.say_ui_country_codes), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				if (fields.length == 2) {
					countryCodes.add(new SayUICountryCode(new Locale("", fields[0].trim()).getDisplayCountry(), fields[1].trim()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		final Collator collator = Collator.getInstance();
		Collections.sort(countryCodes, new Comparator<SayUICountryCode>() {
			public int compare(SayUICountryCode a, SayUICountryCode b) {
				return collator.compare(a.countryName, b.countryName);
			}
		});
		return countryCodes;
	}
}
