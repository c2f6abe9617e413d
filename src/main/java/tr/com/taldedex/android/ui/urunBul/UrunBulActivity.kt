/*
 * Screen that finds products by a scanned barcode or typed text and keeps found products in
 * LocalCache. In onCreate it reads the cache on the io scheduler and adds each stored product as a
 * ProductView. In onResume it checks the camera permission and then shows an explanation dialog or
 * a denial text, or starts continuous decoding. Both a scanned code (mode 1) and entered text
 * (mode 0) go through searchProduct, and the searching flag lets only one request run at a time. A
 * found product is put at the top of the list and appended to the cache in the background, and the
 * panel height read in onCreate is put back after each answer.
 */
package tr.com.taldedex.android.ui.urunBul

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import kotlinx.android.synthetic.main.activity_urun_bul.*
import tr.com.taldedex.android.R
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.UrunAramaCevap
import tr.com.taldedex.android.data.prefs.model.AramaCache
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.view.item.ProductView

/**
 *
 * Barkod ya da metin ile Ürün Bul ekranı
 *
 * Bulunan ürünler önbelleğe kaydedilir.
 * Ekran açıldığında önbellekteki sonuçlar listelenir.
 *
 */
class UrunBulActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_urun_bul
    }

    private lateinit var localCache: LocalCache
    /**
     * Panel height taken from the layout in onCreate; it is put back after a search because
     * loadCachedResults sets the panel to 0 when the cache is empty.
     */
    private var panelHeight: Int = 0

    /**
     * Text of the last decoded code; scanning the same code again, on later frames or later on, is
     * ignored until a different code is read.
     */
    private var lastBarcode: String? = null
    private var flashOn = false
    /**
     * True while a request is running; searchProduct returns early while it is set, and the
     * not-found, found and error paths each clear it.
     */
    private var searching: Boolean = false
    /**
     * Set when the system permission request is refused, so checkCameraPermission then shows only
     * the denial text instead of asking again.
     */
    private var cameraDenied = false
    private lateinit var beepManager: BeepManager

    private val barcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            // A code is accepted only if it is non-null, differs from lastBarcode and no search is
            // running, e.g. the same code decoded on every frame starts just one search.
            if (result.text != null && result.text != lastBarcode && !searching) {
                lastBarcode = result.text

                // Tara ve Bul barkod ekranına sonuç yaz
                decoratedBarcodeView.setStatusText(result.text)

                // Sonucu bip sesiyle duyur
                beepManager.playBeepSoundAndVibrate()

                // Arama işlemini başlat
                searchProduct(result.text, 1)
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
    }

    private fun askCameraPermission() {
        Dexter
                .withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    @SuppressLint("SetTextI18n")
                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        // Remembered so later onResume calls go straight to the denial text.
                        cameraDenied = true
                        barcodeCameraLayout.visibility = View.GONE
                        cameraPermissionDetailText.text = "Kamera izni reddedilmiş. Barkod ile arama kullanılmayacaktır. Dilerseniz ayarlara gidip uygulama izinleri kısmından izin verebilirsiniz."
                    }

                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        startBarcodeScanner()
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {}
                })
                .check()
    }

    @SuppressLint("SetTextI18n")
    private fun checkCameraPermission() {
        // Kept hidden until startBarcodeScanner makes it visible, so the camera area is not shown
        // while permission is undecided.
        barcodeCameraLayout.visibility = View.GONE
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // After a refusal on this screen (a refusal for good reports no rationale) or an
            // earlier one, only the explanation text is shown, with no new request; permission
            // must then be granted from the settings.
            if (cameraDenied || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                barcodeCameraLayout.visibility = View.GONE
                cameraPermissionDetailText.text = "Kamera izni reddedilmiş. Barkod ile arama kullanılmayacaktır. Dilerseniz ayarlara gidip uygulama izinleri kısmından izin verebilirsiniz."
            } else {
                // The first request explains why the camera is needed; the dialog cannot be
                // cancelled and its only button leads to the system request.
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setMessage("Barkod ile arama yapabilmeniz için cihazınızın kamera kullanma iznini onaylamanız gerekiyor.")
                builder.setPositiveButton("Devam et", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        askCameraPermission()
                    }
                })
                builder.setCancelable(false)
                val dialog: AlertDialog = builder.create()
                dialog.show()
                // The dialog's buttons exist only after show(), so the colour is set afterwards.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.taldedexOrange))
            }
        } else {
            startBarcodeScanner()
        }
    }

    /**
     * Kaydedilmiş arama sonuçlarını cache veritabanından yükler
     */
    private fun loadCachedResults() {
        // The cache is read on the io scheduler and views are built on the main thread; a read
        // error goes to CacheLoadErrorSink and nothing is shown.
        val disposable = Single.fromCallable(object : Callable<AramaCache> {
            override fun call(): AramaCache {
                return localCache.getAramaCache()
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<AramaCache> {
                    override fun accept(cache: AramaCache) {
                        // Önbellekteki ürünleri listeye ekle
                        for (urun in cache.urunler) {
                            val productView = ProductView(this@UrunBulActivity);
                            productView.bindProduct(urun)
                            // Inserting at index 0 reverses the cache order, e.g. urunler [A, B,
                            // C] appears as C, B, A, so the most recently saved product comes
                            // first, as with new results in searchProduct.
                            aramaSonuclariContainer.addView(productView, 0);
                        }
                        if (cache.urunler.size == 0) {
                            // With no cached products the panel is collapsed to 0; searchProduct
                            // puts panelHeight back once a found product or an error arrives.
                            slidingUpPanelLayout.panelHeight = 0
                        }
                    }
                }, CacheLoadErrorSink)
        compositeDisposable.add(disposable)
    }

    /**
     * Barkod numarası ya da model numarası veya ürün adı girilerek ürün sorgusu yapılıyor.
     * @param tagOrBarcode aranacak barkod ya da metin
     * @param searchMode barkod ile aramada 1, metin ile aramada 0
     */
    fun searchProduct(tagOrBarcode: String, searchMode: Int) {
        // A call made while a request runs is dropped, not queued.
        if (searching) {
            return
        }
        loadingView.visibility = View.VISIBLE
        searching = true

        // The Disposable returned by searchUrun is added to compositeDisposable together with the
        // cache jobs.
        NetworkApi.searchUrun(tagOrBarcode, searchMode, object : ApiCallback<UrunAramaCevap> {
            override fun onSuccess(data: UrunAramaCevap) {
                // Not found: only a toast, while the panel height and the typed text stay as they
                // were.
                if (data.urun == null) {
                    showToast("Ürün bulunamadı.");
                    searching = false
                } else {
                    // Arama sonucuna göre ürün listesini güncelle
                    val productView = ProductView(this@UrunBulActivity);
                    productView.bindSearchResult(data)
                    aramaSonuclariContainer.addView(productView, 0);

                    // Arama bilgilerini cache veritabanına kaydet
                    val aramaDisposable = Single.fromCallable(object : Callable<AramaCache> {
                        override fun call(): AramaCache {
                            return localCache.getAramaCache()
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.computation())
                            .map(object : Function<AramaCache, Unit> {
                                override fun apply(cache: AramaCache): Unit {
                                    // Önbellekte arama zamanı yoksa şimdiki zamanı yaz
                                    if (cache.aramaZamaniTs == null) {
                                        // Integer division keeps whole seconds, e.g. 12999 ms
                                        // gives 12; only the first save stamps the time, and later
                                        // saves keep it.
                                        cache.aramaZamaniTs = System.currentTimeMillis() / 1000
                                    }

                                    // Önbelleği mevcut arama bilgisiyle güncelle
                                    if (data.magazalar != null) {
                                        // A new list replaces any stores already on data.urun, so
                                        // the product is saved with exactly the response's
                                        // magazalar.
                                        data.urun.magazalar = ArrayList()
                                        data.urun.magazalar!!.addAll(data.magazalar)
                                    }
                                    // There is no duplicate check, so finding the same product
                                    // twice stores it twice and shows it twice after the next
                                    // load.
                                    cache.urunler.add(data.urun)
                                    localCache.saveAramaCache(cache)
                                }
                            })
                            .subscribe(CacheSaveResultSink, CacheSaveErrorSink)
                    compositeDisposable.add(aramaDisposable)

                    // Sonuçlar alındıktan sonra arama formunu aç, arama bilgisini temizle
                    slidingUpPanelLayout.panelHeight = panelHeight
                    searching = false
                    // The field is cleared only after a found product; after not-found or an error
                    // the typed text stays for editing.
                    toolbar_search_edittext.setText("")
                }
                // Runs for both found and not-found answers.
                loadingView.visibility = View.GONE
            }

            override fun onError(message: String) {
                showToast(message)
                searching = false
                loadingView.visibility = View.GONE
                // Puts the panel back even if it had been collapsed for an empty cache.
                slidingUpPanelLayout.panelHeight = panelHeight
            }
        })
                .also { compositeDisposable.add(it) }
    }

    /**
     * Barkod tarayıcı süit başlatılıyor
     */
    fun startBarcodeScanner() {
        // Başlatmadan önce statüsü temizle
        decoratedBarcodeView.setStatusText("")

        // resume starts the camera preview, and decodeContinuous then passes each decoded result
        // to barcodeCallback until pause.
        barcodeCameraLayout.visibility = View.VISIBLE
        decoratedBarcodeView.resume()
        decoratedBarcodeView.decodeContinuous(barcodeCallback)
        flashSwitchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // flashOn mirrors the torch state; onPause turns both off, so the next tap turns
                // the torch on.
                if (flashOn) {
                    decoratedBarcodeView.setTorchOff()
                } else {
                    decoratedBarcodeView.setTorchOn()
                }
                flashOn = !flashOn
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadingView.visibility = View.GONE
        // Read from the layout before loadCachedResults can set the panel to 0.
        panelHeight = slidingUpPanelLayout.panelHeight

        // Created before loadCachedResults adds its first job to it.
        compositeDisposable = CompositeDisposable()
        localCache = LocalCache
        beepManager = BeepManager(this)
        flashOn = false

        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Önbellek sonuçlarını yükle
        loadCachedResults()

        toolbar_search_edittext.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A Search or Done action or an Enter key event starts a text search, and an empty
                // field is ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    val tagOrBarcode = toolbar_search_edittext.getText().toString()
                    if (tagOrBarcode.length > 0) {
                        searchProduct(tagOrBarcode, 0) // Etiket adı ya da model numarası ile ürün sorgulaması
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys the scanner view handles are consumed, and the rest go to the default handling.
        return decoratedBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // The torch and flag are reset before the camera pauses, so after resume the flash is off
        // and the flag agrees.
        decoratedBarcodeView.setTorchOff();
        flashOn = false
        decoratedBarcodeView.pause()
    }

    /**
     * The permission is checked on every resume, so a permission granted in the settings takes
     * effect when the user returns, even after cameraDenied was set.
     */
    override fun onResume() {
        super.onResume()
        // Kamera izni kontrol et ve barkod tarayıcı süiti başlat
        checkCameraPermission()
    }
}
