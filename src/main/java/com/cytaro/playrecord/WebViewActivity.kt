/*
 * Shows one web page that fills the screen, from the launching intent's "link" extra, which a
 * tapped card sets, as MainActivityTest checks.
 */
package com.cytaro.playrecord

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewActivity : Activity() {


    private lateinit var mWebView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWebView = WebView(this)
        // A game page: its JavaScript runs and its links open in this WebView.
        mWebView.settings.javaScriptEnabled = true
        mWebView.webViewClient = WebViewClient()
        setContentView(mWebView)
        // Without a "link" extra nothing is loaded and the WebView stays blank.
        intent.getStringExtra("link")?.let { mWebView.loadUrl(it) }
    }
}
