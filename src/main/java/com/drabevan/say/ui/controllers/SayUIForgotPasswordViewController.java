/*
 * Builds a scrolling forgot-password screen with a logo, title, instruction, a user id field, a
 * send button and a back link, all colored from model identifiers. The send button reads the field
 * at click time and passes it to sendForgotPassword after lowercasing with the English locale and
 * trimming. The back link calls backToLogin. Both labels come from model texts, with fixed English
 * fallbacks when a text is empty. The views are built once in the constructor, and the model is
 * the only state the screen keeps.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIForgotPasswordReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

import java.util.Locale;

/**
 * Forgot password, laid out like the login: logo, title, instruction, the user id field, the send
 * button and a link back to the login. The user id is trimmed and lowercased as at the login.
 */
public class SayUIForgotPasswordViewController extends SayUIViewController {

    /**
     * Returned by getModel and read by both click listeners.
     */
    private SayUIForgotPasswordReactorModel forgotPasswordModel;

    public SayUIForgotPasswordViewController(Context context, SayUIForgotPasswordReactorModel model, Drawable logoImage) {
        super(context);
        this.forgotPasswordModel = model;
        // initViews reads forgotPasswordModel, so the field has to be assigned before this call.
        initViews(context, logoImage);
    }

    @Override
    public SayUIInterface getModel() {
        return forgotPasswordModel;
    }

    private void initViews(Context context, Drawable logoImage) {
        // A ScrollView holds a single child, the vertical layout, which lets the column scroll
        // when it is taller than the screen.
        rootView = new ScrollView(context);
        rootView.setBackgroundColor(forgotPasswordModel.getColorForIdentifier("C10"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This one dimension pads all four sides of the column and also sets the vertical margins
        // around the send button.
        int margin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        layout.setPadding(margin, margin, margin, margin);
        rootView.addView(layout);

        ImageView logo = new ImageView(context);
        logo.setImageDrawable(logoImage);
        logo.setAdjustViewBounds(true);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(logo, logoParams);

        layout.addView(getQuestionTextView(context, forgotPasswordModel.getTitleText(), forgotPasswordModel.getColorForIdentifier("C2")));
        layout.addView(getSubtitleTextView(context, forgotPasswordModel.getTextForIdentifier("forgot_password.text"), forgotPasswordModel.getColorForIdentifier("C9")));

        // Final so the send listener can read the field's current text when it is clicked.
        final EditText userId = new EditText(context);
        // The email-address variation selects an email-style keyboard for the user id.
        userId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        userId.setHint(forgotPasswordModel.getTextForIdentifier("forgot_password.userid"));
        userId.setTextColor(forgotPasswordModel.getColorForIdentifier("C2"));
        int padding = getDpInPx(context, 12);
        userId.setPadding(padding, padding, padding, padding);
        // The border and fill use the inherited blackColor and whiteColor rather than model
        // colors.
        setGradientColorsWithStroke(userId, 1, blackColor, whiteColor);
        setCursorColor(userId, forgotPasswordModel.getColorForIdentifier("C8"));
        setCustomFontForView(context, userId);
        layout.addView(userId);

        Button send = new Button(context);
        send.setText(textOr("forgot_password.button", "Send"));
        send.setTextColor(forgotPasswordModel.getColorForIdentifier("C6"));
        setGradientColorsWithShadow(send, forgotPasswordModel.getColorForIdentifier("C1"), forgotPasswordModel.getColorForIdentifier("C1"));
        setCustomFontForView(context, send);
        send.setOnClickListener(v -> forgotPasswordModel.sendForgotPassword(userId.getText().toString().toLowerCase(Locale.ENGLISH).trim()));
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sendParams.setMargins(0, margin, 0, margin);
        layout.addView(send, sendParams);

        TextView back = new TextView(context);
        back.setText(textOr("forgot_password.back", "Back"));
        back.setTextColor(forgotPasswordModel.getColorForIdentifier("C3"));
        back.setGravity(Gravity.CENTER_HORIZONTAL);
        setCustomFontForView(context, back);
        back.setOnClickListener(v -> forgotPasswordModel.backToLogin());
        layout.addView(back);
    }

    /**
     * Returns the model's text unless it is empty; for example, an empty "forgot_password.button"
     * text gives "Send".
     */
    private String textOr(String id, String fallback) {
        String text = forgotPasswordModel.getTextForIdentifier(id);
        return text.length() > 0 ? text : fallback;
    }
}
