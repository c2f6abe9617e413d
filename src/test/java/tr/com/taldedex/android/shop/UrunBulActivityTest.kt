/*
 * Robolectric tests for the product search screen, driven the way a user would drive it. They type
 * into the toolbar box, feed barcodes through the scanner's callback, tap result rows, toggle the
 * torch and answer the camera permission question through Dexter. Result rows are read from
 * aramaSonuclariContainer with text(), where "-" marks a hidden label. Before each test, setUp()
 * puts the network layer online, runs the startup requests and clears the static shop list,
 * because these outlive any one activity. LocalCache carries recent results from one activity
 * instance to the next, and one test relies on that.
 */
package tr.com.taldedex.android.shop

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.karumi.dexter.DexterActivity
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.call
import tr.com.taldedex.android.TestSupport.waitUntil
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.Magaza
import tr.com.taldedex.android.data.network.model.Urun
import tr.com.taldedex.android.data.network.model.UrunAramaCevap
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.ui.enYakinTaldedex.EnYakinTaldedexActivity
import tr.com.taldedex.android.ui.urunBul.UrunBulActivity
import tr.com.taldedex.android.view.item.ProductView

@RunWith(RobolectricTestRunner::class)
class UrunBulActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.online()
        // Runs the startup requests through TestSupport.call before any screen opens, so the data
        // they load is present when the activity is created.
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        // allShops is a static list on EnYakinTaldedexActivity and outlives a single test, so it
        // is emptied here before each one.
        EnYakinTaldedexActivity.allShops.clear()
        // the speaker for the scanner's beep
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    /** Opens the screen as the bottom navigation does */
    private fun open(camera: Boolean = true): UrunBulActivity {
        // With CAMERA granted, the screen skips its permission dialog; open(camera = false) leaves
        // the permission ungranted, which the refusal test needs.
        if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(UrunBulActivity::class.java, Intent(app, UrunBulActivity::class.java)).setup().get()
    }

    private fun results(activity: UrunBulActivity) = activity.findViewById<ViewGroup>(R.id.aramaSonuclariContainer)

    /**
     * Returns "-" for a label that is not VISIBLE, so an assertion can tell a hidden label from a
     * visible one with empty text, such as the "" discount of an undiscounted product.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "-" }

    /** Types into the search box and presses the keyboard's search key; waits for the answer */
    private fun search(activity: UrunBulActivity, text: String) {
        val box = activity.findViewById<EditText>(R.id.toolbar_search_edittext)
        box.setText(text)
        // Passing IME_ACTION_SEARCH runs the box's editor action listener the same way the
        // keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Polls until the loading view is hidden again, which marks the reply as handled.
        waitUntil { activity.findViewById<View>(R.id.loadingView).visibility == View.GONE }
    }

    private fun scan(activity: UrunBulActivity, code: String) {
        val scanner = activity.findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView).barcodeView
        // BarcodeView keeps its decode callback in the private field "callback"; reading it by
        // reflection lets the test feed in a result without a camera frame.
        val callback = scanner.javaClass.getDeclaredField("callback").apply { isAccessible = true }.get(scanner) as BarcodeCallback
        // An EAN_13 result that carries only the code text; the raw bytes, the result points and
        // the source image are null.
        callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.EAN_13), null))
    }

    @Test
    fun textSearchPutsTheProductOnTopAndItsTapOpensTheWebShop() {
        val activity = open()
        search(activity, "vidalama")
        // Two searches in a row: the newer product must sit at index 0 and the earlier one must
        // move down to index 1.
        search(activity, "iç cephe boya")
        val top = results(activity).getChildAt(0)
        assertEquals(listOf("İç Cephe Boyası 2,5 L Beyaz", "649,90 TL", "549,90 TL", "-", "-", "-"),
            listOf(R.id.urunIsim, R.id.normalFiyat, R.id.indirimliFiyat, R.id.sadeceInternetteText, R.id.varOlanMagazalariGosterText, R.id.stoktaYokText).map { text(top, it) })
        // A discounted product shows its normal price struck through, which is checked through the
        // STRIKE_THRU_TEXT_FLAG bit of the paint flags.
        assertTrue(top.findViewById<TextView>(R.id.normalFiyat).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(listOf("Akülü Vidalama Makinesi 18V", "2499,00 TL", ""), listOf(R.id.urunIsim, R.id.normalFiyat, R.id.indirimliFiyat).map { text(results(activity).getChildAt(1), it) })
        // The search box is emptied once the search has finished.
        assertEquals("", activity.findViewById<EditText>(R.id.toolbar_search_edittext).text.toString())

        top.findViewById<View>(R.id.urunLayout).performClick()
        // The tap starts AlisverisActivity; nextStartedActivity pops that intent so its target
        // class and url extra can be checked.
        val shop = shadowOf(activity).nextStartedActivity
        assertEquals(AlisverisActivity::class.java.name, shop.component!!.className)
        assertEquals("https://www.store.example/ic-cephe-boyasi-2-5-l-beyaz", shop.getStringExtra("url"))

        search(activity, "yağmurluk")
        // A search with no hit shows a toast and leaves the two earlier rows in place rather than
        // clearing the list.
        assertEquals("Ürün bulunamadı.", ShadowToast.getTextOfLatestToast())
        assertEquals(2, results(activity).childCount)
    }

    @Test
    fun barcodeFromTheScannerSearchesAndACodeReadDuringASearchIsReadAgain() {
        val activity = open()
        assertTrue(Shop.visible(activity, R.id.barcodeCameraLayout))
        // The first code is shown in the scanner's status view and starts a search.
        scan(activity, "8680000000022")
        assertEquals("8680000000022", activity.findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView).statusView.text.toString())
        // This second read arrives while the first search is still loading, so it adds no row, and
        // there is still only one row once loading ends.
        scan(activity, "8680000000046")
        waitUntil { activity.findViewById<View>(R.id.loadingView).visibility == View.GONE }
        assertEquals(1, results(activity).childCount)
        // Read again once the screen is idle, the same code is searched, and its product goes on
        // top of the first one.
        scan(activity, "8680000000046")
        waitUntil { results(activity).childCount == 2 }
        assertEquals(listOf("Çelik Şerit Metre 5 m", "Akülü Vidalama Makinesi 18V"), (0..1).map { text(results(activity).getChildAt(it), R.id.urunIsim) })
    }

    @Test
    fun torchTurnedOffOnPauseTurnsOnAgainWithOneTap() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(UrunBulActivity::class.java, Intent(app, UrunBulActivity::class.java)).setup()
        val torch = ArrayList<String>()
        // The listener records each torch change in order, so the list holds the tapped states and
        // also the change caused by pausing.
        controller.get().findViewById<DecoratedBarcodeView>(R.id.decoratedBarcodeView).setTorchListener(object : DecoratedBarcodeView.TorchListener {
            override fun onTorchOn() { torch.add("on") }
            override fun onTorchOff() { torch.add("off") }
        })
        controller.get().findViewById<View>(R.id.flashSwitchButton).performClick()
        // Pausing turns the torch off, which gives the "off" entry; after resume a single tap must
        // turn it on, so the toggle does not keep its state from before the pause.
        controller.pause().resume()
        controller.get().findViewById<View>(R.id.flashSwitchButton).performClick()
        assertEquals(listOf("on", "off", "on"), torch)
    }

    @Test
    fun recentResultsAreKeptAndShownOnTheNextOpen() {
        val first = open()
        val panel = first.findViewById<SlidingUpPanelLayout>(R.id.slidingUpPanelLayout)
        // The sliding panel stays at zero height until there are results to show.
        assertEquals(0, panel.panelHeight)
        search(first, "metre")
        assertTrue(panel.panelHeight > 0)
        // The second open reads the cached list, so the test waits until the searched product is
        // stored in LocalCache.
        waitUntil { LocalCache.getAramaCache().urunler.size == 1 }

        val next = open()
        // A fresh activity instance lists the cached product and opens the panel without any
        // search.
        assertEquals("Çelik Şerit Metre 5 m", text(results(next).getChildAt(0), R.id.urunIsim))
        assertTrue(next.findViewById<SlidingUpPanelLayout>(R.id.slidingUpPanelLayout).panelHeight > 0)
    }

    @Test
    fun productWithoutWebPageOpensTheStoresHoldingItOrSaysOutOfStock() {
        val activity = open()
        search(activity, "budama")
        val row = results(activity).getChildAt(0)
        assertEquals("Bulunduğu mağazaları göster", text(row, R.id.varOlanMagazalariGosterText))
        // Location permissions are granted before the tap, so the store list screen opened next
        // can run without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        row.findViewById<View>(R.id.urunLayout).performClick()

        // The intent started by the tap is built into a real EnYakinTaldedexActivity to check the
        // store list it leads to.
        val stores = Robolectric.buildActivity(EnYakinTaldedexActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertTrue(Shop.visible(stores, R.id.taldedexBayilerListLayout))
        assertEquals(listOf("Taldedex Ümraniye|İstanbul - Ümraniye", "Taldedex Bornova|İzmir - Bornova"), Shop.rows(stores.findViewById(R.id.recyclerViewMagazalar)))
        // Typing into that screen's search box filters the list at once, and "born" keeps just the
        // matching store row.
        stores.findViewById<EditText>(R.id.toolbar_search_edittext).setText("born")
        assertEquals(listOf("Taldedex Bornova|İzmir - Bornova"), Shop.rows(stores.findViewById(R.id.recyclerViewMagazalar)))

        search(activity, "duvar saati")
        assertEquals("Stokta yok", text(results(activity).getChildAt(0), R.id.stoktaYokText))
        // Tapping the out-of-stock row shows a toast.
        results(activity).getChildAt(0).findViewById<View>(R.id.urunLayout).performClick()
        assertEquals("Ürün stoklarımızda mevcut değildir.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraRefusedShowsTheSettingsHintAndARefusalBeforeSkipsTheQuestion() {
        val screen = Robolectric.buildActivity(UrunBulActivity::class.java, Intent(app, UrunBulActivity::class.java)).setup()
        val activity = screen.get()
        // Without the CAMERA grant, the screen opens an explanation dialog during setup; the test
        // keeps that dialog to check later that no second one appears.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Barkod ile arama yapabilmeniz için cihazınızın kamera kullanma iznini onaylamanız gerekiyor.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply { assertEquals("Devam et", text.toString()) }.performClick()
        // The positive button starts Dexter's permission activity; building that activity from the
        // intent lets the test deliver the answer directly.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The result value -1 is PackageManager.PERMISSION_DENIED, so Dexter reports the camera as
        // refused.
        dexter.onRequestPermissionsResult(42, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        val hint = "Kamera izni reddedilmiş. Barkod ile arama kullanılmayacaktır. Dilerseniz ayarlara gidip uygulama izinleri kısmından izin verebilirsiniz."
        // The hint text is set after Dexter's callback has run, so the test polls until it
        // appears.
        waitUntil { activity.findViewById<TextView>(R.id.cameraPermissionDetailText).text.toString() == hint }
        assertFalse(Shop.visible(activity, R.id.barcodeCameraLayout))
        // refused for good (no rationale), the return from the request does not ask again
        screen.pause().resume()
        assertTrue(ShadowDialog.getLatestDialog() === dialog && !dialog.isShowing)

        // With a rationale now allowed the screen could ask again, yet a new open must show the
        // hint at once and create no new dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val again = open(camera = false)
        assertEquals(hint, again.findViewById<TextView>(R.id.cameraPermissionDetailText).text.toString())
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    @Test
    fun reusedRowShowsTheNextProductsPriceAndAvailability() {
        // A ProductView bound to a running activity for its context; the test binds it several
        // times to check that each bind resets what the previous one showed.
        val row = ProductView(open())
        // Reads the price, out-of-stock and show-stores labels, giving "-" for any that are
        // hidden.
        val shown = { listOf(R.id.normalFiyat, R.id.stoktaYokText, R.id.varOlanMagazalariGosterText).map { text(row, it) } }
        // a discount not below the price and no stores, then a plain-priced product sold online
        val soldOut = Urun(100.0, 100.0, null, "Fener", null, false, magazalar = null)
        val online = Urun(80.0, null, null, "Pense", "pense", false, magazalar = null)
        // bindProduct and then bindSearchResult receive the same two products in turn, so both
        // paths must clear the labels left by the previous binding.
        row.bindProduct(soldOut)
        row.bindProduct(online)
        assertEquals(listOf("80,00 TL", "-", "-"), shown())
        row.bindSearchResult(UrunAramaCevap(soldOut, null))
        row.bindSearchResult(UrunAramaCevap(online, null))
        assertEquals(listOf("80,00 TL", "-", "-"), shown())
        // the product's own stores, with none in the reply
        row.bindSearchResult(UrunAramaCevap(soldOut.copy(indirimliFiyat = null, magazalar = arrayListOf(Magaza(1, "Taldedex Bornova", null, 27.2, 38.5, "İzmir", "Bornova", null))), emptyList()))
        // The plain 100,00 TL shows because the copy drops the discount, and the product's own
        // store list makes the show-stores label appear.
        assertEquals(listOf("100,00 TL", "-", "Bulunduğu mağazaları göster"), shown())
    }
}
