package com.dorvovik;

import android.content.Context;

import java.io.File;

/**
 * Files that answers are recorded into (audio and other media) before they are uploaded.
 */
public class AnswerStorage {

	private final File directory;

	public AnswerStorage(Context context) {
		directory = new File(context.getFilesDir(), "answers");
	}

	public File getNewAudioAnswerFile(String objectId) {
		directory.mkdirs();
		return new File(directory, objectId.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + System.currentTimeMillis() + ".3gp");
	}
}
