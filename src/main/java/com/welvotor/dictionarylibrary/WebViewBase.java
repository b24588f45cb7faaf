/*
 * Extends WebView so that a tap selects the word under the finger and reports it to a listener.
 * Pages loaded through loadDataWithBaseURL get a script injected after their head tag. The touch
 * handling records where a gesture starts and treats it as a tap only if it never moves past
 * scrollConstant. On a tap, performClick converts the touch point to page coordinates and calls
 * the script's selectWordAt, which selects the word, passes it to the listener registered as
 * "TextSelection", and clears the highlight after 500 ms. Nothing is sent until
 * putTextSelectionListener has been called.
 */
package com.welvotor.dictionarylibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewBase extends WebView {
    /**
     * Stays 1.0 until initWebSettings replaces it with the display density.
     */
    private float screenDensity = 1.0f;
    private boolean isScroll;
    /**
     * The movement allowed before a gesture counts as a scroll: 20 dp in pixels, for example 40 px
     * at density 2.
     */
    private final float scrollConstant;
    private TextSelectionListener textSelectionListener;
    /**
     * Position of the last ACTION_DOWN in view pixels; setClickSelection uses it on a tap.
     */
    float xClicPos,yClickPos;

    public WebViewBase(Context context) {
        super(context);
        scrollConstant = 20.0f*getResources().getDisplayMetrics().density;
        initWebSettings();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollConstant = 20.0f*getResources().getDisplayMetrics().density;

        initWebSettings();
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollConstant = 20.0f*getResources().getDisplayMetrics().density;

        initWebSettings();
    }

    private float pxToDp(float pos) {
        // get the display info for this screen
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // Density relative to the 160-dpi baseline: 320 dpi gives 2.0.
        float density = densityDpi / 160.0f;
        pos /= density;

        return pos;
    }

    private void setClickSelection() {
        if (this.textSelectionListener != null) {
            // At 320 dpi and density 2, a tap at 400 px gives 200 / 1 = 200, the point in page
            // pixels that the script passes to caretRangeFromPoint.
            float x = pxToDp(this.xClicPos) / pxToDp(this.screenDensity);
            float y = pxToDp(this.yClickPos) / pxToDp(this.screenDensity);

            String js = "javascript:android.selection.selectWordAt(" + x + "," + y + ")";
            loadUrl(js);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        String  script = "<script>var android={};"
            + "android.selection={},android.selection.clearSelected=function(){window.getSelection().removeAllRanges()},android.selection.timeoutCallBack=0,android.selection.selectWordAt=function(e,o){try{window.clearTimeout(android.selection.timeoutCallBack);var n=window.getSelection();n.removeAllRanges();var t=document.caretRangeFromPoint(e,o),i=document.elementFromPoint(e,o),l='',a=i.nodeName;"
            + "if('A'==a)l=i.href,window.location.href=l;"
            + "else if('AUDIO'==a || 'INPUT' == a || 'SELECT' == a|| 'OPTION' == a)return;"
            + "if(null!=t){t.expand('word');var d=t.toString();if(0==d.trim().length)return;window.TextSelection.jsSelectWord(d),n.addRange(t),"
            + "android.selection.timeoutCallBack=window.setTimeout(android.selection.clearSelected,500)}"
            + "}catch(e){console.log(e.message),window.TextSelection.jsError(e.message)}};</script>";

        // Only a "<head>" found after index 0 gets the script, so data without it, or starting
        // with it, loads unchanged.
        int headIdx = data.indexOf("<head>");
        if (headIdx > 0) {
            // The script goes right after the 6-character tag.
            headIdx += 6;// past "<head>"
            data = data.substring(0, headIdx) + script + data.substring(headIdx, data.length());
        }

        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                xClicPos = event.getX();
                yClickPos = event.getY();
                isScroll = false;
                break;
            }
            case  MotionEvent.ACTION_MOVE : {
                float x = event.getX();
                float y = event.getY();

                // A mainly horizontal drag, by more than 20 raw pixels, stops parent views from
                // taking over the gesture.
                if (Math.abs(x - xClicPos) > (Math.abs(y - yClickPos) + 20))
                 requestDisallowInterceptTouchEvent(true);

                // Once either axis passes the threshold, the rest of the gesture is a scroll and
                // lifting the finger will not select a word.
                if ((Math.abs(event.getX() - xClicPos) > scrollConstant) || (Math.abs(event.getY() - yClickPos) > scrollConstant)) {
                    isScroll=true;
                }

                break;
            }
            case MotionEvent.ACTION_UP : {
                if (!isScroll) {
                    // Only a tap reaches performClick, which runs the word selection before the
                    // default click handling.
                    performClick();
                    return super.onTouchEvent(event);
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        setClickSelection();
        return super.performClick();
    }

    /**
     * Enables JavaScript and turns off long-press, which the selection script depends on.
     */
    protected void initWebSettings() {

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // This value is the divisor in setClickSelection, so it must be set before any tap is
        // handled.
        this.screenDensity = metrics.density;
        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        setLongClickable(false);
        setOnLongClickListener(new IgnoreLongClickListener(this));
    }
    public void putTextSelectionListener(final TextSelectionListener listener) {
        this.textSelectionListener = listener;
        // The script calls jsSelectWord and jsError on this object under the name "TextSelection".
        addJavascriptInterface(listener, "TextSelection");
    }
}
