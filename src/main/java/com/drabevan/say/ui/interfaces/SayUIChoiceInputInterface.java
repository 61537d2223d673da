package com.drabevan.say.ui.interfaces;

import java.util.List;

import org.json.JSONObject;

/**
 * Model contract of a single, multiple or ranking choice question, shown as a list or a grid.
 */
public interface SayUIChoiceInputInterface extends SayUIQuestionInterface {

    /**
     * The rows to show: the inline title first, in a grid an empty filler second, then the
     * choices. With filtered true only the choices the search text (and hide-on-lookup) let
     * through; false gives every choice.
     */
    List<JSONObject> getItemList(boolean filtered);

    void setSearchText(String searchText);

    /**
     * Checks or unchecks the choice; false when the model refuses it.
     */
    boolean selectChoice(String id);

    boolean getCheckedState(String id);

    int getCheckedCount();

    /**
     * The position (from 1) of the choice in the ranking order, or 0 when it is not ranked.
     */
    int getOrderNumber(String id);

    boolean validateAnswer();

    String getValidationErrorString();

    boolean isOptionalResponse();

    /**
     * The answer packet of the checked choices.
     */
    Object getAnswer();

    CharSequence getSubtitle();

    boolean isRankingQuestion();

    boolean isGridView();

    boolean hasChoiceIcons();

    boolean displayChoiceIconsOnly();

    /**
     * The height of a choice icon in dp.
     */
    int getIconDisplayHeight();

    boolean hasSearchBar();

    boolean isHideOnLookupEnabled();

    String getHideOnLookupInfoText();

    boolean hasAlphabeticalIndex();
}
