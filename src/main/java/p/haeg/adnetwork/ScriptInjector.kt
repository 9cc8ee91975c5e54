package p.haeg.adnetwork

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

/**
 * Puts the engine's ad-scanning script into a WebView, on the main thread as WebView requires.
 */
class ScriptInjector {

    fun inject(webView: WebView?) {
        webView ?: return
        Handler(Looper.getMainLooper()).post { webView.evaluateJavascript(SCRIPT, null) }
    }

    private companion object {
        // Collects the links and sources of the creative's anchors, images and frames.
        const val SCRIPT = "(function(){var u=[];document.querySelectorAll('a[href],img[src],iframe[src]')" +
            ".forEach(function(e){u.push(e.href||e.src)});return JSON.stringify(u);})()"
    }
}
