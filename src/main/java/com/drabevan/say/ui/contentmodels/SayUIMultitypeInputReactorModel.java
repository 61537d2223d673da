/*
 * Builds the screen model for a form that mixes item kinds (label, numeric, boolean, multibutton,
 * button). getItemList turns the Form's items into JSON descriptions for the view.
 * setInitialValueFromAnswerPacket fills initial_data_map from a saved answer so getInitialValue
 * can prefill inputs. getAnswerPacket reads the EditText and CheckBox values back out of the table
 * rows into one nested AnswerPacket. validateAnswer range-checks the numeric rows and leaves its
 * message in validationErrorString, which getValidationErrorString returns; invokeNextButton saves
 * a packet and moves the survey on.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drabevan.say.ui.interfaces.SayUIMultitypeInputInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayUIMultitypeInputReactorModel extends SayUIReactorModel implements SayUIMultitypeInputInterface,SayUIReactorInterface{

	/**
	 * Taken from the Form at construction and re-read in getItemList; null when the content object
	 * is not a Form.
	 */
	FormItem[] formItems = null;
	/**
	 * Keyed by the full object id of a StringItem (for example "sec.age"), holding the saved input
	 * text used to prefill that field.
	 */
	HashMap<String,String> initial_data_map = null;
	/**
	 * Holds the message from the last failed validation; a passing validation does not clear it,
	 * so it keeps older text.
	 */
	String validationErrorString = "";
	
	public SayUIMultitypeInputReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController)
	{
		this.contentObject = contentObject;
		this.re4ctorSection = re4ctorSection;
		this.srvController = srvController;
		// getFormItems reads contentObject, so it has to be assigned before this call.
		this.formItems = getFormItems();
		this.initial_data_map = new HashMap<String, String>();
		
	}

	public String getModelObjectId()
	{
		return contentObject.objectId;
	}
	
	/**
	 * Emits one JSON object per form item whose referenced object is a StringItem with a "type"
	 * property; items of any other kind, or with a type not handled below, are left out of the
	 * list.
	 */
	public List<JSONObject> getItemList() {
		List<JSONObject> itemList = new ArrayList<JSONObject>();

		try {
			// Re-read so the list carries the current isExcluded flags, which
			// checkAlternativeVisibility sets on these same FormItem objects.
			formItems = getFormItems();

			for (FormItem formItem : formItems){
				ContentObject contentObject = re4ctorSection.getObject(formItem.getItemObjectId());
				if(contentObject!=null && contentObject instanceof StringItem && contentObject.hasProperty("type"))
				{
					JSONObject item = new JSONObject();

					// The id is the FormItem's own id, while the label comes from the StringItem
					// it refers to.
					item.put("id", formItem.objectId);
					item.put("label", ((StringItem) contentObject).itemText);
					item.put("isExcluded", formItem.isExcluded);
					
					if(contentObject.getProperty("type").equalsIgnoreCase("label"))
					{
						item.put("type", "label");
						itemList.add(item);
					}
					else if(contentObject.getProperty("type").equalsIgnoreCase("numeric"))
					{
						item.put("type", "numeric");
						// Numeric constraints go to the view as raw strings, and a missing
						// property becomes "".
						String default_num = contentObject.getPropertyString("default", "");
						item.put("default", default_num);
						item.put("input_type", contentObject.getPropertyString("input_type", ""));
						item.put("decimal_places_allowed", contentObject.getPropertyString("decimal_places_allowed", ""));
						item.put("max", contentObject.getPropertyString("max", ""));
						item.put("min", contentObject.getPropertyString("min", ""));
						item.put("optional_response", contentObject.getPropertyString("optional_response", ""));
						
						itemList.add(item);
					}
					else if(contentObject.getProperty("type").equalsIgnoreCase("boolean"))
					{
						item.put("type", "boolean");
						itemList.add(item);
					}
					else if(contentObject.getProperty("type").equalsIgnoreCase("multibutton"))
					{
						item.put("type", "multibutton");
						JSONArray array = new JSONArray();
						// Action labels are collected by index: index n counts only when a
						// property named id_action_n (any case) is met while action_count is n, so
						// the ids must come in ascending order. With names id_action_0,
						// label_action_0, id_action_1 both labels are found; with id_action_1
						// listed before id_action_0 only index 0 is found.
						String[] names = ((StringItem)contentObject).getPropertyNames();
						int action_count = 0;

						for(String name : names)
						{		
							if(name.contains("_action_")) {
								if(name.equalsIgnoreCase("id_action_"+action_count)) {
									String action_label = contentObject.getPropertyString("label_action_"+action_count, "");
									array.put(action_count, re4ctorSection.getCompiledText(action_label));
									action_count++;
								}
							}
						}
						
						item.put("action_labels", array);
						itemList.add(item);
					}
					else if(contentObject.getProperty("type").equalsIgnoreCase("button"))
					{
						item.put("type", "button");
						itemList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error stops the loop, and the items added so far are still returned.
			e.printStackTrace();
		}

		return itemList;
	}

	public FormItem[] getFormItems()
	{
		if(contentObject instanceof Form)
		{
			return ((Form) contentObject).formItems;
		}
		return null;
	}

	public void setInitialValue(String identifier, String value)
	{
		initial_data_map.put(identifier, value);
	}
	
	/**
	 * Returns null when no value was stored for the id.
	 */
	public String getInitialValue(String inputId)
	{
		if(!initial_data_map.isEmpty() && initial_data_map.containsKey(inputId))
		{
			return initial_data_map.get(inputId);
		}
		else
			return null;
	}
	/**
	 * Restores the saved answer for the current question's main answer id. It returns "" when at
	 * least one item value was restored, and null when there is no controller, no saved answer, or
	 * no non-empty item value. The controller must be a SurveyInstance for the cast to work.
	 */
	public String setInitialValueFromAnswerPacket()
	{

		Object answerObject = null;

		if(srvController!=null)
		{
			AnswerPacket ansObj = ((SurveyInstance) srvController).getAnswer(srvController.getCurrentlyShowingQuestion().getMainAnswerId());
			if(ansObj!=null)
				answerObject = ansObj;

			if(answerObject!=null)
				if(setInitialValueFromAnswerPacket((AnswerPacket)answerObject)) {
					return "";
				}
		}
		return null;
	}

	/**
	 * Each StringItem's id is matched by the part after its first "." (for example "sec.age" gives
	 * "age"). When the question's answer id starts with "[", the packet is first looked up by the
	 * answer id up to its last "." plus "." plus that part. For answerId "[1].form.ans" that is
	 * "[1].form.age", and the lookup falls back to the bare "age". Only non-empty answers are
	 * stored, under the full object id, and true means at least one was stored.
	 */
	public boolean setInitialValueFromAnswerPacket(AnswerPacket answer)
	{
		boolean success = false;
		FormItem[] formItems;
		formItems = this.formItems;
		// The answer id comes from the controller's current question, so srvController must be set
		// even though the packet is passed in.
		String answerId = srvController.getCurrentlyShowingQuestion().getMainAnswerId();
		AnswerPacket pack = null;
		String itemId = null;
		if(answer != null) {
			for (FormItem formItem : formItems)
			{
				ContentObject obj = re4ctorSection.getObject(formItem.getItemObjectId());
				if(obj instanceof StringItem)
				{
					itemId = obj.getObjectId().substring(obj.getObjectId().indexOf(".")+1).trim();
					pack = null;
					if(answerId.startsWith("["))
						pack = answer.getAnswerPacketWithObjectId(answerId.substring(0, answerId.lastIndexOf("."))+"."+itemId);
					if(pack==null)
						pack = answer.getAnswerPacketWithObjectId(itemId);
		
					if(pack!=null) 
						if(!"".equalsIgnoreCase(pack.inputAnswer)) {
							setInitialValue(obj.getObjectId(), pack.inputAnswer);
							success = true;
						}
				}
			}
		}
		return success;
	}

	/**
	 * Each row's tag holds the item object id, and the row's first child must be a LinearLayout.
	 * An EditText child gives its text. A nested LinearLayout whose first child is a CheckBox
	 * gives "1" or "0". Rows of any other shape add nothing.
	 */
	public AnswerPacket getAnswerPacket(ArrayList<TableRow> inputViews , String action)
	{
		AnswerPacket masterPacket = null;
		ArrayList<AnswerPacket> packetList = new ArrayList<AnswerPacket>();
		for(TableRow tRow: inputViews)
		{
			if(tRow.getChildAt(0) instanceof LinearLayout) {
				LinearLayout rowLayout = (LinearLayout)tRow.getChildAt(0);
				for(int childIndex=0; childIndex<rowLayout.getChildCount(); childIndex++) {
					if(rowLayout.getChildAt(childIndex) instanceof EditText) {
						EditText et = (EditText)rowLayout.getChildAt(childIndex);
						AnswerPacket answerObject = new AnswerPacket(re4ctorSection.getId(), "" + (tRow.getTag().toString()), et.getText()
							.toString());
						packetList.add(answerObject);
					}
					if(rowLayout.getChildAt(childIndex) instanceof LinearLayout) {
						LinearLayout innerLayout = (LinearLayout)rowLayout.getChildAt(childIndex);
						if(innerLayout.getChildAt(0) instanceof CheckBox) {
							CheckBox cb = (CheckBox)innerLayout.getChildAt(0);
							AnswerPacket answerObject = new AnswerPacket(re4ctorSection.getId(), "" + (tRow.getTag().toString()), cb.isChecked()?"1":"0");
							packetList.add(answerObject);
						}
					}
				}
			}
		}
		// Two extra packets follow the inputs: the chosen action ("" when null) and the fixed type
		// "multitype".
		AnswerPacket action_packet = new AnswerPacket(re4ctorSection.getId(), "action", (action==null?"":action));
		packetList.add(action_packet);
		AnswerPacket type_packet = new AnswerPacket(re4ctorSection.getId(), "type", "multitype");
		packetList.add(type_packet);

		for(AnswerPacket answerPacket : packetList)
		{
			// Strips everything up to the first "." from each id, so "sec.age" becomes "age".
			// "action" has no "." and stays unchanged, because indexOf gives -1 and substring(0)
			// keeps the whole string.
			answerPacket.answerId = answerPacket.answerId.substring(answerPacket.answerId.indexOf(".")+1).toString().trim();
		}

		// The master packet is keyed by the form's object id and holds the child packets in row
		// order, with action and type last.
		masterPacket = new AnswerPacket(re4ctorSection.getId(), contentObject.getObjectId(), packetList.toArray(new AnswerPacket[packetList.size()]));

		return masterPacket;

	}
	/**
	 * Returns false at the first numeric field that fails, after setting validationErrorString,
	 * and true when every numeric field passes. Only rows whose tag names a StringItem of type
	 * "numeric" and that hold an EditText are checked.
	 */
	public boolean validateAnswer(ArrayList<TableRow> inputViews)
	{
		ContentObject contentObject=null;

		for(TableRow tr: inputViews)
		{
			if(tr.getChildAt(0) instanceof LinearLayout) {
				LinearLayout rowLayout = (LinearLayout)tr.getChildAt(0);
				for(int childIndex=0; childIndex<rowLayout.getChildCount(); childIndex++) {
					if(rowLayout.getChildAt(childIndex) instanceof EditText) {
						contentObject  = re4ctorSection.getObject(tr.getTag().toString());
						if(contentObject!=null && contentObject instanceof StringItem && contentObject.getProperty("type").equalsIgnoreCase("numeric"))
						{
							String min = contentObject.getPropertyString("min", "").trim();
							String max = contentObject.getPropertyString("max", "").trim();
							EditText et = (EditText) rowLayout.getChildAt(childIndex);
							// The row's first child is taken as the label, and its text fills
							// $item_text in the message.
							TextView tv = (TextView)rowLayout.getChildAt(0);
							String ans = et.getText().toString();

							// When the property is absent the field counts as optional.
							boolean optionalResponse = contentObject.getBooleanProperty("optional_response", 
									true);
							
							// A min or max that does not parse as a number is treated as unset.
							try {
								if (!"".equals(min)) {
									Double.parseDouble(min);
								}
							} catch (NumberFormatException nfe) {
								min = "";
							}
							try {
								if (!"".equals(max)) {
									Double.parseDouble(max);
								}
							} catch (NumberFormatException nfe) {
								max = "";
							}
	
							// An answer that does not parse counts as empty, so it fails a
							// required field and is skipped for an optional one.
							if (!"".equals(ans)) {
								try {
									Double.parseDouble(ans);
								} catch (Exception e) {
									Console.println("Could not parse double " + ans + ", setting ans to empty value");
									ans = "";
								}
							}
							// Values outside the int range are rejected before the range checks,
							// because the integer branch casts to int; for example, 3e9 is above
							// 2147483647.
							if(!"".equals(ans) && 
									((Double.parseDouble(ans)>Integer.MAX_VALUE) || 
									(Double.parseDouble(ans)<Integer.MIN_VALUE))) {
								validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-max-txt", "Please enter a value");
								return false;
							} 
							// Required fields are always checked, while optional fields are
							// checked only when something was entered, so an empty optional field
							// passes.
							if (optionalResponse == false
									|| (optionalResponse == true && !"".equals(ans))) {
								// Integer fields compare truncated values, and the int cast
								// truncates toward zero. With min "1.5" and answer "1.2", both
								// become 1, so the answer passes.
								if("integer".equalsIgnoreCase(contentObject.getProperty("input_type")))
								{
									if (!(min.equals("")) && !(max.equals(""))) {

										if(ans.trim().equals("") || (int)Double.parseDouble(ans)<(int)Double.parseDouble(min) || (int)Double.parseDouble(ans)>(int)Double.parseDouble(max))
										{
											getValidateTextReplaceVariables("multitype-numinput-invalidnum-txt" , tv.getText().toString() , min , max);
											return false;
										}
									}
									else if (!(min.equals(""))) {

										if(ans.trim().equals("") || (int)Double.parseDouble(ans)<(int)Double.parseDouble(min))
										{
											getValidateTextReplaceVariables("multitype-numinput-invalidnum-min-txt" , tv.getText().toString() , min , max);
											return false;
										}
									}
									else if (!(max.equals(""))) {

										if(ans.trim().equals("") || (int)Double.parseDouble(ans)>(int)Double.parseDouble(max))
										{
											getValidateTextReplaceVariables("multitype-numinput-invalidnum-max-txt" , tv.getText().toString() , max , max);
											return false;
										}
									}
									else if( ((min.equals("")) || (max.equals(""))) && (ans.trim().equals("")) ){

										getValidateTextReplaceVariables("multitype-numinput-invalid-txt" , tv.getText().toString() , min , max);
										return false;
									}
								}
								else if("decimal".equalsIgnoreCase(contentObject.getProperty("input_type")))
								{
									if (!(min.equals("")) && !(max.equals(""))) {

										if(ans.trim().equals("") || Double.parseDouble(ans)<Double.parseDouble(min) || Double.parseDouble(ans)>Double.parseDouble(max))
										{
											getValidateTextReplaceVariables("multitype-numinput-invalidnum-txt" , tv.getText().toString() , min , max);
											return false;
										}
									}
									else if (!(min.equals(""))) {

										if(ans.trim().equals("") || Double.parseDouble(ans)<Double.parseDouble(min))
										{
											getValidateTextReplaceVariables("multitype-numinput-invalidnum-min-txt" , tv.getText().toString() , min , max);
											return false;
										}
									}
									else if (!(max.equals(""))) {

										if(ans.trim().equals("") || Double.parseDouble(ans)>Double.parseDouble(max))
										{
											getValidateTextReplaceVariables("multitype-numinput-invalidnum-max-txt" , tv.getText().toString() , min , max);
											return false;
										}
									}
									else if( ((min.equals("")) || (max.equals(""))) && (ans.trim().equals("")) ){

										getValidateTextReplaceVariables("multitype-numinput-invalid-txt" , tv.getText().toString() , min , max);
										return false;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Fills the message for the given style key by replacing $item_text, $min and $max, then
	 * stores it in validationErrorString rather than returning it.
	 */
	public void getValidateTextReplaceVariables(String key , String item_text , String min , String max)
	{
		String errString = getStyleString(key, "");

		if(item_text!=null)
			errString = errString.replace("$item_text", item_text);

		if(min!=null)
			errString = errString.replace("$min", min);

		if(max!=null)
			errString = errString.replace("$max", max);

		validationErrorString = errString;

	}

	public String getCompiledText(String string)
	{
		return re4ctorSection.getCompiledText(string).toString();
	}
	
	public String getQuestionText()
	{
		// The question text is looked up under the form's id plus "si", so contentObject must be a
		// Form here.
		String questionTextId = ((Form)contentObject).objectId+"si";
		return SayUIThemeReactorModel.getTextFromId(questionTextId, contentObject, re4ctorSection);
	}
	
	public CharSequence getHtmlQuestionText()
	{
		String questionTextId = ((Form)contentObject).objectId+"si";
		return SayUIThemeReactorModel.getTextFromId(questionTextId, contentObject, re4ctorSection);
	}
	
	public void invokePreviousButton()
	{
		srvController.previous(contentObject, false);
	}
	
	/**
	 * Saves the packet when one is given. A non-null action is stored in the survey variable
	 * "actionanswer" plus the part of the form id after the first "." (id "sec.q3" gives
	 * "actionanswer" + "q3"). Only then does the controller advance.
	 */
	public void invokeNextButton(Object obj, String action)
	{
		if(obj!=null) {
			AnswerPacket answerObject = (AnswerPacket)obj;
			srvController.saveAnswer(answerObject);
		}
		if(action!=null) {
			String target = contentObject.objectId.substring(contentObject.objectId.indexOf(".")+1).trim();
			getSurveyInstance().setVariable("actionanswer"+target, action, true);
		}
		srvController.next(contentObject);
	}
	
	public void invokeMenuButton()
	{
		openSurveyOptionsMenu();
	}

	public boolean isBackButtonDisabled()
	{
		// First check if the forced back button disable field is set
		if(contentObject.getBooleanProperty("disable_back_button", false)==true)
			return true;
		
		// If not, check the survey controller
		return srvController.isBackButtonDisabled();
	}
	
	/**
	 * A field whose optional_response property is absent counts as optional here.
	 */
	public boolean hasOptionalNumericInputs()
	{
		// Step through all form items and check if there are at least one
		// answer field with input type integer or decimal, where optional response is true
		boolean hasOptional = false;
		for(FormItem formItem: formItems)
		{
			ContentObject contentObject = re4ctorSection.getObject(formItem.objectId);
			if(contentObject!=null && (
				(	"integer".equalsIgnoreCase(contentObject.getProperty("input_type")) ||
					"decimal".equalsIgnoreCase(contentObject.getProperty("input_type"))) &&
				contentObject.getBooleanProperty("optional_response", true)==true)
				)
			{
				hasOptional = true;
				break;
			}
		}
		return hasOptional;
	}
	
	/**
	 * Here an absent optional_response counts as required, the opposite default from
	 * hasOptionalNumericInputs. A form with no matching fields returns true.
	 */
	public boolean hasOnlyOptionalInputs()
	{
		// Step through all form items and check that every integer, decimal
		// or boolean answer field has optional response set to true
		boolean hasOnlyOptional = true;
		for(FormItem formItem: formItems)
		{
			ContentObject contentObject = re4ctorSection.getObject(formItem.objectId);
			if(contentObject!=null && (("integer".equalsIgnoreCase(contentObject.getProperty("input_type")) ||
					"decimal".equalsIgnoreCase(contentObject.getProperty("input_type")) ||
					"boolean".equalsIgnoreCase(contentObject.getProperty("type"))) &&
					contentObject.getBooleanProperty("optional_response", false)==false))
			{
				hasOnlyOptional  = false;
				break;
			}
		}
		return hasOnlyOptional;
	}
	
	public String getValidationErrorString()
	{
		return validationErrorString;
	}
	
	/**
	 * Only items with an "if" or "condition" property have their exclusion flag changed. A hook
	 * may put "eval" into the map, but when obj is a SurveyObject and the item has an "if", its
	 * own evaluation of that expression replaces the hook's result. With neither, eval stays false
	 * and the item is excluded.
	 */
	public void checkAlternativeVisibility(Object obj)
	{
		for(FormItem formItem: ((Form)contentObject).formItems)
		{
			ContentObject itemObject= re4ctorSection.getObject(formItem.getItemObjectId());
			String ifProperty = itemObject!=null ? itemObject.getProperty("if") : null;
			String conditionProperty = itemObject!=null ? itemObject.getProperty("condition") : null;
			
			if(itemObject!=null && ((ifProperty!=null) || (conditionProperty != null)))
			{
				boolean eval = false;
				
				// A fresh map for each item keeps one item's hook result from carrying into the
				// next.
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("survey_object", obj);
				map.put("if_property", ifProperty);
				map.put("condition_property", conditionProperty);
				
				re4ctorSection.getReactorController().getHookManager().throwHook("checkAlternativeVisibility", map);
				
				if (map.get("eval") instanceof Boolean) 
					eval = ((Boolean)map.get("eval")).booleanValue(); //  allows hook to change evaluation
				
				// a survey object evaluates the if expression itself
				
				if (obj instanceof SurveyObject && ifProperty!=null)
					eval = ((SurveyObject)obj).evaluateAndOrExpression(ifProperty);
				
				formItem.isExcluded =  !(eval); 
			}
		}
	}

	/**
	 * The remaining interface methods give fixed answers: no question image, no full image and not
	 * optional, and setImageViewed does nothing.
	 */
	@Override
	public Bitmap getQuestionImage(Context context) {
		return null;
	}

	@Override
	public boolean showFullImage() {
		return false;
	}

	@Override
	public boolean isOptionalResponse() {
		return false;
	}

	@Override
	public void setImageViewed(boolean viewed) {
	}
}
