/*
 * Numeric-entry screen model that reuses the text input model. It accepts a TextInput directly, or
 * a Form that contains one; with a Form, the Form supplies the question text. validateAnswer
 * checks the parsed answer against the inherited min and max sizes, where Integer.MIN_VALUE and
 * Integer.MAX_VALUE mean no bound, and leaves a compiled message in validationErrorString.
 */
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.TextInput;
import com.dorvovik.survey.SurveyController;

import java.util.Arrays;
import java.util.Iterator;

public class SayUINumericInputReactorModel extends SayUITextInputReactorModel{

	/**
	 * Set only when the model was built from a Form, and its presence switches the question text
	 * methods to the Form.
	 */
	private Form parentFormObject = null;
	
	public SayUINumericInputReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController)
	{
		super();

		this.re4ctorSection = re4ctorSection;
		this.srvController = srvController;

		// For a Form, the last TextInput among its items wins. If no item is a TextInput, or the
		// object is neither type, contentObject is not assigned here.
		if(contentObject instanceof TextInput)
			this.contentObject=contentObject;
		else if(contentObject instanceof Form)
		{
			parentFormObject = ((Form)contentObject);
			FormItem[] formItems = parentFormObject.formItems;
			Iterator<FormItem> formIt = Arrays.asList(formItems).iterator();
			while(formIt.hasNext())
			{
				FormItem formItem = formIt.next();

				contentObject = this.re4ctorSection.getObject(formItem.getItemObjectId());

				if(contentObject instanceof TextInput)
				{
					this.contentObject=contentObject;
				}
			}
		}
	}

	public String getQuestionText()
	{
		if(parentFormObject!=null)
		{
			String questionTextId = parentFormObject.objectId+"si";
			return SayUIThemeReactorModel.getTextFromId(questionTextId, parentFormObject, re4ctorSection);
		}
		else
		{
			return super.getQuestionText();
		}
	}
	
	public CharSequence getHtmlQuestionText()
	{
		if(parentFormObject!=null)
		{
			String questionTextId = parentFormObject.objectId+"si";
			String qTxt = SayUIThemeReactorModel.getTextFromId(questionTextId, parentFormObject, re4ctorSection, false);
			// HTML is stripped before compiling, so the compiled text comes from the plain form
			// text.
			qTxt = removeHtml(qTxt);
			return re4ctorSection.getCompiledText(qTxt);
		}
		else
		{
			return super.getHtmlQuestionText();
		}
	}

	/**
	 * Fields that are neither decimal nor numeric always pass. An answer that does not parse
	 * leaves ans null and always fails. With min 1 and max 10, an answer of 12 fails with "Please
	 * enter a value between 1 and 10" when the style string is missing.
	 */
	public boolean validateAnswer(String ansString) {

		if(isDecimalField() ||
				isNumericField())
		{

			int max = getInputMaxSize();
			int min = getInputMinSize();
			Double ans = null;
			try {
				ans = Double.parseDouble(ansString);
			} catch (Exception e) {
				Console.println("Could not parse double " + ansString);
			}

			if(ans==null || (ans > max || ans < min))
			{
				// With neither bound set, a failure here can only come from an unparsable answer,
				// or a value beyond the int range.
				if(min==Integer.MIN_VALUE && max==Integer.MAX_VALUE) // NO MIN OR MAX
				{
					if(ans != null && ans > max) // above the maximum
					{
						validationErrorString = getStyleString("sayui-toolbar-numinput-no-max-txt", "Please enter a value less than $max");
						validationErrorString = validationErrorString.replace("$max", Integer.toString(max));
					}
					else if(ans != null && ans < max) // below the minimum
					{
						validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-txt", "Please enter a value greater than $min");
						validationErrorString = validationErrorString.replace("$min", Integer.toString(min));
					}
					else
					{
						validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-max-txt", "Please enter a value");
					}
					
					validationErrorString = re4ctorSection.getCompiledText(validationErrorString).toString();
				}
				else if(min==Integer.MIN_VALUE) // MAX only
				{
					validationErrorString = getStyleString("sayui-toolbar-numinput-no-max-txt", "Please enter a value less than $max");
					validationErrorString = validationErrorString.replace("$max", Integer.toString(max));
					validationErrorString = re4ctorSection.getCompiledText(validationErrorString).toString();
				}
				else if(max==Integer.MAX_VALUE) // MIN only
				{
					validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-txt", "Please enter a value greater than $min");
					validationErrorString = validationErrorString.replace("$min", Integer.toString(min));
					validationErrorString = re4ctorSection.getCompiledText(validationErrorString).toString();
				}
				else // MIN AND MAX ARE SET
				{
					validationErrorString = getStyleString("sayui-toolbar-numinput-invalidnum-txt", "Please enter a value between $min and $max");
					
					validationErrorString = validationErrorString.replace("$min", Integer.toString(min));
					validationErrorString = validationErrorString.replace("$max", Integer.toString(max));
					
					validationErrorString = re4ctorSection.getCompiledText(validationErrorString).toString();					
				
					
				}
				return false;
			}
			return true;
		}
		return true;
	}
}
