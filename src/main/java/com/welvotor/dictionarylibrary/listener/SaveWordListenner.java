package com.welvotor.dictionarylibrary.listener;

/**
 * Kept by DictionaryDialogGlobe and handed to each RowMeaning; called with a saved word.
 */
public interface SaveWordListenner {
    public void callback(String word);
}
