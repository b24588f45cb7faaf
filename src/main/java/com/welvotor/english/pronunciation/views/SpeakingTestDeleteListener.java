/*
 * Callback through which a row reports that its recording was deleted.
 */
package com.welvotor.english.pronunciation.views;

public interface SpeakingTestDeleteListener {
    public void callback(String result);
}
