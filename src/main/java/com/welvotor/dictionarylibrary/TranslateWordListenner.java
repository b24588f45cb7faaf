package com.welvotor.dictionarylibrary;

/**
 * Receives a word tapped in a text made clickable by CustomSpanWordUtils.
 */
public interface TranslateWordListenner {
    /**
     * Always called on the main thread, both from span taps and from TextSelectionListener.
     */
    public void translateWord(String word);
}
