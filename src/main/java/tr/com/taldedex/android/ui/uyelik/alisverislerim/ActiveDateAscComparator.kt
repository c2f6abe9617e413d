package tr.com.taldedex.android.ui.uyelik.alisverislerim

import java.util.Date
import tr.com.taldedex.android.data.network.model.Alisveris
import tr.com.taldedex.android.utils.DateUtils

/**
 * Orders purchases oldest-first by parsed date. A missing date counts as the current time, so it
 * sorts among the newest.
 */
internal class ActiveDateAscComparator<T> : java.util.Comparator<T> {
    // One current time for the whole sort, so undated purchases compare equal to each other.
    private val now = Date()

    override fun compare(a: T, b: T): Int {
        val left: Date = (a as Alisveris).date?.let { DateUtils.parseDate(it) } ?: now
        val right: Date = (b as Alisveris).date?.let { DateUtils.parseDate(it) } ?: now

        return compareValues(left, right)
    }
}
