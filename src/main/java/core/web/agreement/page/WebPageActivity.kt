package core.web.agreement.page

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lf.camera.peachair.R

/** A title bar with back, and a WebView that loads the page's URL. */
class WebPageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<View>(R.id.iv_web_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
