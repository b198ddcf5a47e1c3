/*
 * Wraps one WebView for two uses chosen by kind: kind 0 takes a DisposableEffectScope and returns
 * a DisposeAction holding the view. Any other kind takes a Context and returns the view itself.
 */
package trailer

import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectScope
import app.runtime.DisposeAction

class WebViewFactory(
        val view: WebView,
        val kind: Int
) : Function1<Any, Any> {

    /**
     * The input is cast to the expected type, so a wrong type for the kind throws
     * ClassCastException.
     */
    override fun invoke(input: Any): Any {
        when(kind) {
            0 -> {
                val disposableEffectScope = input as DisposableEffectScope
                return DisposeAction(15, this.view)
            }
            else -> {
                val context = input as Context
                return this.view
            }
        }
    }

}
