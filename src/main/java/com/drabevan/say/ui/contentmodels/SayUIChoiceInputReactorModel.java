/*
 * Holds the state of a single or multiple choice question between its screen and the survey
 * controller. The screen builds its rows from getItemList, which filters by the text given to
 * setSearchText. Taps go to selectChoice, which keeps checkedItems in tap order, and
 * getCheckedState and getOrderNumber read that list back for check marks and ranking numbers.
 * setInitialValueFromAnswerPacket refills the list from a stored answer, and validateAnswer must
 * run before getValidationErrorString holds a message. On Next, getAnswer turns the list into an
 * AnswerPacket, and invokeNextButton saves it before moving on.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIChoiceInputInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.MenuItem;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single (type 6) or multiple (type 24) choice. The ChoiceInput's properties: "min" and "max"
 * (how many choices; a single choice takes exactly one), "ranking" (the order of the taps is the
 * answer), "grid", "icons_only", "icon_height" (dp), "search_bar", "hide_on_lookup" (choices show
 * only when the search text finds them), "alphabetical_index" (a side index), "auto_advance" and
 * "optional_response". A single choice is answered with the choice's number, a multiple choice
 * with one such sub-answer per checked choice, in the order they were checked.
 */
public class SayUIChoiceInputReactorModel extends SayUIReactorModel implements SayUIChoiceInputInterface, SayUIReactorInterface {

	/**
	 * Fixed for the instance's lifetime, and it also gates ranking and the reading of min and max.
	 */
	private final boolean multipleChoice;
	private final ChoiceInput choiceInput;
	/**
	 * The checked choice ids in the order they were checked.
	 */
	private final List<String> checkedItems = new ArrayList<String>();
	/**
	 * Raw search-bar text, never null; getItemList trims it and lower-cases it with the device
	 * locale before matching.
	 */
	private String searchText = "";
	/**
	 * Holds the last failure message until the next validateAnswer call, which resets it to empty
	 * first.
	 */
	private String validationErrorString = "";

	public SayUIChoiceInputReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController, boolean multipleChoice) {
		this.contentObject = contentObject;
		this.re4ctorSection = re4ctorSection;
		this.srvController = srvController;
		this.multipleChoice = multipleChoice;
		// The content object must be a ChoiceInput, or this cast throws ClassCastException.
		this.choiceInput = (ChoiceInput) contentObject;
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}

	public String getQuestionText() {
		return re4ctorSection.getCompiledText(choiceInput.objectTitle).toString();
	}

	public CharSequence getHtmlQuestionText() {
		// HTML is stripped from the title before compiling, and a null title is passed on as null.
		return re4ctorSection.getCompiledText(choiceInput.objectTitle == null ? null : removeHtml(choiceInput.objectTitle));
	}

	@Override
	public CharSequence getSubtitle() {
		// The default text depends on the question kind, and a style string for the subtitle
		// replaces it when one is set; ranking implies multiple choice.
		String defaultText = isRankingQuestion() ? "Tap the answers in order" : (multipleChoice ? "Select one or more answers" : "Select one answer");
		return re4ctorSection.getCompiledText(getStyleString(ATTRIBUTE_SUBTITLE_TEXT, defaultText));
	}

	@Override
	public List<JSONObject> getItemList(boolean filtered) {
		List<JSONObject> itemList = new ArrayList<JSONObject>();
		try {
			// The first row is always this inline header, so choice rows start at position 1, or
			// at position 2 in grid view where an empty_grid row follows.
			JSONObject inline = new JSONObject();
			inline.put("type", "inline");
			inline.put("hasQuestionImage", false);
			inline.put("showHideOnLookupInfo", isHideOnLookupEnabled());
			itemList.add(inline);
			if (isGridView()) {
				itemList.add(new JSONObject().put("type", "empty_grid"));
			}
			String lookup = searchText.trim().toLowerCase(Locale.getDefault());
			for (MenuItem choice : choiceInput.choiceItems) {
				// Filtering applies only when the caller asks for it and the question has a search
				// bar; otherwise every choice is listed.
				if (filtered && hasSearchBar()) {
					// With an empty search, found is false, so under hide-on-lookup only checked
					// choices are listed until the user types.
					boolean found = lookup.length() > 0 && getPlainLabel(choice).toLowerCase(Locale.getDefault()).contains(lookup);
					// hide-on-lookup shows only what the search finds, and what is checked
					if (isHideOnLookupEnabled() ? !found && !getCheckedState(choice.objectId) : lookup.length() > 0 && !found) {
						// Without hide-on-lookup, an empty search lists every choice; otherwise a
						// choice whose compiled label lacks the text is skipped, e.g. search "ap"
						// keeps "Apple" and drops "Banana".
						continue;
					}
				}
				JSONObject item = new JSONObject();
				item.put("type", "input");
				item.put("id", choice.objectId);
				item.put("itemLabel", choice.itemLabel != null ? choice.itemLabel : "");
				if (choice.itemImage != null) {
					// putOpt leaves the key out when the drawable is null.
					item.putOpt("itemImage", re4ctorSection.getDrawable(choice.itemImage));
				}
				itemList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemList;
	}

	private String getPlainLabel(MenuItem choice) {
		return re4ctorSection.getCompiledText(choice.itemLabel).toString();
	}

	@Override
	public void setSearchText(String searchText) {
		// Null is stored as empty, so getItemList never trims null.
		this.searchText = searchText != null ? searchText : "";
	}

	private boolean hasChoice(String id) {
		for (MenuItem choice : choiceInput.choiceItems) {
			if (choice.objectId.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A single choice checks the tapped choice only; a multiple choice toggles it. Unknown ids are
	 * refused.
	 */
	@Override
	public boolean selectChoice(String id) {
		// An id not in choiceItems leaves the checked list unchanged.
		if (!hasChoice(id)) {
			return false;
		}
		if (!multipleChoice) {
			checkedItems.clear();
			checkedItems.add(id);
		} else if (!checkedItems.remove(id)) {
			checkedItems.add(id);
		}
		return true;
	}

	@Override
	public boolean getCheckedState(String id) {
		return checkedItems.contains(id);
	}

	@Override
	public int getCheckedCount() {
		return checkedItems.size();
	}

	@Override
	public int getOrderNumber(String id) {
		// The result is the one-based position in tap order, and 0 when the id is unchecked,
		// because indexOf gives -1.
		return checkedItems.indexOf(id) + 1;
	}

	/**
	 * At least "min" (default 1) and at most "max" (a single choice: 1) checked choices; none at
	 * all is valid for an optional response.
	 */
	@Override
	public boolean validateAnswer() {
		validationErrorString = "";
		int count = checkedItems.size();
		if (count == 0 && isOptionalResponse()) {
			return true;
		}
		// Only a multiple choice reads min and max, so a single choice always needs exactly one
		// checked choice.
		boolean hasMin = multipleChoice && contentObject.hasProperty("min");
		boolean hasMax = multipleChoice && contentObject.hasProperty("max");
		int min = hasMin ? contentObject.getPropertyInt("min", 1) : 1;
		// For example, min 2, max 4 and one check gives the between message, and only max 3 with
		// five checks gives the at-most message. A multiple choice with neither property and no
		// checks gives "at least 1".
		int max = hasMax ? contentObject.getPropertyInt("max", 1) : (multipleChoice ? Integer.MAX_VALUE : 1);
		if (count >= min && count <= max) {
			return true;
		}
		boolean ranking = isRankingQuestion();
		if (hasMin && hasMax) {
			validationErrorString = ranking ? getStyleString(ATTRIBUTE_RANKING_MIN_AND_MAX_SELECT_TEXT, "Please rank between $min and $max answers")
					: getStyleString(ATTRIBUTE_MIN_AND_MAX_SELECT_TEXT, "Please select between $min and $max answers");
		} else if (count > max) {
			validationErrorString = ranking ? getStyleString(ATTRIBUTE_RANKING_MAX_SELECT_TEXT, "Please rank at most $max answers")
					: getStyleString(ATTRIBUTE_MAX_SELECT_TEXT, "Please select at most $max answers");
		} else {
			validationErrorString = ranking ? getStyleString(ATTRIBUTE_RANKING_MIN_SELECT_TEXT, "Please rank at least $min answers")
					: getStyleString(ATTRIBUTE_MIN_SELECT_TEXT, "Please select at least $min answers");
		}
		// Both placeholders are replaced in whichever message was picked before it is compiled, so
		// any template may use either.
		validationErrorString = re4ctorSection.getCompiledText(validationErrorString.replace("$min", Integer.toString(min)).replace("$max", Integer.toString(max))).toString();
		return false;
	}

	@Override
	public String getValidationErrorString() {
		return validationErrorString;
	}

	@Override
	public boolean isOptionalResponse() {
		return contentObject.getBooleanProperty("optional_response", false);
	}

	@Override
	public Object getAnswer() {
		String sectionId = re4ctorSection.getId();
		if (!multipleChoice) {
			// Choice ids are parsed as decimal numbers, so each must be one, and an empty single
			// choice is answered with -1.
			int number = checkedItems.isEmpty() ? -1 : Integer.parseInt(checkedItems.get(0));
			return new AnswerPacket(AnswerPacket.TYPE_CHOICE, sectionId, contentObject.objectId, number);
		}
		// Sub-answers follow tap order, which is what carries a ranking.
		AnswerPacket[] subAnswers = new AnswerPacket[checkedItems.size()];
		for (int i = 0; i < subAnswers.length; i++) {
			subAnswers[i] = new AnswerPacket(AnswerPacket.TYPE_CHOICE, sectionId, contentObject.objectId, Integer.parseInt(checkedItems.get(i)));
		}
		return new AnswerPacket(sectionId, contentObject.objectId, subAnswers);
	}

	public void invokePreviousButton() {
		this.srvController.previous(this.contentObject, false);
	}

	public void invokeMenuButton() {
		openSurveyOptionsMenu();
	}

	public void invokeNextButton(Object answer, String actionValue) {
		this.srvController.saveAnswer((AnswerPacket) answer);
		if (actionValue != null) {
			// The part of the id after the first dot names the variable, e.g. id "Q.12" sets
			// actionanswer12. An id without a dot is used whole, because indexOf gives -1.
			String questionIndex = this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".") + 1).trim();
			getSurveyInstance().setVariable("actionanswer" + questionIndex, actionValue, true);
		}
		// The answer and the action variable are stored before next is called.
		this.srvController.next(this.contentObject);
	}

	/**
	 * Checks the choices of the stored answer, else the ChoiceInput's initial selection.
	 */
	public String setInitialValueFromAnswerPacket() {
		// The list is cleared first, so repeated calls neither duplicate checks nor keep old ones.
		checkedItems.clear();
		SurveyQuestion question = this.srvController != null ? this.srvController.getCurrentlyShowingQuestion() : null;
		AnswerPacket ansPkt = question != null ? question.getMainAnswer() : null;
		if (ansPkt != null) {
			if (ansPkt.ansPackets != null) {
				for (ReactorPacket subAnswer : ansPkt.ansPackets) {
					checkStoredChoice(((AnswerPacket) subAnswer).answerNumber);
				}
			} else {
				checkStoredChoice(ansPkt.answerNumber);
			}
		} else {
			// Without a stored answer the initial selection is used, and a number that matches no
			// choice leaves nothing checked.
			checkStoredChoice(choiceInput.initialSelection);
		}
		return "";
	}

	private void checkStoredChoice(int number) {
		String id = Integer.toString(number);
		// Ids compare as strings, so a stored 3 matches only a choice whose id is exactly "3".
		// Unknown numbers and repeats are dropped.
		if (hasChoice(id) && !checkedItems.contains(id)) {
			checkedItems.add(id);
		}
	}

	@Override
	public boolean isBackButtonDisabled() {
		// The content's own flag decides first; otherwise the controller decides, and without a
		// controller Back stays enabled.
		if (contentObject.getBooleanProperty("disable_back_button", false)) {
			return true;
		}
		return this.srvController != null && this.srvController.isBackButtonDisabled();
	}

	@Override
	public boolean isAutoAdvance() {
		return contentObject.getBooleanProperty("auto_advance", false);
	}

	@Override
	public boolean isRankingQuestion() {
		return multipleChoice && contentObject.getBooleanProperty("ranking", false);
	}

	@Override
	public boolean isGridView() {
		return contentObject.getBooleanProperty("grid", false);
	}

	@Override
	public boolean hasChoiceIcons() {
		for (MenuItem choice : choiceInput.choiceItems) {
			if (choice.itemImage != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean displayChoiceIconsOnly() {
		return contentObject.getBooleanProperty("icons_only", false);
	}

	@Override
	public int getIconDisplayHeight() {
		// When icon_height is unset, icons are 96 dp high.
		return contentObject.getPropertyInt("icon_height", 96);
	}

	@Override
	public boolean hasSearchBar() {
		return contentObject.getBooleanProperty("search_bar", false);
	}

	@Override
	public boolean isHideOnLookupEnabled() {
		return hasSearchBar() && contentObject.getBooleanProperty("hide_on_lookup", false);
	}

	@Override
	public String getHideOnLookupInfoText() {
		return re4ctorSection.getCompiledText(getStyleString(ATTRIBUTE_HIDE_ON_LOOKUP_INFO_TEXT, "Type in the search bar to find more answers")).toString();
	}

	@Override
	public boolean hasAlphabeticalIndex() {
		return contentObject.getBooleanProperty("alphabetical_index", false);
	}

	@Override
	public Bitmap getQuestionImage(Context context) {
		return null;
	}

	@Override
	public void setImageViewed(boolean imageViewed) {
	}
}
