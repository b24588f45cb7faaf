package com.welvotor.dictionarylibrary;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes every word of a TextView tappable; a tap hands the word to a TranslateWordListenner.
 */
public class CustomSpanWordUtils {

    /**
     * Works on the view's current text, so call it after setText. Spans already in the text,
     * such as those of Html.fromHtml, are kept.
     */
    public static void init(TextView tv, final TranslateWordListenner listener) {
        // The text is copied into a SpannableString so the view's existing spans survive and new
        // ones can be added.
        SpannableString ss = new SpannableString(tv.getText());
        String text = ss.toString();
        int start = -1;
        // The loop runs one step past the end and reads that step as a space, so a word at the
        // very end still gets its span: "go" is closed at i = 2.
        for (int i = 0; i <= text.length(); i++) {
            // A word starts with a letter and runs on through letters, apostrophes and hyphens.
            char c = i < text.length() ? text.charAt(i) : ' ';
            boolean inWord = Character.isLetter(c) || (start >= 0 && (c == '\'' || c == '-'));
            if (inWord && start < 0) {
                start = i;
            } else if (!inWord && start >= 0) {
                // Trailing apostrophes and hyphens stay in the word, so "dogs'" is passed on as
                // "dogs'".
                final String word = text.substring(start, i);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.translateWord(word);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // no link colour, no underline
                        ds.setUnderlineText(false);
                    }
                }, start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
        }
        tv.setText(ss);
        // Without LinkMovementMethod, the ClickableSpans would never receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
