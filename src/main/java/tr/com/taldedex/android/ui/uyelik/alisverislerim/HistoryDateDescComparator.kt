package tr.com.taldedex.android.ui.uyelik.alisverislerim

import java.util.Date
import tr.com.taldedex.android.data.network.model.Alisveris
import tr.com.taldedex.android.utils.DateUtils

/**
 * Newest-first by swapping the arguments; a purchase with no date is treated as now and lands near
 * the start.
 */
internal class HistoryDateDescComparator : java.util.Comparator<Alisveris> {
    // One current time for the whole sort, so undated purchases compare equal to each other.
    private val now = Date()

    override fun compare(a: Alisveris, b: Alisveris): Int {
        val left: Date = b.date?.let { DateUtils.parseDate(it) } ?: now
        val right: Date = a.date?.let { DateUtils.parseDate(it) } ?: now

        return compareValues(left, right)
    }
}
