package kotlinx.android.synthetic.main.item_olcu.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tr.com.taldedex.android.R

val View.olcuIsim: TextView get() = findViewById(R.id.olcuIsim)
val View.olcuResim: ImageView get() = findViewById(R.id.olcuResim)
