package kotlinx.android.synthetic.main.activity_en_yakin_taldedex

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tr.com.taldedex.android.R

val Activity.root: View get() = findViewById(R.id.root)
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.toolbar_search_edittext: EditText get() = findViewById(R.id.toolbar_search_edittext)
val Activity.recyclerViewMagazalar: RecyclerView get() = findViewById(R.id.recyclerViewMagazalar)
val Activity.recyclerViewIller: RecyclerView get() = findViewById(R.id.recyclerViewIller)
val Activity.ilSecText: TextView get() = findViewById(R.id.ilSecText)
val Activity.ilSecButton: View get() = findViewById(R.id.ilSecButton)
val Activity.taldedexBayilerModeSwitchButton: ImageView get() = findViewById(R.id.taldedexBayilerModeSwitchButton)
val Activity.taldedexBayilerListLayout: View get() = findViewById(R.id.taldedexBayilerListLayout)
val Activity.taldedexBayilerMapLayout: View get() = findViewById(R.id.taldedexBayilerMapLayout)
val Activity.myLocationButton: View get() = findViewById(R.id.myLocationButton)
val Activity.navigationButton: View get() = findViewById(R.id.navigationButton)
