package kotlinx.android.synthetic.main.activity_kvkk_sms

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import tr.com.taldedex.android.R

val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.phoneOrCardNumberText: TextView get() = findViewById(R.id.phoneOrCardNumberText)
val Activity.phoneOrCardNumberInfoText: TextView get() = findViewById(R.id.phoneOrCardNumberInfoText)
val Activity.layoutView: LinearLayout get() = findViewById(R.id.layoutView)
