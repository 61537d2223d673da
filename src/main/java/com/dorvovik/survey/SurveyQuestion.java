// shell: the survey engine part fills this
package com.dorvovik.survey;

import com.dorvovik.net.AnswerPacket;

public class SurveyQuestion {
	public AnswerPacket getMainAnswer() { return null; }
	public String getMainAnswerId() { return null; }
}
