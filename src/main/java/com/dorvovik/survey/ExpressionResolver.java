// shell: the survey engine part fills this
package com.dorvovik.survey;

import java.util.Map;

public class ExpressionResolver {
	public ExpressionResolver(SurveyExpressionEvaluator evaluator) { }
	public boolean evaluateExpression(String expression, Map<String, Object> inData) { return false; }
}
