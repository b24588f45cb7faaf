/*
 * One-method callback that hands a result string to its listener.
 */
package com.welvotor.english.pronunciation.views;

public interface DatasetChangedListener {
    public void callback(String result);
}
