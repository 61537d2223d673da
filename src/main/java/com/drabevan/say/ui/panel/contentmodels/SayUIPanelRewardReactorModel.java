package com.drabevan.say.ui.panel.contentmodels;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Model of the panel's reward form (myreward_form): its texts with the user's rewards data put in,
 * "$name" standing for the value under name (e.g. "$points"). The data is what the GPM plugin
 * keeps of the server's panel rewards: rewards.json in the LC folder, written with writeUTF.
 */
public class SayUIPanelRewardReactorModel extends SayUIPanelListReactorModel {

	private final JSONObject rewardsData;

	public SayUIPanelRewardReactorModel(Form form, ReactorSection re4ctorSection) {
		super(form, re4ctorSection);
		rewardsData = loadRewardsData();
	}

	/**
	 * The rewards data, or an empty object before any has arrived.
	 */
	static JSONObject loadRewardsData() {
		File file = new File(LumiCompassLibPlugin.createLCFolder(), "rewards.json");
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			return new JSONObject(in.readUTF());
		} catch (Exception e) {
			Console.println("No rewards data yet: " + e);
			return new JSONObject();
		}
	}

	@Override
	protected String getItemMarkup(String markup) {
		for (Iterator<String> names = rewardsData.keys(); names.hasNext();) {
			String name = names.next();
			markup = markup.replace("$" + name, rewardsData.optString(name));
		}
		return markup;
	}
}
