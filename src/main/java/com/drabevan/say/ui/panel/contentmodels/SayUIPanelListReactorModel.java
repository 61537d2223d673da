package com.drabevan.say.ui.panel.contentmodels;

import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIThemeReactorModel;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.TargetedMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of the panel's list screens: a menu (profile, help, FAQ, contact) or a form (FAQ item,
 * reward) as a titled list of rows. A row has its compiled text and the target it invokes: a
 * menu entry's target, a form item's select_cmd ("" for plain text).
 */
public class SayUIPanelListReactorModel extends SayUIReactorModel implements SayUIReactorInterface {

	public SayUIPanelListReactorModel(DisplayableObject object, ReactorSection re4ctorSection) {
		this.contentObject = object;
		this.re4ctorSection = re4ctorSection;
	}

	public CharSequence getTitleText() {
		return re4ctorSection.getCompiledText(((DisplayableObject) contentObject).objectTitle);
	}

	/**
	 * The rows: keys "id", "text" (a CharSequence), "icon" (a resource reference or absent) and
	 * "target".
	 */
	public List<JSONObject> getItemList() {
		List<JSONObject> items = new ArrayList<JSONObject>();
		try {
			if (contentObject instanceof Menu) {
				for (TargetedMenuItem targetedItem : ((Menu) contentObject).menuItems) {
					MenuItem menuItem = (MenuItem) re4ctorSection.getObject(targetedItem.itemId);
					items.add(new JSONObject().put("id", targetedItem.itemId)
							.put("text", re4ctorSection.getCompiledText(menuItem != null ? menuItem.itemLabel : targetedItem.itemId))
							.putOpt("icon", menuItem != null ? menuItem.itemImage : null)
							.put("target", targetedItem.itemTarget != null ? targetedItem.itemTarget : ""));
				}
			} else if (contentObject instanceof Form) {
				for (FormItem formItem : ((Form) contentObject).formItems) {
					if (formItem.isExcluded) {
						continue;
					}
					String markup = SayUIThemeReactorModel.getTextFromId(formItem.objectId, contentObject, re4ctorSection, false);
					items.add(new JSONObject().put("id", formItem.objectId)
							.put("text", re4ctorSection.getCompiledText(getItemMarkup(markup)))
							.put("target", findTargetFromId(formItem.objectId)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * A form item's text before it is compiled; the reward model puts its values in.
	 */
	protected String getItemMarkup(String markup) {
		return markup;
	}

	public void invokeTarget(String target) {
		re4ctorSection.invokeTarget(target, re4ctorSection.getCurrentUI());
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}
}
