/*
 * Turns list-item text into jamo or pinyin forms that an alphabetical index can group and search:
 * Hangul syllables are split into jamo by arithmetic on the code point, Chinese text becomes
 * pinyin, and two scans test for CJK unified ideographs. PinyinString keeps a pinyin rendering of
 * mixed text plus the index range of every pinyin word, so search accepts a substring match only
 * when it cuts through no such word.
 */
package com.drabevan.say.ui.items;

import android.util.Range;

import com.github.houbb.pinyin.constant.enums.PinyinStyleEnum;
import com.github.houbb.pinyin.util.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

public class SayUIAlphabetHelper {

    /**
     * Initial consonants, indexed by offset / 588; 19 entries cover the largest quotient, 18.
     */
    private static final String[] LC_JAMO = {"ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ", "ㅇ", "ㅈ",
            "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"};
    /**
     * Medial vowels, indexed by (offset % 588) / 28, which runs from 0 to 20.
     */
    private static final String[] UC_JAMO = {"ㅏ", "ㅐ", "ㅑ", "ㅒ", "ㅓ", "ㅔ", "ㅕ", "ㅖ", "ㅗ", "ㅘ", "ㅙ", "ㅚ", "ㅛ",
            "ㅜ", "ㅝ", "ㅞ", "ㅟ", "ㅠ", "ㅡ", "ㅢ", "ㅣ"};
    /**
     * Final consonants, indexed by offset % 28; entry 0 is empty for a syllable with no final.
     */
    private static final String[] LST_JAMO = {"", "ㄱ", "ㄲ", "ㄳ", "ㄴ", "ㄵ", "ㄶ", "ㄷ", "ㄹ", "ㄺ", "ㄻ", "ㄼ", "ㄽ",
            "ㄾ", "ㄿ", "ㅀ", "ㅁ", "ㅂ", "ㅄ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"};

    public String hangulToJamo(String text){
        String newText = "";
        char a_char;
        int LC, UC, LST;

        for(int i=0; i<text.length(); i++){
            a_char = text.charAt(i);
            // Characters outside the 11172 code points from 0xAC00 are copied unchanged, which
            // also keeps every index below inside its table.
            if( (0 > (a_char - 0xAC00) ) || ((a_char - 0xAC00) >= 11172)) {
                newText += a_char;
            } else {
                // Integer division, so floor changes nothing. Example: offset 600 gives LC 600/588
                // = 1, UC 12/28 = 0, LST 600%28 = 12; the top offset 11171 gives 18, 20 and 27.
                LC = (int) Math.floor((a_char - 0xAC00) / (21 * 28));

                double UC_p1 = (a_char - 0xAC00) % (21 * 28);
                UC = (int) Math.floor((UC_p1) / 28);
                LST = (int) ((a_char - 0xAC00) % 28);

                newText += LC_JAMO[LC] + UC_JAMO[UC] + LST_JAMO[LST];
            }
        }
        return newText;
    }

    /**
     * Empty input is returned before the library call; other input is trimmed first.
     */
    public String chineseToPinyin(String text){
        if(text.isEmpty()){
            return text;
        }
        String pinyin = PinyinHelper.toPinyin(text.trim(), PinyinStyleEnum.NORMAL).toLowerCase(); // convert string to pinyin
        String replaceNonLetters = pinyin.replaceAll("[^a-z0-9-]", ""); // strip anything but lowercase letters, digits and hyphens

        return replaceNonLetters;
    }

    /**
     * Tests only the basic CJK Unified Ideographs block, so its extension blocks do not count;
     * empty text gives false.
     */
    public boolean containsChinese(String text){
        for (int index = 0; index < text.length(); index++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(index));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once one character falls outside that block; empty text gives false, as does text made
     * wholly of such ideographs.
     */
    public boolean containsNonChinese(String text){
        for (int index = 0; index < text.length(); index++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(index));
            if (block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    public static class PinyinString {
        private final String contents;
        /**
         * Inclusive start and end indexes in contents of each pinyin word, in text order.
         */
        private final List<Range<Integer>> pinyinRanges;

        public PinyinString(String contents, List<Range<Integer>> pinyinRanges) {
            this.contents = contents;
            this.pinyinRanges = pinyinRanges;
        }

        /**
         * Non-Chinese characters are copied one by one; each run of consecutive ideographs is
         * converted in one call, its words joined by single spaces and recorded as ranges.
         * Example: "A" then a run giving words of 5 and 3 letters yields ranges [1,5] and [7,9],
         * with no space after "A".
         */
        public static PinyinString convertToPinyinString(String listItemText){
            StringBuilder contents = new StringBuilder();
            List<Range<Integer>> pinyinRanges = new ArrayList<>();

            int stringLength = listItemText.length();
            for(int index = 0; index < stringLength; ) {
                char character = listItemText.charAt(index);
                Character.UnicodeBlock block = Character.UnicodeBlock.of(character);
                if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                    StringBuilder chineseBuilder = new StringBuilder();
                    chineseBuilder.append(character);
                    while (true) {
                        // The pre-increment moves past each ideograph and leaves index on the
                        // first character after the run, which the outer loop then reads without
                        // its own increment.
                        if (++index < stringLength && Character.UnicodeBlock.of(listItemText.charAt(index)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                            chineseBuilder.append(listItemText.charAt(index));
                        } else {
                            break;
                        }
                    }

                    String[] pinyinWords = PinyinHelper.toPinyin(chineseBuilder.toString(), PinyinStyleEnum.NORMAL).split(" ");
                    for(int pinyinIndex = 0; pinyinIndex < pinyinWords.length; pinyinIndex++) {
                        String pinyinWord = pinyinWords[pinyinIndex];
                        int start = contents.length();
                        int end = start + pinyinWord.length() - 1;
                        pinyinRanges.add(new Range<>(start, end));
                        contents.append(pinyinWord);

                        if (pinyinIndex < pinyinWords.length - 1) {
                            contents.append(' ');
                        }
                    }
                } else {
                    contents.append(character);
                    index++;
                }
            }

            return new PinyinString(contents.toString(), pinyinRanges);
        }

        // A match counts only when every pinyin range it touches lies whole within the match range.
        public boolean search(String searchText) {
            // Every occurrence is tried, restarting one character after the last start, so an
            // overlapping later match can still succeed.
            int matchStartIndex = contents.indexOf(searchText);
            while (matchStartIndex != -1) {
                int matchEndIndex = matchStartIndex + searchText.length() - 1;

                Range<Integer> searchTextInContentsRange = new Range<>(matchStartIndex, matchEndIndex);
                // With a word at [1,5], a match at [2,4] touches it without containing it and is
                // rejected; a match at [0,5] is accepted.
                List<Range<Integer>> pinyinRangesConnectedToMatch = getPinyinRangesConnectedToMatch(searchTextInContentsRange);

                // check if every connected pinyin range is a subset of [matchStartIndex--matchEndIndex]
                boolean allPinyinRangesAreSubsetOfMatchRange = true;
                for (Range<Integer> pinyinRange: pinyinRangesConnectedToMatch) {
                    if (!searchTextInContentsRange.contains(pinyinRange)) {
                        allPinyinRangesAreSubsetOfMatchRange = false;
                        break;
                    }
                }
                if (allPinyinRangesAreSubsetOfMatchRange) {
                    return true;
                }

                matchStartIndex = contents.indexOf(searchText, matchStartIndex + 1);
            }

            return false;
        }

        /**
         * Closed-interval overlap test: a range is kept when it starts no later than the match
         * ends and ends no earlier than the match starts, so one shared index counts.
         */
        public List<Range<Integer>> getPinyinRangesConnectedToMatch(Range<Integer> searchTextInContentsRange) {
            List<Range<Integer>> pinyinRangesConnectedToMatch = new ArrayList<>();
            for (Range<Integer> pinyinRange: pinyinRanges) {
                if (pinyinRange.getLower() <= searchTextInContentsRange.getUpper() && searchTextInContentsRange.getLower() <= pinyinRange.getUpper()) {
                    pinyinRangesConnectedToMatch.add(pinyinRange);
                }
            }

            return pinyinRangesConnectedToMatch;
        }
    }

}
