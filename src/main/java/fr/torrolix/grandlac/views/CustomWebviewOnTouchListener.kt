/*
 * Touch listener that, when isLoading is false, raises the web view's layout height to its
 * vertical scroll range and relayouts. The height only ever grows, and returning false leaves the
 * touch to the view.
 */
package fr.torrolix.grandlac.views

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import java.util.concurrent.atomic.AtomicBoolean

class CustomWebviewOnTouchListener(val webView: CustomWebView?, val isLoading: AtomicBoolean) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
        webView?.let {
            if (!isLoading.get()) {
                var offseth = webView.verticalScrollRange
                // MATCH_PARENT and WRAP_CONTENT are negative, so either one is swapped for a fixed
                // height here.
                if (webView.layoutParams.height < offseth) {
                    webView.layoutParams.height = offseth
                    webView.invalidate()
                    webView.requestLayout()
                }
            }
        }
        return false
    }

}
