/*
 * Shows the web app for a verified number. It reads the "mobile" extra sent by Phone, appends it
 * as a query parameter and loads the page in a WebView with JavaScript on. The back key steps back
 * through the WebView history before it leaves the activity.
 */
package ir.sylalor.naaranj1

import android.os.Bundle
import android.view.KeyEvent
import android.view.View.OnKeyListener
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class Web : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        supportActionBar?.hide()

        val wvWeb = findViewById<WebView>(R.id.wv_naaranj)

        val mobile =  intent.getStringExtra( "mobile")
        // If the extra is missing, getStringExtra gives null and the URL ends in the text "null".
        val urlString = "https://app.example/insurance/content/presentation/appuser.php?mobile="+mobile

        wvWeb.loadUrl(urlString)
        wvWeb.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this view.
        wvWeb.setWebViewClient(WebViewClient())

        wvWeb.setOnKeyListener(OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && wvWeb.canGoBack()) {
                wvWeb.goBack()
                return@OnKeyListener true
            }
            false
        })
    }
}
