/*
 * Drives a login screen. login stores the credentials and, when a "login.country_choice" object
 * exists, checks the email format and that a country is picked. It then invokes a loading target
 * and a timeout before sending or connecting. The sent packet bundles user id, password, package
 * name and an optional country choice as sub-answers. Link methods resolve ids to targets that the
 * section invokes. getCountrySpinner builds a spinner that shows a prompt instead of the first
 * country until one is picked; its listener writes countryIndexSelected, which validation and
 * packet building both read.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUILoginInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SayUILoginReactorModel extends SayUIReactorModel implements SayUILoginInterface, SayUIReactorInterface {

	
	private String						loginUsername;
	private String						loginPassword;
	/**
	 * Label of the first country, saved when the prompt replaces it on screen, so it can be
	 * restored once that country is picked.
	 */
	private String						firstCountryText;
	/**
	 * Item id of the picked country, or -1 before any pick; for an ArrayAdapter the item id equals
	 * the position.
	 */
	private int							countryIndexSelected	= -1;


	@Override
	public void login(String user, String password) {
		loginUsername = user;
		loginPassword = password;
		// Both checks apply only when the country drop-down exists. A failure invokes its own
		// target and returns before any loading or sending.
		if (hasCountryDropDown()){
			if (!validateEmail(loginUsername)){
				re4ctorSection.invokeTarget("terms_privacy_policy_not_email");
				return;
			}
			if (!validateCountrySelect()){
				re4ctorSection.invokeTarget("terms_privacy_policy_no_country");
				return;
			}
		}
		re4ctorSection.invokeTarget("__load");
		re4ctorSection.invokeTarget("__starttimeout(start_login,no_connection,15000)");
		// send right away when connected, otherwise connect with "__sayuilogin" as success target
		if (re4ctorSection.getReactorController().isConnectedOrConnecting()) {
			Console.println("connected or connecting");
			SendLoginPacket();
		} else {
			Console.println("not connected");
			// Nothing is sent here; on success the connection invokes "__sayuilogin", and on
			// failure "no_connection_stop_login_timeout".
			re4ctorSection.getReactorController().tryConnectWithSuccessTarget(re4ctorSection, "__sayuilogin", "no_connection_stop_login_timeout", "__null");
		}
	}

	private boolean validateEmail(String email) {
		// Null or empty input is rejected before the pattern runs.
		if (email == null || email.length() == 0)
			return false;
		Pattern pattern = Pattern.compile(
		"^[a-zA-Z0-9_\\-\\$!#%&'*+\\\\/=?^`{|}~]+(\\.[a-zA-Z0-9_\\-\\$!#%&'*+\\\\/=?^`{|}~]+)*@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]+|[0-9]{1,3})(\\]?)$",
		Pattern.CASE_INSENSITIVE);
			return pattern.matcher(email).matches();
	}
	
	private boolean validateCountrySelect() {
		return countryIndexSelected >= 0;
	}

	public void SendLoginPacket() {
		re4ctorSection.getReactorController().sendPacket(getAnswerPacket());
	}

	/**
	 * Every sub-answer is addressed to this section's id, while the outer packet uses the content
	 * object's id as its question id.
	 */
	private ReactorPacket getAnswerPacket() {
		Console.println("SayUILoginReactorModel.getAnswerPacket()");
		String targetSectionId = re4ctorSection.getId();
		ArrayList<ReactorPacket> subAnswers = new ArrayList<ReactorPacket>();
		AnswerPacket subAnswer = new AnswerPacket(targetSectionId, "login.userid", loginUsername);
		subAnswers.add(subAnswer);
		subAnswer = new AnswerPacket(targetSectionId, "login.password", loginPassword);
		subAnswers.add(subAnswer);
		subAnswer = new AnswerPacket(targetSectionId, "login.packagename", getCurrentApplication().getApplicationContext().getPackageName());
		subAnswers.add(subAnswer);
		if (hasCountryDropDown()){
			// The country is added as a TYPE_CHOICE sub-answer holding the parsed numeric id, and
			// only when that id is not -1.
			if (getCountryIdFromIndex(countryIndexSelected) != -1){
				subAnswer = new AnswerPacket(AnswerPacket.TYPE_CHOICE, targetSectionId, "login.country_choice", getCountryIdFromIndex(countryIndexSelected));
				subAnswers.add(subAnswer);
			}
		}
		return new AnswerPacket(targetSectionId, contentObject.objectId, subAnswers.toArray(new AnswerPacket[subAnswers.size()]));
	}

	@Override
	public void openURL(String url) {
		re4ctorSection.getReactorController().openURL(url);
	}

	@Override
	public void forgotPassword() {
		re4ctorSection.invokeTarget("forgot_password");
	}

	/**
	 * Each of these link methods resolves the target bound to its fixed id through
	 * findTargetFromId and invokes it on the section.
	 */
	@Override
	public void customLink() {
		String linkTarget = findTargetFromId("login.custom_link");
		re4ctorSection.invokeTarget(linkTarget);
	}

	@Override
	public void customLink2() {
		String linkTarget = findTargetFromId("login.custom_link2");
		re4ctorSection.invokeTarget(linkTarget);
	}
	
	@Override
	public void customLink3() {
		String linkTarget = findTargetFromId("login.custom_link3");
		re4ctorSection.invokeTarget(linkTarget);
	}
	
	@Override
	public void openDemoSurvey() {
		String linkTarget = findTargetFromId("login.button_demo_survey");
		re4ctorSection.invokeTarget(linkTarget);
	}

	@Override
	public String getTextForIdentifierWithHtml(String id) {
		// Differs from getTextForIdentifier only by passing false as the last argument to the
		// shared lookup.
		return SayUIThemeReactorModel.getTextFromId(id, contentObject, re4ctorSection, false);
	}
	
	@Override
	public String getTextForIdentifier(String id) {
		return SayUIThemeReactorModel.getTextFromId(id, contentObject, re4ctorSection);
	}
	
	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}

	@Override
	public void openPanelFaq() {
		String linkTarget = findTargetFromId("login.link_faq");
		re4ctorSection.invokeTarget(linkTarget);
	}

	@Override
	public void openPanelTermsAndConditions() {
		String linkTarget = findTargetFromId("login.link_privacy_policy");
		re4ctorSection.invokeTarget(linkTarget);
	}

	public boolean hasCountryDropDown(){
		// The drop-down exists exactly when the section resolves an object with id
		// "login.country_choice".
		if (re4ctorSection.getObject("login.country_choice") == null)
			return false;
		
		return true;
	}

	@Override
	public boolean isPanelApp() {
		// Only the exact value "1" counts; null or any other value gives false.
		String isPanelApp = re4ctorSection.getPropertyValue("panel-app");
		if (isPanelApp != null && isPanelApp.equals("1")){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Parses the objectId of the choice item at index as an integer. Example: index 2 over item
	 * ids "10", "20" and "30" gives 30. An index of -1, an index out of range or a non-numeric id
	 * is caught and printed, and the method returns -1.
	 */
	public int getCountryIdFromIndex(int index) {
		if (contentObject instanceof Form) {
			Form form = (Form)contentObject;
			for (int i = 0; i < form.formItems.length; i++) {
				FormItem formItem = form.formItems[i];
				ContentObject item = re4ctorSection.getObject(formItem.objectId);
				if (item instanceof ChoiceInput && item.objectId.equals("login.country_choice")) {
					try{
						return Integer.parseInt((((ChoiceInput)item).choiceItems[index].objectId));
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	    return -1;
	}

	@Override
	public Spinner getCountrySpinner(Context context, Typeface typeface) {
		// Returns null without a drop-down. The spinner and adapter are built on the controller's
		// root activity, not the context argument.
		if (!hasCountryDropDown()){
			return null;
		}
		final Spinner spinner = new CustomSpinner(ReactorController.reactorController.rootActivity);
				
		if (contentObject instanceof Form) {
			Form form = (Form)contentObject;
			String promptText = re4ctorSection.getStyleString("choice-no-selection-txt", form.getStyle(), null);
			CustomArrayAdapter adapter = new CustomArrayAdapter(ReactorController.reactorController.rootActivity, android.R.layout.simple_spinner_item, typeface, promptText);
			for (int i = 0; i < form.formItems.length; i++) {
				FormItem formItem = form.formItems[i];
				ContentObject item = re4ctorSection.getObject(formItem.objectId);
				if (item instanceof ChoiceInput) {
					if (item.objectId.equals("login.country_choice")) {
						ChoiceInput choiceInput = (ChoiceInput)item;
						for (int j = 0; j < choiceInput.choiceItems.length; j++) {
							adapter.add(choiceInput.choiceItems[j].itemLabel);
						}
					}
				}
			}
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// The two-argument setSelection is not overridden by CustomSpinner, so it does not
			// force a listener call. Position 0 keeps showing the prompt while
			// countryIndexSelected is -1.
			spinner.setSelection(0, false);
			spinner.setPrompt(promptText);
			// Attaching the listener in a posted runnable defers it until the current setup has
			// finished; the listener only records the item id.
			spinner.post(new Runnable() {
		          public void run() {
		        	  spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
		        		   
		        		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        		    	countryIndexSelected = (int)id;
		        		        
		        		    }
		        		    
		        		    public void onNothingSelected(AdapterView<?> parent) {
		        		    }
		        		});  
		          }
		        });
		}
		return spinner;
	}

	private class CustomArrayAdapter extends ArrayAdapter<String>{

		Typeface typeface;
		Context context;
		String promptText;
		
		public CustomArrayAdapter(Context context, int simpleSpinnerItem, Typeface typeface, String promptText){
			super(context, simpleSpinnerItem);
			this.typeface = typeface;
			this.context = context;
			this.promptText = promptText;
		}
		
		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setTypeface(typeface);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_large));
			if (position == 0 && countryIndexSelected == -1){
				firstCountryText = view.getText().toString();
				view.setText(promptText);
				view.setTextColor(getColorForIdentifier("C3"));
			} else if (position == 0 && countryIndexSelected == 0){
				view.setText(firstCountryText);
				notifyDataSetChanged();
			}
			return view;
		}
		
		@Override
		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {

			TextView view = (TextView) super.getDropDownView(position, convertView, parent);
			view.setTypeface(typeface);
			final float scale = context.getResources().getDisplayMetrics().density;
			// Converts 10 dp to pixels; at density 2.0 this is 20.5, truncated to 20.
			int padding = (int) (10 * scale + 0.5f);
			view.setPadding(padding, padding, padding, padding);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_large));
			return view;
		}
		
		
	}
	
	private class CustomSpinner extends Spinner{

		public CustomSpinner(Context context) {
			super(context);
		}
		
		@Override
		public void setSelection(int position) {
			// Must be read before the super call, since after it the positions always match.
			boolean sameSelected = position == getSelectedItemPosition();
			super.setSelection(position);
	        if (sameSelected) {
	           // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
	           getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
	        }
		}
	}
}
