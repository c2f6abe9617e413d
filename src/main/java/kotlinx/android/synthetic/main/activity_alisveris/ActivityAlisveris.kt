package kotlinx.android.synthetic.main.activity_alisveris

import android.app.Activity
import android.webkit.WebView
import tr.com.taldedex.android.R

val Activity.webView: WebView get() = findViewById(R.id.webView)
