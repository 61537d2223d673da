package com.dorvovik;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A small persistent key/value store: one properties file per name in the app's files directory.
 */
public class StorageManager {

	private final String fileName;
	private final Properties properties = new Properties();

	public StorageManager(String fileName) {
		this.fileName = fileName;
	}

	private File getFile() {
		return new File(Re4ctorApplication.currentApp.getFilesDir(), fileName + ".properties");
	}

	/** Loads the stored values; throws if nothing was stored under this name yet. */
	public void loadPersistentProperties() throws IOException {
		InputStream in = new FileInputStream(getFile());
		try {
			properties.clear();
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public void savePersistentProperties() {
		try {
			OutputStream out = new FileOutputStream(getFile());
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Console.println("Could not save " + fileName, e);
		}
	}

	public String getPersistentProperty(String key) {
		return properties.getProperty(key);
	}

	public void setPersistentProperty(String key, String value) {
		setPersistentProperty(key, value, true);
	}

	public void setPersistentProperty(String key, String value, boolean saveNow) {
		properties.setProperty(key, value);
		if (saveNow) {
			savePersistentProperties();
		}
	}

	public void removePersistentProperty(String key) {
		properties.remove(key);
		savePersistentProperties();
	}
}
