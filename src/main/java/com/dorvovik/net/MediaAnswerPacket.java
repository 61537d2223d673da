package com.dorvovik.net;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * An answer recorded into a file (type 36, audio and other media). The file's bytes travel
 * with the answer; inputAnswer holds the recording's duration text.
 */
public class MediaAnswerPacket extends AnswerPacket {

	private final String filePath;

	public MediaAnswerPacket(int type, String answerSection, String answerId, String filePath, String durationText) {
		super(type, answerSection, answerId);
		this.filePath = filePath;
		this.inputAnswer = durationText;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("file", filePath);
		File file = new File(filePath);
		if (file.isFile()) {
			try {
				json.put("fileName", file.getName());
				json.put("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
			} catch (IOException e) {
				throw new JSONException("Cannot read " + filePath + ": " + e);
			}
		}
		return json;
	}
}
