/*
 * Declares a question model for several inputs drawn from a JSON item list, with per-item initial
 * values, optional-input flags, alternative visibility checks and validation over the rendered
 * table rows.
 */
package com.drabevan.say.ui.interfaces;

import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface SayUIMultitypeInputInterface extends SayUIQuestionInterface {

    List<JSONObject> getItemList();

    String getValidationErrorString();

    boolean isOptionalResponse();

    boolean hasOptionalNumericInputs();

    boolean hasOnlyOptionalInputs();

    String getInitialValue(String itemText);

    boolean validateAnswer(ArrayList<TableRow> tableRows);

    void checkAlternativeVisibility(Object item);

    @Override
    String getCompiledText(String text);

}
