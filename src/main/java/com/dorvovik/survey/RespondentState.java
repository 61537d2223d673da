// shell: the survey engine part fills this
package com.dorvovik.survey;

import java.util.Calendar;

public class RespondentState {
	public Calendar getLatestEntryDate(String surveyId) { return null; }
}
