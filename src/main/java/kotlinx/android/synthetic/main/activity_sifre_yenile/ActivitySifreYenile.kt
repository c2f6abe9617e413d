package kotlinx.android.synthetic.main.activity_sifre_yenile

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import tr.com.taldedex.android.R

val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.epostaGsmEdittext: EditText get() = findViewById(R.id.epostaGsmEdittext)
val Activity.sifreYenileButton: Button get() = findViewById(R.id.sifreYenileButton)
val Activity.sifremiUnuttumLayout: LinearLayout get() = findViewById(R.id.sifremiUnuttumLayout)
val Activity.resetLinkiGonderildiLayout: LinearLayout get() = findViewById(R.id.resetLinkiGonderildiLayout)
val Activity.emailAddress: TextView get() = findViewById(R.id.emailAddress)
val Activity.giriseGitButton: Button get() = findViewById(R.id.giriseGitButton)
