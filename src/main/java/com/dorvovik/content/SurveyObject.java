package com.dorvovik.content;

/**
 * A content object of a survey. Survey objects that hold answers (a running survey) evaluate
 * if-expressions over them; a plain survey object holds none, so only an empty expression holds.
 */
public class SurveyObject extends ContentObject {

	public boolean evaluateAndOrExpression(String ifExpression) {
		return ifExpression == null || ifExpression.trim().length() == 0;
	}
}
