/*
 * Presents the entries of the shared notification list singleton as JSON items for a notification
 * center screen, and takes its title from the Form. getItemList returns either only archived or
 * only active entries, in reversed stored order. topTitleButtonClicked marks every entry read
 * through the same singleton.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.interfaces.SayUINotificationCenterInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayUINotificationCenterReactorModel extends SayUIReactorModel implements SayUINotificationCenterInterface, SayUIReactorInterface
{
	public Form form;
	
	public SayUINotificationCenterReactorModel(Form form, ReactorSection re4ctorSection)
	{
		this.form = form;
		this.re4ctorSection = re4ctorSection;
		this.contentObject = form;
	}
	
	public String getModelObjectId()
	{
		return contentObject.objectId;
	}

	
	/**
	 * Uses the form's objectTitle when it is non-empty and otherwise the "top-title" property,
	 * both compiled. It returns "" when there is no form.
	 */
	public String getTitleText(Context context)
	{
		if(form!=null)
		{
			if(form.objectTitle != null && 
				!form.objectTitle.equals(""))
					return re4ctorSection.getCompiledText(form.objectTitle).toString();
			else
				return re4ctorSection.getCompiledText(form.getProperty("top-title")).toString();
		}
		else
		{
			return "";
		}
	}
	
	@Override
	public List<JSONObject> getItemList(boolean showArchivedNotifications) {
		
		List<JSONObject> itemList = new ArrayList<JSONObject>();
		JSONArray notificationList = LumiCompassLibNotificationList.getInstance().getNotificationList();
		
		try {
			for(int i=0; i<notificationList.length(); i++)
			{
				JSONObject mainObj = new JSONObject();
				JSONObject obj = notificationList.getJSONObject(i);
				
				// An entry without a timestamp gives 0, which formats as the epoch.
				long timestamp = obj.optLong("timestamp");
				String timeString = LumiCompassLibNotificationList.getInstance().getDateFormat().format(new Date(timestamp));
				String notificationString = obj.optString("text", "");
				String notificationType = obj.optString("type", null);
				boolean isRead = obj.optBoolean("is_read", false);
				boolean isArchived = obj.optBoolean("archived", false);
				
				mainObj.put("itemTitle", timeString);
				mainObj.put("itemDescription", notificationString);
				mainObj.put("type", notificationType);
				mainObj.put("is_read", isRead);
				mainObj.put("archived", isArchived);
				
				// One call never mixes archived and active entries: true returns only archived
				// ones, false only the rest.
				if(showArchivedNotifications)
				{
					if(isArchived)
						itemList.add(mainObj);
				}
				else
				{
					if(!isArchived)
						itemList.add(mainObj);
				}
			}
		} catch (JSONException e) {
			// A JSON error stops the loop, and the entries collected so far are still reversed and
			// returned.
			e.printStackTrace();
		}
		// Reverses the stored order, so entries [a,b,c] are shown as [c,b,a].
		Collections.reverse(itemList);
		
		return itemList;
	}


	@Override
	public void topTitleButtonClicked() {
		LumiCompassLibNotificationList.getInstance().setAllNotificationsRead();
	}
}
