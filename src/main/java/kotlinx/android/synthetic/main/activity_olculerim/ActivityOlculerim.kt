package kotlinx.android.synthetic.main.activity_olculerim

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tr.com.taldedex.android.R

val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.backButton: ImageView get() = findViewById(R.id.backButton)
val Activity.addButton: View get() = findViewById(R.id.addButton)
val Activity.olculerimRecyclerView: RecyclerView get() = findViewById(R.id.olculerimRecyclerView)
