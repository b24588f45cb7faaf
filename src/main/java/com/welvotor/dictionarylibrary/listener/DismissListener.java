package com.welvotor.dictionarylibrary.listener;

/**
 * Notified by DictionaryDialogGlobe with "ok" when the dialog is dismissed.
 */
public interface DismissListener {
    /**
     * The call itself is the signal; result carries no further choice.
     */
    public void callback(String result);
}
