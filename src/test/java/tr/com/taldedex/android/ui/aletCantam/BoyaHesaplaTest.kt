/*
 * Robolectric tests for the paint calculator. Room measures go into seven fields, and the
 * calculate button opens a MaterialDialog that asks for the room's name. Accepting that dialog
 * saves a row listing wall and ceiling paint in litres and square metres. The litres come from the
 * paint coefficients in the app settings, which one test sets before opening. Saved rows live in
 * LocalCache, so a second open() of the activity must show the same list, and a row is removed
 * only after a confirm dialog.
 */
package tr.com.taldedex.android.ui.aletCantam

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.ui.aletCantam.boyaHesapla.BoyaHesaplaActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BoyaHesaplaTest {
    private fun open() = Robolectric.buildActivity(BoyaHesaplaActivity::class.java).setup().get()

    /** width, length, height, door height and width, window height and width; "" leaves a field empty */
    private fun BoyaHesaplaActivity.calculate(vararg values: String) {
        // The field order follows the vararg order in the comment above; passing fewer values
        // leaves the later fields untouched.
        val fields = listOf(ViewIds.fieldOdaEn, ViewIds.fieldOdaBoy, ViewIds.fieldTavanYuksekligi, ViewIds.fieldKapiBoy,
            ViewIds.fieldKapiEn, ViewIds.fieldPencereBoy, ViewIds.fieldPencereEn)
        values.forEachIndexed { i, v -> findViewById<EditText>(fields[i]).setText(v) }
        findViewById<Button>(ViewIds.hesaplaButton).performClick()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun BoyaHesaplaActivity.rows(): List<String> {
        // Advances the main looper so the RecyclerView has laid out its rows, because only
        // laid-out children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = findViewById<RecyclerView>(ViewIds.recyclerViewBoyaHesapla)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            listOf(ViewIds.odaAdiText, ViewIds.duvarBoyasiText, ViewIds.tavanBoyasiText).joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    @Test
    fun savesRoomsWithLitresFromSettingsKeptAcrossRestart() {
        TestSupport.online()
        TestSupport.call<List<Disposable>> { NetworkApi.runAllRequests(it) }
        // getAppSettings() is read with !!, so the startup requests run first; the copy sets the
        // coefficients that the wall and ceiling areas are multiplied by.
        SessionManager.saveSettings(SessionManager.getAppSettings()!!.copy(boyaKatsayi = 0.2, tavanKatsayi = 0.15))
        val screen = open()
        screen.calculate("400", "500", "260", "200", "90", "120", "150")
        // Accepting the name dialog without typing saves the room under the default name, which is
        // Oda 1 here.
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        screen.calculate("300", "300", "250")
        dialog().inputEditText!!.setText("Salon")
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        // The fields are cleared after a save.
        assertEquals("", screen.findViewById<EditText>(ViewIds.fieldOdaEn).text.toString())

        // Worked check with these settings: the walls give 2×(4+5)×2.6 = 46.8 m², minus the door
        // 2.0×0.9 = 1.8 and the window 1.2×1.5 = 1.8, leaving 43.2 m², and ×0.2 gives 8.64 lt. The
        // ceiling gives 4×5 = 20 m², and ×0.15 gives 3.00 lt. The second room gives 2×6×2.5 = 30
        // m² → 6.00 lt and 9 m² → 1.35 lt.
        val expected = listOf("Oda 1 | 8.64lt Duvar Boyası / 43.20 m² | 3.00lt Tavan Boyası / 20.00 m²",
            "Salon | 6.00lt Duvar Boyası / 30.00 m² | 1.35lt Tavan Boyası / 9.00 m²")
        assertEquals(expected, screen.rows())
        // A new activity instance reads the rows back from LocalCache.
        assertEquals(expected, open().rows())
    }

    @Test
    fun missingWallMeasureWarnsAndSavesNothing() {
        val screen = open()
        // With the height left empty there is only a warning dialog, and the cache stays empty.
        screen.calculate("400", "500", "")
        assertEquals("Lütfen tüm ölçüleri giriniz.", dialog().contentView!!.text.toString())
        assertTrue(LocalCache.getBoyaHesaplari().cache.isEmpty())
    }

    @Test
    fun rowIsDeletedOnlyAfterConfirm() {
        TestSupport.online()
        TestSupport.call<List<Disposable>> { NetworkApi.runAllRequests(it) }
        val screen = open()
        for (i in 1..2) {
            screen.calculate("400", "500", "260")
            dialog().getActionButton(DialogAction.POSITIVE).performClick()
        }
        screen.rows()
        val list = screen.findViewById<RecyclerView>(ViewIds.recyclerViewBoyaHesapla)
        // Tapping a row asks before deleting, and NEGATIVE keeps both rows.
        list.getChildAt(0).performClick()
        dialog().getActionButton(DialogAction.NEGATIVE).performClick()
        assertEquals(2, screen.rows().size)
        list.getChildAt(0).performClick()
        assertEquals("Bu hesaplamayı silmek istiyor musunuz?", dialog().contentView!!.text.toString())
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        // Deleting the first row leaves Oda 2, and that row keeps its name rather than being
        // renumbered.
        assertEquals(listOf("Oda 2"), screen.rows().map { it.substringBefore(" |") })
        assertEquals(listOf("Oda 2"), open().rows().map { it.substringBefore(" |") })
    }
}
