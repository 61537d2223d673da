package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUISetPasswordReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

import java.util.regex.Pattern;

/**
 * Set Password View Controller
 */
public class SayUISetPasswordViewController extends SayUIViewController {

    private SayUISetPasswordReactorModel setPasswordModel;

    private EditText password;
    private EditText confirmPassword;
    private TextView errorTextView;
    private TextView validationTextView;
    private ImageView imgLogo;
    private Button setPasswordButton;

    private Drawable logoImage;
    private String userId;
    /**
     * These stay 0 and null only until initViews reads them from the model. That happens before
     * either text listener can fire.
     */
    private int minPasswordLength = 0;
    private int recommendedPasswordLength = 0;
    private String minPasswordRegex = null;
    private String recommendedPasswordRegex = null;
    /**
     * adjustAlpha multiplies the colour's existing alpha by this value. For an opaque colour, 255
     * * 0.5 = 127.5, which rounds to 128.
     */
    private float disableTransparency = 0.5f;
    private int editTextBorderThicknessDP = 1;
    private int editTextBorderRoundedDP = 2;
    private Context currentContext;

    /**
     * Constructor
     */
    public SayUISetPasswordViewController(final Context context, final SayUISetPasswordReactorModel model, final Drawable logoImage, final String userId) {

        super(context);

        // The fields must be set before initViews runs, because it reads the model, the logo and
        // currentContext straight away.
        this.setPasswordModel = model;
        this.logoImage = logoImage;
        this.userId = userId;
        this.currentContext = context;

        initViews(context, null);
    }

    /**
     * Initialize views
     */
    private void initViews(Context context, AttributeSet attributeSet) {

        // rootView comes from SayUIViewController. Because fillViewport is set, the inflated
        // layout stretches to at least the full height even when its content is shorter.
        rootView = new ScrollView(context);
        rootView.setBackgroundColor(this.setPasswordModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView)rootView).setFillViewport(true);

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        rootView.setPadding(0, 0, 0, 0);

        /* Inflate layout for view */
        LayoutInflater.from(context).inflate(R.layout.say_ui_set_password_layout, rootView);

        LinearLayout container = (LinearLayout)rootView.findViewById(R.id.set_password_container);
        Resources resources = context.getResources();
        container.setPadding
                (
                    (int)resources.getDimension(R.dimen.activity_horizontal_margin),
                    (int)resources.getDimension(R.dimen.activity_vertical_margin),
                    (int)resources.getDimension(R.dimen.activity_vertical_margin),
                    (int)resources.getDimension(R.dimen.activity_vertical_margin)
                );

        imgLogo = (ImageView) rootView.findViewById(R.id.set_password_logo_image);
        imgLogo.setImageDrawable(scaleLogoImage(logoImage, context));

        /* Setup the error text */
        errorTextView = (TextView) rootView.findViewById(R.id.set_password_error_text);
        // This view always holds the mismatch message. The listeners only toggle whether it is
        // visible.
        errorTextView.setText(this.setPasswordModel.getTextForIdentifier("set_password.passwords_not_equal"));
        errorTextView.setTextColor(this.setPasswordModel.getColorForIdentifier("C6"));
        this.setCustomFontForView(context, errorTextView);
        errorTextView.setVisibility(View.INVISIBLE);

        /* setup password strength subtitle */
        validationTextView = (TextView) rootView.findViewById(R.id.validation_text);
        // The text starts empty and hidden. The password listener fills it and shows it once any
        // text is typed.
        validationTextView.setText("");
        validationTextView.setTextColor(Color.parseColor("#C61236"));
        this.setCustomFontForView(context, validationTextView);
        validationTextView.setVisibility(View.INVISIBLE);

        /* setup subtitle */
        final TextView subtitleTextView = (TextView) rootView.findViewById(R.id.set_password_subtitle);
        subtitleTextView.setText(this.setPasswordModel.getTextForIdentifier("set_password.subtitle"));
        subtitleTextView.setTextColor(this.setPasswordModel.getColorForIdentifier("C3"));
        this.setCustomFontForView(context, subtitleTextView);

        /* Get specs on what is required for a minimum strength password */
        this.minPasswordLength = this.setPasswordModel.getMinPasswordLength();
        this.recommendedPasswordLength = this.setPasswordModel.getRecommendedPasswordLength();
        this.minPasswordRegex = this.setPasswordModel.getMinPasswordRegex();
        this.recommendedPasswordRegex = this.setPasswordModel.getRecommendedPasswordRegex();

        /* User enter password*/
        this.password = (EditText)rootView.findViewById(R.id.password);
        this.setCustomFontForView(context, password);
        this.password.setHintTextColor(this.setPasswordModel.getColorForIdentifier("C3"));
        this.password.setTextColor(this.setPasswordModel.getColorForIdentifier("C3"));
        this.password.setHint(this.setPasswordModel.getTextForIdentifier("set_password.placeholder_password"));

        // These pixel sizes are only for the initial borders. Each listener works them out again
        // when it runs.
        final int edittextBorderThicknessPx = this.getDPInPixels(this.editTextBorderThicknessDP, currentContext);
        final int edittextBorderRoundedPx = this.getDPInPixels(this.editTextBorderRoundedDP, currentContext);

        this.setGradientColorsWithStroke
        (
            this.password,
            edittextBorderThicknessPx,
            edittextBorderRoundedPx,
            blackColor,
            whiteColor
        );

        // This listener uses confirmPassword, which is only looked up further down in initViews.
        // That works only because nothing types into or sets the password text before initViews
        // finishes. Setting password text any earlier would hit a null confirmPassword.
        this.password.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                //*-- Ignore --*
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                //*-- Ignore --*
            }

            // Empty text is checked first, then the recommended tier, then the minimum tier, so a
            // password that meets both tiers shows as strong. Each tier compiles its regex only
            // when the length test passes, because && stops early. Once that length is reached,
            // the regex must not be null.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                /* Hide error message, as we are trying to create a new password */
                errorTextView.setVisibility(View.INVISIBLE);
                // The label is shown on any change. The empty branch below hides it again.
                validationTextView.setVisibility(View.VISIBLE);

                final int edittextBorderThicknessPx = getDPInPixels(editTextBorderThicknessDP, currentContext);
                final int edittextBorderRoundedPx = getDPInPixels(editTextBorderRoundedDP, currentContext);

                //disable and reset confirm password field when the password field changes
                confirmPassword.setEnabled(false);
                // Clearing the confirm field runs its own listener with empty text. That resets
                // the confirm border, hides the mismatch message and disables the button, so the
                // confirmation always has to be typed again after any password edit.
                confirmPassword.setText("");

                /* First check whether there are characters inputted into the first */
                if (s.length() == 0)
                {
                    /* Password empty */
                    setGradientColorsWithStroke(password, edittextBorderThicknessPx, edittextBorderRoundedPx, blackColor, whiteColor);
                    validationTextView.setVisibility(View.INVISIBLE);
                }
                /* Otherwise, check if password is strong enough */
                else if(s.length() >= recommendedPasswordLength && stringMatchesRegex(s.toString(),recommendedPasswordRegex) == true)
                {
                    /*Strong Password*/

                    //enable and set confirm password field
                    confirmPassword.setEnabled(true);
                    confirmPassword.setTextColor(setPasswordModel.getColorForIdentifier("C3"));
                    confirmPassword.setHintTextColor(setPasswordModel.getColorForIdentifier("C3"));

                    //highlight border
                    setGradientColorsWithStrokeTopCorners(password, edittextBorderThicknessPx, edittextBorderRoundedPx, Color.parseColor("#12b629"), whiteColor);

                    validationTextView.setText(setPasswordModel.getTextForIdentifier("set_password.password_strength_strong"));
                    validationTextView.setTextColor(Color.WHITE);

                    // The validation label gets the same colour as the password border, for both
                    // stroke and fill, so the two read as one block. The insufficient and good
                    // branches do the same.
                    setGradientColorsWithStrokeBottomCorners(validationTextView, edittextBorderThicknessPx, edittextBorderRoundedPx, Color.parseColor("#12b629"), Color.parseColor("#12b629"));

                }
                else if(s.length() >= minPasswordLength && stringMatchesRegex(s.toString(),minPasswordRegex) == true)
                {
                    /*Good Enough Password*/

                    //enable and set confirm password field
                    confirmPassword.setEnabled(true);

                    confirmPassword.setTextColor(setPasswordModel.getColorForIdentifier("C3"));
                    confirmPassword.setHintTextColor(setPasswordModel.getColorForIdentifier("C3"));
                    //highlight boarder
                    setGradientColorsWithStrokeTopCorners(password, edittextBorderThicknessPx, edittextBorderRoundedPx, Color.parseColor("#ff8000"), whiteColor);

                    validationTextView.setText(setPasswordModel.getTextForIdentifier("set_password.password_strength_good"));
                    validationTextView.setTextColor(Color.WHITE);

                    setGradientColorsWithStrokeBottomCorners(validationTextView, edittextBorderThicknessPx, edittextBorderRoundedPx, Color.parseColor("#ff8000"), Color.parseColor("#ff8000"));
                }
                else
                {
                    /* Password not strong enough */
                    //keep fields inaccessible and reset the confirm password field

                    confirmPassword.setEnabled(false);

                    // Below the minimum tier the confirm field stays disabled and is dimmed to
                    // half alpha again, undoing the full colour set by a stronger tier.
                    confirmPassword.setTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C3"), disableTransparency));
                    confirmPassword.setHintTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C3"), disableTransparency));

                    //keep border red
                    setGradientColorsWithStrokeTopCorners(password, edittextBorderThicknessPx, edittextBorderRoundedPx, Color.parseColor("#C61236"), whiteColor);

                    validationTextView.setText(setPasswordModel.getTextForIdentifier("set_password.password_strength_insufficient"));
                    validationTextView.setTextColor(Color.WHITE);

                    setGradientColorsWithStrokeBottomCorners(validationTextView, edittextBorderThicknessPx, edittextBorderRoundedPx, Color.parseColor("#C61236"), Color.parseColor("#C61236"));
                }
            }
        });

        /* User needs to confirm password*/
        this.confirmPassword = (EditText)rootView.findViewById(R.id.confirmpassword);
        this.setCustomFontForView(context, confirmPassword);

        this.confirmPassword.setHintTextColor(adjustAlpha(this.setPasswordModel.getColorForIdentifier("C3"), disableTransparency));
        this.confirmPassword.setTextColor(adjustAlpha(this.setPasswordModel.getColorForIdentifier("C3"), disableTransparency));

        this.confirmPassword.setHint(this.setPasswordModel.getTextForIdentifier("set_password.placeholder_confirm"));
        // The confirm field starts disabled. Only the password listener enables it, once the
        // password reaches the minimum tier.
        confirmPassword.setEnabled(false); //put it after setting hint and text color

        this.setGradientColorsWithStroke
        (
            this.confirmPassword,
            edittextBorderThicknessPx,
            edittextBorderRoundedPx,
            blackColor,
            whiteColor
        );

        this.confirmPassword.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                //*-- Ignore --*
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                //*-- Ignore --*
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                /* Hide error message, as we are trying to create a new password */
                errorTextView.setVisibility(View.INVISIBLE);

                final int edittextBorderThicknessPx = getDPInPixels(editTextBorderThicknessDP, currentContext);
                final int edittextBorderRoundedPx = getDPInPixels(editTextBorderRoundedDP, currentContext);

                /* turn the text black again when they start typing -- the hint is grey */
                confirmPassword.setTextColor(blackColor);

                /* First check whether there are characters inputted into the confirm field */
                if (s.length() == 0)
                {
                    /* Password empty */
                    confirmPassword.setHintTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C3"), disableTransparency));
                    // This replaces the black text colour set just above. An empty confirm field
                    // goes back to its dimmed look.
                    confirmPassword.setTextColor(adjustAlpha(blackColor, disableTransparency));
                    setGradientColorsWithStroke(confirmPassword, edittextBorderThicknessPx, edittextBorderRoundedPx, setPasswordModel.getColorForIdentifier("C3"), whiteColor);
                    errorTextView.setVisibility(View.INVISIBLE);
                    // Nothing is confirmed, so the button is disabled and dimmed as at the start.
                    setPasswordButton.setEnabled(false);
                    setPasswordButton.setTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C6"), disableTransparency));
                    setGradientColorsWithShadow(setPasswordButton, adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), disableTransparency), adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), disableTransparency));
                }
                /* Otherwise, check if both passwords match */
                else if(s.toString().equals(password.getText().toString()))
                {
                    setGradientColorsWithStroke(confirmPassword, edittextBorderThicknessPx, edittextBorderRoundedPx, setPasswordModel.getColorForIdentifier("C3"), whiteColor);

                    // This is the only place the button is enabled. It starts disabled and is
                    // disabled again on a mismatch or an empty confirm field.
                    setPasswordButton.setEnabled(true);
                    setPasswordButton.setTextColor(setPasswordModel.getColorForIdentifier("C6"));

                    setGradientColorsWithShadow(setPasswordButton, setPasswordModel.getColorForIdentifier("C1"), setPasswordModel.getColorForIdentifier("C1"));

                }
                else
                {
                    /* Passwords do not match */
                    setGradientColorsWithStrokeBottomCorners(errorTextView, edittextBorderThicknessPx, edittextBorderRoundedPx,setPasswordModel.getColorForIdentifier("C3"), setPasswordModel.getColorForIdentifier("C3"));

                    /* Show error password does not match */
                    errorTextView.setVisibility(View.VISIBLE);
                    setGradientColorsWithStrokeTopCorners(confirmPassword, edittextBorderThicknessPx, edittextBorderRoundedPx, setPasswordModel.getColorForIdentifier("C3"), whiteColor);

                    // The button stays disabled and dimmed until a later exact match enables it
                    // again.
                    setPasswordButton.setEnabled(false);
                    // set button text color
                    setPasswordButton.setTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C6"), disableTransparency));
                    // set button background
                    setGradientColorsWithShadow(setPasswordButton, adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), disableTransparency), adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), disableTransparency));
                }
            }
        });

        /* Create Button */
        this.setPasswordButton = (Button)rootView.findViewById(R.id.set_password_btn);
        // The button starts disabled and at half alpha, in both its text and its background.
        setPasswordButton.setEnabled(false);
        this.setCustomFontForView(context, this.setPasswordButton);

        this.setGradientColorsWithShadow(this.setPasswordButton, adjustAlpha(this.setPasswordModel.getColorForIdentifier("C1"), disableTransparency), adjustAlpha(this.setPasswordModel.getColorForIdentifier("C1"), disableTransparency));
        this.setPasswordButton.setText(this.setPasswordModel.getTextForIdentifier("set_password.set_button"));
        this.setPasswordButton.setTextColor(adjustAlpha(this.setPasswordModel.getColorForIdentifier("C6"), disableTransparency));
        this.setPasswordButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                /* Submit the password if both fields match */
                if(password.getText().toString().equals(confirmPassword.getText().toString()))
                {
                    // The text sent is the one the match test and the strength tiers checked,
                    // leading and trailing spaces included.
                    setPasswordModel.setPassword(userId,password.getText().toString());
                }
                else
                {
                    // The click only submits when both fields are equal. Otherwise it only shows
                    // the mismatch message.
                    errorTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        /* Setup back text */
        final TextView backTextView = (TextView) rootView.findViewById(R.id.set_password_back);
        backTextView.setTextColor(this.setPasswordModel.getColorForIdentifier("C3"));

        this.setCustomFontForView(context, backTextView);

        String backText = this.setPasswordModel.getTextForIdentifier("set_password.back_text");
        SpannableString backTextSpan = new SpannableString(backText);
        // The underline covers the whole back text, from index 0 to its length.
        backTextSpan.setSpan(new UnderlineSpan(), 0, backText.length(), 0);
        backTextView.setText(backTextSpan);
        backTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Going back is left to the model. The view does not clear its fields here.
                setPasswordModel.backToLogin();
            }
        });
    }

    /**
     * Adjusts the alpha component of a color by a percentage value.
     *
     * @param color The original color from which the alpha component is to be adjusted.
     * @param percentage A float value between 0 and 1 representing the percentage to adjust the alpha.
     * @return A new color with adjusted alpha component.
     */
    public int adjustAlpha(final int color, final float percentage)
    {
        // Extract the current alpha value from the color
        int alpha = Color.alpha(color);

        // Calculate the new alpha value based on the percentage
        int newAlpha = Math.round(alpha * percentage);

        // Create a new color with the new alpha value and the original RGB values
        return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Scales the provided logo image to fit within specific dimensions based on the view dimensions.
     *
     * @param logoImage The drawable logo image to be scaled.
     * @param context The context to access resources like dimensions and services.
     * @return A scaled Drawable logo image.
     */
    private Drawable scaleLogoImage(Drawable logoImage, Context context)
    {

        // Only BitmapDrawable logos are scaled. A null logo or any other drawable is returned
        // unchanged.
        if(logoImage != null && logoImage instanceof BitmapDrawable)
        {
            Bitmap originalBitmap = ((BitmapDrawable) logoImage).getBitmap();
            int originalWidth = originalBitmap.getWidth();
            int originalHeight = originalBitmap.getHeight();

            // Get the screen dimensions
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels; // Get the full width of the screen

            // Both side margins use the vertical margin dimension.
            int leftMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            int rightMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);

            // Subtract the margins from the screen width
            int availableWidth = screenWidth - leftMargin - rightMargin;

            // Calculate the desired width (70% of available width)
            double desiredWidth = 0.7 * availableWidth;

            // Initially, scale based on width
            double scaleFactor = desiredWidth / originalWidth;

            // Calculate what the height would be based on the initial scaling
            double potentialHeight = originalHeight * scaleFactor;

            // Check if the potential height is more than 30% of height of the availablewidth
            double maxHeight = 0.30 * availableWidth;
            // The logo is capped at 70% of the available width and 30% of it in height. Example:
            // screen 1080, margins 48 each, so 984 available. Width scaling gives factor 688.8 /
            // 400 for a 400x200 logo, which makes the height 344.4. That is at least the maximum
            // of 295.2, so the factor becomes 295.2 / 200 = 1.476. The result is a 590x295 bitmap,
            // since the int casts truncate.
            if(potentialHeight >= maxHeight)
            {
                // If the height is too great, base scaling on height instead
                scaleFactor = maxHeight / originalHeight;
            }

            // Create new scaled bitmap
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (originalWidth * scaleFactor), (int) (originalHeight * scaleFactor), true);

            //create a new BitmapDrawable with the scaled bitmap
            return new BitmapDrawable(context.getResources(), scaledBitmap);
        }
        else
        {
            return logoImage;
        }

    }

    @Override
    public SayUIInterface getModel()
    {

        // This returns the same model that was passed to the constructor.
        return this.setPasswordModel;
    }

    /**
     * matches() needs the whole input to fit the pattern, not just part of it. The pattern is
     * compiled again on every call, which means on every keystroke.
     */
    private boolean stringMatchesRegex(final String input, final String regex)
    {
        return Pattern.compile(regex)
                .matcher(input)
                .matches();
    }
}
