/*
 * Backs a single-choice language picker. The constructor caches the choice items of the form's
 * first ChoiceInput and seeds the checked ids from each ChoiceInput's initial selection. Selecting
 * an item replaces the checked ids with that one id. The first time a not-yet-checked item is
 * picked, the title bar's custom button is shown. The OK button resolves the "ok_cmd" target and
 * sends an answer packet for each "subanswer" macro in it, carrying the language code of the
 * checked item, then passes the remaining words to the section as one target.
 */
package com.drabevan.say.ui.contentmodels;

import android.view.View;
import android.view.View.OnClickListener;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.interfaces.SayUILanguageInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.items.SayUITopTitlebar;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.MenuItem;
import com.dorvovik.net.AnswerPacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUILanguageReactorModel extends	SayUIReactorModel implements SayUILanguageInterface,	SayUIReactorInterface {

	public Form							form;
	/**
	 * Ids of checked choice items, shared by selection, getCheckedState and packet building;
	 * setCheckedState never adds an id twice.
	 */
	private ArrayList<String>			checkedItems	= new ArrayList<String>();
	/**
	 * Taken from getChoiceItems at construction; null when no form item resolves to a ChoiceInput.
	 */
	private MenuItem[]					choiceItems		= null;
	private SayUITopTitlebar			topTitleBar;
	private OnClickListener	onTopTitleBarOKButtonClickListener	= new OnClickListener() {
																	
																	@Override
																	public void onClick(View v) {
																		// Runs the target bound to "ok_cmd" among the
																		// content object's commands; with no such command
																		// the click does nothing.
																		String command = findCommandTarget("ok_cmd");
																		if (command != null) {
																			invokeTarget(command);
																		}
																	}
																};

	/**
	 * Both fields must be set before the two calls below, since both of them read the form and
	 * resolve its items through the section.
	 */
	public SayUILanguageReactorModel(Form form, ReactorSection re4ctorSection) {
		this.form = form;
		this.re4ctorSection = re4ctorSection;
		choiceItems = getChoiceItems();
		setInitialValue();
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}

	@Override
	public String getTitleText() {
		// Prefers the form's own non-empty title; otherwise it compiles the "top-title" property.
		// It returns an empty string when the form is not a DisplayableObject.
		if (form instanceof DisplayableObject){
			if (form.objectTitle != null && !form.objectTitle.equals("")){
				return re4ctorSection.getCompiledText(form.objectTitle).toString();
			} else {
				return re4ctorSection.getCompiledText(form.getProperty("top-title")).toString();
			}
		} else {
			return "";
		}
	}

	/**
	 * Linear search by objectId, returning -1 when no item matches.
	 */
	private int getItemIndex(String id) {
		for (int i = 0; i < choiceItems.length; i++)
			if (choiceItems[i].objectId.equals(id))
				return i;
		return -1;
	}
	
	@Override
	public boolean onItemSelected(String itemId) {
		// Example: with items "a" and "b" and only "a" checked, selecting "b" gives position 1.
		// The button is shown, the checked ids become just "b", and the method returns true.
		int position = getItemIndex(itemId);
		if (position == -1) {
			return false;
		}
		
		Console.println("itemSelected position = " + position);
		if (position < 0 || position >= choiceItems.length) {
			return false;
		}
		
		String itemIdSelectedFound = choiceItems[position].objectId;
		// The button is shown only when the picked id was not already checked, so tapping the
		// current choice again leaves it alone.
		if (!checkedItems.contains(itemId))
			if (topTitleBar != null){
				topTitleBar.setCustomButtonVisibility(true);
			}
		
		// Clearing first is what makes the picker single-choice.
		checkedItems.clear();
		setCheckedState(choiceItems[position].objectId, true);
		return getCheckedState(itemIdSelectedFound);
	}
	
	/**
	 * Changes the list only when the state actually flips, so removing an absent id or adding a
	 * present one does nothing.
	 */
	public void setCheckedState(String id, boolean state) {
		if (state) {
			if (!getCheckedState(id)) {
				checkedItems.add(id);
			}
		} else {
			if (getCheckedState(id)) {
				checkedItems.remove(id);
			}
		}
	}

	@Override
	public boolean getCheckedState(String id) {
		return checkedItems.contains(id);
	}
	
	/**
	 * Returns the items of the first form item that resolves to a ChoiceInput, or null when none
	 * does.
	 */
	public MenuItem[] getChoiceItems() {
		for (int i = 0; i < form.formItems.length; i++) {
			FormItem formItem = form.formItems[i];
			ContentObject item = re4ctorSection.getObject(formItem.objectId);
			if (item instanceof ChoiceInput) {
				return ((ChoiceInput)item).choiceItems;
			}
		}
	    return null;
	}

	@Override
	public List<JSONObject> getItemList() {
		// Re-reads the choice items instead of using the cached array. A JSONException stops the
		// loop and returns the objects built so far.
		List<JSONObject> itemList = new ArrayList<JSONObject>();;
		try {
			for (MenuItem item : getChoiceItems()){
				JSONObject listItemObject = new JSONObject();
				listItemObject.put("id", item.objectId);
				listItemObject.put("itemLabel", item.itemLabel);
				itemList.add(listItemObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemList;
	}

	@Override
	public void setInitialValue() {
		for (int i = 0; i < form.formItems.length; i++) {
			FormItem formItem = form.formItems[i];
			ContentObject item = re4ctorSection.getObject(formItem.objectId);
			if (item instanceof ChoiceInput) {
				// The selection index is stored as its decimal string, so it counts as checked
				// only for a choice item whose objectId equals that string.
				setCheckedState(Integer.toString(((ChoiceInput)item).initialSelection), true);
			}
		}
	}
	
	private String findCommandTarget(String commandId) {
		if (contentObject instanceof DisplayableObject){
			DisplayableObject displayableObj = (DisplayableObject)contentObject;
			// commandIds and commandTargets are read as parallel arrays; the target at the first
			// matching index is returned.
			for (int i = 0; i < displayableObj.commandIds.length; i++) {
				if (displayableObj.commandIds[i].equals(commandId)) {
					return displayableObj.commandTargets[i];
				}
			}
		}
		return null;
	}
	
	public void invokeTarget(String target) {
		// Each whitespace-separated word is handled on its own. Subanswer macros become packets,
		// and every other word is rejoined with single spaces. Example: for three words with a
		// subanswer macro in the middle, one packet is sent and the other two reach the section
		// together. The section is called even when no words remain.
		String[] words = target.split("\\s+");
		StringBuffer otherTargets = new StringBuffer();
		for (int i = 0; i < words.length; i++) {
			if (Script.isMacro(words[i], "subanswer")) {
				String sectionId = Script.getFirstParameter(words[i]);
				String targetSectionId = Script.getSecondParameter(words[i]);
				// The macro's first parameter is used as the question id and its second as the
				// target section.
				AnswerPacket answerPacket = getAnswerPacket(targetSectionId, sectionId);
				if (answerPacket != null) {
					// The packet's answer section is overwritten only when the macro supplies a
					// second parameter.
					if (targetSectionId != null){
						answerPacket.answerSection = targetSectionId;
					}
					re4ctorSection.getReactorController().sendPacket(answerPacket);
				}
			} else {
				if (otherTargets.length() > 0)
					otherTargets.append(" " + words[i]);
				else
					otherTargets.append(words[i]);
			}
		}
		re4ctorSection.invokeTarget(otherTargets.toString());
	}
	
	public AnswerPacket getAnswerPacket(String targetSectionId, String qId) {
		// Uses the first checked item in choice order. The plugin maps that item's numeric id to a
		// language code. With nothing checked it returns null and no packet is sent.
		for (int i = 0; i < choiceItems.length; i++){
			if (getCheckedState(choiceItems[i].objectId)) {
				String answer = LumiCompassLibPlugin.getLanguageCodeFromChoiceInput(re4ctorSection, choiceItems[i].getNumericId());
				return new AnswerPacket(targetSectionId, qId, answer);
			}
		}
		return null;
	}
	
	@Override
	public OnClickListener getOkButtonListener() {
		return onTopTitleBarOKButtonClickListener;
	}
	
	@Override
	public void setTopTitleBar(SayUITopTitlebar topTitleBar) {
		this.topTitleBar = topTitleBar;
	}
}
