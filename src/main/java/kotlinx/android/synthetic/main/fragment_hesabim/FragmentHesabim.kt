package kotlinx.android.synthetic.main.fragment_hesabim

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import tr.com.taldedex.android.R

val Fragment.meslekEdittext: AutoCompleteTextView get() = requireView().findViewById(R.id.meslekEdittext)
val Fragment.textMeslekWarning: View get() = requireView().findViewById(R.id.textMeslekWarning)
val Fragment.isimSoyisimEdittext: EditText get() = requireView().findViewById(R.id.isimSoyisimEdittext)
val Fragment.epostaEdittext: EditText get() = requireView().findViewById(R.id.epostaEdittext)
val Fragment.gsmNoEdittext: EditText get() = requireView().findViewById(R.id.gsmNoEdittext)
val Fragment.cinsiyetSpinner: Spinner get() = requireView().findViewById(R.id.cinsiyetSpinner)
val Fragment.dogumTarihiEdittext: EditText get() = requireView().findViewById(R.id.dogumTarihiEdittext)
val Fragment.ilEditText: EditText get() = requireView().findViewById(R.id.ilEditText)
val Fragment.ilceEditText: EditText get() = requireView().findViewById(R.id.ilceEditText)
val Fragment.sifreEdittext: EditText get() = requireView().findViewById(R.id.sifreEdittext)
val Fragment.epostaGonderCheckbox: CheckBox get() = requireView().findViewById(R.id.epostaGonderCheckbox)
val Fragment.smsGonderCheckbox: CheckBox get() = requireView().findViewById(R.id.smsGonderCheckbox)
val Fragment.kvkkIzniCheckbox: CheckBox get() = requireView().findViewById(R.id.kvkkIzniCheckbox)
val Fragment.guncelleButton: Button get() = requireView().findViewById(R.id.guncelleButton)
