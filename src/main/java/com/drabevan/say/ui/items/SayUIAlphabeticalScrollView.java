package com.drabevan.say.ui.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIChoiceInputViewController;
import com.drabevan.say.ui.interfaces.SayUIChoiceInputInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Vertical letter index beside a choice list; touching or dragging over it scrolls the list to the
 * first item for that letter.
 */
@SuppressLint("ViewConstructor")
public class SayUIAlphabeticalScrollView extends LinearLayout {

    public static final String[] ALPHABET = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z","#"}; // English

    /**
     * Doubled initials and the Latin letters missing here never become touch targets.
     */
    public static final String[] KOREAN_ALPHABET = {"ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", // Korean, Korea (ko_KR)
            "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "A", "D", "G", "J", "M", "P", "S", "V", "Z","#"};
    private static LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    /**
     * Static fields are shared by every instance; each constructor overwrites the text size and
     * BOTTOM_PADDING is rewritten on layout.
     */
    private static float textViewTextSize = 0f;
    String[] currentAlphabet;
    private static int textViewLeftPadding = 8;
    private static int textViewRightPadding = 8;
    public static int TOP_PADDING = 10, BOTTOM_PADDING = 10;
    private static int textViewGravity = Gravity.CENTER;
    private static int textViewTopPadding = 0;
    private static int textViewBottomPadding = 0;
    GestureDetector gestureDetector;
    private int textSize, indexListSize;
    private String[] indexList = null;
    HashMap<String, Integer> alphaIndexer;
    public int sideIndexHeight;
    private static float sideIndexX, sideIndexY;
    public SayUIChoiceInputViewController choiceInputViewController;
    Locale currentLocale;
    SayUIAlphabetHelper alphabetHelper;

    public SayUIAlphabeticalScrollView(Context context, SayUIChoiceInputViewController controller) {
        super(context);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Turned from pixels into sp because TextView.setTextSize(float) takes sp.
        textViewTextSize = this.getResources().getDimensionPixelSize(R.dimen.text_size_extra_small) / displayMetrics.scaledDensity;
        choiceInputViewController = controller;
        currentLocale = context.getResources().getConfiguration().locale;
        // Only the language is compared, so Korean in any region uses the Korean index.
        if(currentLocale.getLanguage().equals(new Locale("ko").getLanguage())) { // if current locale is Korean
            currentAlphabet = SayUIAlphabeticalScrollView.KOREAN_ALPHABET;
        } else { // default to English
            currentAlphabet = SayUIAlphabeticalScrollView.ALPHABET;
        }
        alphabetHelper = new SayUIAlphabetHelper();
        init();
    }

    private void init() {
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOrientation(LinearLayout.VERTICAL);
        this.textSize = (int) choiceInputViewController.getDpInPx(getContext(), 13);
        createAlphaIndexer();

        // Check SideIndexHeight and refresh Views only if the SideIndexHeight has changed
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("RtlHardcoded")
            @Override
            public void onGlobalLayout() {
                // sideIndexHeight changes only in createTextViews once a height exists, so views
                // are rebuilt once per height change.
                if(sideIndexHeight != getHeight()) {

                    if(choiceInputViewController.isUsingSearchBar){
                        // Leaves room for the search bar, which also shrinks the slot count in
                        // createTextViews.
                        BOTTOM_PADDING = (int) choiceInputViewController.getDpInPx(getContext(), 35);
                    } else{
                        BOTTOM_PADDING = 0;
                    }

                    setPadding(0, 0, 0, BOTTOM_PADDING);

                    createTextViews();
                }
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                if (getHeight() >= sideIndexY && sideIndexY >= 0.0f) {
                    // Maps y to letters across the full alphabet, whatever letters are drawn.
                    // Height 540, 27 letters, y 100 gives 100/540*27 = 5, which is "F"; y equal to
                    // the height gives 27 and is clamped.
                    int currentLetterIndex = (int) (sideIndexY / getHeight() * currentAlphabet.length);
                    if (currentLetterIndex ==  currentAlphabet.length) currentLetterIndex = currentAlphabet.length - 1;
                    String selectedLetter = currentAlphabet[currentLetterIndex];

                    scrollToSelectedLetter(selectedLetter);
                }
                // Returning false passes the event on to onTouchEvent, where the gesture detector
                // follows drags.
                return false;
            }
        });

        gestureDetector = new GestureDetector(this.getContext(), new MyGestureListener());
    }

    /**
     * Maps the first letter in each list item to its corresponding item index in the list.
     * For instance, the letter "A" would be mapped to the first value in that letters' sublist (e.g. ["Aaaaa", "Abbbb"])
     **/
    private void createAlphaIndexer() {
        alphaIndexer = new HashMap<>();

        //Use choice input view controller's choiceinput model item list
        SayUIChoiceInputInterface choiceInputModel = choiceInputViewController.choiceInputModel;
        List<JSONObject> itemList = choiceInputModel.getItemList(false);

        for (int index = 0; index < itemList.size(); index++) {
            JSONObject jsonObj = itemList.get(index);
            String listItemText =  jsonObj.optString("itemLabel");

            if (listItemText.length() > 0) {
                // The default locale's upper-casing is used here; the branches below use
                // currentLocale.
                String firstChar = listItemText.substring(0, 1).toUpperCase(); // first letter in the current list item
                if(currentLocale.getLanguage().equals(new Locale("zh").getLanguage())) { // if current locale is Chinese
                    String listItemTextPinyin = alphabetHelper.chineseToPinyin(firstChar);  // convert string to pinyin
                    // Labels whose first character yields no pinyin, such as punctuation, get no
                    // index entry.
                    if(listItemTextPinyin == null || listItemTextPinyin.equals("")) { // no pinyin for this character, skip it
                        continue;
                    }
                    firstChar = listItemTextPinyin.substring(0, 1).toUpperCase(currentLocale);  // get first letter of pinyin
                }else if(currentLocale.getLanguage().equals(new Locale("ko").getLanguage())) { // if current locale is Korean
                    // For one syllable the first jamo is its initial consonant; non-Hangul passes
                    // through unchanged.
                    listItemText = alphabetHelper.hangulToJamo(firstChar); // if locale is Korean, first convert string to jamo, and then take first jamo
                    firstChar = listItemText.substring(0, 1).toUpperCase(currentLocale); // get first letter of jamo string
                }

                // Every leading digit goes to "#", which keeps the first such item.
                if (Character.isDigit(firstChar.toCharArray()[0])) {
                    if (!alphaIndexer.containsKey("#"))
                        alphaIndexer.put("#", index+0);
                    continue;
                }

                // Only the first item for each letter is kept
                if (!alphaIndexer.containsKey(firstChar))
                    alphaIndexer.put(firstChar, index+0);
            }

        }

        // Re-form map to fill in missing letters with arbitrary values
        // Keys represent letter, values represent list index
        for(int rightIndex = 0; rightIndex < currentAlphabet.length -1; rightIndex++) {
            Integer targetIndex = alphaIndexer.get(currentAlphabet[rightIndex]);

            // Fills in missing letters to the right
            if(targetIndex == null) {
                for (int newRightIndex = rightIndex; newRightIndex < currentAlphabet.length -1; newRightIndex++) {
                    targetIndex = alphaIndexer.get(currentAlphabet[newRightIndex]);
                    if (targetIndex != null) {
                        alphaIndexer.put(currentAlphabet[rightIndex], targetIndex);
                        break;
                    }
                }
            }

            // Fills in remaining missing letters to the left
            if(targetIndex == null) {
                for (int leftIndex = currentAlphabet.length - 2; leftIndex >= 0; leftIndex--) {
                    targetIndex = alphaIndexer.get(currentAlphabet[leftIndex]);
                    if (targetIndex != null) {
                        alphaIndexer.put(currentAlphabet[rightIndex], targetIndex);
                        break;
                    }
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always consumes the event so later move events of the gesture keep arriving.
        return true;
    }

    @SuppressLint("InflateParams")
    public void createTextViews() {
        int height = getHeight();
        // Before the first layout the height is 0; sideIndexHeight stays unchanged so the layout
        // listener tries again.
        if(height == 0) return;
        sideIndexHeight = height;
        this.removeAllViews();

        int i;
        int indexDiff = 1;

        indexList = currentAlphabet.clone();

        indexListSize = indexList.length;
        // Integer slot count: height 600, padding 0, text size 39 px gives 15. At least one slot
        // is counted, so a view shorter than the padding plus one text still gets its ends.
        int displaySize = Math.max(1, (int) Math.floor((sideIndexHeight-BOTTOM_PADDING) / textSize));

        // Halving 27 gives 13, which fits 15 slots, so indexDiff is 27/13 = 2.
        while (indexListSize > displaySize) {
            indexListSize = indexListSize / 2;
        } // true size to display

        indexDiff = indexList.length / indexListSize; // difference by which to increment
        int count = 0;

        for (i = 1; i <= indexList.length; i = i + indexDiff) {
            count++;
            String textInTextView = indexList[i-1]; // fix index offset

            TextView letterView = new TextView(getContext());

            // Condense view by alternating letters and dots
            if(indexDiff > 1 && indexDiff*2 + i <= indexList.length){
                if(count % 2 == 0 ){
                    letterView.setText("•");
                }else{
                    letterView.setText(textInTextView);
                }
            }else if(indexDiff > 1 && indexDiff*2 + i > indexList.length){
                break;
            }else{
                letterView.setText(textInTextView);
            }

            letterView.setGravity(textViewGravity);
            letterView.setTextSize(textViewTextSize);
            //TODO - hardcoded swap of color
            letterView.setTextColor(choiceInputViewController.choiceInputModel.getColorForIdentifier("C9"));
            letterView.setLayoutParams(textViewLayoutParams);
            letterView.setPadding(textViewLeftPadding, textViewTopPadding, textViewRightPadding, textViewBottomPadding);
            this.addView(letterView);
        }

        if(indexDiff > 1) {
            // In both alphabets the last two entries are "Z" and "#", so the ends always stay
            // visible.
            String textInTextView = indexList[indexList.length - 2]; // followed by "Z" fix index offset

            TextView letterView = new TextView(getContext());
            letterView.setText(textInTextView);

            letterView.setGravity(textViewGravity);
            letterView.setTextSize(textViewTextSize);
            //TODO - hardcoded swap of color
            letterView.setTextColor(choiceInputViewController.choiceInputModel.getColorForIdentifier("C9"));
            letterView.setLayoutParams(textViewLayoutParams);
            letterView.setPadding(textViewLeftPadding, textViewTopPadding, textViewRightPadding, textViewBottomPadding);
            this.addView(letterView);

            textInTextView = indexList[indexList.length - 1]; // followed by "Z"

            letterView = new TextView(getContext());
            letterView.setText(textInTextView);

            letterView.setGravity(textViewGravity);
            letterView.setTextSize(textViewTextSize);
            //TODO - hardcoded swap of color
            letterView.setTextColor(choiceInputViewController.choiceInputModel.getColorForIdentifier("C9"));
            letterView.setLayoutParams(textViewLayoutParams);
            letterView.setPadding(textViewLeftPadding, textViewTopPadding, textViewRightPadding, textViewBottomPadding);
            this.addView(letterView);

        }
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public HashMap<String, Integer> getAlphaIndexer() {
        return alphaIndexer;
    }

    public void scrollToSelectedLetter(String selectedLetter) {
        Object letterObject = getAlphaIndexer().get(selectedLetter); // selected index
        if(letterObject != null) {
            int selectedIndex = (int) letterObject;
            choiceInputViewController.setSelectionFromTop(selectedIndex, 0);
        }
    }

    /**
     * measure(0,0) is unspecified in both directions, so the width is one em of text plus 16 px
     * padding, using whatever text size the most recent instance stored.
     */
    public static int getAlphabeticalScrollMeasuredWidth(Context context){
        TextView letterView = new TextView(context);

        letterView.setGravity(textViewGravity);
        letterView.setTextSize(textViewTextSize);
        letterView.setMinEms(1);
        letterView.setLayoutParams(textViewLayoutParams);
        letterView.setPadding(textViewLeftPadding, textViewTopPadding, textViewRightPadding, textViewBottomPadding);

        letterView.measure(0,0);
        return letterView.getMeasuredWidth();
    }


    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // onTouch has already recorded the current point of this move, so the finger is
            // followed from e2 and the scroll distance is not applied to it again.
            sideIndexX = e2.getX();
            sideIndexY = e2.getY();

            if (getHeight() >= sideIndexY && sideIndexY >= 0.0f) {
                int currentLetterIndex = (int) (sideIndexY / getHeight() * currentAlphabet.length);
                if (currentLetterIndex == currentAlphabet.length) currentLetterIndex = currentAlphabet.length - 1;
                String selectedLetter = currentAlphabet[currentLetterIndex];

                scrollToSelectedLetter(selectedLetter);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
