package com.dorvovik.content;

import com.dorvovik.net.AnswerPacket;

/** A text (type 5) or numeric (type 7) input. Its answers carry its objectId. */
public class TextInput extends DisplayableObject {

	public AnswerPacket getTextAnswer(String sectionId, String text) {
		return new AnswerPacket(sectionId, objectId, text);
	}

	public AnswerPacket getAnswer(String sectionId, int value) {
		return new AnswerPacket(AnswerPacket.TYPE_INTEGER, sectionId, objectId, value);
	}
}
