package com.dorvovik.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * An answer to an object of a section: a text, a number, a date or a list of sub-answers.
 */
public class AnswerPacket extends ReactorPacket {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_COMPOSITE = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_CHOICE = 10;
	public static final int TYPE_INTEGER = 11;
	public static final int TYPE_MEDIA = 36;

	public String answerId;
	public String answerSection;
	public ReactorPacket[] ansPackets;
	public String inputAnswer;
	public int answerNumber;
	public Date dateAnswer;
	protected int type;
	public String contentType;

	public AnswerPacket(String answerSection, String answerId, String value) {
		this(TYPE_TEXT, answerSection, answerId);
		inputAnswer = value;
	}

	/** Keeps the very array it is given (callers cast it back to AnswerPacket[]). */
	public AnswerPacket(String answerSection, String answerId, ReactorPacket[] subAnswers) {
		this(TYPE_COMPOSITE, answerSection, answerId);
		ansPackets = subAnswers;
	}

	public AnswerPacket(int type, String answerSection, String answerId, int number) {
		this(type, answerSection, answerId);
		answerNumber = number;
	}

	public AnswerPacket(String answerSection, String answerId, Date date) {
		this(TYPE_DATE, answerSection, answerId);
		dateAnswer = date;
	}

	protected AnswerPacket(int type, String answerSection, String answerId) {
		this.type = type;
		this.answerSection = answerSection;
		this.answerId = answerId;
	}

	public int getType() {
		return type;
	}

	public String getContentType() {
		return contentType;
	}

	/** The sub-answer with the given answer id, or null. */
	public AnswerPacket getAnswerPacketWithObjectId(String id) {
		if (ansPackets != null) {
			for (ReactorPacket p : ansPackets) {
				if (p instanceof AnswerPacket && id.equals(((AnswerPacket) p).answerId)) {
					return (AnswerPacket) p;
				}
			}
		}
		return null;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("kind", "answer");
		json.put("type", type);
		json.put("section", answerSection);
		json.put("id", answerId);
		json.putOpt("value", inputAnswer);
		json.putOpt("contentType", contentType);
		if (type == TYPE_CHOICE || type == TYPE_INTEGER) {
			json.put("number", answerNumber);
		}
		if (dateAnswer != null) {
			json.put("date", dateAnswer.getTime());
		}
		if (ansPackets != null) {
			JSONArray answers = new JSONArray();
			for (ReactorPacket p : ansPackets) {
				answers.put(p.toJson());
			}
			json.put("answers", answers);
		}
		return json;
	}

	/** Restores an answer written by toJson; sub-answers come back as an AnswerPacket[]. */
	public static AnswerPacket fromJson(JSONObject json) throws JSONException {
		AnswerPacket p = json.has("file")
				? new MediaAnswerPacket(json.getInt("type"), json.optString("section", null), json.getString("id"), json.getString("file"), json.optString("value", null))
				: new AnswerPacket(json.getInt("type"), json.optString("section", null), json.getString("id"));
		p.inputAnswer = json.optString("value", null);
		p.contentType = json.optString("contentType", null);
		p.answerNumber = json.optInt("number", 0);
		if (json.has("date")) {
			p.dateAnswer = new Date(json.getLong("date"));
		}
		JSONArray answers = json.optJSONArray("answers");
		if (answers != null) {
			AnswerPacket[] sub = new AnswerPacket[answers.length()];
			for (int i = 0; i < sub.length; i++) {
				sub[i] = fromJson(answers.getJSONObject(i));
			}
			p.ansPackets = sub;
		}
		return p;
	}
}
