/*
 * Text and view helpers for measuring, wrapping and styling strings and for reading screen and
 * device state. formatDiffText turns text with del, old and new tags into styled text: for each
 * tag, applyTaggedSpans strips the markup and applySpanStyle applies the matching spans. wrapText
 * splits text into lines no wider than a pixel width. It measures with the given Paint, breaks
 * oversized pieces with splitLongWord, and uses appendWrappedLine to fill a pending line list that
 * lives across calls.
 */
package com.drarato.compass.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.drarato.compass.R;
import com.drarato.compass.ui.prescription.containers.SelectionGroupContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UiUtils {

    /**
     * Sanitizes the string by removing all trailing spaces/whitespace.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        // A null source gives an empty sequence rather than null.
        if (source == null)
            return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        // i ends at the last non-whitespace index, or -1 when every character is whitespace. For
        // example, "ab  " stops at i = 1 and returns "ab", and "   " returns an empty sequence.
        return source.subSequence(0, i + 1);
    }
    /**
     * split drops trailing empty strings, so "a\n\n" counts 1 while "a\n\nb" counts 3, and ""
     * counts 1.
     */
    public static int countLines(String str){
        String[] lines = str.split("\r\n|\r|\n");
        return lines.length;
    }

    public static float dpToPx(@NonNull Context context, float dp) {
        Resources resources = context.getResources();
        return dpToPxWithResources(resources, dp);
    }

    private static float dpToPxWithResources(@NonNull Resources resources, float dp) {
        // Adding 0.5 makes a truncating int cast round to nearest: 3dp at density 1.5 gives 5.0
        // instead of 4.5.
        return dp * resources.getDisplayMetrics().density + 0.5f;
    }
    /**
     * ssb's text must equal str on entry, because match positions in str are mapped onto ssb. tag
     * is inserted into the regex unescaped, and the lazy .*? ties each opening tag to the nearest
     * closing one. Because . does not match line breaks, a tagged section spanning lines is left
     * untouched.
     */
    @NonNull
    public static SpannableStringBuilder applyTaggedSpans(@Nullable Context context, @NonNull String str, @NonNull String tag, @NonNull SpannableStringBuilder ssb) {

        final String regexForCompleteTag = "(<" + tag + ">.*?</" + tag + ">)";
        final String regexForContent = "<" + tag + ">(.*?)</" + tag + ">";

        final Pattern patternForCompleteTag = Pattern.compile(regexForCompleteTag);
        final Pattern patternForContent = Pattern.compile(regexForContent);

        final Matcher matcherForCompleteTag = patternForCompleteTag.matcher(str);
        //how many characters the builder's text has lost to earlier replacements, compared to "str"
        int totalOffset = 0;
        while(matcherForCompleteTag.find()){
            String contentWithHTML = matcherForCompleteTag.group(0);
            int currentIndex = matcherForCompleteTag.start(0);  //index of the tag in "str"
            int nextIndex = matcherForCompleteTag.end(0);

            Matcher matcherForContent = patternForContent.matcher(contentWithHTML);
            if ( matcherForContent.find()){

                String content = matcherForContent.group(1);
                int contentStart = currentIndex - totalOffset;
                // Worked example: in "a<del>bc</del>d" the match spans 1 to 14, so [1,14) becomes
                // "bc" and totalOffset grows by 13 - 2 = 11. Later matches then shift left by 11.
                ssb.replace(contentStart, nextIndex - totalOffset, content);
                totalOffset = totalOffset + (nextIndex - currentIndex) - content.length();

                // The span is placed in ssb coordinates, after the markup was removed, so it
                // covers only the content.
                applySpanStyle(context, tag, ssb, contentStart, contentStart + content.length());
            }
        }
        return ssb;
    }

    /**
     * Checks the view itself before walking up. The matching view is cast to ViewParent, so it
     * must be a ViewGroup. The walk ends with null at a parent that is not a View, such as the
     * window root.
     */
    public static ViewParent findParentWithId(View view, int id){
        if (view.getId() == id){
            return (ViewParent) view;
        }else {
            ViewParent parent;

            if (!((parent = view.getParent()) instanceof View)){
                return null;
            }
            return findParentWithId((View) parent, id);
        }
    }

    @NonNull
    public static DisplayMetrics getDisplayMetrics(@Nullable Context context)
    {
        // With a null context the fresh DisplayMetrics is returned unfilled.
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);
        }
        return metrics;
    }

    /**
     * The passes run in the order del, old, new, and each later pass reads ssb's current text, so
     * positions already reflect earlier removals. Spans set in earlier passes move with later
     * replacements, because SpannableStringBuilder shifts span ranges on replace. A null diffText
     * gives an empty builder.
     */
    @NonNull
    public static SpannableStringBuilder formatDiffText(@Nullable Context context, String diffText) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if(diffText != null) {
            SpannableString currentText = new SpannableString(diffText);
            ssb.append(currentText, 0, currentText.length());

            ssb = applyTaggedSpans(context, diffText, "del", ssb);
            ssb = applyTaggedSpans(context, ssb.toString(), "old", ssb);
            ssb = applyTaggedSpans(context, ssb.toString(), "new", ssb);
        }
        return ssb;
    }

    public static float measureTextWidth(TextView textView, String str){

        // Uses the view's own paint so font and size match what the view draws; newlines are not
        // treated as breaks.
        Paint textPaint = textView.getPaint();
        return textPaint.measureText(str);
    }

    /**
     * Measure the width of the specific line of a view
     * @param text The whole text.
     * @param index The 0-based index of the line.
     * @param textView The textView that needs to be measured.
     * @return The width of the line.
     */
    public static float measureLineWidth(@Nullable String text, int index, @NonNull TextView textView){
        // index must not be negative; an index past the last line, or null or empty text, gives 0.
        String[] lines = null;
        if (text!= null && !text.isEmpty()){
            lines =text.split("\r\n|\r|\n");
        }

        if (lines != null && lines.length > index) return measureTextWidth(textView, lines[index]);

        return 0;
    }

    @NonNull
    public static SpannableString patientsCountLabel(@NonNull Context context, int pCount) {
        // USE PLURALS THEN
        String plurals = context.getResources().getQuantityString(R.plurals.patients, pCount, pCount);
        // The styled prefix covers as many characters as pCount has digits, so 125 styles the
        // first 3. The plural string must therefore begin with the number.
        int count = pCount != 0 ? String.valueOf(pCount).length() : 1;
        SpannableString buttonSpannableStr = new SpannableString(plurals);
        int textColor = ContextCompat.getColor(context, R.color.text_color_primary);
        buttonSpannableStr.setSpan(new ForegroundColorSpan(textColor), 0, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buttonSpannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return buttonSpannableStr;
    }

    @Nullable
    public static Drawable getGenderAvatar(@NonNull Context context, @NonNull String gender){

        // The match is exact and case-sensitive, so any other value, including "female", gets the
        // male avatar.
        return gender.equals("Female") ?
                context.getDrawable(R.drawable.female_avatar) :
                context.getDrawable(R.drawable.male_avatar);
    }

    public static int getScreenHeight(){
        // System resources describe the whole display, not the current window, so no context is
        // needed.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    /**
     * Example: line height 40, multiplier 1.0, extra 4 gives 44 per line, so 3 lines with padding
     * 8 give 132 + 16 = 148.
     */
    public static int calculateTextHeight(TextView textView, int width, int padding) {

        int linesCount = getLineCount(textView, width);
        float lineHeight = textView.getLineHeight() + (textView.getLineSpacingMultiplier() * textView.getLineSpacingExtra());

        return (int)(lineHeight * linesCount + (padding * 2));
    }

    public static void hideKeyboard(@Nullable Activity activity) {
        try {
            // Nothing happens when no view has focus, and any exception is logged rather than
            // rethrown.
            if(activity != null && activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            CrashlyticsLogger.recordException(new Exception("Hiding keyboard not possible: " + e));
        }
    }

    public static void hideKeyboardForView(@Nullable View focusedView) {

        if (focusedView != null){
            InputMethodManager imm = (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Only the direct parent is checked, so a view nested deeper inside a SelectionGroupContainer
     * returns false.
     */
    public static boolean isInPrescriptionPane(@Nullable View view){
        boolean result = false;
        if (view != null) {
            View pParent = (View) view.getParent();
            if (pParent != null){
                if (pParent instanceof SelectionGroupContainer){
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean isLandscape(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isPhone(@NonNull Context context){
        // R.bool.tablet is chosen by resource qualifiers, so the answer follows the current
        // configuration.
        return !context.getResources().getBoolean(R.bool.tablet);
    }

    public static boolean isTablet(@NonNull Context context){
        return context.getResources().getBoolean(R.bool.tablet);
    }

    /**
     * Measures the TextView at the given exact width with unrestricted height and returns its line count.
     * @param textView the TextView to measure.
     * @param widthDeviceIndependentPixels the width passed as an exact measure spec.
     */
    public static int getLineCount(TextView textView, int widthDeviceIndependentPixels) {
        // Calling measure replaces the view's current measured width and height.
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(widthDeviceIndependentPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getLineCount();
    }

    @NonNull
    public static List<String> wrapText(String text, float lineWidth, @NonNull Paint paintPassed){

        List<String> wrappedLines = new ArrayList<>();
        ArrayList<String> line = new ArrayList<>();

        // The units are newline-separated pieces, not space-separated words. Pieces that fit are
        // rejoined with a single space on one line, so "ab\ncd" at a wide width becomes the one
        // line "ab cd".
        String[] parts = text.split("\n");
        for (String line_word:parts){
            float widthOfCurrentWord = paintPassed.measureText(line_word);
            List<String> wordChunks = new ArrayList<>();

            // Because the test is strict, a piece exactly lineWidth wide goes to splitLongWord,
            // which returns it whole.
            if (widthOfCurrentWord < lineWidth)  {

                wordChunks.add(line_word);

            } else wordChunks = splitLongWord(line_word, lineWidth, paintPassed);

            for (String word:wordChunks){
                appendWrappedLine(lineWidth, paintPassed, wrappedLines, line, word);
            }
        }

        // The last pending line is only emitted here, since appendWrappedLine emits a line only
        // when the next word overflows it.
        if (!line.isEmpty()) {
            wrappedLines.add(TextUtils.join (" ", line));
        }

        return wrappedLines;
    }

    public static boolean exceedsLineLimit(@NonNull String text, int width, @NonNull TextView textView, int lines) {
        boolean result = false;

        // The 5-pixel margin makes the check stricter: at width 100 and 2 lines, a total width of
        // 196 already counts as too long.
        if ((UiUtils.measureTextWidth(textView, text) + 5 > width * lines) || UiUtils.countLines(text) > lines) {
            return true;
        }

        for (int i = 0; i < lines; i++) {
            float fpixelsLine = UiUtils.measureLineWidth(text, i, textView);
            // Lines beyond the limit returned earlier, so here countLines(text) >= lines means the
            // text has exactly that many lines.
            if (fpixelsLine > width && UiUtils.countLines(text) >= lines) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Breaks a word that is wider than lineWidth into chunks that each fit.
     */
    private static List<String> splitLongWord(@NonNull String longWord, float lineWidth, @NonNull Paint paintPassed){
        // Arrays.asList gives a fixed-size one-element list here, unlike the growable list built
        // below.
        if (TextUtils.isEmpty(longWord) || paintPassed.measureText(longWord) <= lineWidth) return Arrays.asList(longWord);
        List<String> resultArray = new ArrayList<>();

        int startIndex = 0;
        // Example with 10-pixel characters and lineWidth 30: "abcdef" cuts "ab" at index 3 and
        // "cd" at index 5, then adds "ef" at the end, giving three chunks.
        for (int index = 1;  index <= longWord.length(); index++){
            float length = paintPassed.measureText(longWord.substring(startIndex, index));
            if (length >= lineWidth){
                //the last character made the chunk too wide, so it starts the next chunk
                resultArray.add(longWord.substring(startIndex, index - 1));
                startIndex = index - 1;
            }

            if (index == longWord.length()){
                resultArray.add(longWord.substring(startIndex, index));
            }
        }

        return resultArray;
    }

    /**
     * line is the caller's pending line and is changed in place across calls. When adding word
     * makes the joined line reach lineWidth, the line before word is emitted and word starts the
     * next line.
     */
    private static void appendWrappedLine(float lineWidth, Paint paintPassed, @NonNull List<String> wrappedLines, ArrayList<String> line, String word) {

        line.add(word);

        if (paintPassed.measureText(TextUtils.join(" ", line)) >= lineWidth) {

            line.remove(line.size() - 1);
            wrappedLines.add(TextUtils.join(" ", line));
            line.clear();
            line.add(word);
        }
    }

    /**
     * del gets a strikethrough, new gets the mid_blue_primary colour and bold, and old gets the
     * coral_pink colour and a strikethrough. Any other tag gets no span. context is read only for
     * new and old.
     */
    private static void applySpanStyle(@NonNull Context context, @NonNull String tag, @NonNull SpannableStringBuilder ssb, int currentIndex, int nextIndex) {

        switch (tag) {
            case "del":
                ssb.setSpan(new StrikethroughSpan(), currentIndex, nextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "new":
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mid_blue_primary)), currentIndex, nextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), currentIndex, nextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "old":
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.coral_pink)), currentIndex, nextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StrikethroughSpan(), currentIndex, nextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
    }

}
