package com.welvotor.dictionarylibrary;

import android.view.View;

/**
 * Long-click listener of WebViewBase: swallows long presses, so taps alone select words.
 */
class IgnoreLongClickListener implements View.OnLongClickListener {

    final WebViewBase webViewBase;

    IgnoreLongClickListener(WebViewBase webViewBase) {
        this.webViewBase = webViewBase;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the press, so no context menu or text selection starts.
        return true;
    }
}
