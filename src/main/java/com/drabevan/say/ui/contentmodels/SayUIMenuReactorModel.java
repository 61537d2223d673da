/*
 * Builds the side-menu entries as JSON objects. Entries from the survey list's surveys and folders
 * that are flagged for the side menu come first. Then there is one entry per item of the section's
 * menu. A menu item whose id contains "rewards" is skipped when there is no rewards URL; otherwise
 * the URL, with quotes stripped, is written into the target object's "content-web-url" property.
 * The constructor looks up the respondent-samples plugin and the library plugin's survey list
 * controller.
 */
package com.drabevan.say.ui.contentmodels;

import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.interfaces.SayUIMenuInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.survey.RespondentSamples;
import com.dorvovik.survey.SurveyListController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayUIMenuReactorModel extends SayUIReactorModel implements SayUIMenuInterface, SayUIReactorInterface {
	
	private final static String TAG = "SUIMenuModel";
	
	public Menu						menu;
	private final RespondentSamples respondentSamples;
	private final SurveyListController surveyListController;

	public SayUIMenuReactorModel(ReactorSection re4ctorSection, Menu menu) {
		this.re4ctorSection = re4ctorSection;
		this.menu = menu;
		// getRewardsURL treats a null here as having no rewards URL.
		respondentSamples = (RespondentSamples) this.re4ctorSection.getReactorController().getRegisteredPlugin(RespondentSamples.class);
		LumiCompassLibPlugin lumiCompassLib = (LumiCompassLibPlugin)re4ctorSection.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class);
		surveyListController = lumiCompassLib.getSurveyListController();
	}

	@Override
	public List<JSONObject> getMenuItemList() {

		List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
		jsonObjectList.addAll(createLandingPageSideMenuItems());
		
		for (TargetedMenuItem targetedItem : menu.menuItems) {

			// Any id containing "rewards" takes this path, whether the section resolves its target
			// or not.
			if (targetedItem.itemId.contains("rewards")) {
				String rewards_url = getRewardsURL();
				if (rewards_url.equalsIgnoreCase(""))
					continue;

				ContentObject targetObject = re4ctorSection	.getObject(targetedItem.itemTarget);
				if(targetObject != null){
					// Trimming first keeps surrounding spaces from hiding the quotes; a value
					// wrapped in single quotes loses exactly one quote at each end.
					rewards_url = rewards_url.trim();
					if(rewards_url.startsWith("'") && rewards_url.endsWith("'")){
						rewards_url = rewards_url.substring(1, rewards_url.length() - 1);
					}
					targetObject.setProperty("content-web-url", rewards_url);
				}
			}

			JSONObject item = new JSONObject();
			MenuItem menuItem = (MenuItem)re4ctorSection.getObject(targetedItem.itemId);
			// A JSONException leaves the object partly filled, but it is still added to the list.
			try {
				item.put("itemId", targetedItem.itemId);
				item.put("itemTitle", re4ctorSection.getCompiledText(menuItem.itemLabel));
				item.put("itemIcon", menuItem.itemImage);
				item.put("itemTarget", targetedItem.itemTarget);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonObjectList.add(item);
		}
		return jsonObjectList;
	}
	
	/**
	 * Any exception stops the scan and logs a warning; items collected before it are still
	 * returned.
	 */
	private List<JSONObject> createLandingPageSideMenuItems(){
		
		List<JSONObject> itemList = new ArrayList<JSONObject>();
		
		try { 
			JSONArray landingPageItems = getLandingPageJsonItems();
			
			for (int i = 0; i < landingPageItems.length(); ++i) {

				JSONObject itemJson = new JSONObject();
				JSONObject item = (JSONObject)landingPageItems.get(i);
				
				if(item.has("type") && item.getString("type").equals("webitem")){
				
					// optString gives an empty string for a missing key, so an item without the
					// flag is left off the menu.
					String showOnSideMenu = item.optString("web_item_show_on_side_menu");
					if(showOnSideMenu.equals("1")){
						itemJson.put("itemId", item.getString("id"));
						itemJson.put("itemTitle", re4ctorSection.getCompiledText(item.getString("name")));
						itemJson.put("itemIcon", item.getString("icon"));
						itemJson.put("itemTarget", re4ctorSection.getCompiledText(item.optString("web_item_url")).toString());
						itemJson.put("itemType", item.getString("type"));
						itemList.add(itemJson);
					}
				} else if(item.has("type") && item.getString("type").equals("folder")){
				{
					String showOnSideMenu = item.optString("foldershowonsidemenu");
					if(showOnSideMenu.equals("1")){
						String folderId = item.getString("folderid");
						itemJson.put("itemId", folderId);
						itemJson.put("itemTitle", re4ctorSection.getCompiledText(item.getString("foldername")));
						itemJson.put("itemIcon", item.optString("icon", ""));
						// Folders get a synthetic target that opens them by id; a missing icon
						// becomes an empty string.
						itemJson.put("itemTarget", "__openfolder(" + folderId + ")");
						itemJson.put("itemType", item.getString("type"));
						itemList.add(itemJson);
					}
				}
			}
			}

		} catch (Exception exc) {
			Log.w(TAG, "Could not add item to the side menu.", exc);
		}
		return itemList;
	}
	
	private JSONArray getLandingPageJsonItems() throws JSONException {

		// Surveys come before folders in the merged array; a missing "surveys" or "folders" array
		// is simply skipped.
		JSONArray landingPageItems = new JSONArray();
		
		JSONArray surveys = surveyListController.getSurveyList().optJSONArray("surveys");
		JSONArray folders = surveyListController.getSurveyList().optJSONArray("folders");
		
		if (surveys != null) {
			for (int j = 0; j < surveys.length(); j++) {
				landingPageItems.put(surveys.getJSONObject(j));
			}
		}

		if (folders != null) {
			for (int k = 0; k < folders.length(); k++) {
				landingPageItems.put(folders.getJSONObject(k));
			}
		}
		return landingPageItems;
	}
	
	private String getRewardsURL() {
		if(respondentSamples != null) {
			return respondentSamples.getRespondentData("rewards_url");
		} else {
			return "";
		}
	}

	@Override
	public String getModelObjectId() {
		return null;
	}

	@Override
	public void openNotificationCenter() {
		re4ctorSection.invokeTarget("notification_center");
	}

	@Override
	public ReactorSection getReactorSection() {
		return re4ctorSection;
	}
}
