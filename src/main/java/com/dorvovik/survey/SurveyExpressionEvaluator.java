// shell: the survey engine part fills this
package com.dorvovik.survey;

import java.util.Map;

public class SurveyExpressionEvaluator {

	public SurveyExpressionEvaluator(SurveyInstance instance) { }

	public static boolean isFunction(String expression, String name) { return false; }

	public OperandValue resolveFunction(String expression, boolean flag, Map<String, Object> inData) { return new OperandValue(expression); }

	public class OperandValue {
		private final String value;
		public OperandValue(String value) { this.value = value; }
		public String getValueStr() { return value; }
	}
}
