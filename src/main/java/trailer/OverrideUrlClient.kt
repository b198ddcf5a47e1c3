/*
 * Returning true for every request keeps the WebView from navigating to any link it is asked to
 * load.
 */
package trailer

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class OverrideUrlClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = true
}
