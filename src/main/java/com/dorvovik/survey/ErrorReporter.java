// shell: the survey engine part fills this
package com.dorvovik.survey;

import com.dorvovik.Console;

public class ErrorReporter {
	public static void reportSurveyLogicProblem(String problem) { Console.println(problem); }
}
