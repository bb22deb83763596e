/*
 * Keeps link navigation inside the same WebView and, after zoom changes, resizes the page body
 * once per 100 ms burst of scale events.
 */
package com.solbebex.today2l;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class Webc extends WebViewClient {
    boolean scaleChangedRunnablePending = false;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading here and returning true keeps the link inside this view.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onScaleChanged(final WebView view, float oldScale, float newScale) {
        // Scale events that arrive while a run is pending are dropped.
        if (scaleChangedRunnablePending)
            return;

        scaleChangedRunnablePending = true;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Acts only if the page defines jQuery; the scroll that follows keeps the
                    // vertical offset but moves to the left edge.
                    view.evaluateJavascript("if (window.jQuery) $('body').width(window.innerWidth);", null);

                    scaleChangedRunnablePending = false;
                    view.scrollTo(0,view.getScrollY());
                }
            }
        }, 100);

    }
}
