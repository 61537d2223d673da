/*
 * Adds a sum-to-target check to the multiple-text form model. The check applies when any text
 * input of the form carries the isSumToTarget property: the entered numbers must then add up to a
 * total taken from the form's total property. The constructor resolves and parses that total once.
 * onTextChanged passes each edit to calculateSum, which keeps total_sum and remaining_str current,
 * and validateAnswer, getInstructionText, shouldHideExtendedFab and getAnswer read those two
 * fields. Decimal mode, chosen by the decimal-places-allowed property, sums with BigDecimal, while
 * integer mode sums as float and truncates to int.
 */
package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIMultipleNumericInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.survey.SurveyController;

import java.math.BigDecimal;

import org.json.JSONObject;

public class SayUIMultipleNumericReactorModel extends SayUIMultipleTextReactorModel implements SayUIMultipleNumericInterface {

    /**
     * Id of the form item flagged isSumToTarget, set by isSumToTarget(); getAnswer adds a packet
     * for it only when it is non-null.
     */
    private String totalObjectId;
    /**
     * The parsed target as text; it stays "" when the total property does not parse, and
     * validateAnswer then accepts the answer.
     */
    private String total_str;
    private float total_float;
    private BigDecimal total_bigdecimal;
    private int total_int;
    /**
     * Current sum as text from calculateSum; null until the first call and "" after a non-numeric
     * entry.
     */
    private String total_sum;
    /**
     * Target minus sum as text, e.g. target 10 with entries 3 and 4 gives "3"; "" after a
     * non-numeric entry.
     */
    private String remaining_str;
    /**
     * Cache for isSumToTarget(); null means the form items have not been scanned yet.
     */
    private Boolean isSumToTarget = null;
    public int input_type;

    private static final String XML_ATTRIBUTE_TOTAL = "total";

    /**
     * Value that input_type takes in decimal mode; any other value, including the default 0,
     * selects int parsing and summing.
     */
    public static int INPUT_TYPE_DECIMAL = 5;

    public SayUIMultipleNumericReactorModel(ContentObject object, ReactorSection section, SurveyController controller) {
        contentObject = object;
        re4ctorSection = section;
        srvController = controller;

        // The fields are assigned first because isDecimalAllowed and isSumToTarget read them, and
        // input_type must be set before the total is parsed, since it picks the parser.
        if (isDecimalAllowed()) {
            input_type = INPUT_TYPE_DECIMAL;
        }
        if (isSumToTarget()) {
            String totalResolved = getResolvedTotal();

            // Defaults are set before parsing so a failed parse leaves total_str "" and total_int
            // 0; e.g. a total of "1,5" becomes "1.5", which gives total_str "1.5" in decimal mode
            // but fails Integer.parseInt in integer mode.
            total_str = "";
            total_float = 0.0f;
            total_bigdecimal = new BigDecimal(0);
            total_int = 0;
            total_sum = null;
            remaining_str = "";
            try {
                if (input_type == INPUT_TYPE_DECIMAL) {
                    total_float = Float.parseFloat(totalResolved);
                    total_bigdecimal = new BigDecimal(totalResolved);
                    total_str = Float.toString(total_float);
                } else {
                    total_int = Integer.parseInt(totalResolved);
                    total_str = Integer.toString(total_int);
                }

            } catch (NumberFormatException err) {
            }
        }
    }

    @Override
    public String getResolvedTotal () {
        Form thisObject = (Form) contentObject;
        CharSequence total = re4ctorSection.getCompiledText (
                thisObject.getProperty (XML_ATTRIBUTE_TOTAL));

        total = total.toString().replace(',', '.');

        return total.toString();
    }

    @Override
    public boolean validateAnswer(String[] strings) {
        if (!isSumToTarget()) {
            return super.validateAnswer(strings);
        }
        try {
            if (input_type == INPUT_TYPE_DECIMAL) {
                float total_val = Float.parseFloat(total_str);
                if (total_sum != null && Float.parseFloat(total_sum) == total_val) {
                    validationErrorString = "";
                    return true;
                }
            } else {
                int total_val = Integer.parseInt(total_str);
                if (total_sum != null && Integer.parseInt(total_sum) == total_val) {
                    validationErrorString = getStyleString("sayui-toolbar-validate-current-remaining",
                            "Current $current&lt;br&gt;Remaining $remaining")
                            .replace("$current", total_sum)
                            .replace("$remaining", remaining_str);
                    return true;
                }
            }


        } catch (NumberFormatException err) {
            // If the total cannot be parsed, the answer is accepted. After a non-numeric entry
            // calculateSum sets total_sum to "", and that answer is refused below.
            if ("".equals(total_str)) {
                return true;
            }
        }

        // isEmpty turns true as soon as any entry is non-empty; only then can the
        // current/remaining message be chosen, otherwise the target message is built.
        boolean isEmpty = false;
        for (String str: strings) {
            if (!"".equals(str)) {
                isEmpty = true;
            }
        }

        if (isEmpty) {
            // A negative remainder means the sum is over the target, and an empty one that a field
            // holds no number, so the target is shown rather than current/remaining.
            if (remaining_str.startsWith("-") || "".equals(remaining_str)) {
                validationErrorString =
                        getStyleString("sayui-must-meet-total-txt",
                                "Please fill in the fields for a total of $total")
                        .replace("$total", total_str);
            } else {
                validationErrorString = getStyleString("sayui-toolbar-validate-current-remaining",
                        "Current $current&lt;br&gt;Remaining $remaining")
                        .replace ("$current", total_sum)
                        .replace ("$remaining", remaining_str);
            }
        } else {
            validationErrorString =
                    getStyleString("sayui-must-meet-total-txt",
                            "Please fill in the fields for a total of $total")
                    .replace("$total", total_str);
        }

        // Whichever message was chosen is compiled through the section before false is returned.
        validationErrorString = re4ctorSection.getCompiledText(validationErrorString).toString();
        return false;
    }

    @Override
    public String getInstructionText() {
        // Validates one empty entry so that, unless the stored sum already meets the target, the
        // target message is built; validationErrorString is overwritten as a side effect.
        validateAnswer(new String[]{""});
        return validationErrorString;
    }

    /**
     * Empty entries are skipped, so all-empty input gives total_sum "0" and remaining_str equal to
     * the total. In integer mode the float sum is cast to int, so entries "2.5" and "2.5" give
     * "5"; decimal mode keeps BigDecimal digits and scale.
     */
    public void calculateSum(String[] data) {
        BigDecimal sum_bigdecimal = new BigDecimal(0);
        if (!isSumToTarget()) {
            return;
        }

        float sum = 0.0f;

        for (String str: data) {
            if (str.equalsIgnoreCase("")) {
                continue;
            }

            try {
                sum += Float.parseFloat(str);
                sum_bigdecimal = sum_bigdecimal.add(new BigDecimal(str));
            } catch (NumberFormatException err) {
                total_sum = "";
                remaining_str = "";
                return;
            }
        }

        if (input_type == INPUT_TYPE_DECIMAL) {
            total_sum = sum_bigdecimal.toString();
            BigDecimal sub = total_bigdecimal.subtract(sum_bigdecimal);
            remaining_str = sub.toString();
        } else {
            total_sum = Integer.toString((int)sum);
            remaining_str = Integer.toString(total_int - (int)sum);
        }
    }

    @Override
    public void onTextChanged(String[] data) {
        calculateSum(data);
    }

    @Override
    public Boolean isSumToTarget() {
        if (isSumToTarget != null) return isSumToTarget;

        isSumToTarget = false;
        Form form = (Form)contentObject;
        for (FormItem fi: form.formItems) {
            ContentObject co = re4ctorSection.getObject(fi.getItemObjectId());

            if (co instanceof TextInput) {
                TextInput textInput = (TextInput)co;
                if (textInput.getBooleanProperty("isSumToTarget", false)) {
                    isSumToTarget = true;
                    totalObjectId = fi.getItemObjectId();
                }
            }
        }
        return isSumToTarget;
    }

    /**
     * Adds the total text field object id to the AnswerPacket object
     * but only if the form has a isSumToTarget property
     */
    @Override
    public Object getAnswer(JSONObject data) {
        AnswerPacket answerPacket = (AnswerPacket)super.getAnswer(data);

        // total_sum is null until calculateSum has run, so no total packet is added before the
        // first edit.
        if (totalObjectId != null && total_sum != null) {
            ReactorPacket[] existingAnswerPackets = answerPacket.ansPackets;
            // Existing packets are copied into an array one slot longer; casting each to
            // AnswerPacket holds because the parent builds ansPackets as an AnswerPacket array.
            AnswerPacket[] allPackets = new AnswerPacket[existingAnswerPackets.length + 1];

            for (int i = 0; i < allPackets.length; i++) {
                if (i < existingAnswerPackets.length) {
                    allPackets[i] = (AnswerPacket)existingAnswerPackets[i];
                }
            }

            allPackets[existingAnswerPackets.length] = new AnswerPacket (
                            re4ctorSection.getId(), totalObjectId, total_sum);

            // Strip the section prefix from the answer id
            allPackets[existingAnswerPackets.length].answerId =
                    allPackets[existingAnswerPackets.length].answerId
                            .substring(allPackets[existingAnswerPackets.length]
                                    .answerId.indexOf (".")+1).toString().trim();
            answerPacket.ansPackets = allPackets;
        }

        return answerPacket;
    }

    @Override
    public String getSubtitle() {
        String subtitle = getStyleString("sayui-must-meet-total-txt",
                "Please fill in the fields for a total of $total")
                .replace("$total", total_str);

        return re4ctorSection.getCompiledText(subtitle).toString();

    }

    @Override
    public boolean shouldHideExtendedFab() {
        return "0".equals(remaining_str) || "".equals(validationErrorString);
    }

    @Override
    public boolean isDecimalAllowed() {
        // An absent property reads as -1 and means integer mode; any other value, 0 included,
        // enables decimal mode.
        return contentObject.getPropertyInt("decimal-places-allowed", -1) != -1;
    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    @Override
    public void setImageViewed(boolean viewed) {

    }

}
