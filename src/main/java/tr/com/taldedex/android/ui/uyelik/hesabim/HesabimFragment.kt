/*
 * Loads the signed-in user's account into an edit form, validates and submits the changes, then
 * reloads the account and saves it to the session. onViewReady sets up the gender spinner, creates
 * the presenter, shows the loading dialog and calls initialize. showResult is the MvpView callback
 * that fills the fields and wires the province, district and occupation inputs. Province and
 * district ids and names live in companion-object fields, which showResult overwrites and onResume
 * copies back into the fields. updateHesabim chains the update call and a fresh fetch on the
 * presenter's disposable, so releaseResources cancels both.
 */
package tr.com.taldedex.android.ui.uyelik.hesabim

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import java.util.Calendar
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import kotlinx.android.synthetic.main.fragment_hesabim.*
import tr.com.taldedex.android.R
import tr.com.taldedex.android.mvp.BaseFragment
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.common.DebugFlags
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.HesabimModel
import tr.com.taldedex.android.data.network.model.OmicronKullaniciModel
import tr.com.taldedex.android.ui.uyelik.sifreDegistir.SifreDegistirActivity
import tr.com.taldedex.android.utils.AccountHelper
import tr.com.taldedex.android.utils.DateUtils
import tr.com.taldedex.android.utils.hide
import tr.com.taldedex.android.utils.show

class HesabimFragment : BaseFragment(), MvpView<HesabimModel> {

    /**
     * Holds only the occupation lookup and is cleared before each new query, so a slow earlier
     * response cannot replace newer suggestions; the update and fetch calls go to the presenter's
     * disposable instead.
     */
    public val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private lateinit var mHesabimPresenter: HesabimPresenter
    /**
     * API-format birth date, set only by the date picker; it stays empty when no date is picked,
     * and updateHesabim then converts the displayed text instead.
     */
    private var dogumTarihi: String? = ""
    /**
     * Backing list for the occupation dropdown, refilled on each successful lookup.
     */
    private val meslekler: ArrayList<String> = ArrayList()

    companion object {

        // Static fields, so they outlive the fragment and are shared by every instance; the ids go
        // into the update request and the names are restored in onResume.
        var ilId: Int? = null
        var ilAd: String? = null
        var ilceId: Int? = null
        var ilceAd: String? = null

        fun newInstance(): HesabimFragment {
            return HesabimFragment()
        }
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_hesabim

    val meslekWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            // Queries only from three characters on, matching the threshold set in showResult:
            // typing "öğr" starts a lookup, while deleting back to "öğ" cancels it, empties the
            // list and closes the dropdown.
            if (charSequence.toString().length >= 3) {
                compositeDisposable.clear()
                compositeDisposable.add(
                        NetworkApi.queryMeslek(charSequence.toString(),
                                        object : ApiCallback<List<String>> {
                                            override fun onSuccess(data: List<String>) {
                                                meslekler.clear()
                                                meslekler.addAll(data)
                                                // A fresh adapter over the refilled list is set each
                                                // time, and the dropdown is opened explicitly
                                                // because the results arrive asynchronously.
                                                meslekEdittext.setAdapter(
                                                        ArrayAdapter(activity!!,
                                                                android.R.layout.select_dialog_item,
                                                                meslekler))
                                                meslekEdittext.showDropDown()
                                                textMeslekWarning.show()
                                                if (DebugFlags.isDebug()) {
                                                    Log.e("mesleklerSize", meslekler.size.toString())
                                                }
                                            }

                                            // Lookup errors are ignored, so the field keeps
                                            // whatever suggestions it already had.
                                            override fun onError(message: String) {

                                            }
                                        })
                )
            } else {
                compositeDisposable.clear()
                meslekler.clear()
                meslekEdittext.dismissDropDown()
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {}
    }


    @SuppressLint("CheckResult")
    private fun updateHesabim() {
        val soyad: String
        var ad: String
        val isimSoyisim = isimSoyisimEdittext.text.toString()
        val eposta = epostaEdittext.text.toString()
        val gsmNo = gsmNoEdittext.text.toString()
        var cinsiyet = ""
        // Positions follow the order of R.array.cinsiyet_array; showResult uses the same three
        // positions when reading the server value.
        when (cinsiyetSpinner.selectedItemPosition) {
            0 -> cinsiyet = "Bayan"
            1 -> cinsiyet = "Erkek"
            2 -> cinsiyet = ""
        }
        // The picker value wins; if nothing was picked, a date loaded from the server and shown in
        // the field is converted back with DateUtils.toApiDate.
        var dogumTarihi = this.dogumTarihi!!
        if (dogumTarihi.isEmpty()) {
            if (dogumTarihiEdittext.text.length > 0) {
                dogumTarihi = DateUtils.toApiDate(dogumTarihiEdittext.text.toString())
            }
        }
        if(dogumTarihi.isEmpty()) {
            dogumTarihi = ""
        }
        val meslek = meslekEdittext.text.toString()
        val il = ilEditText.text.toString()
        val ilce = ilceEditText.text.toString()
        val sifre = sifreEdittext.text.toString()
        val epostaDurum = epostaGonderCheckbox.isChecked
        val smsDurum = smsGonderCheckbox.isChecked
        // last word, and all words except the last one joined by spaces
        val isimSoyisimParts = ArrayList(isimSoyisim.split(" "))
        // Example: "Ali Veli Yılmaz" gives soyad "Yılmaz" and ad "Ali Veli"; a single word "Ali"
        // gives soyad "Ali" and an empty ad. split always returns at least one element, so last()
        // has something to read even for an empty name.
        soyad = isimSoyisimParts.last()
        isimSoyisimParts.removeAt(isimSoyisimParts.size - 1)
        ad = ""
        for ((index, value) in isimSoyisimParts.withIndex()) {
            ad = ad + value
            if (index != isimSoyisimParts.size - 1) ad += " "
        }
        val kvkkIzni = kvkkIzniCheckbox.isChecked

        // Checks run in this order, and each failure returns before the loading dialog is shown,
        // so nothing is sent while a field shows an error.
        if (!AccountHelper.isValidEmail(eposta)) {
            epostaEdittext.error = "Geçerli bir e-posta adresi giriniz."
            epostaEdittext.requestFocus()
            return
        }
        if (gsmNo.length < 9) {
            gsmNoEdittext.error = "Geçerli bir GSM No giriniz."
            gsmNoEdittext.requestFocus()
            return
        }
        // The card number comes from the stored session account. The ids come from the companion
        // fields, and the matching name slots are left null.
        val request = OmicronKullaniciModel(0, SessionManager.getAccount()!!.kartNo, sifre, ad, soyad,
                eposta, gsmNo, cinsiyet, dogumTarihi, meslek, null, epostaDurum, smsDurum, kvkkIzni,
                HesabimFragment.ilId, null, HesabimFragment.ilceId, null)
        dialogUtils.showLoading()
        // The update runs first, and only on its success is the account fetched again. The loading
        // dialog therefore stays up until the fetch finishes or either call fails.
        val disposable = NetworkApi.updateHesabim(request, object : ApiCallback<Any> {
                    override fun onError(message: String) {
                        showError(message)
                        dialogUtils.hideLoading()
                    }

                    override fun onSuccess(data: Any) {
                        mHesabimPresenter.getCompositeDisposable().add(NetworkApi.fetchHesabim(object : ApiCallback<HesabimModel> {
                                    override fun onError(message: String) {
                                        showToast(message)
                                        dialogUtils.hideLoading()
                                    }

                                    override fun onSuccess(data: HesabimModel) {
                                        // showResult adds the watcher again, so removing it first
                                        // avoids a double registration and keeps setText on the
                                        // occupation field from starting a lookup.
                                        meslekEdittext.removeTextChangedListener(
                                                meslekWatcher)
                                        showResult(data)
                                        // The fetched model is saved with the crmId of the account
                                        // already in the session.
                                        data.crmId = SessionManager.getAccount()!!.crmId
                                        SessionManager.saveAccount(data)
                                        dialogUtils.hideLoading()
                                        showToast("Hesap bilgileriniz güncellendi.")
                                    }
                                }))
                    }
                })
        mHesabimPresenter.getCompositeDisposable().add(disposable)
    }


    @SuppressLint("SetTextI18n")
    override fun showResult(data: HesabimModel) {
        isimSoyisimEdittext.setText(data.isimSoyisim)
        epostaEdittext.setText(data.eposta)
        // The email can be edited only when the server has none, for example null or "".
        epostaEdittext.isEnabled = data.eposta == null || data.eposta!!.isEmpty()
        gsmNoEdittext.setText(data.gsm)
        if (data.cinsiyet == null || data.cinsiyet!!.isEmpty()) {
            cinsiyetSpinner.setSelection(2)
        } else {
            // Any value containing "e" in any case selects position 1, so "Erkek" maps to 1 and
            // "Bayan" to 0; null or empty selects 2.
            if (data.cinsiyet!!.lowercase().contains("e")) {
                cinsiyetSpinner.setSelection(1)
            } else {
                cinsiyetSpinner.setSelection(0)
            }
        }
        if (data.dogumTarihi != null && data.dogumTarihi!!.isNotEmpty()) {
            // Dates starting with 1900 leave the field empty, so the next update sends an empty
            // birth date unless one is picked.
            if (!data.dogumTarihi!!.startsWith("1900")) {
                dogumTarihiEdittext.setText(DateUtils.formatDate(data.dogumTarihi))
            }
        }
        meslekEdittext.setText(data.meslek)

        ilEditText.setText(data.ilAd)
        ilceEditText.setText(data.ilceAd)
        HesabimFragment.ilId = data.ilID
        HesabimFragment.ilAd = data.ilAd
        HesabimFragment.ilceAd = data.ilceAd
        HesabimFragment.ilceId = data.ilceID

        // Focus and click both open the picker, because a focus listener does not fire again when
        // the field is tapped while it already has focus.
        ilEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    val intent = Intent(activity, IlIlceSecActivity::class.java)
                    intent.putExtra("mode", "il")
                    startActivity(intent)
                }
            }
        }
        ilEditText.setOnClickListener {
            val intent = Intent(activity, IlIlceSecActivity::class.java)
            intent.putExtra("mode", "il")
            startActivity(intent)
        }
        ilceEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    val currentIlId = HesabimFragment.ilId
                    // A district can be chosen only after a province with a positive id; otherwise
                    // a toast asks for a province first.
                    if (currentIlId != null && currentIlId > 0) {
                        val intent = Intent(activity, IlIlceSecActivity::class.java)
                        intent.putExtra("mode", "ilce")
                        intent.putExtra("ilId", currentIlId)
                        startActivity(intent)
                    } else {
                        showToast("Önce bir il seçmelisiniz.")
                    }
                }
            }
        }

        ilceEditText.setOnClickListener {
            val currentIlId = HesabimFragment.ilId
            if (currentIlId != null && currentIlId > 0) {
                val intent = Intent(activity, IlIlceSecActivity::class.java)
                intent.putExtra("mode", "ilce")
                intent.putExtra("ilId", currentIlId)
                startActivity(intent)
            } else {
                showToast("Önce bir il seçmelisiniz.")
            }
        }
        if (data.kvkkIzniVerildi != null)
            kvkkIzniCheckbox.isChecked = data.kvkkIzniVerildi!!

        epostaGonderCheckbox.isChecked = data.epostaGonder!!
        smsGonderCheckbox.isChecked = data.smsGonder!!
        // Matches the three-character rule in meslekWatcher.
        meslekEdittext.threshold = 3
        meslekEdittext.addTextChangedListener(meslekWatcher)
        // Picking a suggestion puts its text into the field, which fires the watcher again.
        // Clearing here cancels that lookup and any other one still pending.
        meslekEdittext.setOnItemClickListener { adapterView, view, i, l ->
            textMeslekWarning.hide()
            compositeDisposable.clear()
            meslekEdittext.dismissDropDown()
        }
        // Hides the dialog shown in onViewReady or updateHesabim, then closes any dropdown the
        // setText above may have opened.
        dialogUtils.hideLoading()
        meslekEdittext.dismissDropDown()
        isimSoyisimEdittext.requestFocus()

    }

    override fun showError(message: String) {
        dialogUtils.hideLoading()
        showToast(message)
    }

    override fun releaseResources() {
        // Disposes the presenter's calls, including any update chain in flight, and cancels the
        // occupation lookup.
        mHesabimPresenter.dispose()
        compositeDisposable.clear()
    }

    override fun onViewReady() {
        // The order of this array fixes the spinner positions that updateHesabim and showResult
        // read and set.
        val adapter = ArrayAdapter.createFromResource(activity!!,
                R.array.cinsiyet_array, R.layout.spinner_item)
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_item)
        // Apply the adapter to the spinner
        cinsiyetSpinner.adapter = adapter
        mHesabimPresenter = HesabimPresenter(this)
        // The dialog is hidden later by showResult or showError.
        dialogUtils.showLoading()
        mHesabimPresenter.initialize()
        guncelleButton.setOnClickListener {
            updateHesabim()
        }
        dogumTarihiEdittext.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    val calendar = Calendar.getInstance()
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH)
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    // The picker opens on today's date. The deprecated Date constructor takes the
                    // year minus 1900 and a 0-based month, the same month base the picker reports.
                    // For example, 1990, month 4, day 12 becomes Date(90, 4, 12), which is 12 May
                    // 1990.
                    val datePickerDialog = DatePickerDialog(activity!!, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                        val selectedDate = Date(year - 1900, month, dayOfMonth)
                        val dateString = DateUtils.formatApiDate(selectedDate)
                        dogumTarihiEdittext.setText(DateUtils.formatDisplayDate(selectedDate))
                        dogumTarihi = dateString
                        // Moving focus to the occupation field lets the next tap on the date field
                        // fire this focus listener again.
                        view.clearFocus()
                        meslekEdittext.requestFocus()
                    }, year, month, day)
                    // The dialog is passed as its own button listener, so the positive button
                    // delivers the chosen date to the OnDateSetListener above.
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "İptal", datePickerDialog)
                    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Seç", datePickerDialog)
                    datePickerDialog.show()
                }
            }

        }
        // With a stored password, the field only opens the password-change screen on click or
        // focus; without one it is hidden.
        if(SessionManager.hasPassword()) {
            sifreEdittext.setOnClickListener {
                val intent = Intent(activity, SifreDegistirActivity::class.java)
                activity!!.startActivity(intent)
            }
            sifreEdittext.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        val intent = Intent(activity, SifreDegistirActivity::class.java)
                        activity!!.startActivity(intent)
                    }
                }
            }
        } else {
            sifreEdittext.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Restores the names kept in the companion fields, for example after returning from
        // IlIlceSecActivity. On the first resume these can still be null or hold values from an
        // earlier instance.
        ilEditText.setText(ilAd)
        ilceEditText.setText(ilceAd)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
