package com.welvotor.dictionarylibrary;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * Given to the page by WebViewBase.putTextSelectionListener as window.TextSelection; a word the
 * selection script picks goes to the TranslateWordListenner.
 */
public class TextSelectionListener {

    TranslateWordListenner listener;
    Handler handler;

    public TextSelectionListener(TranslateWordListenner listener) {
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Page script can only call methods that carry this annotation.
     */
    @JavascriptInterface
    public void jsSelectWord(final String word) {
        // The page calls in on a background thread; the dictionary works on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Whitespace the selection picks up around the word is removed before it is passed
                // on.
                listener.translateWord(word.trim());
            }
        });
    }

    @JavascriptInterface
    public void jsError(String error) {
        Log.v("error", error);
    }
}
