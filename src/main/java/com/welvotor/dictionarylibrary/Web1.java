package com.welvotor.dictionarylibrary;

import android.view.View;

/**
 * Long-click listener of WebViewBase: swallows long presses, so taps alone select words.
 */
class Web1 implements View.OnLongClickListener {

    final WebViewBase webViewBase;

    Web1(WebViewBase webViewBase) {
        this.webViewBase = webViewBase;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
