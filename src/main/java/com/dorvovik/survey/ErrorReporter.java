package com.dorvovik.survey;

import com.dorvovik.Console;

/**
 * Reports faults in a survey's own logic (expressions, reminder definitions) to the log.
 */
public class ErrorReporter {

	public static void reportSurveyLogicProblem(String problem) {
		Console.println("Survey logic problem: " + problem);
	}
}
