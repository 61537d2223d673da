/*
 * Supplies what every SayUI screen shares: builders for the question and subtitle texts, the
 * question image, the title bar and the navigation container; background, cursor and font styling;
 * and dp-to-pixel conversion. The Next, Back and Menu actions cast the model to
 * SayUIQuestionInterface and forward to it. Next passes the subclass's getAnswer together with
 * actionAnswer, which invokeCustomButton fills from the action-button dialog just before it
 * submits. The lifecycle hooks and backSelected are defaults for subclasses to override.
 */
package com.drabevan.say.ui.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUIQuestionInterface;
import com.drabevan.say.ui.items.SayUIActionButton;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.drabevan.say.ui.items.SayUITopTitlebar;

import java.util.List;

import org.json.JSONObject;

/**
 * Base of every SayUI screen. A subclass sets its model after super(context), then builds its
 * views into rootView; the constructor here therefore never touches the model. The screen shows
 * rootView once SayUIRe4ctorViewController asks for its view.
 */
public abstract class SayUIViewController extends FrameLayout {

    /**
     * Built by the subclass; getScreenView attaches it the first time the screen is asked for its
     * view.
     */
    protected ViewGroup rootView;
    /**
     * Set only by getNavigationContainer; it stays null for screens built under a title bar.
     */
    protected SayUINavigationContainer navigationContainer;
    protected int blackColor = Color.BLACK;
    protected int whiteColor = Color.WHITE;
    /**
     * Read from the model in getNavigationContainer; while it is null invokeCustomButton does
     * nothing.
     */
    protected SayUIActionButton actionButton;
    /**
     * The value of the action the user chose with the action button, sent with the answer.
     */
    protected String actionAnswer;

    public SayUIViewController(Context context) {
        super(context);
    }

    public SayUIViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract SayUIInterface getModel();

    /**
     * The view of this screen: rootView, placed in this view on first use.
     */
    public View getScreenView() {
        // The parent check keeps repeated calls from adding rootView twice, which Android refuses
        // for a view that already has a parent. The method returns this frame, not rootView.
        if (rootView != null && rootView.getParent() == null) {
            addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public Object getAnswer() {
        // Screens without input answer null; input screens override this.
        return null;
    }

    /**
     * A model that does not implement SayUIQuestionInterface makes this cast throw a
     * ClassCastException.
     */
    public void invokeNextButton() {
        ((SayUIQuestionInterface) getModel()).invokeNextButton(getAnswer(), actionAnswer);
    }

    public void invokePreviousButton() {
        ((SayUIQuestionInterface) getModel()).invokePreviousButton();
    }

    public void invokeMenuButton() {
        ((SayUIQuestionInterface) getModel()).invokeMenuButton();
    }

    /**
     * Lets the user choose one of the action button's actions; the choice is sent as actionAnswer
     * with the answer.
     */
    public void invokeCustomButton() {
        if (actionButton == null) {
            return;
        }
        final List<JSONObject> actions = actionButton.getActionButtons();
        CharSequence[] labels = new CharSequence[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            // An action without a label shows as an empty row.
            labels[i] = actions.get(i).optString("label", "");
        }
        // The dialog is built on the model's root activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getModel().getRootActivity());
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes actions in the same order as labels; the chosen value is stored,
                // then Next is submitted with it at once.
                actionAnswer = actionButton.getActionValue(which);
                invokeNextButton();
            }
        });
        // The label comes from the style strings, with "Cancel" as the fallback; cancelling leaves
        // actionAnswer unchanged.
        builder.setNegativeButton(getModel().getStyleString("cmd-close-txt", "Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Returns true when the default back handling should run, false when this screen handled it.
     */
    public boolean backSelected() {
        return true;
    }

    public void viewWillAppear() {
    }

    public void viewDidAppear() {
    }

    public void viewWillDisappear() {
    }

    public void viewDidDisappear() {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    /**
     * The question layout: content goes into R.id.navigation_container_view, above the bar with
     * Back, Menu, the action button and Next.
     */
    public ViewGroup getNavigationContainer(Context context) {
        // Reads getModel, so it must run after the subclass has set its model; it sets
        // actionButton and navigationContainer as side effects.
        actionButton = getModel().getActionButton();
        navigationContainer = new SayUINavigationContainer(context, this);
        return navigationContainer;
    }

    public View getTopTitleBar(Context context, String title, View.OnClickListener customButtonListener) {
        return new SayUITopTitlebar(context, this, title, customButtonListener);
    }

    public TextView getQuestionTextView(Context context, CharSequence text, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        // The dimension resource is already in pixels, hence COMPLEX_UNIT_PX.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_large));
        int padding = getDpInPx(context, 16);
        // The bottom padding is half the rest: 16 dp around, 8 dp below.
        textView.setPadding(padding, padding, padding, padding / 2);
        setCustomFontForView(context, textView);
        return textView;
    }

    public TextView getSubtitleTextView(Context context, CharSequence text, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));
        int padding = getDpInPx(context, 16);
        textView.setPadding(padding, 0, padding, padding / 2);
        setCustomFontForView(context, textView);
        return textView;
    }

    /**
     * The questionView argument is ignored.
     */
    public View getImageView(Context context, TextView questionView) {
        return getImageView(context);
    }

    /**
     * The question image, full width or as a thumbnail; a tap marks it viewed.
     */
    public View getImageView(Context context) {
        // Only screens with question models may call this, because of the cast.
        final SayUIQuestionInterface model = (SayUIQuestionInterface) getModel();
        Bitmap image = model.getQuestionImage(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(image);
        imageView.setAdjustViewBounds(true);
        // A thumbnail is 120 dp high, e.g. 240 px at density 2; a full image keeps its own height.
        int height = model.showFullImage() ? ViewGroup.LayoutParams.WRAP_CONTENT : getDpInPx(context, 120);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only marks the image viewed; it does not enlarge it.
                model.setImageViewed(true);
            }
        });
        return imageView;
    }

    public void setCustomFontForView(Context context, TextView textView) {
        textView.setTypeface(getTypeFace(context));
    }

    public Typeface getTypeFace(Context context) {
        return Typeface.DEFAULT;
    }

    public int getDpInPx(Context context, int dp) {
        // Rounds to whole pixels: 24 dp at density 2.625 gives 63 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int getDPInPixels(int dp, Context context) {
        // The same conversion with the arguments swapped.
        return getDpInPx(context, dp);
    }

    public void setCursorColor(EditText editText, int color) {
        // setTextCursorDrawable exists only from Android Q, so older versions keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize(getDpInPx(editText.getContext(), 2), 0);
            editText.setTextCursorDrawable(cursor);
        }
    }

    public void setGradientColorsWithStroke(View view, int strokePx, int strokeColor, int fillColor) {
        // A radius of 0 gives square corners.
        setGradientColorsWithStroke(view, strokePx, 0, strokeColor, fillColor);
    }

    public void setGradientColorsWithStroke(View view, int strokePx, int radiusPx, int strokeColor, int fillColor) {
        GradientDrawable background = getStrokeDrawable(strokePx, strokeColor, fillColor);
        background.setCornerRadius(radiusPx);
        view.setBackground(background);
    }

    public void setGradientColorsWithStrokeTopCorners(View view, int strokePx, int radiusPx, int strokeColor, int fillColor) {
        GradientDrawable background = getStrokeDrawable(strokePx, strokeColor, fillColor);
        // The radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // first four values round only the top corners.
        background.setCornerRadii(new float[]{radiusPx, radiusPx, radiusPx, radiusPx, 0, 0, 0, 0});
        view.setBackground(background);
    }

    public void setGradientColorsWithStrokeBottomCorners(View view, int strokePx, int radiusPx, int strokeColor, int fillColor) {
        GradientDrawable background = getStrokeDrawable(strokePx, strokeColor, fillColor);
        // The last four values round only the bottom corners.
        background.setCornerRadii(new float[]{0, 0, 0, 0, radiusPx, radiusPx, radiusPx, radiusPx});
        view.setBackground(background);
    }

    /**
     * A rounded fill with a raised shadow, as on buttons.
     */
    public void setGradientColorsWithShadow(View view, int fillColor, int strokeColor) {
        Context context = view.getContext();
        GradientDrawable background = getStrokeDrawable(getDpInPx(context, 1), strokeColor, fillColor);
        background.setCornerRadius(getDpInPx(context, 4));
        view.setBackground(background);
        // A 4 dp elevation casts the shadow under the rounded background.
        view.setElevation(getDpInPx(context, 4));
    }

    public void setInputTextLayoutColor(int color, TextInputLayout textInputLayout) {
        textInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(color));
    }

    public int adjustAlpha(int color, float factor) {
        // Only alpha is scaled: alpha 255 with factor 0.5 gives 127.5, rounded to 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private GradientDrawable getStrokeDrawable(int strokePx, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        // Each helper starts from this plain rectangle; the callers set any corner radius
        // afterwards.
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setStroke(strokePx, strokeColor);
        return drawable;
    }
}
