/*
 * Builds a login screen inside a ScrollView from an inflated layout, styling each part with colors
 * and texts that the login model looks up by identifier. The model also decides whether an
 * optional country spinner appears and which links show, and the controller sends every tap back
 * to it: login, the custom links, help centre, demo survey, FAQ, privacy policy and links inside
 * the terms text. When the username or password field gains focus, a delayed task uses
 * willLogoAndLoginbtnFit and isViewCompletelyVisible to choose where to scroll. The form is only
 * built when a model is present, so only the constructor that takes a model produces visible
 * content. viewWillDisappear hides the soft keyboard, and viewDidAppear fires a hook.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUILoginInterface;
import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.ReactorUIController;

import java.util.HashMap;
import java.util.Locale;

public class SayUILoginViewController extends SayUIViewController {

    private EditText username;
    private EditText password;
    public SayUILoginInterface loginModel;
    private Drawable logoImage;
    private Button btnLogin;
    private TableLayout tableLayout;
    private ImageView imgLogo;
    private View divider;

    /**
     * One listener serves by id, so other views could share it; only the login button's id
     * triggers a login.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.login_btn) {
                // The username is lowercased with Locale.ENGLISH, so the device language's case
                // rules never apply, and then trimmed, so " Alice " becomes "alice". The password
                // is passed exactly as typed.
                loginModel.login(username.getText().toString().toLowerCase(Locale.ENGLISH).trim(), password.getText().toString());
            }
        }
    };

    /**
     * loginModel and logoImage must be assigned before initViews runs, because initViews returns
     * early without a model and scales logoImage for the logo view.
     */
    public SayUILoginViewController(Context context, SayUILoginInterface loginModel, Drawable image) {
        super(context);
        this.loginModel = loginModel;
        logoImage = image;
        initViews(context, null);
    }

    /**
     * No model is set here, so initViews returns at once and rootView and the field views stay
     * unassigned.
     */
    public SayUILoginViewController(Context context) {
        super(context);
        initViews(context, null);
    }

    public SayUILoginViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SayUILoginViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // A view made by layout inflation has no model, so its form is not built and it shows
        // nothing.
        if (loginModel == null) return;

        // rootView comes from the superclass. fillViewport stretches the inflated content to at
        // least the visible height, so short forms still fill the screen.
        rootView = new ScrollView(context);
        rootView.setBackgroundColor(loginModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        rootView.setPadding(0, 0, 0, 0);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing rootView as the parent attaches the inflated layout directly, so the
        // findViewById calls below search inside it.
        inflater.inflate(R.layout.say_ui_login_layout, rootView);

        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.login_container);
        container.setPadding(
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin)
        );

        tableLayout = (TableLayout) rootView.findViewById(R.id.table_user);
        setGradientColorsWithStroke(tableLayout, 1, blackColor, whiteColor);

        imgLogo = (ImageView) rootView.findViewById(R.id.logo_image);
        imgLogo.setImageDrawable(scaleLogoImage(logoImage, context));

        username = (EditText) rootView.findViewById(R.id.username);
        password = (EditText) rootView.findViewById(R.id.password);
        setCustomFontForView(context, username);
        setCustomFontForView(context, password);
        username.setHintTextColor(loginModel.getColorForIdentifier("C3"));
        password.setHintTextColor(loginModel.getColorForIdentifier("C3"));
        username.setTextColor(blackColor);
        password.setTextColor(blackColor);
        username.setHint(loginModel.getTextForIdentifier("login.userid"));
        password.setHint(loginModel.getTextForIdentifier("login.password"));

        // After 750 ms, if the span from the logo top to the button bottom fits in the scroll
        // view, it scrolls so the logo sits at the top. Otherwise it scrolls to the table top, but
        // only when the button or the table is not fully shown.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Wait a moment, then scroll so the login fields are visible
                    rootView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (willLogoAndLoginbtnFit()) {
                                // Scroll so logo at top
                                rootView.scrollTo(0, imgLogo.getTop());
                            } else if (!isViewCompletelyVisible(btnLogin) || !isViewCompletelyVisible(tableLayout)) {
                                rootView.scrollTo(0, tableLayout.getTop());
                            }
                        }
                    }, 750);
                }
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Wait a moment, then scroll so the login fields are visible
                    rootView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (willLogoAndLoginbtnFit()) {
                                // Scroll so logo at top
                                rootView.scrollTo(0, imgLogo.getTop());
                            } else if (!isViewCompletelyVisible(btnLogin) || !isViewCompletelyVisible(tableLayout)) {
                                // For the password field it scrolls further by the field's bottom
                                // within its parent table. For example, a table top of 400 plus a
                                // password bottom of 120 scrolls to 520.
                                rootView.scrollTo(0, tableLayout.getTop() + password.getBottom());
                            }
                        }
                    }, 750);
                }
            }
        });
        setCursorColor(username, loginModel.getColorForIdentifier("C8"));
        setCursorColor(password, loginModel.getColorForIdentifier("C8"));
        divider = rootView.findViewById(R.id.divider);
        divider.setBackgroundColor(blackColor);

        // The model may return null. The row is then never built, and countryTable is hidden
        // further down.
        Spinner countrySpinner = loginModel.getCountrySpinner(context, getTypeFace(context));
        TableLayout countryTable = (TableLayout) rootView.findViewById(R.id.table_country_select);
        setGradientColorsWithStroke(countryTable, 1, blackColor, whiteColor);

        if (countrySpinner != null) {
            // Add table row for country spinner
            TableRow tableRow = new TableRow(context);
            tableRow.setId(ReactorUIController.getNextUniqueViewId());
            RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(tableParams);
            // A width of 0 with weight 1 makes the spinner take the row's full width.
            TableRow.LayoutParams trParams = new TableRow.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            countrySpinner.setLayoutParams(trParams);
            countrySpinner.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.spinner_ab_default_holo_light));
            int spinnerPadding = getDpInPx(context, 10);
            countrySpinner.setPadding(spinnerPadding, spinnerPadding, spinnerPadding, spinnerPadding);
            tableRow.addView(countrySpinner);
            countryTable.addView(tableRow);
        }

        // Terms and Privacy
        TextView termsAndPrivacyLabel = (TextView) rootView.findViewById(R.id.terms_and_privacy);
        termsAndPrivacyLabel.setTextColor(loginModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, termsAndPrivacyLabel);
        // URL spans in the HTML terms text are rewritten so taps go to loginModel.openURL and are
        // not opened directly.
        setTextViewHTML(termsAndPrivacyLabel, loginModel.getTextForIdentifierWithHtml("login.accept_terms_privacy"), loginModel.getColorForIdentifier("C3"));

        if (countrySpinner == null) {
            countryTable.setVisibility(View.GONE);
        } else {
            countryTable.setVisibility(View.VISIBLE);
        }

        btnLogin = (Button) rootView.findViewById(R.id.login_btn);
        btnLogin.setText(loginModel.getTextForIdentifier("login.button"));
        btnLogin.setTextColor(loginModel.getColorForIdentifier("C6"));
        btnLogin.setOnClickListener(onButtonClickListener);

        setCustomFontForView(context, btnLogin);

        setGradientColorsWithShadow(btnLogin, loginModel.getColorForIdentifier("C1"), loginModel.getColorForIdentifier("C1"));

        TextView customLink = (TextView) rootView.findViewById(R.id.custom_link);
        customLink.setTextColor(loginModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, customLink);
        // Link
        String customLinkText = loginModel.getTextForIdentifier("login.custom_link");
        final SpannableString customLinkString = new SpannableString(customLinkText);
        // The underline covers the whole text. An empty text gets a span from 0 to 0.
        customLinkString.setSpan(new UnderlineSpan(), 0, customLinkText.length(), 0);
        customLink.setText(customLinkString);
        customLink.setOnClickListener(v -> loginModel.customLink());
        // The default is true, so this link stays hidden unless the content object sets
        // "hide-custom-link" to false. links 2 and 3 follow the same rule.
        if (loginModel.getContentObject().getBooleanProperty("hide-custom-link", true)) {
            customLink.setVisibility(View.GONE);
        }
        TextView customLink2 = (TextView) rootView.findViewById(R.id.custom_link2);
        customLink2.setTextColor(loginModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, customLink2);
        // Link2
        String customLinkText2 = loginModel.getTextForIdentifier("login.custom_link2");
        final SpannableString customLinkString2 = new SpannableString(customLinkText2);
        customLinkString2.setSpan(new UnderlineSpan(), 0, customLinkText2.length(), 0);
        customLink2.setText(customLinkString2);
        customLink2.setOnClickListener(v -> loginModel.customLink2());
        if (loginModel.getContentObject().getBooleanProperty("hide-custom-link2", true)) {
            customLink2.setVisibility(View.GONE);
        }
        TextView customLink3 = (TextView) rootView.findViewById(R.id.custom_link3);
        customLink3.setTextColor(loginModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, customLink3);
        // Link3
        String customLinkText3 = loginModel.getTextForIdentifier("login.custom_link3");
        final SpannableString customLinkString3 = new SpannableString(customLinkText3);
        customLinkString3.setSpan(new UnderlineSpan(), 0, customLinkText3.length(), 0);
        customLink3.setText(customLinkString3);
        customLink3.setOnClickListener(v -> loginModel.customLink3());
        if (loginModel.getContentObject().getBooleanProperty("hide-custom-link3", true)) {
            customLink3.setVisibility(View.GONE);
        }
        TextView forgotPassword = (TextView) rootView.findViewById(R.id.forgot_pwd);
        // Help centre link
        forgotPassword.setTextColor(loginModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, forgotPassword);
        String forgotPassword_text = loginModel.getTextForIdentifier("login.link_help_centre");
        final SpannableString helpCenter = new SpannableString(forgotPassword_text);
        helpCenter.setSpan(new UnderlineSpan(), 0, forgotPassword_text.length(), 0);
        forgotPassword.setText(helpCenter);
        forgotPassword.setOnClickListener(v -> loginModel.forgotPassword());

        // Visibility comes first from whether the text is empty. The content flag checked next can
        // only hide the link, never show it again.
        if (forgotPassword_text.equals("")) {
            forgotPassword.setVisibility(View.GONE);
        } else {
            forgotPassword.setVisibility(View.VISIBLE);
        }
        if (loginModel.getContentObject().getBooleanProperty("hide-forgot-password", false)) {
            forgotPassword.setVisibility(View.GONE);
        }
        // DemoSurvey
        TextView demo = (TextView) rootView.findViewById(R.id.demo);
        demo.setTextColor(loginModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, demo);
        String demoText = loginModel.getTextForIdentifier("login.button_demo_survey");
        final SpannableString demoSurvey = new SpannableString(demoText);
        demoSurvey.setSpan(new UnderlineSpan(), 0, demoText.length(), 0);
        demo.setText(demoSurvey);
        demo.setOnClickListener(v -> loginModel.openDemoSurvey());
        // The demo link shows only when its text is non-empty and the app is not a panel app. Even
        // then, "hide-demo-link" can still hide it.
        if (!demoText.equals("") && !loginModel.isPanelApp()) {
            demo.setVisibility(View.VISIBLE);
        } else {
            demo.setVisibility(View.GONE);
        }
        if (loginModel.getContentObject().getBooleanProperty("hide-demo-link", false)) {
            demo.setVisibility(View.GONE);
        }

        // Panel FAQ
        TextView panelFaq = (TextView) rootView.findViewById(R.id.panel_faq);
        panelFaq.setTextColor(loginModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, panelFaq);
        String panelFaq_text = loginModel.getTextForIdentifier("login.link_faq");
        SpannableString spanPanelFaq = new SpannableString(panelFaq_text);
        spanPanelFaq.setSpan(new UnderlineSpan(), 0, panelFaq_text.length(), 0);
        panelFaq.setText(spanPanelFaq);
        panelFaq.setOnClickListener(v -> loginModel.openPanelFaq());

        // The FAQ and privacy links depend only on whether their text is empty; no content flag is
        // checked for them.
        if (panelFaq_text.equals("")) {
            panelFaq.setVisibility(View.GONE);
        } else {
            panelFaq.setVisibility(View.VISIBLE);
        }
        // Panel Terms and Conditions
        TextView panelTermsAndConditions = (TextView) rootView.findViewById(R.id.panel_terms_and_conditions);
        panelTermsAndConditions.setTextColor(loginModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, panelTermsAndConditions);
        String panelTermsAndConditions_text = loginModel.getTextForIdentifier("login.link_privacy_policy");
        SpannableString spanPanelTermsAndConditions = new SpannableString(panelTermsAndConditions_text);
        spanPanelTermsAndConditions.setSpan(new UnderlineSpan(), 0, panelTermsAndConditions_text.length(), 0);
        panelTermsAndConditions.setText(spanPanelTermsAndConditions);
        panelTermsAndConditions.setOnClickListener(v -> loginModel.openPanelTermsAndConditions());

        if (panelTermsAndConditions_text.equals("")) {
            panelTermsAndConditions.setVisibility(View.GONE);
        } else {
            panelTermsAndConditions.setVisibility(View.VISIBLE);
        }

        // Show build info if the manifest metadata asks for it
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest declares no meta-data, metaData is null. The getBoolean call then
            // throws, the catch below takes it and logs "NAY", and no build info is shown.
            Bundle metaData = info.metaData;

            if (metaData.getBoolean("SHOW_BUILD", false)) {
                String version = manager.getPackageInfo(
                        context.getPackageName(), 0).versionName;
                // Missing keys fall back to "N/A" for the branch and "0" for the build number.
                String branch = metaData.getString("UI_BRANCH", "N/A");
                String build = metaData.getString("UI_BUILD_NUMBER", "0");

                showBuild(version, branch, build, context, container);
                Console.println("YAY");
            }
        } catch (Exception e) {
            Console.println("NAY");
        }
    }

    /**
     * Only BitmapDrawables are resized. Null or other drawables are returned unchanged. The scale
     * may enlarge as well as shrink.
     */
    private Drawable scaleLogoImage(Drawable image, Context context) {
        if (image != null && (image instanceof BitmapDrawable)) {
            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            int bmpHeight = bitmap.getHeight();
            int bmpWidth = bitmap.getWidth();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(displayMetrics);
            int verticalMargin = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
            // The available width is the screen width minus the margin dimension on both sides.
            // For example, 1080 px minus 2 × 40 gives 1000.
            int displayWidth = displayMetrics.widthPixels - 2 * verticalMargin;
            // Logo takes 70% of the width, but at most 30% of the width in height
            double scale = 0.7 * displayWidth / bmpWidth;
            if (bmpHeight * scale >= 0.3 * displayWidth) {
                scale = (0.3 * displayWidth) / bmpHeight;
            }
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, (int) (scale * bmpWidth), (int) (scale * bmpHeight), true);
            return new BitmapDrawable(context.getResources(), bitmapResized);
        }
        return image;
    }

    /**
     * The new ClickableSpan takes over the URLSpan's start, end and flags. The URLSpan is then
     * removed, so a tap runs only the model's openURL and not the URLSpan's own handling.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                loginModel.openURL(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Each URLSpan that Html.fromHtml creates is swapped for a model-routed span.
     * LinkMovementMethod is required, because without it ClickableSpans in a TextView do not
     * receive taps.
     */
    protected void setTextViewHTML(TextView text, String html, int color) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setLinkTextColor(color);
        text.setLinksClickable(true);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public SayUIInterface getModel() {
        return loginModel;
    }

    /**
     * At most one of the two fields holds focus. Focus is cleared and the keyboard is hidden using
     * that field's window token, with the input service taken from the model's current
     * application.
     */
    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        if (username.hasFocus()) {
            username.clearFocus();
            InputMethodManager imm = (InputMethodManager) loginModel
                    .getCurrentApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
        } else if (password.hasFocus()) {
            password.clearFocus();
            InputMethodManager imm = (InputMethodManager) loginModel
                    .getCurrentApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }
    }

    /**
     * Fires the "sayUILoginViewDidAppear" hook through the global ReactorController with an empty
     * parameter map.
     */
    @Override
    public void viewDidAppear() {
        HashMap<String, Object> params = new HashMap<>();
        ReactorController.reactorController.getHookManager().throwHook("sayUILoginViewDidAppear", params);
    }

    /**
     * Compares the pixel span from the logo top to the button bottom with the scroll view's
     * height. With the logo top at 40, the button top at 900 and a button height of 120, the span
     * is 980: a 1200 px view returns true and a 900 px view returns false. An exact match also
     * returns false.
     */
    public boolean willLogoAndLoginbtnFit() {
        Rect scrollBounds = new Rect();
        rootView.getHitRect(scrollBounds);

        float logoTop = imgLogo.getTop();
        float buttonBottom = btnLogin.getTop() + btnLogin.getHeight();
        int logoAndButtonPxDiff = (int) (buttonBottom - logoTop);

        if (logoAndButtonPxDiff < (scrollBounds.bottom - scrollBounds.top)) {
            return true;
        }
        return false;
    }

    /**
     * The scroll view's hit rect is shifted by the current scroll to give the visible band, and
     * the view must lie wholly inside it. With a band of 0–800 and a scrollY of 300, the visible
     * part is 300–1100, so a view at y 1000 with height 150 ends at 1150 and returns false.
     */
    public boolean isViewCompletelyVisible(View view) {
        Rect scrollBounds = new Rect();
        rootView.getHitRect(scrollBounds);

        float top = view.getY();
        float bottom = top + view.getHeight();

        if (scrollBounds.top + rootView.getScrollY() <= top
                && scrollBounds.bottom + rootView.getScrollY() >= bottom) {
            return true; // View is visible.
        } else {
            return false; // View is not visible.
        }
    }

    /**
     * Adds a small text view with version, build and branch to the container, pinned top-right.
     * setTextSize(10) uses sp units.
     */
    void showBuild(String version, String branch, String build, Context context, RelativeLayout container) {
        TextView tv = new TextView(context);
        tv.setText("Version: " + version + "\nBuildNr: " + build + "\nBranch: " + branch);
        tv.setTextSize(10);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

        tv.setGravity(Gravity.END);
        container.addView(tv);
        // The layout params are read only after addView, because RelativeLayout sets its own
        // LayoutParams type when adding. Before that the view has none, and the cast and the
        // addRule calls depend on it.
        RelativeLayout.LayoutParams buildParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        buildParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buildParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv.setLayoutParams(buildParams);
    }

}
