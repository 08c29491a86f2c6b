package fr.torrolix.grandlac.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import fr.torrolix.grandlac.callback.PaymentWebViewCallback
import fr.torrolix.grandlac.helper.ConfigurationHelper

/**
 * WebView that exposes its scroll range (CustomWebviewOnTouchListener grows it to its content) and
 * turns the payment outcome pages into PaymentWebViewCallback calls once a callback is set.
 */
class CustomWebView : WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    val verticalScrollRange: Int
        get() = computeVerticalScrollRange()

    /**
     * Set by AppUtils.getPaymentWebView.
     */
    var paymentWebViewCallback: PaymentWebViewCallback? = null

    /**
     * Every client is wrapped, so the outcome pages are still caught after a screen installs its
     * own client (PaymentStep4Fragment.loadUrl does). An outcome page is not loaded.
     */
    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(object : WebViewClient() {
            @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                    isPaymentOutcome(url) || client.shouldOverrideUrlLoading(view, url)

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                    isPaymentOutcome(request.url.toString()) || client.shouldOverrideUrlLoading(view, request)

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                client.onPageStarted(view, url, favicon)
                if (isPaymentOutcome(url)) view.stopLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                client.onPageFinished(view, url)
            }
        })
    }

    /**
     * Calls the callback and returns true when the url is one of the three outcome pages
     * (ConfigurationHelper: "redirect.html?success", "?error", "?cancel").
     */
    private fun isPaymentOutcome(url: String?): Boolean {
        val callback = paymentWebViewCallback ?: return false
        when {
            url == null -> return false
            url.contains(ConfigurationHelper.getLeymonWaySuccessURL()) -> callback.onPaymentSuccess()
            url.contains(ConfigurationHelper.getLeymonWayErrorURL()) -> callback.onPaymentError()
            url.contains(ConfigurationHelper.getLeymonWayRedirectionURL()) -> callback.onPaymentCancel()
            else -> return false
        }
        return true
    }
}
