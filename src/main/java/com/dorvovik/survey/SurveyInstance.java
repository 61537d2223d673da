package com.dorvovik.survey;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.net.AnswerPacket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * One run of a survey: its answers, variables and the questions shown so far. Questions are
 * objects of the section, taken in the survey's order. A question with an "if" or "condition"
 * expression is shown only while it holds. A question's "routing" property, a JSON array such as
 * [{"if":"q1 = 1","goto":"diary.q4"},{"goto":"__end"}], sends Next to the first entry that holds
 * ("__end" ends the survey). As a SurveyObject it decides the if-expressions of form items.
 */
public class SurveyInstance extends SurveyObject implements SurveyController {

	public static final String ROUTE_END = "__end";

	public ReactorSection reactorSection;
	public SurveyExpressionEvaluator expressionEvaluator;

	private final CompassSurveyObject survey;
	private final SurveyHandler handler;
	private final LinkedHashMap<String, AnswerPacket> answers = new LinkedHashMap<String, AnswerPacket>();
	private final LinkedHashMap<String, String> variables = new LinkedHashMap<String, String>();
	private final Set<String> unsavedVariables = new HashSet<String>();
	/** The questions shown, from the first to the one now shown; Back walks it back. */
	private final ArrayList<String> path = new ArrayList<String>();
	private SurveyQuestion currentQuestion;

	public SurveyInstance(CompassSurveyObject survey, SurveyHandler handler) {
		this.survey = survey;
		this.handler = handler;
		objectId = survey.objectId;
		objectType = survey.getObjectType();
		expressionEvaluator = new SurveyExpressionEvaluator(this);
	}

	public CompassSurveyObject getSurvey() {
		return survey;
	}

	/** A survey variable for expressions; persist false keeps it out of a paused survey's saved state. */
	public void setVariable(String name, String value, boolean persist) {
		variables.put(name, value);
		if (persist) {
			unsavedVariables.remove(name);
		} else {
			unsavedVariables.add(name);
		}
	}

	public String getVariable(String name) {
		return variables.get(name);
	}

	public AnswerPacket getAnswer(String answerId) {
		return answerId == null ? null : answers.get(answerId);
	}

	/**
	 * The value of a variable, or of the answer to a question named by its object id or by the
	 * part after the object id's first dot ("diary.q1" or "q1"; "" while unanswered); a further
	 * ".id" names a sub-answer ("q5.age"). Null for any other name.
	 */
	String getOperandValue(String name) {
		if (variables.containsKey(name)) {
			return variables.get(name);
		}
		String questionId = findQuestionId(name);
		if (questionId != null) {
			return valueOf(answers.get(questionId));
		}
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			String parentId = findQuestionId(name.substring(0, dot));
			AnswerPacket parent = parentId == null ? null : answers.get(parentId);
			if (parentId != null) {
				return valueOf(parent == null ? null : parent.getAnswerPacketWithObjectId(name.substring(dot + 1)));
			}
		}
		return null;
	}

	private String findQuestionId(String name) {
		List<String> ids = new ArrayList<String>(answers.keySet());
		for (String id : survey.getQuestionIds()) {
			ids.add(id);
		}
		for (String id : ids) {
			if (id.equals(name) || id.substring(id.indexOf('.') + 1).equals(name)) {
				return id;
			}
		}
		return null;
	}

	/** Numbers and choices give their number, dates their epoch milliseconds, texts themselves. */
	private static String valueOf(AnswerPacket answer) {
		if (answer == null) {
			return "";
		}
		if (answer.getType() == AnswerPacket.TYPE_INTEGER || answer.getType() == AnswerPacket.TYPE_CHOICE) {
			return String.valueOf(answer.answerNumber);
		}
		if (answer.dateAnswer != null) {
			return String.valueOf(answer.dateAnswer.getTime());
		}
		return answer.inputAnswer != null ? answer.inputAnswer : "";
	}

	/** An empty expression holds. */
	@Override
	public boolean evaluateAndOrExpression(String ifExpression) {
		if (ifExpression == null || ifExpression.trim().length() == 0) {
			return true;
		}
		return new ExpressionResolver(expressionEvaluator).evaluateExpression(ifExpression, null);
	}

	private boolean isShown(String questionId) {
		ContentObject question = reactorSection.getObject(questionId);
		return question != null && evaluateAndOrExpression(question.getProperty("if"))
				&& evaluateAndOrExpression(question.getProperty("condition"));
	}

	/** The first question from index on in the survey's order that is shown, or null. */
	private String firstShownFrom(int index) {
		String[] order = survey.getQuestionIds();
		for (int i = Math.max(index, 0); i < order.length; i++) {
			if (isShown(order[i])) {
				return order[i];
			}
		}
		return null;
	}

	private int orderIndex(String questionId) {
		String[] order = survey.getQuestionIds();
		for (int i = 0; i < order.length; i++) {
			if (order[i].equals(questionId)) {
				return i;
			}
		}
		return -1;
	}

	/** Shows the first question, or completes a survey with none to show. */
	public void start() {
		String first = firstShownFrom(0);
		if (first == null) {
			handler.completeSurvey(this);
		} else {
			show(first);
		}
	}

	private void show(String questionId) {
		currentQuestion = new SurveyQuestion(reactorSection.getObject(questionId), this);
		path.add(questionId);
		reactorSection.invokeTarget(questionId);
	}

	/** Forgets the questions shown after current (left by Back). */
	private void trimPathTo(ContentObject current) {
		int index = current == null ? -1 : path.lastIndexOf(current.objectId);
		if (index >= 0) {
			while (path.size() > index + 1) {
				path.remove(path.size() - 1);
			}
			currentQuestion = new SurveyQuestion(current, this);
		}
	}

	@Override
	public void next(ContentObject current) {
		trimPathTo(current);
		String currentId = currentQuestion.getMainAnswerId();
		String target = route(currentQuestion.getQuestionObject());
		if (target == null) {
			target = firstShownFrom(orderIndex(currentId) + 1);
		} else if (!target.equals(ROUTE_END) && !isShown(target)) {
			target = orderIndex(target) < 0 ? null : firstShownFrom(orderIndex(target) + 1);
		}
		if (target == null || target.equals(ROUTE_END)) {
			handler.completeSurvey(this);
		} else {
			show(target);
		}
	}

	/** The goto of the first entry of question's routing whose if holds, or null. */
	private String route(ContentObject question) {
		String routing = question.getProperty("routing");
		if (routing == null) {
			return null;
		}
		try {
			JSONArray rules = new JSONArray(routing);
			for (int i = 0; i < rules.length(); i++) {
				JSONObject rule = rules.getJSONObject(i);
				if (evaluateAndOrExpression(rule.optString("if", null))) {
					return rule.getString("goto");
				}
			}
		} catch (JSONException e) {
			ErrorReporter.reportSurveyLogicProblem("Bad routing of " + question.objectId + ": " + routing);
		}
		return null;
	}

	/** Returns to the question shown before current; the flag is not used here. */
	@Override
	public void previous(ContentObject current, boolean flag) {
		trimPathTo(current);
		if (path.size() < 2) {
			return;
		}
		path.remove(path.size() - 1);
		currentQuestion = new SurveyQuestion(reactorSection.getObject(path.get(path.size() - 1)), this);
		// each question shown pushed one screen, so the previous question's screen is below
		reactorSection.getReactorController().uiController.back();
	}

	@Override
	public void saveAnswer(AnswerPacket answer) {
		answers.put(answer.answerId, answer);
	}

	@Override
	public SurveyQuestion getCurrentlyShowingQuestion() {
		return currentQuestion;
	}

	@Override
	public boolean isBackButtonDisabled() {
		return path.size() < 2 || survey.getBooleanProperty("disable_back_button", false);
	}

	/** The text answer given to the shown question, or null. */
	@Override
	public String setInitialValueFromAnswerPacket() {
		AnswerPacket answer = (AnswerPacket) getAnswerPacket();
		return answer == null ? null : answer.inputAnswer;
	}

	@Override
	public Object getAnswerPacket() {
		return currentQuestion == null ? null : getAnswer(currentQuestion.getMainAnswerId());
	}

	/** The answers to the questions on the way taken, in the order they were shown. */
	public AnswerPacket[] getAnswersOfPath() {
		List<AnswerPacket> result = new ArrayList<AnswerPacket>();
		for (String id : path) {
			if (answers.get(id) != null) {
				result.add(answers.get(id));
			}
		}
		return result.toArray(new AnswerPacket[0]);
	}

	/** The state a paused survey is saved in: questions shown, answers and variables. */
	public JSONObject toJson() throws JSONException {
		JSONObject state = new JSONObject();
		state.put("path", new JSONArray(path));
		JSONArray answerArray = new JSONArray();
		for (AnswerPacket answer : answers.values()) {
			answerArray.put(answer.toJson());
		}
		state.put("answers", answerArray);
		JSONObject vars = new JSONObject();
		for (String name : variables.keySet()) {
			if (!unsavedVariables.contains(name)) {
				vars.put(name, variables.get(name));
			}
		}
		state.put("variables", vars);
		return state;
	}

	/** Takes up a paused survey: shows again each question shown before, ending at the last one. */
	public void resume(JSONObject state) throws JSONException {
		JSONArray answerArray = state.getJSONArray("answers");
		for (int i = 0; i < answerArray.length(); i++) {
			saveAnswer(AnswerPacket.fromJson(answerArray.getJSONObject(i)));
		}
		JSONObject vars = state.getJSONObject("variables");
		for (Iterator<String> it = vars.keys(); it.hasNext();) {
			String name = it.next();
			variables.put(name, vars.getString(name));
		}
		JSONArray shown = state.getJSONArray("path");
		for (int i = 0; i < shown.length(); i++) {
			show(shown.getString(i));
		}
		if (path.isEmpty()) {
			start();
		}
	}
}
