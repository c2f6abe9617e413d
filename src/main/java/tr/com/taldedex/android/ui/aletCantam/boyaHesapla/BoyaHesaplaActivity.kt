/*
 * Lets the user enter room, door and window measurements, turns them into wall and ceiling areas
 * and paint amounts, and keeps each result as a named entry in the local cache. onCreate sets up
 * the toolbar, the list and the calculate button. The button reads the fields and computes the
 * results, then asks for a room name in a dialog whose callback appends to the cached list, saves
 * it and clears the fields. reloadSavedItems copies the cache into savedItems after every save or
 * delete, so the screen matches the cache. Tapping a row asks for confirmation, then removes that
 * index from the cache.
 */
package tr.com.taldedex.android.ui.aletCantam.boyaHesapla

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog

import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.mvp.BaseActivity
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.common.callback.ItemActionListener
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.ui.aletCantam.boyaHesapla.model.BoyaHesap
import tr.com.taldedex.android.utils.format

class BoyaHesaplaActivity : BaseActivity(), ItemActionListener {
    /**
     * The adapter holds this same list by reference, so it is cleared and refilled in place;
     * assigning a new list would never reach the adapter.
     */
    private val savedItems = ArrayList<BoyaHesap>()

    override fun getLayoutId() = R.layout.activity_boya_hesapla

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbarTitle: TextView = findViewById(ViewIds.toolbar_title)
        toolbarTitle.text = "Boya Hesapla"

        val backButton: ImageView = findViewById(ViewIds.backButton)
        backButton.setOnClickListener { finish() }

        val dataLayout: LinearLayout = findViewById(ViewIds.dataLayout)
        // Stays hidden until reloadSavedItems finds at least one saved entry.
        dataLayout.visibility = View.GONE

        val layoutManager = LinearLayoutManager(this)
        val recyclerView: RecyclerView = findViewById(ViewIds.recyclerViewBoyaHesapla)
        recyclerView.layoutManager = layoutManager
        // The activity is passed as the listener, so row taps come back to onClick with the row
        // index.
        recyclerView.adapter = BoyaHesaplaAdapter(this, savedItems, this)

        // Runs after the adapter is attached because it notifies that adapter once the list is
        // refilled.
        reloadSavedItems()
        setupCalculateButton()
    }

    private fun setupCalculateButton() {
        val hesaplaButton: Button = findViewById(ViewIds.hesaplaButton)
        hesaplaButton.setOnClickListener {
            // Each field is read as a whole number. An empty field counts as 0, which the checks
            // below treat as not entered.
            val odaEn = findViewById<EditText>(ViewIds.fieldOdaEn).text.toString().let {
                if (it.isNotEmpty()) it.toInt() else 0
            }
            val odaBoy = findViewById<EditText>(ViewIds.fieldOdaBoy).text.toString().let {
                if (it.isNotEmpty()) it.toInt() else 0
            }
            val tavanYuksekligi = findViewById<EditText>(ViewIds.fieldTavanYuksekligi).text.toString().let {
                if (it.isNotEmpty()) it.toInt() else 0
            }
            val kapiBoy = findViewById<EditText>(ViewIds.fieldKapiBoy).text.toString().let {
                if (it.isNotEmpty()) it.toInt() else 0
            }
            val kapiEn = findViewById<EditText>(ViewIds.fieldKapiEn).text.toString().let {
                if (it.isNotEmpty()) it.toInt() else 0
            }
            val pencereBoy = findViewById<EditText>(ViewIds.fieldPencereBoy).text.toString().let {
                if (it.isNotEmpty()) it.toInt() else 0
            }
            val pencereEn = findViewById<EditText>(ViewIds.fieldPencereEn).text.toString().let {
                if (it.isNotEmpty()) it.toInt() else 0
            }

            // Room width, length and ceiling height are required. Door and window are optional and
            // are subtracted only when both of their sides are non-zero.
            if (odaEn != 0 && odaBoy != 0 && tavanYuksekligi != 0) {
                // calculate duvar alan: all four walls minus the window and door openings, in cm²
                var duvarAlan = (odaEn * 2 + odaBoy * 2) * tavanYuksekligi
                // Example: a 400 by 300 room with height 250 gives (800 + 600) * 250 = 350000. A
                // 100 by 120 window and a 90 by 200 door leave 350000 - 12000 - 18000 = 320000
                // cm².
                if (pencereBoy != 0 && pencereEn != 0) {
                    duvarAlan -= pencereBoy * pencereEn
                }
                if (kapiBoy != 0 && kapiEn != 0) {
                    duvarAlan -= kapiBoy * kapiEn
                }
                // The ceiling is the floor rectangle, 400 * 300 = 120000 cm² in the example.
                val tavanAlan = odaEn * odaBoy
                val settings = SessionManager.getAppSettings()!!
                // cm² to m²
                val duvarAlanTotal = duvarAlan.toDouble() / 100.0 / 100.0
                // In the example, 320000 cm² becomes 32.0 m² and 120000 cm² becomes 12.0 m².
                val tavanAlanTotal = tavanAlan.toDouble() / 100.0 / 100.0
                // Litres are the area times per-square-metre factors from the app settings, one
                // for walls and one for ceilings. Only the formatted strings are kept.
                val duvarBoyasi = (settings.boyaKatsayi * duvarAlanTotal).format()
                val tavanBoyasi = (settings.tavanKatsayi * tavanAlanTotal).format()

                val dialogBuilder = MaterialDialog.Builder(this)
                dialogBuilder.title("Hesaplamayı Kaydedin")
                // An empty name is let through here and replaced by a default below.
                dialogBuilder.input("Oda Adı", null, true) { dialog, text ->
                    val existing = LocalCache.getBoyaHesaplari().cache
                    // The default name numbers rooms by the cached count plus one, for example
                    // "Oda 3" when two entries exist.
                    val roomName = if (text.isNullOrEmpty()) "Oda ${existing.size + 1}" else text.toString()
                    val boyaItem = BoyaHesap(roomName,
                        duvarAlanTotal.format(),
                        duvarBoyasi,
                        tavanAlanTotal.format(),
                        tavanBoyasi)

                    // The whole list is written back after the append. reloadSavedItems then
                    // copies it to the screen list.
                    existing.add(boyaItem)
                    LocalCache.saveBoyaHesaplari(existing)
                    reloadSavedItems()
                    // The results are already captured in boyaItem, so the fields can be emptied
                    // for the next room.
                    findViewById<EditText>(ViewIds.fieldOdaEn).setText("")
                    findViewById<EditText>(ViewIds.fieldOdaBoy).setText("")
                    findViewById<EditText>(ViewIds.fieldKapiBoy).setText("")
                    findViewById<EditText>(ViewIds.fieldKapiEn).setText("")
                    findViewById<EditText>(ViewIds.fieldPencereBoy).setText("")
                    findViewById<EditText>(ViewIds.fieldPencereEn).setText("")
                    findViewById<EditText>(ViewIds.fieldTavanYuksekligi).setText("")
                    dialog.dismiss()
                }
                dialogBuilder.positiveColor(ContextCompat.getColor(this, R.color.taldedexOrange))
                dialogBuilder.build().show()
            } else {
                val dialogBuilder = MaterialDialog.Builder(this)
                dialogBuilder.title("Uyarı")
                dialogBuilder.content("Lütfen tüm ölçüleri giriniz.")
                dialogBuilder.positiveText("Tamam")
                dialogBuilder.positiveColor(ContextCompat.getColor(this, R.color.taldedexOrange))
                dialogBuilder.build().show()
            }
        }
    }

    /**
     * Copies the cached list into savedItems, shows the data area only when that list is non-empty
     * and redraws every row.
     */
    private fun reloadSavedItems() {
        savedItems.clear()
        savedItems.addAll(LocalCache.getBoyaHesaplari().cache)
        findViewById<LinearLayout>(ViewIds.dataLayout).visibility = if (savedItems.size > 0) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(ViewIds.recyclerViewBoyaHesapla).adapter?.notifyDataSetChanged()
    }

    /**
     * A long press does nothing on this screen.
     */
    override fun onItemLongClick(position: Int) { }

    /**
     * position is the adapter index of the row. It matches the cached list index because
     * savedItems is an in-order copy of that list after each reload.
     */
    override fun onClick(position: Int) {
        val dialogBuilder = MaterialDialog.Builder(this)
        dialogBuilder.title("Uyarı")
        dialogBuilder.content("Bu hesaplamayı silmek istiyor musunuz?")
        dialogBuilder.positiveText("Evet")
        dialogBuilder.positiveColor(ContextCompat.getColor(this, R.color.taldedexOrange))
        dialogBuilder.negativeColor(ContextCompat.getColor(this, R.color.taldedexBlue))
        dialogBuilder.negativeText("Hayır")
        dialogBuilder.onPositive { dialog, _ ->
            val existing = LocalCache.getBoyaHesaplari().cache
            // Removes by index from a fresh read of the cache and saves it. The reload then
            // rebinds all rows, so their positions stay in step with the list.
            existing.removeAt(position)
            LocalCache.saveBoyaHesaplari(existing)
            reloadSavedItems()
            dialog.dismiss()
        }
        // "Hayır" only closes the dialog and leaves the list unchanged.
        dialogBuilder.onNegative(DismissListener)
        dialogBuilder.build().show()
    }
}
