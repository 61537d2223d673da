/*
 * Evaluates an expression in two stages: tokenize splits the text into tokens, then a
 * recursive-descent parser reads them. parseOr calls parseAnd, which calls parseUnary, so "not"
 * binds tightest, then "and", then "or". The fields tokens, position and inData hold the parse
 * state; each evaluateExpression call resets them and passes them through all the parse methods.
 * Every parse error is thrown as IllegalArgumentException and caught in evaluateExpression, which
 * then returns false.
 */
package com.dorvovik.survey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Decides if-expressions of surveys: comparisons (=, ==, !=, <>, <, <=, >, >=) of operands,
 * joined with and/&&, or/||, not/! and parentheses, e.g.
 * {@code q1 = 2 and (actionanswerq3 != 'skip' or reminderms() > 0)}. Two numbers compare as
 * numbers, anything else as text. An operand alone is true unless empty, "0" or "false".
 * Operands get their values from the SurveyExpressionEvaluator.
 */
public class ExpressionResolver {

	/**
	 * The tokenizer joins a run of these characters into one token, so "<=" and "!=" stay whole; a
	 * run such as "=<" also becomes one token, and compare rejects it.
	 */
	private static final String OPERATOR_CHARS = "=!<>";

	private final SurveyExpressionEvaluator evaluator;
	private List<String> tokens;
	private int position;
	private Map<String, Object> inData;

	public ExpressionResolver(SurveyExpressionEvaluator evaluator) {
		this.evaluator = evaluator;
	}

	/** The truth of expression; a malformed expression is reported and false. */
	public boolean evaluateExpression(String expression, Map<String, Object> inData) {
		this.inData = inData;
		try {
			tokens = tokenize(expression);
			position = 0;
			boolean result = parseOr();
			// Tokens left after a complete expression are an error; for example, "q1 = 2 3" stops
			// with "3" unread.
			if (position != tokens.size()) {
				throw new IllegalArgumentException("unexpected " + tokens.get(position));
			}
			return result;
		} catch (RuntimeException e) {
			ErrorReporter.reportSurveyLogicProblem("Cannot evaluate " + expression + ": " + e.getMessage());
			return false;
		}
	}

	private boolean parseOr() {
		boolean result = parseAnd();
		while (accept("or") || accept("||")) {
			// both sides are read in full; the right side's functions run either way
			boolean right = parseAnd();
			result = result || right;
		}
		return result;
	}

	private boolean parseAnd() {
		boolean result = parseUnary();
		// The right side is parsed before the && is applied, so both sides always run; "a or b and
		// c" reads as a or (b and c).
		while (accept("and") || accept("&&")) {
			boolean right = parseUnary();
			result = result && right;
		}
		return result;
	}

	private boolean parseUnary() {
		// "not" covers a single unary, so "not a = 1 and b" means (not (a = 1)) and b.
		if (accept("not") || accept("!")) {
			return !parseUnary();
		}
		if (accept("(")) {
			boolean result = parseOr();
			if (!accept(")")) {
				throw new IllegalArgumentException("missing )");
			}
			return result;
		}
		SurveyExpressionEvaluator.OperandValue left = operand();
		// An operator is taken only when the next token starts with an operator character; a lone
		// "!" is excluded, so it stays "not".
		String operator = position < tokens.size() && isOperator(tokens.get(position)) ? tokens.get(position++) : null;
		if (operator == null) {
			String v = left.getValueStr();
			// Only the exact texts "0" and "false" count as false, so "00" and "0.0" are true, and
			// so is the word "no".
			return v != null && v.length() > 0 && !v.equals("0") && !v.equalsIgnoreCase("false");
		}
		return compare(left, operand(), operator);
	}

	private SurveyExpressionEvaluator.OperandValue operand() {
		if (position >= tokens.size()) {
			throw new IllegalArgumentException("operand missing");
		}
		String token = tokens.get(position++);
		if (token.equals("(") || token.equals(")") || isOperator(token)) {
			throw new IllegalArgumentException("unexpected " + token);
		}
		return evaluator.resolveOperand(token, inData);
	}

	private static boolean compare(SurveyExpressionEvaluator.OperandValue left, SurveyExpressionEvaluator.OperandValue right, String operator) {
		int order;
		Double l = left.getNumber();
		Double r = right.getNumber();
		// "10" > "9" holds as numbers, but "10" > "9a" is false, because text order compares '1'
		// with '9'.
		if (l != null && r != null) {
			order = l.compareTo(r);
		} else {
			// A null value compares as empty text.
			String ls = left.getValueStr() == null ? "" : left.getValueStr();
			String rs = right.getValueStr() == null ? "" : right.getValueStr();
			order = ls.compareTo(rs);
		}
		switch (operator) {
		case "=": case "==": return order == 0;
		case "!=": case "<>": return order != 0;
		case "<": return order < 0;
		case "<=": return order <= 0;
		case ">": return order > 0;
		case ">=": return order >= 0;
		default: throw new IllegalArgumentException("unknown operator " + operator);
		}
	}

	private boolean accept(String token) {
		if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
			position++;
			return true;
		}
		return false;
	}

	private static boolean isOperator(String token) {
		return OPERATOR_CHARS.indexOf(token.charAt(0)) >= 0 && !token.equals("!");
	}

	/** Splits into (, ), operators, &&, ||, ! and operands; a function call with its arguments and a quoted text are one operand. */
	private static List<String> tokenize(String expression) {
		List<String> result = new ArrayList<String>();
		int i = 0;
		int n = expression.length();
		while (i < n) {
			char c = expression.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				result.add(String.valueOf(c));
				i++;
			} else if (expression.startsWith("&&", i) || expression.startsWith("||", i)) {
				result.add(expression.substring(i, i + 2));
				i += 2;
			} else if (OPERATOR_CHARS.indexOf(c) >= 0) {
				int start = i;
				while (i < n && OPERATOR_CHARS.indexOf(expression.charAt(i)) >= 0) {
					i++;
				}
				result.add(expression.substring(start, i));
			} else if (c == '\'' || c == '"') {
				// There are no escapes: the text ends at the next matching quote, and the quotes
				// stay in the token for resolveOperand to strip.
				int end = expression.indexOf(c, i + 1);
				if (end < 0) {
					throw new IllegalArgumentException("unclosed quote");
				}
				result.add(expression.substring(i, end + 1));
				i = end + 1;
			} else {
				int start = i;
				// A word ends at whitespace, a parenthesis, &, |, a quote or an operator
				// character, so "q1=2" splits into q1, = and 2.
				while (i < n && !Character.isWhitespace(expression.charAt(i)) && "()&|'\"".indexOf(expression.charAt(i)) < 0
						&& OPERATOR_CHARS.indexOf(expression.charAt(i)) < 0) {
					i++;
				}
				if (i == start) {
					throw new IllegalArgumentException("unexpected " + c);
				}
				String word = expression.substring(start, i).toLowerCase();
				// The words and, or and not before "(" stay keywords; any other word followed by
				// "(" becomes one token together with its arguments, such as "f(g(1), 2)".
				if (i < n && expression.charAt(i) == '(' && !word.matches("and|or|not")) {
					// a function call: its arguments up to the matching parenthesis
					int depth = 0;
					do {
						char d = expression.charAt(i);
						if (d == '(') {
							depth++;
						} else if (d == ')') {
							depth--;
						}
						i++;
					} while (i < n && depth > 0);
					if (depth > 0) {
						throw new IllegalArgumentException("missing ) in a function call");
					}
				}
				result.add(expression.substring(start, i));
			}
		}
		return result;
	}
}
