package kotlinx.android.synthetic.main.activity_urun_bul

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import tr.com.taldedex.android.R

val Activity.decoratedBarcodeView: DecoratedBarcodeView get() = findViewById(R.id.decoratedBarcodeView)
val Activity.barcodeCameraLayout: View get() = findViewById(R.id.barcodeCameraLayout)
val Activity.cameraPermissionDetailText: TextView get() = findViewById(R.id.cameraPermissionDetailText)
val Activity.aramaSonuclariContainer: ViewGroup get() = findViewById(R.id.aramaSonuclariContainer)
val Activity.slidingUpPanelLayout: SlidingUpPanelLayout get() = findViewById(R.id.slidingUpPanelLayout)
val Activity.loadingView: View get() = findViewById(R.id.loadingView)
val Activity.flashSwitchButton: View get() = findViewById(R.id.flashSwitchButton)
val Activity.backButton: View get() = findViewById(R.id.backButton)
val Activity.toolbar_search_edittext: EditText get() = findViewById(R.id.toolbar_search_edittext)
