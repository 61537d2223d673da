package com.dorvovik.survey;

import com.dorvovik.ReactorController;
import com.dorvovik.Script;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the operands of survey expressions their values: 'quoted' or "quoted" texts and numbers
 * are themselves, the name of a survey variable or question is its value or answer (see
 * SurveyInstance.getOperandValue), any other word is itself, and a function call name(args) is
 * resolved by the plugins through hook compassResolveFunction {function, survey_instance, in_data},
 * whose handler puts an OperandValue under "value".
 */
public class SurveyExpressionEvaluator {

	private final SurveyInstance surveyInstance;

	public SurveyExpressionEvaluator(SurveyInstance surveyInstance) {
		this.surveyInstance = surveyInstance;
	}

	/** True when expression is a call of the function name, e.g. gpmvar(x) for "gpmvar". */
	public static boolean isFunction(String expression, String name) {
		return Script.isMacro(expression, name);
	}

	private static boolean isFunctionCall(String expression) {
		String e = expression.trim();
		int open = e.indexOf('(');
		return open > 0 && e.endsWith(")") && e.substring(0, open).matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	/**
	 * The value of expression when it is a function call; any other text stands for itself. With
	 * askPlugins false, or when no plugin knows the function (reported as a survey logic problem),
	 * the value is null.
	 */
	public OperandValue resolveFunction(String expression, boolean askPlugins, Map<String, Object> inData) {
		if (expression == null || !isFunctionCall(expression)) {
			return new OperandValue(expression);
		}
		if (askPlugins && ReactorController.reactorController != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("function", expression.trim());
			params.put("survey_instance", surveyInstance);
			params.put("in_data", inData);
			ReactorController.reactorController.getHookManager().throwHook("compassResolveFunction", params);
			if (params.get("value") instanceof OperandValue) {
				return (OperandValue) params.get("value");
			}
			ErrorReporter.reportSurveyLogicProblem("No plugin resolves the function " + expression);
		}
		return new OperandValue(null);
	}

	/** The value of one operand of an expression. */
	public OperandValue resolveOperand(String operand, Map<String, Object> inData) {
		String o = operand.trim();
		if (isFunctionCall(o)) {
			return resolveFunction(o, true, inData);
		}
		if (o.length() >= 2 && (o.charAt(0) == '\'' || o.charAt(0) == '"')) {
			return new OperandValue(Script.unquoteString(o));
		}
		String value = surveyInstance == null ? null : surveyInstance.getOperandValue(o);
		return new OperandValue(value != null ? value : o);
	}

	/** A value in an expression: a text that may also be a number. */
	public class OperandValue {

		private final String value;

		public OperandValue(String value) {
			this.value = value;
		}

		public String getValueStr() {
			return value;
		}

		/** The value as a number, or null when it is not one. */
		public Double getNumber() {
			try {
				return value == null ? null : Double.valueOf(value.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}
}
