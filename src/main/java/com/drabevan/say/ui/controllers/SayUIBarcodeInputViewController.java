/*
 * Shows a question above a camera barcode scanner and keeps the last scanned value and its format
 * as the answer. The scanner comes from hooks thrown through ReactorController: initBarcode asks a
 * hook for the camera view, and start, pause and stop are further hooks, so this class only
 * arranges views and state. Construction builds the layout and, once camera permission is granted
 * (at once or through onRequestPermissionsResult), runs initBarcode then createViews. A scan or a
 * previous answer calls displayPreview, which lays a result overlay over the camera view and sets
 * isDisplayingResult. The overlay's Re-scan button clears the result and restarts scanning.
 */
package com.drabevan.say.ui.controllers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIBarcodeInputInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.Console;
import com.dorvovik.ReactorController;

import java.util.HashMap;

public class SayUIBarcodeInputViewController extends SayUIViewController {

    /**
     * Request code that onRequestPermissionsResult matches to pick out the reply to the camera
     * permission request.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;

    private SayUIBarcodeInputInterface barcodeInputModel;
    View barcodeView;
    TextView txtView;

    private Context currentactivitycontext;

    /**
     * Value and format returned by getAnswer; both stay null until a scan or a previous answer
     * fills them, and a null lastSuccessfulResult also tells onActivityResume and FramingRectView
     * that nothing has been scanned.
     */
    String lastSuccessfulResult = null;
    String barcodeFormat = null;
    View cameraPreviewLayout;

    FramingRectView framingRectView;
    private ImageView imagePreview;
    /**
     * True while the result overlay is shown; barcodeScannerDidScan drops scans while it is set,
     * and the Re-scan click acts only while it is set.
     */
    private boolean isDisplayingResult = false;
    private SayUIBarcodePreview barcodePreview;


    public SayUIBarcodeInputViewController(Context context, SayUIBarcodeInputInterface model) {
        super(context);
        this.barcodeInputModel = model;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return this.barcodeInputModel;
    }

    /**
     * Checks against the model's root activity rather than the view context, the same activity
     * that checkPermissions sends the request from.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(barcodeInputModel.getRootActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true if permission is already granted; otherwise it starts the system request and
     * returns false, and the reply arrives later through onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        boolean hasPermission = hasCameraPermission();

        if (!hasPermission) {

            ActivityCompat.requestPermissions(barcodeInputModel.getRootActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_CAMERA_REQUEST_CODE);

            return false;
        }

        return true;
    }

    /**
     * The hosting activity must forward this call. On a grant it runs the same initBarcode then
     * createViews pair that initViews runs when permission was already held; an empty grantResults
     * array counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_CAMERA_REQUEST_CODE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initBarcode();
                    createViews();

                } else {
                    Console.println("Camera permission denied by user!");
                }
                break;
            }
        }
    }

    private void initViews(Context context, AttributeSet attrs) {

        this.currentactivitycontext = context;

        rootView = getNavigationContainer(currentactivitycontext);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added by hand into the navigation container, so
        // R.id.barcode_layout and the preview frames can be found under rootView only after
        // addView.
        View view = inflater.inflate(R.layout.say_ui_barcode_layout, null);
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.navigation_container_view);
        container.addView(view);

        LinearLayout barcodeLayout = (LinearLayout) rootView.findViewById(R.id.barcode_layout);

        txtView = getQuestionTextView(context, barcodeInputModel.getHtmlQuestionText(), barcodeInputModel.getColorForIdentifier("C2"));

        // Add padding for question text
        int paddingLeft = getDpInPx(context, 20);
        txtView.setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft);
        // Change background colour.
        txtView.setBackgroundColor(barcodeInputModel.getColorForIdentifier("C5"));

        // Index 0 puts the question above the scanner frames from the layout.
        barcodeLayout.addView(txtView, 0);

        // Without permission the scanner views are not built here; createViews then runs later
        // from onRequestPermissionsResult.
        if (this.hasCameraPermission())
        {
            initBarcode();
            createViews();
        }
        // Enables Next at once; validateAnswer never blocks, so the question can be left with a
        // null value.
        validateAnswer();
        // When permission is held this only returns true; otherwise it shows the system prompt.
        this.checkPermissions();
    }

    /**
     * The map is both input and output: a hook handler is expected to read content_object and put
     * the camera view under barcode_view. If no handler does, barcodeView stays null and
     * getBarcodePreview shows an error text instead.
     */
    public void initBarcode()
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content_object", barcodeInputModel.getContentObject());
        ReactorController.reactorController.getHookManager().throwHook("initBarcode", params);
        barcodeView = (View) params.get("barcode_view");
    }

    /**
     * reset is handed to the hook as scan_for_barcode; the Re-scan click and createViews pass
     * true, and onActivityResume passes true only when no value has been kept.
     */
    public void startScanning(boolean reset)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("scan_for_barcode", reset);
        ReactorController.reactorController.getHookManager().throwHook("barcodeScannerStart", params);
    }

    public void stopBarcodeScanner()
    {
        HashMap<String, Object> params = new HashMap<>();
        ReactorController.reactorController.getHookManager().throwHook("barcodeScannerStop", params);
    }

    public void pauseBarcodeScanner()
    {
        HashMap<String, Object> params = new HashMap<>();
        ReactorController.reactorController.getHookManager().throwHook("barcodeScannerPause", params);
    }


    /**
     * Receives each scanned value. The first value after a reset is kept and shown, and later ones
     * are ignored until Re-scan clears isDisplayingResult.
     */
    public void barcodeScannerDidScan(String value, String format)
    {
        if (isDisplayingResult) {
            return;
        }

        this.lastSuccessfulResult = value;
        this.barcodeFormat = format;
        displayPreview(value);
    }

    public void onActivityPause() {
        super.onActivityPause();
        pauseBarcodeScanner();
    }

    public void onActivityResume() {
        super.onActivityResume();
        // With a kept result this passes false, so the shown result stays in place.
        startScanning(lastSuccessfulResult == null);
    }


    /**
     * Precondition: initBarcode has run, so that getBarcodePreview can wrap barcodeView.
     */
    private void createViews()
    {
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.barcode_preview);
        cameraPreviewLayout = getBarcodePreview(currentactivitycontext);

        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cameraPreviewLayout.setLayoutParams(previewParams);

        // Element 0 is the value and element 1 the format; an empty value counts as no previous
        // answer.
        final String[] previousAnswer = barcodeInputModel.getInitialBarcodeValueFromAnswerPacket();

        FrameLayout rect = (FrameLayout) rootView.findViewById(R.id.barcode_rect);
        // Must run before the previous-answer check below, because getFramingRectView is what
        // assigns framingRectView.
        View rectView = getFramingRectView(currentactivitycontext);

        if (previousAnswer != null && !previousAnswer[0].isEmpty()) {

            framingRectView.setVisibility(View.GONE);
            lastSuccessfulResult = previousAnswer[0];
            barcodeFormat = previousAnswer[1];
        }

        // Builds the result overlay before displayPreview is posted below, since displayPreview
        // writes into barcodePreview.
        initBarcodePreview(currentactivitycontext);

        frameLayout.addView(cameraPreviewLayout);
        rect.addView(rectView);

        if (previousAnswer != null && !previousAnswer[0].isEmpty()) {

            // Posted rather than called directly, so displayPreview runs later on the UI thread,
            // after createViews has added the views to the layout.
            cameraPreviewLayout.post(new Runnable() {

                public void run() {
                    displayPreview(previousAnswer[0]);
                }
            });
        }
        else {
            // No previous answer, so scanning starts from a reset state.
            this.startScanning(true);
        }
        validateAnswer();
    }

    public void validateAnswer()
    {
        navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
    }

    @Override
    public Object getAnswer()
    {
        return barcodeInputModel.getAnswer(this.lastSuccessfulResult, this.barcodeFormat);
    }

    /**
     * The Re-scan click casts the result to RelativeLayout. It runs only while the overlay is
     * shown, which displayPreview adds only to the scanner branch, not to the error TextView.
     */
    public View getBarcodePreview(Context context) {
        if (barcodeView != null) {

            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParamsBarcode = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsBarcode.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(barcodeView, layoutParamsBarcode);
            return relativeLayout;
        }

        TextView errorTextView = new TextView(context);
        errorTextView.setText("Could not get barcode scanner");
        setCustomFontForView(context, errorTextView);
        return errorTextView;
    }

    /**
     * Any Throwable from the framing view's constructor is caught and a text takes its place;
     * framingRectView then keeps whatever it held before.
     */
    public View getFramingRectView(Context context) {
        try {
            this.framingRectView = new FramingRectView(context, this);
            return this.framingRectView;
        } catch (Throwable tr) {
            TextView errorTextView = new TextView(context);
            errorTextView.setText("Camera not supported on this device");
            setCustomFontForView(context, errorTextView);
            return errorTextView;
        }
    }

    public void initBarcodePreview(Context context) {
        barcodePreview = new SayUIBarcodePreview(context);
    }

    /**
     * Centres a box three quarters of maxWidth wide and half that tall, with the height capped at
     * maxHeight. For left 0, top 0, maxWidth 400 and maxHeight 100: w is 300, h is 150 and is
     * capped to 100, newLeft is 50 and newTop is 0, giving Rect(50, 0, 350, 100).
     */
    public Rect getFramingRect(int left, int top, int maxWidth, int maxHeight)
    {
        int w = (int)(maxWidth * 0.75f);
        int h = (w * 1) / 2;

        if (h > maxHeight) {
            h = maxHeight;
        }

        int newLeft = left + (maxWidth - w)/2;
        int newTop = top + (maxHeight - h)/2;

        return new Rect(newLeft, newTop, newLeft+w, newTop+h);
    }

    /**
     * Shared by a live scan and a restored previous answer. It shows the value in the overlay,
     * hides the framing box and sets isDisplayingResult so that further scans are ignored.
     */
    public void displayPreview(String value)
    {
        LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        barcodePreview.previewLayout.setLayoutParams(resultParams);

        barcodePreview.scannedNumber.setText(value);
        // Without a scanner the preview is the error text, which holds no overlay; the value is
        // still kept as the answer.
        if (cameraPreviewLayout instanceof RelativeLayout) {
            ((RelativeLayout)cameraPreviewLayout).addView(barcodePreview.previewLayout);
        }

        framingRectView.setVisibility(View.GONE);
        isDisplayingResult = true;
    }

    /**
     * The null and instanceof checks cover the case where permission was never granted, so
     * createViews never ran and these fields are still null.
     */
    private void hideViews()
    {
        if (this.framingRectView != null) {
            this.framingRectView.setVisibility(View.GONE);
        }

        if (this.barcodePreview != null && this.cameraPreviewLayout instanceof RelativeLayout) {

            ((RelativeLayout) cameraPreviewLayout).removeView(this.barcodePreview.previewLayout);
        }
    }

    /**
     * Clears the overlay and throws the stop hook before the base class navigates away.
     */
    public void invokeNextButton()
    {
        hideViews();
        stopBarcodeScanner();
        super.invokeNextButton();
    }
    public void invokePreviousButton()
    {
        hideViews();
        stopBarcodeScanner();
        super.invokePreviousButton();
    }

    /**
     * Sends the back key through the same cleanup as the Previous button, then returns false.
     */
    public boolean backSelected() {
        invokePreviousButton();
        return false;
    }

    /**
     * Overlay drawn over the camera view: a stroked box in colour C7 at the position from
     * getFramingRect, plus a path that covers the rest of the view. It reads lastSuccessfulResult
     * from the enclosing controller.
     */
    public class FramingRectView extends View {

        private ShapeDrawable backgroundShape;
        private ShapeDrawable framingShape;
        private Paint textPaint = new Paint();
        private Paint textBkgPaint = new Paint();

        public FramingRectView(Context context, SayUIViewController parent)
        {
            super(context);
            this.framingShape = new ShapeDrawable(new RectShape());
            this.framingShape.getPaint().setColor(parent.getModel().getColorForIdentifier("C7"));
            this.framingShape.getPaint().setStyle(Paint.Style.STROKE);
            // Stroke width of 4 dp, converted to pixels.
            this.framingShape.getPaint().setStrokeWidth(parent.getDpInPx(context, 4));


            textBkgPaint.setColor(Color.TRANSPARENT);
            textBkgPaint.setStyle(Paint.Style.FILL);

            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);

            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            int fontSize = getResources().getDimensionPixelSize(R.dimen.text_size_extra_extra_large);
            textPaint.setTextSize(fontSize / scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Recomputed on each draw from the current size, so the box follows any resize.
            Rect frame = getFramingRect(0, 0, getWidth(), getHeight());
            this.framingShape.setBounds(frame);

            // Cover the whole view except the framing rectangle
            Path maskPath = new Path();
            // The outer rectangle runs clockwise and the hole runs counterclockwise; under the
            // default non-zero winding fill, the hole stays unpainted.
            maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            int frameLeft = (getWidth() - frame.width())/2;
            int frameTop = (getHeight() - frame.height())/2;
            // frameLeft and frameTop equal frame.left and frame.top because the rect is computed from
            // origin 0,0. The hole is widened by 1 px on each side.
            maskPath.addRect(frameLeft-1,frameTop-1,frameLeft+frame.width()+1,frameTop+frame.height()+1, Path.Direction.CCW);
            maskPath.close();
            canvas.drawPath(maskPath, this.textBkgPaint);

            this.framingShape.draw(canvas);

            if (lastSuccessfulResult == null) {
                float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
                int fontSize = getResources().getDimensionPixelSize(R.dimen.text_size_extra_small);
                textPaint.setTextSize(fontSize / scaledDensity);
                float descent = textPaint.descent();
                float ascent = textPaint.ascent();
                textPaint.setTextScaleX(1.0f);
            }

            requestLayout();
        }
    }

    /**
     * Result overlay inflated from say_ui_barcode_result_view into a FrameLayout; displayPreview
     * adds previewLayout over the camera view and the Re-scan click removes it.
     */
    private class SayUIBarcodePreview {

        public FrameLayout previewLayout;
        public LinearLayout rescanLayout;
        public LinearLayout scannedLayout;
        public TextView rescanText;
        public TextView scannedText;
        public TextView scannedNumber;

        public SayUIBarcodePreview(Context context) {

            previewLayout = new FrameLayout(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.say_ui_barcode_result_view, previewLayout);

            rescanLayout = (LinearLayout) previewLayout.findViewById(R.id.rescan_layout);
            rescanLayout.setBackgroundColor(barcodeInputModel.getColorForIdentifier("C2"));
            Drawable background = rescanLayout.getBackground();
            // Alpha 127 out of 255 makes the C2 background about half transparent over the camera
            // image.
            background.setAlpha(127);
            rescanLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Otherwise the click removes the overlay, shows the framing box again, clears
                    // the kept value and restarts scanning with reset true. barcodeFormat keeps
                    // its old value until the next scan.
                    if (isDisplayingResult) {

                        ((RelativeLayout) cameraPreviewLayout).removeView(barcodePreview.previewLayout);
                        framingRectView.setVisibility(View.VISIBLE);

                        lastSuccessfulResult = null;
                        isDisplayingResult = false;

                        startScanning(true);
                    }
                }
            });

            scannedLayout = (LinearLayout) previewLayout.findViewById(R.id.scanned_layout);
            scannedLayout.setBackgroundColor(barcodeInputModel.getColorForIdentifier("C2"));

            background = scannedLayout.getBackground();
            background.setAlpha(127);

            rescanText = (TextView) previewLayout.findViewById(R.id.rescan_text);
            rescanText.setTextColor(barcodeInputModel.getColorForIdentifier("C5"));
            setCustomFontForView(context, rescanText);
            // The label comes from the model's style strings, with Re-scan as the fallback.
            rescanText.setText(barcodeInputModel.getStyleString("sayui-barcode-rescan", "Re-scan"));

            scannedText = (TextView) previewLayout.findViewById(R.id.scanned_text);
            scannedText.setTextColor(barcodeInputModel.getColorForIdentifier("C5"));
            setCustomFontForView(context, scannedText);

            scannedNumber = (TextView) previewLayout.findViewById(R.id.scanned_number);
            scannedNumber.setTextColor(barcodeInputModel.getColorForIdentifier("C5"));
            setCustomFontForView(context, scannedNumber);
        }
    }

}
